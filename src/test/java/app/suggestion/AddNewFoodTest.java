/*
 * Robolectric test of adding a food missing from the catalogue through the hub's fragments. It
 * opens the meal, types a name, picks the not-found choice, saves the food with a unit, and checks
 * the NewAlimento row. Back in the chooser with the new name, it logs one piece and checks the
 * RegistroFood row.
 */
package app.suggestion;

import static app.suggestion.DiaryHub.count;
import static app.suggestion.DiaryHub.idle;
import static app.suggestion.DiaryHub.launch;
import static app.suggestion.DiaryHub.openMeal;
import static app.suggestion.DiaryHub.tap;
import static app.suggestion.DiaryHub.text;
import static app.suggestion.DiaryHub.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ServerRule;

/** Job 11: add a food that is not in the list, then log it. */
@RunWith(RobolectricTestRunner.class)
public class AddNewFoodTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aMissingFoodIsSavedWithItsUnitAndComesBackChosen() {
        // The trial user with 0 remaining days; launch waits until the advice table is filled.
        RegisterChooser hub = launch("NoEMAIL", 0);
        openMeal(hub, R.id.btn_rec3);
        tap(hub, R.id.btn_add_food);
        type(hub, R.id.auto_food, "Tamal");
        // Typing the not-found text swaps in AddNewFoodFragment, prefilled with the earlier typed
        // name.
        Fragment add = type(hub, R.id.auto_food, hub.getString(R.string.not_food_found));
        assertTrue(add instanceof AddNewFoodFragment);
        assertEquals("Tamal", text(add, R.id.addFood_editText));
        Spinner units = add.requireView().findViewById(R.id.unidadFood_spinner);
        assertEquals(11, units.getCount());
        // Spinner position 6 ends up as unit id 11 in the saved row, as the count below checks.
        units.setSelection(6);
        // Lets the spinner's selection reach the fragment before saving.
        idle();
        Fragment chooser = tap(hub, R.id.btn_save_food);
        assertEquals(1, count("SELECT * FROM NewAlimento WHERE NewAlimento = 'Tamal' AND ID_UnidadIntegrap = 11"));
        assertTrue(chooser instanceof FoodChooserFragment2);
        assertEquals("Tamal", text(chooser, R.id.auto_food));
        tap(hub, R.id.btn_continue);
        type(hub, R.id.num_pieces, "1");
        assertTrue(tap(hub, R.id.btn_its_all) instanceof MealSummaryFragment);
        // Logged from the btn_rec3 meal, the row is stored with Comida = 2.
        assertEquals(1, count("SELECT * FROM RegistroFood WHERE Alimento = 'Tamal' AND Comida = 2"));
    }
}
