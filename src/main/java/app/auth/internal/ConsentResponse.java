/*
 * Holds a list of scope strings and an id token, written as SafeParcel fields 1 and 2 and read
 * back by the ConsentResponseCreator held in CREATOR. As a Result, its status depends only on
 * whether the token is present.
 */
package app.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.Result;

import java.util.List;

public final class ConsentResponse extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<ConsentResponse> CREATOR;

    private final List<String> scopes;
    private final String idToken;

    static {
        CREATOR = new ConsentResponseCreator();
    }
    public ConsentResponse(List<String> scopes, String idToken) {
        this.scopes = scopes;
        this.idToken = idToken;
    }

    @Override
    public final Status getStatus() {
        // A null idToken reports RESULT_CANCELED and any non-null token reports RESULT_SUCCESS.
        // The scopes list plays no part in the status.
        return this.idToken != null ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerOffset = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeStringList(parcel, 1, this.scopes, false);
        SafeParcelWriter.writeString(parcel, 2, this.idToken, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerOffset);
    }
}
