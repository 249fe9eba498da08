/*
 * Tests the food diary reached from the hub's diary button. They check which of its five meal
 * buttons show the done or the edit icon for today and the two days before, and how the three-meal
 * bonus is added to scoreTotal in preferences. Meals are logged through DiaryHub.log with a day
 * offset, then the diary is opened and read through its icons, labels and the latest dialog. The
 * last test seeds the per-day preference keys as they would be if the diary was last opened
 * yesterday, and checks that opening it moves them one slot back.
 */
package app.suggestion;

import static app.suggestion.DiaryHub.icon;
import static app.suggestion.DiaryHub.launch;
import static app.suggestion.DiaryHub.log;
import static app.suggestion.DiaryHub.prefs;
import static app.suggestion.DiaryHub.shown;
import static app.suggestion.DiaryHub.tap;
import static app.suggestion.DiaryHub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.DiaryUtils;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.ServerRule;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Job 9: the food diary, five meals over three days, and its three-meal score. */
@RunWith(RobolectricTestRunner.class)
public class MealDiaryTest {
    /**
     * DONE is the icon a meal button shows when that meal has food logged on the shown day, and
     * OPEN is the one it shows while the meal is empty.
     */
    private static final int DONE = R.drawable.ico_rverificar, OPEN = R.drawable.ico_reditar;
    /**
     * Meal buttons in diary order; from the assertions below these are breakfast, snack 1, lunch,
     * snack 2 and dinner.
     */
    private static final int[] REC = {R.id.btn_rec1, R.id.btn_rec2, R.id.btn_rec3, R.id.btn_rec4, R.id.btn_rec5};

    @Rule
    public final ServerRule server = new ServerRule();

    private static void assertIcons(Fragment diary, int... icons) {
        // Exactly five icons are compared, so every call must pass five; the index in the message
        // names the failing button.
        for (int i = 0; i < 5; i++) assertEquals("meal " + i, icons[i], icon(diary, REC[i]));
    }

    private static Fragment openDiary(RegisterChooser hub) {
        hub.findViewById(R.id.button08).performClick();
        return shown(hub);
    }

    /** The text of view id in the last dialog shown, null when that dialog has no such view. */
    private static String dialogText(int id) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void theDiaryShowsFiveMealsOverThreeDaysAndRewardsBreakfastLunchAndDinner() {
        RegisterChooser hub = launch("NoEMAIL", 0);
        // Day offset 0 is today and 1 is the day before, as the switch to btn_today1 shows below.
        log("Desayuno", 0, "Manzana", 1);
        log("Comida", 0, "Bolillo", 1);
        log("Cena", 0, "Pepino", 1);
        log("Bocadillo 1", 1, "Fresas", 1);
        Fragment diary = openDiary(hub);
        assertTrue(diary instanceof MealDiaryFragment);
        assertEquals("Desayuno", text(diary, R.id.lbl_meal1));
        assertEquals("Cena", text(diary, R.id.lbl_meal5));
        // Breakfast, lunch and dinner are logged today, so buttons 1, 3 and 5 show DONE.
        assertIcons(diary, DONE, OPEN, DONE, OPEN, DONE);
        // Logging the three main meals today earns 10 points once the diary opens, and a dialog
        // reports the count.
        assertEquals(10, prefs().getInt("scoreTotal", 0));
        assertEquals("Registraste 3\ncomidas hoy", dialogText(R.id.txt_file_path));

        // btn_today1 switches to yesterday, when only the first snack was logged.
        tap(hub, R.id.btn_today1);
        assertIcons(diary, OPEN, DONE, OPEN, OPEN, OPEN);
        Fragment meal = tap(hub, R.id.btn_rec2);
        // The meal title joins the meal name without its number and the date of the selected day,
        // here one day back.
        assertEquals("Bocadillo\n" + DiaryUtils.formatDate(1), text(meal, R.id.lb_meal));
        // Back returns to the diary still set to yesterday, so the icons keep yesterday's state.
        diary = tap(hub, R.id.btn_back);
        assertIcons(diary, OPEN, DONE, OPEN, OPEN, OPEN);
        // Two days back nothing is logged, and moving between days adds no points.
        tap(hub, R.id.btn_today2);
        assertIcons(diary, OPEN, OPEN, OPEN, OPEN, OPEN);
        assertEquals(10, prefs().getInt("scoreTotal", 0));
    }

    @Test
    public void aNewUserStartsInTheDiaryOnTheFirstStepForHisAccount() {
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        // With no account and initReg 1, the hub opens straight into the food chooser asking about
        // breakfast.
        RegisterChooser free = DiaryHub.start(new Intent().putExtra("initReg", 1));
        Fragment chooser = shown(free);
        assertTrue(chooser instanceof FoodChooserFragment2);
        assertEquals("\u00bfQu\u00e9 Desayunaste?", ((TextView) chooser.requireView().findViewById(R.id.auto_food)).getHint().toString());

        // With an email, remaining days and no tutorialFood flag, the hub opens the diary with the
        // portion tutorial dialog and then stores the flag as true.
        prefs().edit().remove("tutorialFood").putString("userIntegra", "ana@example.com").putInt("remainDays", 5).commit();
        RegisterChooser paid = DiaryHub.start(new Intent().putExtra("initReg", 1));
        assertTrue(shown(paid) instanceof MealDiaryFragment);
        assertEquals(paid.getString(R.string.por1_carne), dialogText(R.id.por_title1));
        assertTrue(prefs().getBoolean("tutorialFood", false));
    }

    @Test
    public void onlyBreakfastLunchAndDinnerCountAndEachDayEarnsTheBonusOnce() {
        RegisterChooser hub = launch("NoEMAIL", 0);
        log("Desayuno", 0, "Manzana", 1);
        log("Bocadillo 1", 0, "Fresas", 1);
        log("Bocadillo 2", 0, "Mango", 1);
        log("Cena", 0, "Pepino", 1);
        openDiary(hub);
        // Two snacks plus breakfast and dinner earn nothing, because lunch is missing, and no
        // score dialog is shown.
        assertEquals(0, prefs().getInt("scoreTotal", 0));
        assertNull(dialogText(R.id.txt_file_path));

        log("Comida", 0, "Bolillo", 1);
        // Logging lunch and reopening today's view completes the three meals and earns the 10
        // points.
        tap(hub, R.id.btn_today0);
        assertEquals(10, prefs().getInt("scoreTotal", 0));
        // Leaving today and coming back, or reopening the diary, must not add the day's bonus a
        // second time.
        tap(hub, R.id.btn_today1);
        tap(hub, R.id.btn_today0);
        openDiary(hub);
        assertEquals(10, prefs().getInt("scoreTotal", 0));
    }

    @Test
    public void aNewDayMovesTodaysAndYesterdaysScoresBackOneDay() {
        // The day keys are seeded with labels in this weekday and day-month format, and the test
        // relies on the diary comparing labels in that same format.
        SimpleDateFormat label = new SimpleDateFormat("EEEE\ndd MMM");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = label.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Last opened yesterday: its three meals had earned the bonus, the day before had two meals.
        prefs().edit().putString("today00", yesterday).putInt("scoreToday0", 7).putBoolean("displayToday0", true)
                .putString("today10", label.format(day.getTime())).putInt("scoreToday1", 3).commit();
        // On a new day, opening the diary moves slot 0 into slot 1 and slot 1 into slot 2, and the
        // display flag moves along with its score.
        openDiary(launch("NoEMAIL", 0));
        assertEquals(7, prefs().getInt("scoreToday1", 0));
        assertTrue(prefs().getBoolean("displayToday1", false));
        assertEquals(3, prefs().getInt("scoreToday2", 0));
    }
}
