/*
 * Tests ParcelUtils with a small SafeParcelable: from bytes and back, from an encoded string and
 * back, and as a byte-array extra in an Intent.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelUtilsTest {

    static final class Note implements SafeParcelable {
        final String text;
        final int count;

        Note(String text, int count) {
            this.text = text;
            this.count = count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeInt(count);
        }

        /**
         * ParcelUtils gets this creator to rebuild a Note from the parcel data.
         */
        static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
            public Note createFromParcel(Parcel in) {
                return new Note(in.readString(), in.readInt());
            }

            public Note[] newArray(int size) {
                return new Note[size];
            }
        };
    }

    @Test
    public void parcelableGoesToBytesAndTextAndBack() {
        Note note = new Note("agua", 8);
        Note fromBytes = ParcelUtils.fromBytes(ParcelUtils.toBytes(note), Note.CREATOR);
        assertEquals("agua", fromBytes.text);
        assertEquals(8, fromBytes.count);
        Note fromText = ParcelUtils.fromString(ParcelUtils.toEncodedString(note), Note.CREATOR);
        assertEquals("agua", fromText.text);
        Intent intent = new Intent();
        ParcelUtils.putInIntent(note, intent, "note");
        // putInIntent stores the note as a byte array under the given key, so fromBytes can read
        // it back from the extra.
        assertEquals(8, ParcelUtils.fromBytes(intent.getByteArrayExtra("note"), Note.CREATOR).count);
    }
}
