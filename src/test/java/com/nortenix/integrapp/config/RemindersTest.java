/*
 * Tests the reminder settings screens. ScheduleFood stores a chosen time and an on flag per
 * reminder index in prefs() and arms or cancels a daily alarm for each. Without premium, only
 * three reminders can be on. RegisterDiaryFood saves the diary time and arms its own alarm. The
 * fragments FAlert, HourAlertFragment and HourAlert open the same hour picker. Alarms are found in
 * the shadow AlarmManager through ScreenHelper.alarmTo.
 */
package com.nortenix.integrapp.config;

import static app.suggestion.DiaryHub.prefs;
import static com.nortenix.integrapp.config.ScreenHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.nortenix.integrapp.MiNutriologo;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.HourAlert;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.integrapp.initialcontent.RegisterWelcomeActivity;
import com.nortenix.listeners.AlarmRecieverDiary;
import com.nortenix.listeners.AlarmRecieverRec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Checks that an alarm repeats every day, carries the given request code and fires at the
     * given hour and minute with zero seconds, read in the default time zone.
     */
    private static void assertDailyAt(ScheduledAlarm alarm, int requestCode, int hour, int minute) {
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, ring.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, ring.get(Calendar.MINUTE));
        assertEquals(0, ring.get(Calendar.SECOND));
    }

    @Test
    public void habitReminderIsArmedAndCancelled() {
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        ScheduleFood s = Robolectric.buildActivity(ScheduleFood.class).setup().get();
        // btn_rec1 opens the time dialog for reminder index 0. Choosing 8:05 stores "8:5" with
        // unpadded minutes, while the button shows "8 : 05\tAM".
        click(s, R.id.btn_rec1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.title_set_time)).getText().toString()
                .contains("Tomar Agua"));
        TimePicker picker = d.findViewById(R.id.alert_hour);
        picker.setHour(8);
        picker.setMinute(5);
        d.findViewById(R.id.btn_hour_continue).performClick();
        idle();
        assertEquals("8:5", prefs().getString("hour0", null));
        assertTrue(prefs().getBoolean("check0", false));
        assertEquals("8 : 05\tAM", text(s, R.id.btn_rec1));
        // Reminder 0 arms a daily alarm with request code 10 that sends meal 0 to
        // AlarmRecieverRec.
        ScheduledAlarm alarm = alarmTo(AlarmRecieverRec.class);
        assertDailyAt(alarm, 10, 8, 5);
        assertEquals(0, shadowOf(alarm.operation).getSavedIntent().getIntExtra("meal", -1));

        // btn_a1 toggles check0: turning it off cancels the alarm, and turning it back on re-arms
        // it at the same 8:05.
        click(s, R.id.btn_a1);
        assertFalse(prefs().getBoolean("check0", true));
        assertNull(alarmTo(AlarmRecieverRec.class));
        click(s, R.id.btn_a1);
        assertTrue(prefs().getBoolean("check0", false));
        assertDailyAt(alarmTo(AlarmRecieverRec.class), 10, 8, 5);
        click(s, R.id.btn_return_alert);
        next(s, RegisterChooser.class);
    }

    @Test
    public void withoutPremiumAtMostThreeRemindersAreActive() {
        // Each row gives an account and its remainDays. Only an email account with remainDays 1 is
        // treated as premium here; NoEMAIL with 300 and an email with -1 are not.
        String[][] users = {{"NoEMAIL", "300"}, {"ana@correo.mx", "-1"}, {"ana@correo.mx", "1"}};
        for (String[] user : users) {
            // clear() wipes the previous round's keys before each account is set up.
            prefs().edit().clear().putString("userIntegra", user[0])
                    .putInt("remainDays", Integer.parseInt(user[1])).commit();
            // Stores reminders 0–3 at 9:00 with only the first three on, so turning on the fourth
            // would make four active.
            for (int k = 0; k < 4; k++) {
                prefs().edit().putString("hour" + k, "9:0").putBoolean("check" + k, k < 3).commit();
            }
            ScheduleFood s = Robolectric.buildActivity(ScheduleFood.class).setup().get();
            // For a non-premium account, check3 stays off, a toast is shown and MiNutriologo is
            // opened.
            click(s, R.id.btn_a4);
            boolean premium = user[1].equals("1");
            assertEquals(premium, prefs().getBoolean("check3", false));
            if (premium) continue;
            next(s, MiNutriologo.class);
            assertEquals("Desbloquea todos los recordatorios con la App Premium. Aquí!",
                    ShadowToast.getTextOfLatestToast());
            // Opening reminder 5 without premium also goes to MiNutriologo and shows no time
            // dialog.
            click(s, R.id.btn_rec5);
            next(s, MiNutriologo.class);
            assertNull(ShadowDialog.getLatestDialog());
            click(s, R.id.btn_return_alert);
            next(s, RegisterChooser.class);
        }
    }

    @Test
    public void diaryReminderTimeIsSavedAndArmed() {
        // After 5000 ms the picker is shown preset to 21 hours.
        RegisterDiaryFood r = Robolectric.buildActivity(RegisterDiaryFood.class).setup().get();
        idleFor(5000);
        assertEquals(r.getString(R.string.msg_hour_alert), text(r, R.id.title_set_time));
        TimePicker picker = r.findViewById(R.id.alert_hour);
        assertEquals(21, picker.getHour());
        picker.setHour(9);
        picker.setMinute(5);
        click(r, R.id.btn_hour_continue);
        // The time is stored as "9:5" under registerDiary, with a daily alarm at 9:05 with request
        // code 20 to AlarmRecieverDiary, and the screen continues to RegisterWelcomeActivity.
        assertEquals("9:5", prefs().getString("registerDiary", null));
        assertDailyAt(alarmTo(AlarmRecieverDiary.class), 20, 9, 5);
        next(r, RegisterWelcomeActivity.class);
    }

    @Test
    public void alertFragmentsOpenTheHourPicker() {
        // A bare FragmentActivity hosts a frame with the content_frame id that the fragments use
        // as their container.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.content_frame);
        host.setContentView(frame);
        FragmentManager fm = host.getSupportFragmentManager();
        fm.beginTransaction().add(R.id.content_frame, new FAlert()).commitNow();
        // btn_rec1 in FAlert swaps in HourAlertFragment. popBackStackImmediate returning true and
        // FAlert coming back show that the swap was put on the back stack.
        host.findViewById(R.id.btn_rec1).performClick();
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentById(R.id.content_frame) instanceof HourAlertFragment);
        idleFor(5000);
        assertEquals(host.getString(R.string.msg_hour_alert), text(host, R.id.title_set_time));
        assertTrue(fm.popBackStackImmediate());
        assertTrue(fm.findFragmentById(R.id.content_frame) instanceof FAlert);

        fm.beginTransaction().replace(R.id.content_frame, new HourAlert()).commitNow();
        idleFor(5000);
        assertEquals(host.getString(R.string.msg_hour_alert), text(host, R.id.title_set_time));
        TimePicker picker = host.findViewById(R.id.alert_hour);
        // Breadth-first walk from the picker: it stops at the first TextView, the shallowest one,
        // whose text must be black.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(picker);
        while (!(views.peek() instanceof TextView)) {
            android.view.View v = views.poll();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        assertEquals(Color.BLACK, ((TextView) views.peek()).getCurrentTextColor());
    }
}
