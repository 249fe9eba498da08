/*
 * Client-side proxy for the remote sign-in service. signIn writes a ResolveAccountResponse and a
 * callback interface into a parcel and sends it as transaction 12. The call returns nothing, so
 * any answer must come back through the SignInCallbacks object it sends.
 */
package app.auth.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BinderProxy;
import app.binder.ParcelHelper;

public final class SignInServiceProxy extends BinderProxy {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(ResolveAccountResponse resolveAccountResponse, SignInCallbacks signInCallbacks) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, resolveAccountResponse);
        ParcelHelper.writeInterface(data, signInCallbacks);
        this.transact(12, data);
    }
}
