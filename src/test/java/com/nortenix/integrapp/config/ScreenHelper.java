/*
 * Shared static steps for the screen tests: launch activities, run the Robolectric main looper,
 * click and type on views, read the next started intent, find scheduled alarms and count database
 * rows. click() idles the looper after each click so work posted by the click has run before the
 * test checks anything. next() consumes one started intent per call.
 */
package com.nortenix.integrapp.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Shared steps of the onboarding and settings screen tests. */
public final class ScreenHelper {
    private ScreenHelper() {}

    /**
     * setup() runs the lifecycle up to a resumed, visible activity. The intent may be null, and
     * the tests do pass null.
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Only sets the text and does not idle; the click that follows runs the looper.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started; fails unless it is of the given class. */
    public static Intent next(Activity a, Class<?> expected) {
        // The intent is removed from the shadow's queue, so calling this again returns the
        // activity's following start. A missing intent compares as null and fails against the
        // expected name.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** The alarm whose broadcast goes to the given receiver, or null. */
    public static ScheduledAlarm alarmTo(Class<?> receiver) {
        // Scans the scheduled alarms in order and returns the first one whose saved intent targets
        // the receiver class.
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(receiver.getName())) return alarm;
        }
        return null;
    }

    /**
     * RegisterChooser.database must already be open. The query's first column in the first row is
     * returned, or 0 when there are no rows, and the cursor is closed by the try block.
     */
    public static int count(String sql, String... args) {
        try (Cursor c = RegisterChooser.database.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
