package app.suggestion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.DiaryUtils;
import app.data.SyncWait;
import app.diary.FoodEntry;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the diary tests: the hub as a user has it, taps, waits and row counts. */
public final class DiaryHub {

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Integra Prefs", 0);
    }

    /** Starts the hub for a user and waits until FillDB has loaded the catalogue and advice. */
    public static RegisterChooser launch(String user, int remainDays) {
        prefs().edit().putString("userIntegra", user).putInt("remainDays", remainDays)
                .putBoolean("tutorialFood", true).commit();
        return start(new Intent());
    }

    public static RegisterChooser start(Intent intent) {
        RegisterChooser hub = Robolectric.buildActivity(RegisterChooser.class, intent).setup().get();
        SyncWait.until(() -> count("SELECT * FROM Consejo") == 115);
        return hub;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int count(String sql, String... args) {
        try (Cursor c = RegisterChooser.database.rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    public static Fragment shown(RegisterChooser hub) {
        idle();
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_frame_b);
    }

    /** Taps a view of the screen shown in the hub and returns the screen that follows. */
    public static Fragment tap(RegisterChooser hub, int id) {
        shown(hub).requireView().findViewById(id).performClick();
        return shown(hub);
    }

    public static Fragment type(RegisterChooser hub, int id, String text) {
        ((TextView) shown(hub).requireView().findViewById(id)).setText(text);
        return shown(hub);
    }

    /** Logs a catalogue food as the diary screens do: into the day's list and RegistroFood. */
    public static FoodEntry log(String meal, int day, String food, float quantity) {
        FoodEntry entry = new FoodEntry(food, quantity, -1f, 0f, 11, 0);
        entry.setEquivalents(DiaryUtils.getEquivalentsByName(food));
        DiaryUtils.getItemsFor(meal, DiaryUtils.formatDate(day)).add(entry);
        FoodEntry.Companion.saveEntry(entry, meal, DiaryUtils.formatDate(day));
        return entry;
    }

    public static String text(Fragment screen, int id) {
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    /** The hub with the diary open on meal button rec, for the day shown. */
    public static Fragment openMeal(RegisterChooser hub, int rec) {
        hub.findViewById(R.id.button08).performClick();
        return tap(hub, rec);
    }

    public static int icon(Fragment screen, int id) {
        return shadowOf(((ImageView) screen.requireView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Row pos of the list_food of the meal screen shown, as the list draws it. */
    public static View row(RegisterChooser hub, int pos) {
        ListView list = shown(hub).requireView().findViewById(R.id.list_food);
        return list.getAdapter().getView(pos, null, list);
    }
}
