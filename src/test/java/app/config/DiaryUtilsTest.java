/*
 * Robolectric tests of DiaryUtils: portion rounding and its fraction text, catalogue equivalents,
 * meal indexes and day offsets. The second test opens a writable database through FoodDbHelper,
 * installs it as RegisterChooser.database and fills it with FillDB before querying.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.FoodDbHelper;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.services.FillDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** DiaryUtils: portions snapped to the fractions the diary shows, catalogue equivalents, meals and days. */
@RunWith(RobolectricTestRunner.class)
public class DiaryUtilsTest {

    @Test
    public void portionsSnapToTheFractionBandsAndPrintAsFractions() {
        // Each pair is input and expected snap: 1.2 becomes 1.25, 2.8 becomes 3.0, and 0.0 and
        // 0.05 are raised to 0.10.
        double[][] snaps = {{0.05, 0.10}, {1.2, 1.25}, {2.3, 2.33}, {0.45, 0.5}, {3.6, 3.66}, {0.7, 0.75}, {2.8, 3.0}, {2.0, 2.0}, {0.0, 0.10}};
        for (double[] s : snaps) assertEquals(String.valueOf(s[0]), s[1], DiaryUtils.roundToFraction(s[0]), 1e-9);
        assertEquals("( 2 \u00bd )", DiaryUtils.toFractionText(2.5f));
        assertEquals("(  \u00bc )", DiaryUtils.toFractionText(0.25f));
        assertEquals("( 1 \u2153 )", DiaryUtils.toFractionText(1.33f));
        assertEquals("(  \u2154 )", DiaryUtils.toFractionText(0.66f));
        assertEquals("( 3 \u00be )", DiaryUtils.toFractionText(3.75f));
        assertEquals("(  \u2152 )", DiaryUtils.toFractionText(0.1f));
        // A whole number has no fraction part, so its text is empty.
        assertEquals("", DiaryUtils.toFractionText(3f));
        assertEquals("2 3/10\n(2.3)", DiaryUtils.formatFraction(2.3f).toString());
    }

    @Test
    public void equivalentsComeFromTheCatalogueAndMealsAndDaysMapToTheirSlots() {
        RegisterChooser.database = new FoodDbHelper(RuntimeEnvironment.getApplication(), "DBAlimentos", null, 21).getWritableDatabase();
        new FillDB().alimentosDB();
        // Food id 9 has exactly one equivalent, of type 2 with value 2.0.
        assertEquals(Arrays.asList(2.0), DiaryUtils.getEquivalentsById(9).get(2));
        assertEquals(1, DiaryUtils.getEquivalentsById(9).size());
        assertEquals(Arrays.asList(0.5), DiaryUtils.getEquivalentsByName("lechuga").get(1));
        // A name prefix finds nothing.
        assertTrue(DiaryUtils.getEquivalentsByName("Lech").isEmpty());

        String[] meals = {"Desayuno", "Bocadillo 1", "Comida", "Bocadillo 2", "Cena"};
        for (int i = 0; i < meals.length; i++) assertEquals(i, DiaryUtils.getMealIndex(meals[i]));
        // Days 0 to 2 round-trip through formatDate and getDayOffset; day 3 formats as empty, and
        // a fixed other date maps to offset 0.
        for (int d = 0; d < 3; d++) assertEquals(d, DiaryUtils.getDayOffset(DiaryUtils.formatDate(d)));
        assertEquals(0, DiaryUtils.getDayOffset("18/06/2021"));
        assertEquals("", DiaryUtils.formatDate(3));
    }
}
