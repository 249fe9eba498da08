/*
 * Robolectric tests of FoodEntry's storage in a fresh DBAlimentos database. One test saves entries
 * for several meals and dates, loads them back by meal index and date with their group
 * equivalents, and deletes one meal of one date. The other test searches foods added to
 * NewAlimento.
 */
package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.DiaryUtils;
import app.data.FoodDbHelper;

import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** FoodEntry keeps a diary entry per meal and date in RegistroFood, its equivalents in RegistroEq. */
@RunWith(RobolectricTestRunner.class)
public class FoodEntryTest {

    /**
     * The varargs come in pairs of group (Integer) and equivalent (Double); a repeated group
     * appends to its list. For example (6, 1.0, 6, 0.5, 3, 2.0) gives {6: [1.0, 0.5], 3: [2.0]}.
     * An odd count throws ArrayIndexOutOfBoundsException, and a wrong type throws
     * ClassCastException.
     */
    private static FoodEntry entry(String name, float quantity, int unit, int liquid, Object... equivalents) {
        FoodEntry e = new FoodEntry(name, quantity, -1f, 0f, unit, liquid);
        // Starts from an empty map, so only the pairs given here are stored.
        e.setEquivalents(new HashMap<>());
        for (int i = 0; i < equivalents.length; i += 2) {
            e.getEquivalents().computeIfAbsent((Integer) equivalents[i], k -> new ArrayList<>()).add((Double) equivalents[i + 1]);
        }
        return e;
    }

    @Test
    public void entriesRoundTripPerMealAndDateWithTheirEquivalentsAndOnlyLoggedOnesAreStored() {
        // Each test opens the database itself; nothing here fills the catalogue.
        RegisterChooser.database = new FoodDbHelper(RuntimeEnvironment.getApplication(), "DBAlimentos", null, 21).getWritableDatabase();
        String today = DiaryUtils.formatDate(0), yesterday = DiaryUtils.formatDate(1);
        FoodEntry dish = entry("Tacos", 1.5f, -1, 0, 6, 1.0, 6, 0.5, 3, 2.0);
        dish.setDietFood("Pechuga de pollo sin piel");
        FoodEntry juice = entry("Jugo de naranja", 1f, 8, 6, 2, 2.0);
        FoodEntry planned = entry("Huevo entero", 1f, 11, 0, 6, 1.0);
        // Three entries are saved under Comida today, but only two load back, so this entry marked
        // as not from the database is not stored.
        planned.setFromDatabase(false);
        FoodEntry.Companion.saveEntry(dish, "Comida", today);
        FoodEntry.Companion.saveEntry(juice, "Comida", today);
        FoodEntry.Companion.saveEntry(planned, "Comida", today);
        FoodEntry.Companion.saveEntry(juice, "Bocadillo 2", today);
        FoodEntry.Companion.saveEntry(juice, "Comida", yesterday);

        // Meal index 2 reads the "Comida" rows and index 3 the "Bocadillo 2" rows, as these
        // asserts show. The entries come back in the order they were saved.
        List<FoodEntry> lunch = FoodEntry.Companion.loadByMealAndDate(2, today);
        assertEquals(2, lunch.size());
        FoodEntry tacos = lunch.get(0);
        assertEquals("Tacos", tacos.getFoodName());
        assertEquals(1.5f, tacos.getQuantity(), 0f);
        assertEquals(-1, tacos.getFoodType());
        assertEquals("Pechuga de pollo sin piel", tacos.getDietFood());
        assertTrue(tacos.isFromDatabase());
        assertEquals(2, tacos.getMeal());
        assertEquals(today, tacos.getDate());
        assertEquals(Arrays.asList(1.0, 0.5), tacos.getEquivalents().get(6));
        assertEquals(Arrays.asList(2.0), tacos.getEquivalents().get(3));
        assertEquals(2, tacos.getEquivalents().size());
        assertEquals(6, lunch.get(1).getLiquid());
        assertEquals(8, lunch.get(1).getFoodType());
        assertEquals(1, FoodEntry.Companion.loadByMealAndDate(3, today).size());

        // Deleting goes by meal name and date only: the snack of today and yesterday's Comida
        // entry stay, and yesterday's entry keeps its equivalents.
        FoodEntry.Companion.deleteByMealAndDate("Comida", today);
        assertTrue(FoodEntry.Companion.loadByMealAndDate(2, today).isEmpty());
        assertEquals(1, FoodEntry.Companion.loadByMealAndDate(3, today).size());
        assertEquals(1, FoodEntry.Companion.loadByMealAndDate(2, yesterday).size());
        assertFalse(FoodEntry.Companion.loadByMealAndDate(2, yesterday).get(0).getEquivalents().isEmpty());
    }

    @Test
    public void searchFindsEveryNewFoodThatMatches() {
        RegisterChooser.database = new FoodDbHelper(RuntimeEnvironment.getApplication(), "DBAlimentos", null, 21).getWritableDatabase();
        RegisterChooser.database.execSQL("INSERT INTO NewAlimento (NewAlimento, ID_UnidadIntegrap) VALUES ('Tortilla de maíz', 11), ('Tortilla de harina', 11)");
        // Both inserted names contain "Tortilla", so both match, and "harina" comes second.
        List<FoodEntry> found = FoodEntry.Companion.searchFoods("Tortilla", 2f);
        assertEquals(2, found.size());
        assertEquals("Tortilla de harina", found.get(1).getFoodName());
    }
}
