/*
 * Reads a ResolveAccountResponse back from a SafeParcel by walking field headers up to the end
 * offset given by the object header. Field 1 becomes the version, field 2 becomes an Account, and
 * any other id is skipped. A parcel missing either field still yields an object, with version 0 or
 * a null account.
 */
package app.auth.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        Account account = null;

        while (parcel.dataPosition() < end) {
            int extractedField = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(extractedField);
            switch (fieldId) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, extractedField);
                    break;
                case 2:
                    account = SafeParcelReader.createParcelable(parcel, extractedField, Account.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, extractedField);
            }
        }

        // Fails if reading stopped anywhere other than the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResolveAccountResponse(versionCode, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveAccountResponse[size];
    }
}
