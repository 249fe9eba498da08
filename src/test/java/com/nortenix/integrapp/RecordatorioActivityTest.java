/*
 * Tests the habit reminder from the broadcast to the screen it opens. AlarmRecieverRec posts a
 * notification whose tap and action intents are checked through NotificacionChecks. Opening
 * RecordatorioActivity with such an intent updates score, habit count, limit and rating flag in
 * prefs(), shows a dialog and, after idling, moves on to RegisterChooser.
 */
package com.nortenix.integrapp;

import static app.suggestion.DiaryHub.prefs;
import static com.nortenix.listeners.NotificacionChecks.app;
import static com.nortenix.listeners.NotificacionChecks.idle;
import static com.nortenix.listeners.NotificacionChecks.only;
import static com.nortenix.listeners.NotificacionChecks.posted;
import static com.nortenix.listeners.NotificacionChecks.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.DiaryUtils;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.listeners.AlarmRecieverRec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordatorioActivityTest {

    /**
     * Builds the screen through its full setup lifecycle with the given intent, so its preference
     * updates have already run when this returns.
     */
    private static RecordatorioActivity open(Intent tap) {
        return Robolectric.buildActivity(RecordatorioActivity.class, tap).setup().get();
    }

    /** Job 22, receiver and screen: the habit reminder; "done" scores a point and counts the habit. */
    @Test
    public void habitReminderDoneScoresAndCounts() {
        // The receiver runs directly with meal 1. only() expects exactly one notification with the
        // habit title and the app name.
        new AlarmRecieverRec().onReceive(app(), new Intent(app(), AlarmRecieverRec.class).putExtra("meal", 1));
        Notification n = only(app().getString(R.string.msgTi_fruta), app().getString(R.string.app_name));
        assertEquals(app().getString(R.string.msgRe_fruta), n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        // The tap opens RecordatorioActivity with meal 1. Action 0 opens RegisterChooser with
        // setComida, and action 1 reopens the reminder screen.
        Intent tap = target(n.contentIntent, RecordatorioActivity.class);
        assertEquals(1, tap.getIntExtra("meal", -1));
        assertEquals("No pude", n.actions[0].title.toString());
        assertTrue(target(n.actions[0].actionIntent, RegisterChooser.class).getBooleanExtra("setComida", false));
        assertEquals("Sí, lo hice", n.actions[1].title.toString());
        target(n.actions[1].actionIntent, RecordatorioActivity.class);

        // Today's score key comes from DiaryUtils, and the 4 and 20 stored here let each increment
        // be seen.
        String today = DiaryUtils.getDayScoreField();
        prefs().edit().putInt(today, 4).putInt("scoreTotal", 20).commit();
        RecordatorioActivity screen = open(tap);
        // One visit adds one point to today's score (4 to 5) and to scoreTotal (20 to 21), counts
        // habito1 from 0 to 1, clears setRate and leaves no notification posted.
        assertEquals(5, prefs().getInt(today, 0));
        assertEquals(21, prefs().getInt("scoreTotal", 0));
        assertEquals(1, prefs().getInt("habito1", 0));
        assertFalse(prefs().getBoolean("setRate", true));
        assertTrue(posted().isEmpty());
        assertEquals(R.drawable.con3_habito, shadowOf(((ImageView) screen.findViewById(R.id.imgRecordatorio))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Lo hiciste, ¡muy bien!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_file_path)).getText().toString());
        // After idle(5) the screen must have started RegisterChooser on its own.
        idle(5);
        assertEquals(RegisterChooser.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A habit done past its limit starts its count over, raises the limit and asks for a rating. */
    @Test
    public void habitPastItsLimitAsksForARating() {
        Intent tap = new Intent(app(), RecordatorioActivity.class).putExtra("meal", 4);
        // A count of 3 is past the first limit. The visit resets habito4 to 0, sets numHabito to
        // 10 and asks for a rating.
        prefs().edit().putInt("habito4", 3).commit();
        open(tap);
        assertEquals(0, prefs().getInt("habito4", -1));
        assertEquals(10, prefs().getInt("numHabito", 0));
        assertTrue(prefs().getBoolean("setRate", false));

        // At the new limit of 10, one more visit raises numHabito to 10000.
        prefs().edit().putInt("habito4", 10).commit();
        open(tap);
        assertEquals(10000, prefs().getInt("numHabito", 0));
        // The next visit counts from the reset: habito4 goes to 1 and no rating is requested.
        open(tap);
        assertEquals(1, prefs().getInt("habito4", -1));
        assertFalse(prefs().getBoolean("setRate", true));
    }
}
