/*
 * Binder callback interface; SignInCallbacksStub calls onSignInResponse for incoming transaction
 * code 8.
 */
package app.auth.internal;

import android.os.IInterface;

public interface SignInCallbacks extends IInterface {
    public void onSignInResponse(AuthResultResponse authResultResponse);
}
