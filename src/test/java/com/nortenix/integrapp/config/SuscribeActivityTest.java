/*
 * Robolectric tests of the subscription screen run against a server rule. An email is sent through
 * the screen's field and button, the test waits for sync, and the next started activity and the
 * stored preferences show the outcome. An unregistered email stores nothing, a registered one
 * activates the user, and an already active user passes on even with the server stopped.
 */
package com.nortenix.integrapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import app.data.SyncWait;
import app.suggestion.DiaryHub;
import server.ServerRule;

/** Job 24: subscribe or renew against the nutritionist's server. */
@RunWith(RobolectricTestRunner.class)
public class SuscribeActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * The preferences object is taken when the test instance is built, and both tests read and
     * write this same object.
     */
    private final SharedPreferences prefs = DiaryHub.prefs();

    /**
     * Fills the email field, presses the send button, waits for pending sync work and returns the
     * activity the screen started, or null if it started none.
     */
    private Intent send(SuscribeActivity screen, String email) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_email0)).setText(email);
        screen.findViewById(R.id.btn_code0).performClick();
        SyncWait.synced();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void onlyARegisteredEmailSubscribes() throws Exception {
        SuscribeActivity screen = Robolectric.buildActivity(SuscribeActivity.class).setup().get();
        // An email the server doesn't know starts nothing and leaves the user inactive and
        // unregistered.
        assertNull(send(screen, "nadie@example.com"));
        assertFalse(prefs.contains("userIntegra"));
        assertFalse(prefs.getBoolean("activeIntegra", false));

        server.state().registerPatient("paciente@example.com", 3, 60);
        Intent next = send(screen, "paciente@example.com");
        assertEquals(RegisterChooser.class.getName(), next.getComponent().getClassName());
        assertEquals("paciente@example.com", prefs.getString("userIntegra", null));
        assertTrue(prefs.getBoolean("activeIntegra", false));
        // The activation date is expected 60 days from today, the same number as the last
        // registration argument, in the yyyy-MM-dd form of LocalDate.toString.
        assertEquals(LocalDate.now().plusDays(60).toString(), prefs.getString("fechaActivacion", null));
        assertEquals(1, prefs.getInt("remainDays", 0));
    }

    @Test
    public void activeUserContinuesWithoutTheServer() throws Exception {
        prefs.edit().putString("userIntegra", "paciente@example.com").putInt("remainDays", 5).commit();
        SuscribeActivity screen = Robolectric.buildActivity(SuscribeActivity.class).setup().get();
        // With days remaining, the screen reports them and relabels its button OK.
        assertEquals("Tu aplicación esta activa. \nTe quedan: 5 días",
                ((TextView) screen.findViewById(R.id.comment0)).getText().toString());
        assertEquals("OK", ((Button) screen.findViewById(R.id.btn_code0)).getText().toString());
        // Stopping the server shows that an active user is sent on without a request, and the
        // remaining days stay at 5.
        server.stop();
        Intent next = send(screen, "paciente@example.com");
        assertEquals(RegisterChooser.class.getName(), next.getComponent().getClassName());
        assertEquals(5, prefs.getInt("remainDays", 0));
    }
}
