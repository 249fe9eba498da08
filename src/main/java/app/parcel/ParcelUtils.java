package app.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.util.Base64Utils;

/**
 * Utilities for objects that implement {@link SafeParcelable}.
 */
public final class ParcelUtils {

    /**
     * Create a data object from raw bytes that were parsed from a {@link SafeParcelable} object.
     */
    public static <T extends SafeParcelable> T fromBytes(byte[] bytes,
                                                         Parcelable.Creator<T> creator) {
        Preconditions.checkNotNull(creator);
        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data. Rewinding to 0 lets the
        // creator read from the first byte.
        parcel.setDataPosition(0);

        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    /**
     * Create a {@link SafeParcelable} object from an encoded string.
     */
    public static <T extends SafeParcelable> T fromString(String string,
                                                          Parcelable.Creator<T> creator) {
        return fromBytes(Base64Utils.decodeUrlSafe(string), creator);
    }

    /**
     * Convert this {@link SafeParcelable} object to raw bytes (parcel format).
     */
    public static <T extends SafeParcelable> byte[] toBytes(T parcelableData) {
        final Parcel parcel = Parcel.obtain();
        // Flags 0 writes the object without PARCELABLE_WRITE_RETURN_VALUE.
        parcelableData.writeToParcel(parcel, 0);
        // The bytes are taken before recycle, because a recycled parcel must not be read again.
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * Serialize a parcelable to an intent.
     */
    public static <T extends SafeParcelable> void putInIntent(T data, Intent intent, String key) {
        // The extra holds marshalled bytes, not a Parcelable, so the receiver must read it back
        // with fromBytes and the matching creator.
        intent.putExtra(key, toBytes(data));
    }

    /**
     * Convert this {@link SafeParcelable} object to an encoded string.
     */
    public static <T extends SafeParcelable> String toEncodedString(T parcelableData) {
        byte[] bytes = toBytes(parcelableData);
        return Base64Utils.encodeUrlSafe(bytes);
    }
}
