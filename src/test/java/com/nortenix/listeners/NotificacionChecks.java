/*
 * Static helpers shared by the notification and reminder tests, each reading Robolectric's shadows
 * of the running application. posted, only and target inspect posted notifications and the intent
 * a tap would send. alarms, alarm and daily inspect scheduled alarms, and daily builds on alarm
 * and target. The checking helpers fail the calling test through JUnit asserts rather than
 * returning a status.
 */
package com.nortenix.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Shared reads for the reminder and notification tests: notifications, alarms. */
public final class NotificacionChecks {
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(int seconds) {
        // Advances the main looper's clock and runs any delayed work that falls due within that
        // many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The one notification posted so far, checked for its title and text. */
    public static Notification only(String title, String text) {
        // Fails when no notification or more than one has been posted, so it only suits a test
        // that has posted exactly one.
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        // String.valueOf turns a missing extra into the text "null", so a missing title fails the
        // comparison instead of throwing.
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return n;
    }

    /** The intent a tap sends, checked for its target class. */
    public static Intent target(PendingIntent tap, Class<?> cls) {
        // The saved intent is the one the pending intent was built from, so extras and flags can
        // be checked without sending it.
        Intent intent = shadowOf(tap).getSavedIntent();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    public static ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : alarms()) {
            // Matches on the pending intent's request code; the first match in schedule order
            // wins, and null means no alarm has that code.
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        }
        return null;
    }

    /** A daily alarm to the receiver at hh:mm, first due within the next day; returns its intent. */
    public static Intent daily(int requestCode, Class<?> receiver, int hour, int minute) {
        ScheduledAlarm a = alarm(requestCode);
        assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
        // The trigger must lie after now and at most one day ahead, so an alarm whose time has
        // already passed today must be set for tomorrow: 22:50 checked at 23:00 must fire at 22:50
        // the next day.
        assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(a.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(a.getTriggerAtMs());
        // Compares minutes since midnight in the default time zone; for 22:50 that is 22 * 60 + 50
        // = 1370.
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertTrue(shadowOf(a.operation).isBroadcast());
        return target(a.operation, receiver);
    }
}
