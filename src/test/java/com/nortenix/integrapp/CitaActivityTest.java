/*
 * Fires the appointment alarm receiver with the nutritionist, the hour, a phone and a name stored
 * in preferences. It then takes the content intent of the single notification posted and launches
 * CitaActivity with it. The reminder text is built from two string resources around the
 * nutritionist and the hour. The yes and no buttons each open a chat link to the stored phone,
 * carrying a reply signed with the stored name, and return opens the diary hub.
 */
package com.nortenix.integrapp;

import static app.suggestion.DiaryHub.prefs;
import static com.nortenix.listeners.NotificacionChecks.app;
import static com.nortenix.listeners.NotificacionChecks.only;
import static com.nortenix.listeners.NotificacionChecks.target;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.listeners.AlarmReceiverCita;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitaActivityTest {

    /** Job 31: the appointment reminder opens the appointment; answers go to the nutritionist. */
    @Test
    public void appointmentReminderOpensTheAppointment() {
        prefs().edit().putString("miNut", "Dra. Ana Ruiz").putString("MedicalHour", "10:30")
                .putString("phone", "5215550001111").putString("nombre", "Luis").commit();
        new AlarmReceiverCita().onReceive(app(), new Intent(app(), AlarmReceiverCita.class));
        // The notification's content intent is turned into the intent it would start, which must
        // target CitaActivity.
        Intent tap = target(only("Monitor Nutricional",
                "Mañana es tu cita con tu médico. Toca aquí para ver la hora.").contentIntent, CitaActivity.class);

        CitaActivity screen = Robolectric.buildActivity(CitaActivity.class, tap).setup().get();
        assertEquals(screen.getString(R.string.msg_citaRecordatorio) + " Dra. Ana Ruiz, a las 10:30. "
                        + screen.getString(R.string.msg_citaRecordatorio1),
                ((TextView) screen.findViewById(R.id.citaRecordatorio)).getText().toString());
        int[] buttons = {R.id.btn_cita_ok, R.id.btn_cita_no};
        String[] texts = {"Hola! Mañana asistiré a mi consulta. Luis",
                "Hola! Mañana no podré asistir a mi consulta. Luis"};
        for (int i = 0; i < 2; i++) {
            screen.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // the intent from its own click.
            Intent sent = shadowOf(screen).getNextStartedActivity();
            Uri link = sent.getData();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            // Both replies are view intents to the chat host, with the phone and the text as query
            // parameters.
            assertEquals("api.whatsapp.com", link.getHost());
            assertEquals("5215550001111", link.getQueryParameter("phone"));
            assertEquals(texts[i], link.getQueryParameter("text"));
        }
        screen.findViewById(R.id.btn_cita_return).performClick();
        assertEquals(RegisterChooser.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
