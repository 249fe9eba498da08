/*
 * Tests the swap offered on a logged food. A patient with paid days sees the swap icon on the
 * apple row and opens the suggestion list for its food group; picking the banana replaces the
 * apple with the equivalent amount and keeps the apple's name in AlimDiet. Switching the stored
 * user to NoEMAIL afterwards hides the icon on the same row.
 */
package app.suggestion;

import static app.suggestion.DiaryHub.count;
import static app.suggestion.DiaryHub.launch;
import static app.suggestion.DiaryHub.log;
import static app.suggestion.DiaryHub.openMeal;
import static app.suggestion.DiaryHub.prefs;
import static app.suggestion.DiaryHub.row;
import static app.suggestion.DiaryHub.shown;
import static app.suggestion.DiaryHub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.diary.FoodItem;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ServerRule;

/** Job 13: swap a logged food for an equivalent one, offered only to users with paid days. */
@RunWith(RobolectricTestRunner.class)
public class SwapTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aPaidUserSwapsAnAppleForHalfABananaAndAFreeUserIsNotOffered() throws Exception {
        server.state().registerPatient("ana@example.com", 1, 30);
        RegisterChooser hub = launch("ana@example.com", 30);
        log("Desayuno", 0, "Manzana", 1);
        openMeal(hub, R.id.btn_rec1);
        View apple = row(hub, 0);
        assertEquals(View.VISIBLE, apple.findViewById(R.id.img_interch).getVisibility());
        apple.findViewById(R.id.img_interch).performClick();
        Fragment swap = shown(hub);
        assertTrue(swap instanceof SuggestionFragment);
        assertEquals("Fruta", text(swap, R.id.txtSuggestion));
        assertEquals("1.0 Pieza de Manzana equivalen a:", text(swap, R.id.txt_porcion));

        ListView foods = swap.requireView().findViewById(R.id.listAlims);
        int banana = 0;
        while (!((FoodItem) foods.getAdapter().getItem(banana)).getName().equals("Pl\u00e1tano")) banana++;
        // getView builds the row straight from the adapter, which is enough to read and click it
        // without laying out the ListView.
        View choice = foods.getAdapter().getView(banana, null, foods);
        // The amount shows both the decimal and a fraction glyph.
        assertEquals("0.5 (  \u00bd )", ((TextView) choice.findViewById(R.id.txtCantidad)).getText().toString());
        choice.findViewById(R.id.txtAlimento).performClick();
        assertTrue(shown(hub) instanceof MealSummaryFragment);
        // The swap rewrites the row: the banana at 0.5 with AlimDiet holding the apple, and no
        // apple row is left.
        assertEquals(1, count("SELECT * FROM RegistroFood WHERE Alimento = 'Pl\u00e1tano' AND Cantidad = 0.5 AND AlimDiet = 'Manzana'"));
        assertEquals(0, count("SELECT * FROM RegistroFood WHERE Alimento = 'Manzana'"));

        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        // Only the stored user changes here, yet the freshly fetched row hides the swap icon.
        assertEquals(View.GONE, row(hub, 0).findViewById(R.id.img_interch).getVisibility());
    }
}
