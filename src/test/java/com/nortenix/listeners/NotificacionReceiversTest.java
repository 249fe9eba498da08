/*
 * Calls the reminder broadcast receivers directly under Robolectric and checks what they schedule
 * and post, using the NotificacionChecks helpers. Medicine reminders are driven through saved
 * preferences. AlarmReceiverOn reads the med keys and arms an alarm, and AlarmReceiverMed posts
 * the reminder with two actions. AlarmReceiverOff cancels alarms, or on boot re-arms only its own
 * switch-off. The other tests post the appointment, nutritionist-notice and diary reminders and
 * follow where a tap leads.
 */
package com.nortenix.listeners;

import static app.suggestion.DiaryHub.prefs;
import static com.nortenix.listeners.NotificacionChecks.alarm;
import static com.nortenix.listeners.NotificacionChecks.alarms;
import static com.nortenix.listeners.NotificacionChecks.app;
import static com.nortenix.listeners.NotificacionChecks.daily;
import static com.nortenix.listeners.NotificacionChecks.only;
import static com.nortenix.listeners.NotificacionChecks.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.nortenix.integrapp.MainActivity;
import com.nortenix.integrapp.NotificacionActivity;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.config.RecompensaActivity;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificacionReceiversTest {
    private static final String MED = "Tomar Metformina 850mg";

    /** Job 32: re-armed in the morning from the saved medicine lists, the reminder posts with its
     *  two actions; the night switch-off cancels it, and a reboot re-arms only the switch-off. */
    @Test
    public void medicineReminderComesBackEachMorningAndStopsAtNight() {
        // These four keys are what AlarmReceiverOn reads back; medCada 12 is expected to become a
        // 12 hour repeat interval, as checked below.
        prefs().edit().putString("medText", MED).putString("medFecha", "2026-12-01")
                .putString("medHora", "9:15").putString("medCada", "12").commit();
        new AlarmReceiverOn().onReceive(app(), new Intent(app(), AlarmReceiverOn.class));
        ScheduledAlarm dose = null;
        // The dose alarm is picked out by its textMed extra rather than by request code; the
        // request code 800 is then checked on its own.
        for (ScheduledAlarm a : alarms()) {
            if (MED.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("textMed"))) dose = a;
        }
        assertNotNull(dose);
        assertEquals(800, shadowOf(dose.operation).getRequestCode());
        assertEquals(12 * AlarmManager.INTERVAL_HOUR, dose.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(dose.getTriggerAtMs());
        assertEquals(15, at.get(Calendar.MINUTE));
        // Calendar.HOUR is the 12 hour field, so this check holds for 21:15 as well as 9:15.
        assertEquals(9, at.get(Calendar.HOUR));

        // The receiver gets the exact intent the alarm would deliver, so extras set while arming
        // reach the notification.
        new AlarmReceiverMed().onReceive(app(), target(dose.operation, AlarmReceiverMed.class));
        Notification n = only("Monitor Nutricional", "Es hora " + MED + "!");
        assertEquals(MED, target(n.contentIntent, RecompensaActivity.class).getStringExtra("textMed"));
        assertEquals("No pude", n.actions[0].title.toString());
        // The first action opens RegisterChooser with setComida true; the second opens
        // RecompensaActivity carrying the medicine text.
        assertTrue(target(n.actions[0].actionIntent, RegisterChooser.class).getBooleanExtra("setComida", false));
        assertEquals("Sí, lo hice", n.actions[1].title.toString());
        assertEquals(MED, target(n.actions[1].actionIntent, RecompensaActivity.class).getStringExtra("textMed"));

        // A plain intent to AlarmReceiverOff clears every alarm. ACTION_BOOT_COMPLETED then
        // re-arms just one: the daily switch-off at 22:50 under request code 12.
        new AlarmReceiverOff().onReceive(app(), new Intent(app(), AlarmReceiverOff.class));
        assertTrue(alarms().isEmpty());
        new AlarmReceiverOff().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms().size());
        daily(12, AlarmReceiverOff.class, 22, 50);
    }

    /** Job 32: a medicine with no interval whose time has passed today is armed for tomorrow. */
    @Test
    public void medicineWithNoIntervalIsArmedForItsNextTime() throws InterruptedException {
        // 0:00 is never later than the current time today, so the alarm can only land on the next
        // midnight.
        prefs().edit().putString("medText", MED).putString("medFecha", "2026-12-01")
                .putString("medHora", "0:00").putString("medCada", "0").commit();
        // Arming runs on a daemon thread joined with a 10 second limit, so a receiver that loops
        // or blocks fails the isAlive assert instead of hanging the run.
        Thread arm = new Thread(() -> new AlarmReceiverOn().onReceive(app(), new Intent(app(), AlarmReceiverOn.class)));
        arm.setDaemon(true);
        arm.start();
        arm.join(10000);
        assertFalse(arm.isAlive());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm(800).getTriggerAtMs());
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        // A trigger in the future at 0 minutes past midnight together means the coming midnight.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    /** Job 34, appointment side: the older appointment reminder posts on a channel that exists. */
    @Test
    public void olderAppointmentReminderPostsOnAChannel() {
        new AlarmReceiverCita1().onReceive(app(), new Intent(app(), AlarmReceiverCita1.class));
        Notification n = only("Monitor Nutricional", "Recuerda!!! \nMañana es tu cita con tu médico.");
        // getNotificationChannel gives null for an id that was never registered, so this fails if
        // the reminder posts on a missing channel.
        assertNotNull(((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()));
    }

    /** Job 33: the nutritionist's notice opens a screen that shows its text. */
    @Test
    public void nutritionistNoticeShowsItsText() {
        String notice = "Recuerda traer tus análisis a la consulta.";
        // The stored phone must come back as the phone query parameter of the link that Más
        // información opens.
        prefs().edit().putString("phone", "5215550001111").commit();
        new AlarmReceiverNtf().onReceive(app(), new Intent(app(), AlarmReceiverNtf.class)
                .putExtra("nMed", 0).putExtra("textMed", notice));
        Intent tap = target(only("Notificación: ", notice).contentIntent, NotificacionActivity.class);

        NotificacionActivity screen = Robolectric.buildActivity(NotificacionActivity.class, tap).setup().get();
        assertEquals(notice, ((TextView) screen.findViewById(R.id.dafne_consejo)).getText().toString());
        TextView more = screen.findViewById(R.id.btn_cnsj_gracias);
        assertEquals("Más información", more.getText().toString());
        more.performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("5215550001111", sent.getData().getQueryParameter("phone"));
    }

    /** Job 23, receiver side: the diary reminder asks what was eaten and opens the app anew. */
    @Test
    public void diaryReminderOpensTheApp() {
        new AlarmRecieverDiary().onReceive(app(), new Intent(app(), AlarmRecieverDiary.class));
        Intent tap = target(only("Dieta Balanceada", "¿Que comiste hoy?").contentIntent, MainActivity.class);
        // Both flags are masked out of the intent's flags, so other flags may also be set; the tap
        // must start MainActivity in a fresh task.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, tap.getFlags() & newTask);
    }
}
