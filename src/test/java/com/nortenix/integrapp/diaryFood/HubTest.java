/*
 * Robolectric tests cover the home hub RegisterChooser, launched through DiaryHub with a user
 * email and a count. The first test checks the catalogue loaded on first start, where each menu
 * entry and button leads, and how today's logged calories reach the text and the arc. The second
 * checks when the expiry check at start clears activeIntegra. Activation dates are written in
 * yyyy-MM-dd, the form that day builds.
 */
package com.nortenix.integrapp.diaryFood;

import static app.data.SyncWait.until;
import static app.suggestion.DiaryHub.count;
import static app.suggestion.DiaryHub.idle;
import static app.suggestion.DiaryHub.launch;
import static app.suggestion.DiaryHub.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.TextView;

import app.config.DiaryUtils;
import app.suggestion.DiaryHub;

import com.marcinmoskala.arcseekbar.ArcSeekBar;
import com.nortenix.integrapp.MiNutriologo;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.config.ConfGraphActivity;
import com.nortenix.integrapp.config.CorreoActivity;
import com.nortenix.integrapp.config.RecompensaActivity;
import com.nortenix.integrapp.config.RegisterDiaryFood;
import com.nortenix.integrapp.config.ScheduleFood;
import com.nortenix.integrapp.config.SuscribeActivity;
import com.nortenix.integrapp.config.UserWeightActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import server.ServerRule;

/** Job 8: the home hub, and the expiry check it runs first. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Returns today shifted by offset days in yyyy-MM-dd; for example, day(-1) is yesterday. This
     * puts the activation date in the past or the future.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Returns the class name of the activity the hub most recently started.
     */
    private static String next(RegisterChooser hub) {
        return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartLoadsTheCatalogueMenuAndButtonsOpenTheirScreensAndTheArcShowsTodaysKcal() throws Exception {
        // The patient's first kcal value, 2000, is the daily target shown after the slash.
        server.state().registerPatient("ana@example.com", 1, 30).kcal = new int[] {2000, 50, 30, 20};
        prefs().edit().putString("fechaActivacion", day(30)).commit();
        RegisterChooser hub = launch("ana@example.com", 1);
        // The first start fills both catalogue tables with 139 rows each.
        assertEquals(139, count("SELECT * FROM Alimento"));
        assertEquals(139, count("SELECT * FROM Equivalente"));
        assertTrue(prefs().getBoolean("activeIntegra", false));

        ExpandableListView menu = hub.findViewById(R.id.menu_list);
        Class<?>[] children = {RegisterDiaryFood.class, SuscribeActivity.class, CorreoActivity.class, UserWeightActivity.class};
        for (int i = 0; i < children.length; i++) {
            // Menu positions 1 to 4 open these screens in order; position 5, used later, closes
            // the hub.
            menu.performItemClick(null, i + 1, 0);
            assertEquals(children[i].getName(), next(hub));
        }
        int[] buttons = {R.id.button01, R.id.button02, R.id.button04, R.id.button06};
        Class<?>[] screens = {PesoGraph.class, ConfGraphActivity.class, ScheduleFood.class, RecompensaActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(hub));
        }

        TextView kcal = hub.findViewById(R.id.txt_calorias);
        // The calorie text is filled asynchronously, so the test waits for the target before
        // checking that nothing has been eaten yet.
        until(() -> kcal.getText().toString().endsWith("/2000"));
        assertEquals("Calor\u00edas: 0/2000", kcal.getText().toString());
        // a long press on the kcal text opens the nutrient graph of today
        kcal.performLongClick();
        assertEquals(DiaryUtils.formatDate(0), DiaryHub.shown(hub).requireArguments().getString("Date"));

        // an apple (2 fruit exchanges, 120 kcal) logged today shows on the arc after the next start
        DiaryHub.log("Desayuno", 0, "Manzana", 2);
        // Opening position 5 and idling destroys the hub, so the next launch reads the new entry
        // from a fresh start.
        menu.performItemClick(null, 5, 0);
        idle();
        assertTrue(hub.isDestroyed());
        RegisterChooser again = launch("ana@example.com", 1);
        TextView kcal2 = again.findViewById(R.id.txt_calorias);
        until(() -> kcal2.getText().toString().startsWith("Calor\u00edas: 120"));
        assertEquals("Calor\u00edas: 120/2000", kcal2.getText().toString());
        // 120 of 2000 kcal is 6 percent, which is the arc's progress.
        assertEquals(6, ((ArcSeekBar) again.findViewById(R.id.seekArc)).getProgress());
    }

    @Test
    public void expiryDeactivatesAFreeUserPastTheDateWhoIsOfferedPremiumAndARegisteredUserWithoutDays() {
        // A free user whose activation date is tomorrow stays active; moving the date to yesterday
        // deactivates the user at the next start.
        prefs().edit().putBoolean("activeIntegra", true).putString("fechaActivacion", day(1)).commit();
        launch("NoEMAIL", 0);
        assertTrue(prefs().getBoolean("activeIntegra", false));
        prefs().edit().putString("fechaActivacion", day(-1)).commit();
        RegisterChooser free = launch("NoEMAIL", 0);
        assertFalse(prefs().getBoolean("activeIntegra", true));
        free.findViewById(R.id.btn_premium).performClick();
        assertEquals(MiNutriologo.class.getName(), next(free));

        // For the registered email, 3 keeps the user active and 0 deactivates them, while the past
        // date set above is still stored.
        launch("ana@example.com", 3);
        assertTrue(prefs().getBoolean("activeIntegra", false));
        launch("ana@example.com", 0);
        assertFalse(prefs().getBoolean("activeIntegra", true));

        // With no activation date stored, the same 0 leaves an active user active.
        prefs().edit().remove("fechaActivacion").putBoolean("activeIntegra", true).commit();
        launch("ana@example.com", 0);
        assertTrue(prefs().getBoolean("activeIntegra", false));
    }
}
