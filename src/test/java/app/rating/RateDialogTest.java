/*
 * Robolectric tests of RateDialog and ScoreDialog as RegisterChooser shows them. One test takes
 * the asked-at-start mode through a missing rating, a 4-star rating that opens a page, and a score
 * dialog whose timer closes it and then restarts the hub. The other test checks the weight-drop
 * and goal modes, which both appear at start, and the delayed mode 3, where a failed in-app review
 * falls back to the app's own prompt.
 */
package app.rating;

import static app.suggestion.DiaryHub.prefs;
import static app.suggestion.GraphicsFixture.openDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.ServerRule;

/** Job 20: the rate-the-app dialog the hub shows, in its modes, and the score dialog. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Every test starts as the trial user with the catalogue loaded, before the activity is built.
     */
    @Before
    public void setUp() {
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        openDb();
    }

    /** The shown rate dialog asking the question of that string. */
    private static Dialog rateDialog(RegisterChooser chooser, int question) {
        String text = chooser.getString(question);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView q = d.findViewById(R.id.txt_file_path);
            if (d.findViewById(R.id.ratingBar1) != null && q.getText().toString().contains(text)) return d;
        }
        return null;
    }

    @Test
    public void askedToRateTheUserGetsTheFormAndAScoreLeadsHome() {
        // setRate asks the hub to show the dialog at start; the assert below shows it is cleared
        // once shown.
        prefs().edit().putBoolean("setRate", true).commit();
        RegisterChooser chooser = Robolectric.buildActivity(RegisterChooser.class).setup().get();
        Dialog rate = rateDialog(chooser, R.string.rate_pregunta);
        assertTrue(rate.isShowing());
        assertFalse(prefs().getBoolean("setRate", true));

        // Yes without a rating only shows the error text, and the dialog stays open.
        rate.findViewById(R.id.rateBtnSi).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.txt_error_rate).getVisibility());
        assertTrue(rate.isShowing());
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4);
        rate.findViewById(R.id.rateBtnSi).performClick();
        assertFalse(rate.isShowing());
        assertEquals("https://feedback.example/forms/rating", shadowOf(chooser).getNextStartedActivity().getDataString());

        // A score dialog with the praise text and star image estrella1, drawn on the hub.
        new ScoreDialog().showScore(chooser, 0, "Lo hiciste, ¡muy bien!", 1);
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("Lo hiciste, ¡muy bien!", ((TextView) score.findViewById(R.id.txt_file_path)).getText().toString());
        assertEquals(R.drawable.estrella1,
                shadowOf(((ImageView) score.findViewById(R.id.aestrellita1)).getDrawable()).getCreatedFromResId());
        // idleFor moves the looper's clock 2 s ahead, so real time under 3 s proves no thread
        // slept through the wait. The dialog is already closed at that point.
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(System.nanoTime() - start < 3_000_000_000L); // the timer's end holds no thread
        assertFalse(score.isShowing());
        // Three more simulated seconds start the hub again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RegisterChooser.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachModeAsksItsQuestionAndItsNoLeadsWhereItShould() {
        // A weight drop of 3 or more (mode 1) and a goal reached (mode 2), both shown at the hub's start.
        RegisterChooser.database.execSQL("INSERT INTO PesoReg (Num, Fecha, Peso) VALUES (1, '01-03-2026', 80), (2, '01-04-2026', 76.5)");
        prefs().edit().putBoolean("bajaPesoUsuario", true).commit();
        RegisterChooser chooser = Robolectric.buildActivity(RegisterChooser.class).setup().get();
        assertTrue(prefs().getBoolean("bajaPeso", false));
        // The goal dialog (pregunta2) answered No starts nothing; the weight-drop dialog
        // (pregunta1) answered No restarts the hub.
        rateDialog(chooser, R.string.rate_pregunta2).findViewById(R.id.rateBtnNo).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
        rateDialog(chooser, R.string.rate_pregunta1).findViewById(R.id.rateBtnNo).performClick();
        assertEquals(RegisterChooser.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // Mode 3 (the delayed request): the question sits between two emoji, the emoji view hides;
        // 5 stars go to the in-app review, which fails here, so the app's own prompt shows.
        RateDialog later = new RateDialog();
        later.setMode(3);
        later.showRateDialog(chooser);
        Dialog rate = rateDialog(chooser, R.string.msg_evaluar);
        assertEquals(View.GONE, rate.findViewById(R.id.txtFantastico).getVisibility());
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(5);
        rate.findViewById(R.id.rateBtnSi).performClick();
        // Lets the failed review callback run on the main looper before the fallback prompt is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(chooser.getString(R.string.rate_app_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
