/*
 * Sign-in result as a SafeParcel object holding a version, an integer status code and an optional
 * resolution Intent. The three values are written as fields 1 to 3 and read back by the
 * SignInResponseCreator held in CREATOR. SignInCallbacksStub reads one, after a ConnectionResult,
 * for transaction code 3.
 */
package app.auth.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.Result;

public final class SignInResponse extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<SignInResponse> CREATOR;

    final int version;

    private int statusCode;
    private Intent resolutionIntent;

    static {
        CREATOR = new SignInResponseCreator();
    }
    /**
     * The no-argument form builds version 2 with status code 0 and no intent, so getStatus reports
     * RESULT_SUCCESS.
     */
    public SignInResponse() {
        this(2, 0, null);
    }

    SignInResponse(int versionCode, int statusCode, Intent resolutionIntent) {
        this.version = versionCode;
        this.statusCode = statusCode;
        this.resolutionIntent = resolutionIntent;
    }

    @Override
    public final Status getStatus() {
        // Only status code 0 maps to RESULT_SUCCESS; every other code maps to RESULT_CANCELED.
        return this.statusCode == 0 ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerOffset = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeInt(parcel, 2, statusCode);
        // A null resolutionIntent is written with the false flag, so the field is left out rather
        // than marked null.
        SafeParcelWriter.writeParcelable(parcel, 3, resolutionIntent, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerOffset);
    }
}
