package app.parcel;

import android.os.Parcelable;

/**
 * A Parcelable that ParcelUtils can turn into bytes or text and back.
 */
public interface ParcelableData extends Parcelable {
}
