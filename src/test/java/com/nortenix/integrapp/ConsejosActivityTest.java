/*
 * Tests the advice-of-the-day flow against a real local database. Before each test the static
 * database is opened and filled with the advice table, and after each test it is closed and
 * cleared, so each test starts fresh. alarmAfter stores the last advice id and fires the alarm
 * receiver, which moves on to another id and stores that advice's text. The first test follows the
 * notification into ConsejosActivity and checks the text, the scenario background and the mood
 * image against the row. The second covers the locked screen for a no-email user and the wrap of
 * the advice count.
 */
package com.nortenix.integrapp;

import static app.suggestion.DiaryHub.prefs;
import static com.nortenix.listeners.NotificacionChecks.app;
import static com.nortenix.listeners.NotificacionChecks.idle;
import static com.nortenix.listeners.NotificacionChecks.only;
import static com.nortenix.listeners.NotificacionChecks.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.ContentTables;
import app.data.FoodDbHelper;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.listeners.AlarmReceiver;
import com.nortenix.services.FillDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsejosActivityTest {

    @Before
    public void fillAdvice() {
        // The static field is set before consejosDB runs, since that call takes no database
        // argument.
        RegisterChooser.database = new FoodDbHelper(app(), "DBAlimentos", null, 21).getWritableDatabase();
        new FillDB().consejosDB();
    }

    @After
    public void closeAdvice() {
        RegisterChooser.database.close();
        // Clearing the static field keeps a closed connection from reaching the next test.
        RegisterChooser.database = null;
    }

    /** Text, emotion and scenario of one Consejo row. */
    private static String[] row(int id) {
        // The id is bound as a string argument, and a missing row fails the assertTrue below.
        Cursor c = RegisterChooser.database.rawQuery(
                "SELECT Consejo, Emocion, Escenario FROM Consejo WHERE ID_Consejo = ?", new String[]{"" + id});
        assertTrue(c.moveToFirst());
        String[] r = {c.getString(0), c.getString(1), c.getString(2)};
        c.close();
        return r;
    }

    private static void alarmAfter(int storedId) {
        prefs().edit().putInt("idConsejo", storedId).commit();
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 30: the 08:30 alarm moves to the next advice and its notification opens it. */
    @Test
    public void adviceOfTheDayNotificationOpensTheAdvice() {
        // After a stored id of 2, the alarm moves on to 3 and stores that advice's text.
        alarmAfter(2);
        String[] advice = row(3);
        assertEquals(3, prefs().getInt("idConsejo", 0));
        assertEquals(advice[0], prefs().getString("consejo", null));
        Intent tap = target(only("Consejos de Nutrición", advice[0]).contentIntent, ConsejosActivity.class);

        ConsejosActivity screen = Robolectric.buildActivity(ConsejosActivity.class, tap).setup().get();
        assertEquals(advice[0], text(screen, R.id.dafne_consejo));
        // Scenario and emotion are stored as 1-based indexes: scenario 1 picks placeIcons[0] for
        // the background, and the emotion picks the drawable named in the second column of its
        // moodNames entry.
        assertEquals(ContentTables.placeIcons[Integer.parseInt(advice[2]) - 1],
                shadowOf(screen.findViewById(R.id.back_consejo).getBackground()).getCreatedFromResId());
        int mood = screen.getResources().getIdentifier(
                ContentTables.moodNames[Integer.parseInt(advice[1]) - 1][1], "drawable", screen.getPackageName());
        assertEquals(mood, shadowOf(((ImageView) screen.findViewById(R.id.dafne_emocion)).getDrawable())
                .getCreatedFromResId());
        screen.findViewById(R.id.btn_cnsj_gracias).performClick();
        assertEquals(RegisterChooser.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Non-subscriber: an even advice stays locked (no reward comes), "buy" opens Mi nutriólogo,
     *  "not now" steps back one advice; the advice count runs to 115 and starts over. */
    @Test
    public void evenAdviceStaysLockedAndTheCountWraps() {
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        alarmAfter(3);
        ConsejosActivity screen = Robolectric.buildActivity(ConsejosActivity.class).setup().get();
        idle(5);
        // For a no-email user the screen shows the locked message and a buy button instead of the
        // advice.
        assertEquals(screen.getString(R.string.cnsj_angy), text(screen, R.id.dafne_consejo));
        assertEquals(screen.getString(R.string.cnsj_comprar), text(screen, R.id.btn_cnsj_gracias));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_cnsj_video).getVisibility());
        // The video button leaves the screen open and still locked.
        screen.findViewById(R.id.btn_cnsj_video).performClick();
        idle(1);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.cnsj_angy), text(screen, R.id.dafne_consejo));
        screen.findViewById(R.id.btn_cnsj_gracias).performClick();
        assertEquals(MiNutriologo.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = Robolectric.buildActivity(ConsejosActivity.class).setup().get();
        // Not now finishes the screen without starting another one, and the stored id and text
        // come back to advice 3.
        screen.findViewById(R.id.btn_cnsj_no_video).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(3, prefs().getInt("idConsejo", 0));
        assertEquals(row(3)[0], prefs().getString("consejo", null));

        // 114 moves on to 115, and a stored 116 restarts the count at 2 with the text of row 2.
        alarmAfter(114);
        assertEquals(115, prefs().getInt("idConsejo", 0));
        assertEquals(row(115)[0], prefs().getString("consejo", null));
        alarmAfter(116);
        assertEquals(2, prefs().getInt("idConsejo", 0));
        assertEquals(row(2)[0], prefs().getString("consejo", null));
    }
}
