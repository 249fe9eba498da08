/*
 * Walks the onboarding screens under Robolectric, checking which screen each button opens and what
 * lands in the preferences returned by prefs(). Each step launches an activity through
 * ScreenHelper, types and clicks, then takes the intent it started. That intent is passed into the
 * next launch, so a chain of screens runs with the extras each one really sends. Some paths end in
 * DiaryHub.start, and the weight row it writes is read back through RegisterChooser.database.
 */
package com.nortenix.integrapp;

import static app.data.SyncWait.until;
import static app.suggestion.DiaryHub.prefs;
import static com.nortenix.integrapp.config.ScreenHelper.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortenix.integrapp.config.RegisterDiaryFood;
import com.nortenix.integrapp.config.UserDataActivity;
import com.nortenix.integrapp.config.UserNameActivity;
import com.nortenix.integrapp.config.VideoHelpActivity;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.integrapp.initialcontent.CodeActivity;
import com.nortenix.integrapp.initialcontent.RegisterWelcomeActivity;
import com.nortenix.integrapp.initialcontent.SuccesfulActivity;
import com.nortenix.integrapp.initialcontent.TermsActivity;
import com.nortenix.integrapp.initialcontent.WelcomeActivity;
import com.nortenix.listeners.ListenerAnimation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.suggestion.DiaryHub;
import server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * JUnit builds a new rule instance for each test. The paid-account test registers a patient on
     * its state before the code screen asks for it.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // The static handle is cleared so a handle left by an earlier test is not reused.
        // ScreenHelper.count reads this field, so the code under test must set it again before a
        // count query runs.
        RegisterChooser.database = null;
    }

    /**
     * Gives a date offset from now in yyyy-MM-dd, the form expected under fechaActivacion.
     * inDays(365) is a year ahead, and inDays(-1) is yesterday, which makes a stored date already
     * past.
     */
    private static String inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void questionOpensCodeOrStartsFreeYear() {
        // btn_nutri leads to the code screen and must not create an account key; btn_nonutri below
        // stores NoEMAIL, sets activeIntegra and puts fechaActivacion a year ahead.
        QuestionActivity q = launch(QuestionActivity.class, null);
        click(q, R.id.btn_nutri);
        next(q, CodeActivity.class);
        assertFalse(prefs().contains("userIntegra"));

        q = launch(QuestionActivity.class, null);
        click(q, R.id.btn_nonutri);
        next(q, UserNameActivity.class);
        assertEquals("NoEMAIL", prefs().getString("userIntegra", null));
        assertTrue(prefs().getBoolean("activeIntegra", false));
        assertEquals(inDays(365), prefs().getString("fechaActivacion", null));
    }

    @Test
    public void freeYearExpiresAfterItsDate() throws Exception {
        // This sets up the same free year as in the previous test, so start sees a date still in
        // the future and keeps activeIntegra true.
        click(launch(QuestionActivity.class, null), R.id.btn_nonutri);
        DiaryHub.start(null);
        assertTrue(prefs().getBoolean("activeIntegra", false));

        // commit() writes synchronously, so the next start already reads the past date and turns
        // activeIntegra off.
        prefs().edit().putString("fechaActivacion", inDays(-1)).commit();
        DiaryHub.start(null);
        assertFalse(prefs().getBoolean("activeIntegra", true));
    }

    @Test
    public void profileChainEndsAtHomeWithTheWeightRecorded() throws Exception {
        // With NoEMAIL stored, the name screen continues to UserDataActivity. In the paid test, an
        // email account goes from the same screen straight to RegisterChooser.
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        Activity a = launch(UserNameActivity.class, null);
        type(a, R.id.username_editText, "Ana");
        click(a, R.id.btn_usr_data_ok);
        assertEquals("Ana", prefs().getString("nombre", null));

        // next() both checks the target class and returns its intent, which becomes the intent of
        // the launched screen.
        a = launch(UserDataActivity.class, next(a, UserDataActivity.class));
        // Height and weight must accept decimals, while age takes only whole numbers.
        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        assertEquals(decimal, ((TextView) a.findViewById(R.id.heigth_editText)).getInputType());
        assertEquals(decimal, ((TextView) a.findViewById(R.id.weigth_editText)).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) a.findViewById(R.id.age_editText)).getInputType());
        type(a, R.id.heigth_editText, "1.60");
        type(a, R.id.age_editText, "34");
        type(a, R.id.weigth_editText, "64");
        click(a, R.id.radio_women);
        click(a, R.id.btn_usr_data_ok);
        // The number typed in the age field is stored as typed under fechaNac, and the women radio
        // button is stored as "Mujer".
        assertEquals("34", prefs().getString("fechaNac", null));
        assertEquals("1.60", prefs().getString("estatura", null));
        assertEquals("Mujer", prefs().getString("genero", null));
        assertEquals("64", prefs().getString("peso", null));

        // On the help screen, the control clicked is the second child of the video view's parent,
        // reached by position rather than by id.
        a = launch(VideoHelpActivity.class, next(a, VideoHelpActivity.class));
        ((ViewGroup) a.findViewById(R.id.video_youtube).getParent()).getChildAt(1).performClick();
        a = launch(RegisterWelcomeActivity.class, next(a, RegisterWelcomeActivity.class));
        // The first register_ok click only swaps the message; the second opens RegisterChooser
        // with initReg set to 1.
        click(a, R.id.register_ok);
        assertEquals(a.getString(R.string.msg_vamos_comenzar1), text(a, R.id.register_msg));
        click(a, R.id.register_ok);
        Intent toHome = next(a, RegisterChooser.class);
        assertEquals(1, toHome.getIntExtra("initReg", 0));

        // Passing that intent to DiaryHub.start must store exactly one PesoReg row dated today in
        // dd-MM-yy with the weight and its Imc. 64 / (1.60 × 1.60) = 64 / 2.56 = 25.0, and the
        // 24.99–25.01 band allows for floating-point rounding.
        DiaryHub.start(toHome);
        String today = new SimpleDateFormat("dd-MM-yy").format(new Date());
        assertEquals(1, count("SELECT COUNT(*) FROM PesoReg WHERE Fecha = ? AND Peso = 64 "
                + "AND Imc BETWEEN 24.99 AND 25.01", today));
    }

    @Test
    public void paidAccountSkipsTheDataScreensAndBadDataIsRefused() throws Exception {
        // The code screen asks the server about this email. until() waits for the asynchronous
        // reply to leave a positive remainDays before the next screen is read.
        server.state().registerPatient("paga@correo.mx", 1, 30);
        CodeActivity code = launch(CodeActivity.class, null);
        type(code, R.id.edit_email, "paga@correo.mx");
        click(code, R.id.btn_code);
        until(() -> prefs().getInt("remainDays", 0) > 0);
        Activity a = launch(UserNameActivity.class, next(code, UserNameActivity.class));
        // An empty name is refused with a toast; once a name is typed, this account skips the data
        // screens.
        click(a, R.id.btn_usr_data_ok);
        assertEquals("Por favor, ingresa tu nombre", ShadowToast.getTextOfLatestToast());
        type(a, R.id.username_editText, "Luis");
        click(a, R.id.btn_usr_data_ok);
        next(a, RegisterChooser.class);

        // Switching the account back to NoEMAIL makes the name screen lead to the data screen
        // again.
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        a = launch(UserNameActivity.class, null);
        type(a, R.id.username_editText, "Luis");
        click(a, R.id.btn_usr_data_ok);
        a = launch(UserDataActivity.class, next(a, UserDataActivity.class));
        type(a, R.id.heigth_editText, "1.70");
        type(a, R.id.weigth_editText, "70");
        // Age is still empty here, so the empty-field toast comes first.
        click(a, R.id.btn_usr_data_ok);
        assertEquals("Los campos no pueden ser vacíos o nulos", ShadowToast.getTextOfLatestToast());
        // An eleven-digit age, beyond the int range, gets its own toast.
        type(a, R.id.age_editText, "99999999999");
        click(a, R.id.btn_usr_data_ok);
        assertEquals("La edad debe de ser un valor válido", ShadowToast.getTextOfLatestToast());
        type(a, R.id.age_editText, "40");
        // A weight of 801 is refused and nothing is saved under peso, while 800 passes, so 800 is
        // the largest accepted value of the two tried.
        type(a, R.id.weigth_editText, "801");
        click(a, R.id.btn_usr_data_ok);
        assertEquals("El peso debe de ser un valor válido", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("peso"));
        type(a, R.id.weigth_editText, "800");
        click(a, R.id.btn_usr_data_ok);
        next(a, VideoHelpActivity.class);

        // Here the data screen is opened again with new values. This time it goes to
        // RegisterChooser, and estatura keeps its first value while peso takes the new one.
        a = launch(UserDataActivity.class, null);
        type(a, R.id.heigth_editText, "1.50");
        type(a, R.id.age_editText, "41");
        type(a, R.id.weigth_editText, "75");
        click(a, R.id.btn_usr_data_ok);
        next(a, RegisterChooser.class);
        assertEquals("1.70", prefs().getString("estatura", null));
        assertEquals("75", prefs().getString("peso", null));
    }

    @Test
    public void successWelcomeLeadsToTheDiaryReminder() {
        // The welcome text changes only after 5000 ms of main-looper time. The first btn_hola
        // keeps the activity open, and the second opens RegisterDiaryFood and finishes it.
        SuccesfulActivity s = launch(SuccesfulActivity.class, null);
        idleFor(5000);
        assertEquals(s.getString(R.string.msg_exitos), text(s, R.id.welcome));
        click(s, R.id.btn_hola);
        idleFor(5000);
        assertEquals(s.getString(R.string.msg_vamos_comenzar), text(s, R.id.welcome));
        assertFalse(s.isFinishing());
        click(s, R.id.btn_hola);
        next(s, RegisterDiaryFood.class);
        assertTrue(s.isFinishing());
    }

    @Test
    public void olderEntryScreensLeadOn() throws Exception {
        // The terms text is checked by its opening words. inputStreamToString reads UTF-8 and ends
        // each line with a newline, so the accented word comes back intact with "\n" added.
        TermsActivity t = launch(TermsActivity.class, null);
        assertTrue(text(t, R.id.integra_terms).startsWith("CONDICIONES DE USO"));
        assertEquals("Nutriólogo\n", t.inputStreamToString(
                new java.io.ByteArrayInputStream("Nutriólogo".getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        // Accepting leads to the code screen, and declining finishes the activity.
        click(t, R.id.btn_acepto);
        next(t, CodeActivity.class);
        t = launch(TermsActivity.class, null);
        click(t, R.id.btn_noacepto);
        assertTrue(t.isFinishing());

        // btn_noCode grants the same free year as btn_nonutri but goes to WelcomeActivity. Its
        // sibling at index 1 leads to the code screen.
        NoCodeActivity n = launch(NoCodeActivity.class, null);
        click(n, R.id.btn_noCode);
        next(n, WelcomeActivity.class);
        assertEquals("NoEMAIL", prefs().getString("userIntegra", null));
        assertEquals(inDays(365), prefs().getString("fechaActivacion", null));
        n = launch(NoCodeActivity.class, null);
        ((ViewGroup) n.findViewById(R.id.btn_noCode).getParent()).getChildAt(1).performClick();
        next(n, CodeActivity.class);

        // QuestionActivity only hosts the listener here. An animation end with true opens
        // RegisterChooser, with false opens CodeActivity, and the host is finished.
        AppCompatActivity splash = launch(QuestionActivity.class, null);
        new ListenerAnimation(splash, true).onAnimationEnd(null);
        next(splash, RegisterChooser.class);
        new ListenerAnimation(splash, false).onAnimationEnd(null);
        next(splash, CodeActivity.class);
        assertTrue(splash.isFinishing());
    }
}
