/*
 * Carries the outcome of a sign-in step across a binder boundary as a SafeParcel object holding a
 * version number, a ConnectionResult and a Resolution. writeToParcel writes the three values, and
 * the AuthResultResponseCreator held in CREATOR rebuilds them by reading the same field ids 1 to
 * 3. The writer and the reader must keep those ids in step.
 */
package app.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.ConnectionResult;
import app.common.Resolution;

public final class AuthResultResponse extends AbstractSafeParcelable {
    /**
     * SignInCallbacksStub passes this creator to ParcelHelper when it reads transaction code 8.
     */
    public static final Parcelable.Creator<AuthResultResponse> CREATOR;

    final int version;

    private final ConnectionResult connectionResult;
    private final Resolution resolution;
    static {
        CREATOR = new AuthResultResponseCreator();
    }

    AuthResultResponse(int versionCode, ConnectionResult connectionResult, Resolution resolution) {
        this.version = versionCode;
        this.connectionResult = connectionResult;
        this.resolution = resolution;
    }

    public final ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    public final Resolution getResolution() {
        return resolution;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerOffset = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // Field ids 2 and 3 must match the cases in AuthResultResponseCreator. With the final
        // false argument, a null value is left out of the parcel, so the reader keeps its null
        // default.
        SafeParcelWriter.writeParcelable(parcel, 2, this.connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.resolution, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerOffset);
    }
}
