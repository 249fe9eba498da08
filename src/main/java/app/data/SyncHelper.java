/*
 * Casts the context to RegisterChooser and calls its getAlimentos(0, ""); any other context throws
 * ClassCastException.
 */
package app.data;

import android.content.Context;

import com.nortenix.integrapp.diaryFood.RegisterChooser;

/**
 * Starts the hub's server sync.
 */
public class SyncHelper {

    public void startSync(Context context) {
        ((RegisterChooser) context).getAlimentos(0, "");
    }
}
