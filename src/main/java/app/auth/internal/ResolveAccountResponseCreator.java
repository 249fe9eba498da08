package app.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.SafeParcelReader;

import app.common.Account;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.readObjectHeader(parcel);
        int versionCode = 0;
        Account account = null;

        // Fields may arrive in any order, and ids not known here are skipped, so a writer with
        // extra fields still parses. A missing field leaves version 0 or a null account.
        while (parcel.dataPosition() < end) {
            int extractedField = SafeParcelReader.readFieldHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(extractedField);
            switch (fieldId) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, extractedField);
                    break;
                case 2:
                    account = SafeParcelReader.readParcelable(parcel, extractedField, Account.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, extractedField);
            }
        }

        SafeParcelReader.validateEnd(parcel, end);
        return new ResolveAccountResponse(versionCode, account);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveAccountResponse[size];
    }
}
