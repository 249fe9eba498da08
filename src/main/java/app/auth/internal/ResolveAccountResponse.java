/*
 * Wraps an Account with a version number as a SafeParcel object, written under field ids 1 and 2
 * and rebuilt by the ResolveAccountResponseCreator held in CREATOR. SignInServiceProxy.signIn
 * sends it as the first argument of its transaction.
 */
package app.auth.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolveAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR;

    /**
     * These fields are package-private and have no getters, so only code in this package reads
     * them.
     */
    final int version;
    final Account account;


    static {
        CREATOR = new ResolveAccountResponseCreator();
    }

    ResolveAccountResponse(int versionCode, Account account) {
        this.version = versionCode;
        this.account = account;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerOffset = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeParcelable(parcel, 2, this.account, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerOffset);
    }
}
