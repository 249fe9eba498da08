/*
 * An end-to-end test of one breakfast record for a registered patient. The fake server gets a
 * patient with one planned diet food; the first launch syncs it into IngDietaPac and a second
 * launch opens the meal summary. The test then adds a food by pieces and half a glass of water,
 * confirms the planned food, edits the amount and the name of one row and deletes another. After
 * each step it counts the matching RegistroFood rows through rows, which looks only at today's
 * rows for meal 0.
 */
package app.suggestion;

import static app.data.SyncWait.until;
import static app.suggestion.DiaryHub.count;
import static app.suggestion.DiaryHub.idle;
import static app.suggestion.DiaryHub.launch;
import static app.suggestion.DiaryHub.openMeal;
import static app.suggestion.DiaryHub.row;
import static app.suggestion.DiaryHub.shown;
import static app.suggestion.DiaryHub.tap;
import static app.suggestion.DiaryHub.text;
import static app.suggestion.DiaryHub.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.DiaryUtils;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.ServerRule;

/** Job 10: register a meal, then edit, delete and confirm its rows. */
@RunWith(RobolectricTestRunner.class)
public class MealRegisterTest {
    @Rule
    public final ServerRule server = new ServerRule();

    private static int rows(String where) {
        // Comida = 0 is the meal opened by btn_rec1; the condition is appended as raw SQL, so
        // callers pass a whole condition, such as "1" to match every row.
        return count("SELECT * FROM RegistroFood WHERE Comida = 0 AND Fecha = ? AND " + where, DiaryUtils.formatDate(0));
    }

    @Test
    public void aFoodAndADrinkAreLoggedThenEditedDeletedAndThePlannedFoodConfirmed() throws Exception {
        server.state().registerPatient("ana@example.com", 1, 30).addDietFood(1, 0, 51, "Huevo entero", 1, 11, 50, 6, 1);
        launch("ana@example.com", 30);
        // The first launch starts the sync; waiting until the planned food row arrives keeps the
        // second launch from opening a meal with no plan.
        until(() -> count("SELECT * FROM IngDietaPac") == 1);
        RegisterChooser hub = launch("ana@example.com", 30);
        assertTrue(openMeal(hub, R.id.btn_rec1) instanceof MealSummaryFragment);

        tap(hub, R.id.btn_add_food);
        type(hub, R.id.auto_food, "Manzana");
        Fragment pieces = tap(hub, R.id.btn_continue);
        assertEquals("\u00bfCu\u00e1ntas porciones comiste del tama\u00f1o de una pieza?", text(pieces, R.id.howMuch));
        type(hub, R.id.num_pieces, "2");
        tap(hub, R.id.btn_its_all);
        assertEquals(1, rows("Alimento = 'Manzana' AND Cantidad = 2 AND TipoAlimento = 11 AND Liquido = 0"));
        // Logging the apple also records one equivalent of food type 2 in RegistroEq.
        assertEquals(1, count("SELECT * FROM RegistroEq WHERE TipoAlimento = 2 AND Equivalente = 1"));

        tap(hub, R.id.btn_add_liquid);
        type(hub, R.id.auto_food, "Manzana");
        tap(hub, R.id.btn_continue);
        // A food that is not a liquid is refused in the liquid flow with a toast, and the chooser
        // stays open for another name.
        assertEquals(hub.getString(R.string.msg_sel_food), ShadowToast.getTextOfLatestToast());
        type(hub, R.id.auto_food, "Agua natural");
        pieces = tap(hub, R.id.btn_continue);
        // For water the first portion button is hidden, and Btn02 picks the portion that is stored
        // as 0.5.
        assertEquals(View.INVISIBLE, pieces.requireView().findViewById(R.id.Btn01).getVisibility());
        tap(hub, R.id.Btn02);
        tap(hub, R.id.btn_its_all);
        assertEquals(1, rows("Alimento = 'Agua natural' AND Cantidad = 0.5 AND Liquido = 1"));

        View planned = row(hub, 0);
        assertEquals("Huevo entero", ((TextView) planned.findViewById(R.id.txt_alimento)).getText().toString());
        assertEquals("\u00bfLo\ncomiste?", ((TextView) planned.findViewById(R.id.txt_chkdel)).getText().toString());
        planned.findViewById(R.id.chk_available).performClick();
        // Checking the planned food logs it as the third row of the meal.
        assertEquals(3, rows("1"));

        row(hub, 1).findViewById(R.id.txt_cantidad).performClick();
        // Tapping the amount reopens the piece chooser, prefilled with the stored amount as a
        // float string.
        assertEquals("2.0", text(shown(hub), R.id.num_pieces));
        type(hub, R.id.num_pieces, "3");
        tap(hub, R.id.btn_its_all);
        // Tapping the name reopens the food chooser instead; the new name replaces the apple and
        // keeps the amount of 3.
        row(hub, 1).findViewById(R.id.txt_alimento).performClick();
        type(hub, R.id.auto_food, "Pl\u00e1tano");
        tap(hub, R.id.btn_continue);
        assertEquals(1, rows("Alimento = 'Pl\u00e1tano' AND Cantidad = 3"));
        assertEquals(0, rows("Alimento = 'Manzana'"));

        row(hub, 2).findViewById(R.id.img_del).performClick();
        // The deletion waits for the positive button of the confirm dialog; idle lets the deletion
        // and the refresh of the screen run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows("Alimento = 'Agua natural'"));
        assertEquals(2, rows("1"));
        assertTrue(shown(hub) instanceof MealSummaryFragment);
    }
}
