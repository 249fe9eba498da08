/*
 * Robolectric tests drive the settings screens through their widgets and check what they leave in
 * the shared preferences, the local database and the system services. A ServerRule supplies server
 * state such as registered patients. Screens are opened, clicked and followed with the
 * ScreenHelper calls, and asynchronous sync work is awaited with until before any result is read.
 * RegisterChooser.database is static and is cleared before every test, so each test either gets a
 * database through the hub or opens one itself.
 */
package com.nortenix.integrapp.config;

import static app.data.SyncWait.until;
import static app.suggestion.DiaryHub.prefs;
import static com.nortenix.integrapp.config.ScreenHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.config.DiaryUtils;
import app.data.FoodDbHelper;
import app.suggestion.DiaryHub;

import com.nortenix.integrapp.QuestionActivity;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.integrapp.initialcontent.CodeActivity;
import com.nortenix.listeners.AlarmReceiverCita;
import com.nortenix.listeners.AlarmReceiverMed;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.ServerRule;
import server.Patient;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Formatted once when the test instance is built, in the dd-MM-yy form the weight screen
     * writes to pesoFecha and PesoReg.Fecha. A run that crosses midnight would compare against the
     * previous day.
     */
    private final String today = new SimpleDateFormat("dd-MM-yy").format(new Date());

    @Before
    public void setUp() {
        // The shared database handle is a static field, so it can outlive one test; clearing it
        // keeps a handle from an earlier test from being reused.
        RegisterChooser.database = null;
    }

    @Test
    public void portionTargetsFromThePlanOpenGroupSuggestions() throws Exception {
        Patient p = server.state().registerPatient("plan@correo.mx", 2, 30);
        // These are the plan's portion targets per group; the assertions below read some of them
        // back from the screen as one-decimal strings.
        p.maxFood = new double[] {3.5, 4, 2, 1, 5, 2, 0.1, 1};
        prefs().edit().putString("userIntegra", "plan@correo.mx").putInt("remainDays", 1).commit();
        // The sync started here runs asynchronously, so the test waits until a portion target has
        // been written to the preferences before opening the screen that reads them.
        DiaryHub.start(null);
        until(() -> prefs().contains("confOrigenAnimal"));

        ConfGraphActivity c = launch(ConfGraphActivity.class, null);
        assertEquals("3.5", text(c, R.id.confOrigenAnimal));
        assertEquals("2.0", text(c, R.id.confFruta));
        assertEquals("0.0", text(c, R.id.confGrasas));
        // With a registered email the notice about a non-personal plan stays hidden; the end of
        // the test checks the opposite case.
        assertEquals(View.GONE, c.findViewById(R.id.txt_plan_no_personal).getVisibility());
        click(c, R.id.txt_fruta);
        // Tapping the fruit label starts the suggestion list with group index 3, which that screen
        // titles Frutas.
        Intent toGroup = next(c, SuggestionActivity.class);
        assertEquals(3, toGroup.getIntExtra("STR_SUGERENCIA", -1));

        SuggestionActivity s = launch(SuggestionActivity.class, toGroup);
        assertEquals("Frutas", text(s, R.id.txtSuggestion));
        // The adapter rows are collected as plain objects so that contains can match the rendered
        // quantity, unit and name strings. The group must list exactly ten foods.
        ListAdapter rows = ((ListView) s.findViewById(R.id.listAlims)).getAdapter();
        List<Object> foods = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) foods.add(rows.getItem(i));
        assertEquals(10, foods.size());
        assertTrue(foods.contains("1.0 Pieza - Manzana"));
        assertTrue(foods.contains("0.5 Pieza - Plátano"));
        assertTrue(foods.contains("3.0 Pieza - Guayaba"));

        // NoEMAIL marks a user without a registered email, which makes the same screen show the
        // non-personal plan notice.
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        c = launch(ConfGraphActivity.class, null);
        assertEquals(View.VISIBLE, c.findViewById(R.id.txt_plan_no_personal).getVisibility());
    }

    @Test
    public void registeredEmailIsShownAlsoForAFreeUser() throws Exception {
        prefs().edit().putString("userIntegra", "ana@correo.mx").commit();
        CorreoActivity c = launch(CorreoActivity.class, null);
        assertEquals("Tu Correo Registrado es: ana@correo.mx", text(c, R.id.comment1));
        click(c, R.id.btn_code1);
        // The button does nothing but close the screen.
        assertTrue(c.isFinishing());

        // A free sign-up through the code screen stores its email under userIntegraNoCode rather
        // than userIntegra, and the wait covers the asynchronous request.
        CodeActivity code = launch(CodeActivity.class, null);
        type(code, R.id.edit_email, "libre@correo.mx");
        click(code, R.id.btn_code);
        until(() -> prefs().contains("userIntegraNoCode"));
        QuestionActivity q = launch(QuestionActivity.class, next(code, QuestionActivity.class));
        // Choosing the option without a nutritionist completes the free path. After it, the email
        // screen reports the free address as not active.
        click(q, R.id.btn_nonutri);
        c = launch(CorreoActivity.class, null);
        assertEquals("Tu Correo Registrado: libre@correo.mx.\nNo esta activo. Suscríbete!!",
                text(c, R.id.comment1));
    }

    @Test
    public void recordedWeightBecomesTheDaysWeightAndImcRecord() throws Exception {
        // The height in metres is the divisor for the body mass index computed from the entered
        // weight.
        prefs().edit().putString("estatura", "1.70").commit();
        UserWeightActivity w = launch(UserWeightActivity.class, null);
        type(w, R.id.weigth_editText, "68");
        click(w, R.id.btn_usr_data_ok);
        assertEquals("68", prefs().getString("peso", null));
        assertEquals(today, prefs().getString("pesoFecha", null));
        DiaryHub.start(next(w, RegisterChooser.class));
        // The expected index is 68 / (1.70 × 1.70) = 68 / 2.89 ≈ 23.53, so a narrow range absorbs
        // floating-point error. The row is counted only after the hub has been started from the
        // screen's outgoing intent.
        assertEquals(1, count("SELECT COUNT(*) FROM PesoReg WHERE Fecha = ? AND Peso = 68 "
                + "AND Imc BETWEEN 23.52 AND 23.54", today));

        // A second entry on the same day replaces the first: there is still one row for today, and
        // it holds the new weight.
        w = launch(UserWeightActivity.class, null);
        type(w, R.id.weigth_editText, "67.5");
        click(w, R.id.btn_usr_data_ok);
        DiaryHub.start(next(w, RegisterChooser.class));
        assertEquals(1, count("SELECT COUNT(*) FROM PesoReg WHERE Fecha = ?", today));
        assertEquals(1, count("SELECT COUNT(*) FROM PesoReg WHERE Peso = 67.5"));
    }

    @Test
    public void weightIsCheckedAndALossAgainstTheFirstRecordIsFlagged() {
        Application app = RuntimeEnvironment.getApplication();
        // Opening the helper creates the tables. The seeded record with weight 80 becomes the
        // first record that later weights are compared with.
        RegisterChooser.database = new FoodDbHelper(app, "DBAlimentos", null, 21).getWritableDatabase();
        RegisterChooser.database.execSQL("INSERT INTO PesoReg (Num, Fecha, Peso) VALUES (1, '01-01-20', 80)");
        // Each pair holds the typed weight and the expected outcome: a toast text, null for an
        // accepted weight without a loss, or loss for an accepted weight below the first record.
        // Empty and 19.9 are rejected, 80.1 is above 80 and 79 is below it.
        String[][] cases = {{"", "Debe ser un peso válido."}, {"19.9", "El peso debe de ser un valor válido"},
                {"80.1", null}, {"79", "loss"}};
        for (String[] c : cases) {
            UserWeightActivity w = launch(UserWeightActivity.class, null);
            type(w, R.id.weigth_editText, c[0]);
            click(w, R.id.btn_usr_data_ok);
            // A rejected weight shows its toast and starts no screen; an accepted one must move on
            // to the hub.
            if (c[1] != null && !c[1].equals("loss")) {
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(w).getNextStartedActivity());
            } else {
                next(w, RegisterChooser.class);
            }
            // The flag is checked after every case, with the typed value as the failure message.
            // It is not reset between cases, so the order matters and only the last case, 79, may
            // leave it set.
            assertEquals(c[0], "loss".equals(c[1]), prefs().getBoolean("bajaPesoUsuario", false));
        }
        prefs().edit().putBoolean("bajaPesoUsuario", false).commit();
        // Moving the only record to today makes the first record today's. Then even 70, below the
        // stored 80, does not set the loss flag.
        RegisterChooser.database.execSQL("UPDATE PesoReg SET Fecha = ?", new Object[] {today});
        UserWeightActivity w = launch(UserWeightActivity.class, null);
        type(w, R.id.weigth_editText, "70");
        click(w, R.id.btn_usr_data_ok);
        assertFalse(prefs().getBoolean("bajaPesoUsuario", false));
    }

    @Test
    public void goalFromTheMedicineNotificationAddsToTheWeekScores() {
        // This is the preference key for today's weekday score; its starting value depends on the
        // day the test runs.
        String todayKey = DiaryUtils.getDayScoreField();
        prefs().edit().putInt("scoreLunes", 2).putInt("scoreMiercoles", 3).putInt("scoreTotal", 5)
                .commit();
        RecompensaActivity r = launch(RecompensaActivity.class, null);
        assertEquals("2", text(r, R.id.recompensa_lunes));
        assertEquals("3", text(r, R.id.recompensa_miercoles));
        assertEquals("5", text(r, R.id.recompensa_semanal));
        // A plain launch shows the stored scores and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        Application app = RuntimeEnvironment.getApplication();
        // The medicine reminder receiver posts a notification whose content intent, replayed
        // below, opens the rewards screen as a reached goal.
        new AlarmReceiverMed().onReceive(app, new Intent(app, AlarmReceiverMed.class)
                .putExtra("nMed", 1).putExtra("textMed", "de tu pastilla"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The value is read after seeding, because if today is Monday or Wednesday the key already
        // holds 2 or 3 rather than 0.
        int before = prefs().getInt(todayKey, 0);
        // Launching from the notification adds one point to today and to the total, taking 5 to 6.
        // It also removes the notification and shows the congratulation dialog.
        ActivityController<RecompensaActivity> goal =
                Robolectric.buildActivity(RecompensaActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        r = goal.get();
        assertEquals(before + 1, prefs().getInt(todayKey, 0));
        assertEquals(6, prefs().getInt("scoreTotal", 0));
        assertEquals("6", text(r, R.id.recompensa_semanal));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Dialog score = ShadowDialog.getLatestDialog();
        assertTrue(score.isShowing());
        assertEquals("Lo hiciste, ¡muy bien!",
                ((TextView) score.findViewById(R.id.txt_file_path)).getText().toString());
        // Recreating the activity with the same intent must not count the goal again, so the total
        // stays 6.
        goal.recreate();
        assertEquals(6, prefs().getInt("scoreTotal", 0));
        assertEquals("6", text(goal.get(), R.id.recompensa_semanal));
    }

    @Test
    public void appointmentDateArmsTheReminderTheDayBefore() {
        MedicalAppointment m = launch(MedicalAppointment.class, null);
        click(m, R.id.date_editText);
        // Tapping the date field opens a date picker dialog, which the test sets ten days ahead
        // and confirms.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
        int y = day.get(Calendar.YEAR), mo = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
        picker.updateDate(y, mo, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows day/month/year with a one-based month, while Medical0 below stores the
        // zero-based Calendar month. For example, March 7 shows as 7/3/y and is stored as y-2-7.
        assertEquals(d + "/" + (mo + 1) + "/" + y, text(m, R.id.date_editText));

        click(m, R.id.btn_usr_data_ok);
        assertEquals(y + "-" + mo + "-" + d, prefs().getString("Medical0", null));
        next(m, RegisterChooser.class);
        // Saving schedules an RTC_WAKEUP alarm for the appointment receiver at 12:10 on the day
        // before. Comparing the day of year against that day minus one still holds across a month
        // or year end.
        ScheduledAlarm alarm = alarmTo(AlarmReceiverCita.class);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(alarm.triggerAtTime);
        day.add(Calendar.DATE, -1);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), ring.get(Calendar.DAY_OF_YEAR));
        assertEquals(12, ring.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, ring.get(Calendar.MINUTE));
    }
}
