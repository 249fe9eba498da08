/*
 * Rebuilds an AuthResultResponse from a SafeParcel. The object header gives the offset where the
 * object ends, and field headers are then walked up to that offset: fields 1 to 3 are stored by id
 * and any other id is skipped. Fields may arrive in any order, and a missing field keeps its
 * default, which is version 0 or a null object.
 */
package app.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.ConnectionResult;
import app.common.Resolution;

public final class AuthResultResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ConnectionResult connectionResult = null;
        int versionCode = 0;
        Resolution resolution = null;

        // Looping to the end offset rather than over a fixed count lets fields come in any order
        // and lets extra fields pass.
        while (parcel.dataPosition() < end) {
            int extractedField = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(extractedField);
            switch (fieldId) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, extractedField);
                    break;
                case 2:
                    connectionResult = SafeParcelReader.createParcelable(parcel, extractedField, ConnectionResult.CREATOR);
                    break;
                case 3:
                    resolution = SafeParcelReader.createParcelable(parcel, extractedField, Resolution.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, extractedField);
            }
        }

        // Fails unless reading stopped exactly at the end offset, so a field that over- or
        // under-read is caught here.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AuthResultResponse(versionCode, connectionResult, resolution);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthResultResponse[size];
    }
}
