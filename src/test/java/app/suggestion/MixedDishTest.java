/*
 * Builds a mixed dish for the fifth meal. Picking the not-found entry in the food chooser opens a
 * name screen, and each ingredient goes through the chooser and the piece screen before returning
 * to the ingredient summary; addIngredient runs that three-tap path and asserts that the middle
 * screen is the piece chooser. Once saved, the dish and its ingredient amounts are stored in
 * NewIngredientsFood, and logging one portion of it writes a RegistroFood row with food type -1.
 */
package app.suggestion;

import static app.suggestion.DiaryHub.count;
import static app.suggestion.DiaryHub.launch;
import static app.suggestion.DiaryHub.openMeal;
import static app.suggestion.DiaryHub.row;
import static app.suggestion.DiaryHub.tap;
import static app.suggestion.DiaryHub.text;
import static app.suggestion.DiaryHub.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.DiaryUtils;
import app.diary.food.PiecesChooserFragment;
import app.diary.food.SummaryIngredientsFragment;
import app.diary.food.SummaryIngredientsNameFragment;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import server.ServerRule;

/** Job 12: a mixed dish built from ingredients. */
@RunWith(RobolectricTestRunner.class)
public class MixedDishTest {
    @Rule
    public final ServerRule server = new ServerRule();

    private static Fragment addIngredient(RegisterChooser hub, String food, String amount) {
        tap(hub, R.id.btn_add_food);
        type(hub, R.id.auto_food, food);
        assertTrue(tap(hub, R.id.btn_continue) instanceof PiecesChooserFragment);
        type(hub, R.id.num_pieces, amount);
        return tap(hub, R.id.btn_its_all);
    }

    @Test
    public void aDishOfTwoIngredientsIsSavedWithThemAndLogged() {
        RegisterChooser hub = launch("NoEMAIL", 0);
        openMeal(hub, R.id.btn_rec5);
        tap(hub, R.id.btn_add_food);
        // Typing the not-found text selects that entry and switches straight to the dish-name
        // screen.
        assertTrue(type(hub, R.id.auto_food, hub.getString(R.string.not_food_found1)) instanceof SummaryIngredientsNameFragment);
        type(hub, R.id.et_new_food_ingredients, "Ensalada de frutas");
        Fragment dish = tap(hub, R.id.btn_continue);
        assertEquals("Ensalada de frutas", text(dish, R.id.et_new_food_ingredients));

        assertTrue(addIngredient(hub, "Manzana", "1") instanceof SummaryIngredientsFragment);
        tap(hub, R.id.btn_its_all);
        // With a single ingredient the dish is not saved, and the toast asks for at least two.
        assertEquals("Debe de agregar al menos dos ingredientes.", ShadowToast.getTextOfLatestToast());
        addIngredient(hub, "Pl\u00e1tano", "0.5");
        // a changed quantity stays in the dish, and the meal keeps its own foods
        row(hub, 1).findViewById(R.id.txt_cantidad).performClick();
        type(hub, R.id.num_pieces, "0.75");
        tap(hub, R.id.btn_its_all);
        assertEquals(0, DiaryUtils.getItemsFor("Cena", DiaryUtils.formatDate(0)).size());
        tap(hub, R.id.btn_its_all);
        // The banana keeps the edited 0.75 rather than the 0.5 it was added with.
        assertEquals(1, count("SELECT * FROM NewIngredientsFood WHERE NewMealName = 'Ensalada de frutas' AND ID_Alimento = 8 AND Cantidad = 1"));
        assertEquals(1, count("SELECT * FROM NewIngredientsFood WHERE NewMealName = 'Ensalada de frutas' AND ID_Alimento = 9 AND Cantidad = 0.75"));

        // The second its-all tap saved the dish and opened the piece chooser for the dish itself;
        // entering 1 logs one portion.
        type(hub, R.id.num_pieces, "1");
        tap(hub, R.id.btn_its_all);
        // Comida = 4 is the fifth meal, the one btn_rec5 opened.
        assertEquals(1, count("SELECT * FROM RegistroFood WHERE Alimento = 'Ensalada de frutas' AND TipoAlimento = -1 AND Comida = 4"));
        assertEquals("Comida", ((TextView) row(hub, 0).findViewById(R.id.txt_alim_item)).getText().toString());
    }
}
