/*
 * Receives incoming binder transactions for the sign-in callback interface and turns them into
 * calls on SignInCallbacks. The descriptor string is handed to BinderStub in the constructor.
 * Subclasses such as DefaultSignInCallbacks supply onSignInResponse.
 */
package app.auth.internal;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import app.binder.BinderStub;
import app.binder.ParcelHelper;
import com.google.android.gms.common.ConnectionResult;

public abstract class SignInCallbacksStub extends BinderStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only code 8 is handed on; the other callbacks are read from the parcel and ignored
        switch (code) {
            // Code 3 carries a ConnectionResult followed by a SignInResponse, and they are read in
            // that order.
            case 3: {
                ConnectionResult connectionResult = ParcelHelper.readParcelable(data, ConnectionResult.CREATOR);
                SignInResponse signInResponse = ParcelHelper.readParcelable(data, SignInResponse.CREATOR);
                break;
            }
            // Codes 4 and 6 share one layout, a single Status.
            case 4:
            case 6: {
                Status status = ParcelHelper.readParcelable(data, Status.CREATOR);
                break;
            }
            case 7: {
                Status status = ParcelHelper.readParcelable(data, Status.CREATOR);
                GoogleSignInAccount account = ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8:
                // Reads one AuthResultResponse through its CREATOR and passes it straight to the
                // subclass callback.
                onSignInResponse(ParcelHelper.readParcelable(data, AuthResultResponse.CREATOR));
                break;
            case 9: {
                ConsentResponse consentResponse = ParcelHelper.readParcelable(data, ConsentResponse.CREATOR);
                break;
            }
            // Unknown codes return false and write nothing to reply.
            default:
                return false;
        }

        // Every handled code, including those whose values are dropped, writes a no-exception
        // reply and returns true.
        reply.writeNoException();
        return true;
    }
}
