/*
 * Drives the email activation screen under Robolectric against a local server that ServerRule
 * starts for each test, then checks which screen opens next and what is left in the shared
 * preferences. The submit helper builds the screen, fills the email field and taps the button.
 * After SyncWait.synced() it reads the next started activity. The first test walks an empty, an
 * unregistered and a registered email in that order against one preferences store, so each step
 * sees what the one before it left. The second test covers an expired patient and then a server
 * that has been stopped.
 */
package com.nortenix.integrapp.initialcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.nortenix.integrapp.QuestionActivity;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.config.UserNameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import app.data.SyncWait;
import app.suggestion.DiaryHub;
import server.ServerRule;

/** Job 4: activation by email against the nutritionist's server. */
@RunWith(RobolectricTestRunner.class)
public class CodeActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final SharedPreferences prefs = DiaryHub.prefs();

    /** Types the email, taps Continuar and returns the screen started after the server's answer. */
    private String submit(String email) throws Exception {
        CodeActivity screen = Robolectric.buildActivity(CodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_email)).setText(email);
        screen.findViewById(R.id.btn_code).performClick();
        SyncWait.synced();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Null means no screen was started, as happens for the empty email, which only shows a
        // toast.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void onlyARegisteredPaidEmailActivates() throws Exception {
        assertNull(submit(""));
        assertEquals("Por favor, ingrese su correo electrónico", ShadowToast.getTextOfLatestToast());

        // A previous address is stored first so the test can see an unregistered email remove it
        // and keep the typed address under userIntegraNoCode instead.
        prefs.edit().putString("userIntegra", "antes@example.com").commit();
        assertEquals(QuestionActivity.class.getName(), submit("nadie@example.com"));
        assertFalse(prefs.contains("userIntegra"));
        assertEquals("nadie@example.com", prefs.getString("userIntegraNoCode", null));

        // The asserts below expect the arguments 1 and 30 to come back as remainDays 1 and an
        // activation date 30 days from today.
        server.state().registerPatient("paciente@example.com", 1, 30);
        assertEquals(UserNameActivity.class.getName(), submit("paciente@example.com"));
        assertEquals("paciente@example.com", prefs.getString("userIntegra", null));
        assertTrue(prefs.getBoolean("activeIntegra", false));
        assertEquals(LocalDate.now().plusDays(30).toString(), prefs.getString("fechaActivacion", null));
        assertEquals(1, prefs.getInt("remainDays", 0));
    }

    @Test
    public void expiredOrUnreachableStaysUnpaid() throws Exception {
        // With 0 where the paid case used 30, the patient counts as expired: the unpaid screen
        // opens and no user is stored.
        server.state().registerPatient("vencido@example.com", 2, 0);
        assertEquals(QuestionActivity.class.getName(), submit("vencido@example.com"));
        assertFalse(prefs.contains("userIntegra"));

        // The server is fresh for this test, so this email is not registered in it. Once the
        // server is down the request gets no answer, and the screen still goes to QuestionActivity
        // without storing a user or setting activeIntegra.
        server.stop();
        assertEquals(QuestionActivity.class.getName(), submit("paciente@example.com"));
        assertFalse(prefs.contains("userIntegra"));
        assertFalse(prefs.getBoolean("activeIntegra", false));
    }
}
