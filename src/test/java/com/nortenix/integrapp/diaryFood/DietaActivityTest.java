/*
 * A Robolectric test covers choosing one of several nutritionist diets for a day. Diet foods are
 * seeded into the database through GraphicsFixture, and the diary hub is built so that it fills
 * the static RegisterChooser.mealLists. The diet screen, opened for day 0, then shows, switches
 * and stores a diet, rewriting the planned foods of that day in those lists.
 */
package com.nortenix.integrapp.diaryFood;

import static app.suggestion.DiaryHub.prefs;
import static app.suggestion.GraphicsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nortenix.integrapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.diary.FoodEntry;
import server.ServerRule;

/** Job 17: pick one of the nutritionist's diets for a day (DietaActivity, opened from the diary). */
@RunWith(RobolectricTestRunner.class)
public class DietaActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Turns a meal list into names, adding ? to each entry whose isFromDatabase is false. This
     * separates the logged apple from the foods planned by a diet.
     */
    private static List<String> names(List<FoodEntry> meal) {
        List<String> names = new ArrayList<>();
        for (FoodEntry f : meal) names.add(f.getFoodName() + (f.isFromDatabase() ? "" : "?"));
        return names;
    }

    /**
     * Reads the first cell of the table's child at index 1, skipping the child at index 0.
     */
    private static String firstFood(TableLayout table) {
        return ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void pickingADietStoresItAndPlansItsFoodsForTheDay() {
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        openDb();
        // The first argument picks the diet and the second the meal, as the later checks show.
        // Diet 1 and diet 2 each get a breakfast food, and diet 2's meal 2 food lands in the
        // comida table and in mealLists[2].
        dietFood(1, 0, "Avena en hojuelas", 1f, 13, 3, 1f);
        dietFood(2, 0, "Bolillo", 0.5f, 11, 3, 2f);
        dietFood(2, 2, "Pechuga de pollo sin piel", 1f, 2, 6, 3f);
        logFood("Desayuno", "Manzana", 1f, 11, 0, 2, 1.0);
        // Before any choice, the hub plans diet 1 for the day next to the logged apple. The first
        // index of mealLists is the meal.
        Robolectric.buildActivity(RegisterChooser.class).setup();
        assertEquals(List.of("Manzana", "Avena en hojuelas?"), names(RegisterChooser.mealLists[0][0]));

        Intent intent = new Intent().putExtra("selDieta", true).putExtra("numDia", 0);
        DietaActivity dieta = Robolectric.buildActivity(DietaActivity.class, intent).setup().get();
        TableLayout breakfast = dieta.findViewById(R.id.tableDesayuno);
        assertEquals("Avena en hojuelas", firstFood(breakfast));
        dieta.findViewById(R.id.dieta02).performClick();
        // After tapping diet 2 the breakfast table holds two children, so Avena has been replaced
        // by Bolillo rather than joined by it.
        assertEquals(2, breakfast.getChildCount());
        assertEquals("Bolillo", firstFood(breakfast));
        assertEquals("Pechuga de pollo sin piel", firstFood(dieta.findViewById(R.id.tableComida)));
        // Grams: 0.5 pieces x 2 exchanges x 30 g.
        assertTrue(((TextView) ((TableRow) breakfast.getChildAt(1)).getChildAt(1)).getText().toString()
                .endsWith(String.format("%.1f gr", 30f)));

        // Selecting stores the diet number for day 0 under dietaDia0 and swaps the planned foods
        // while the logged apple stays. It also closes the screen.
        dieta.findViewById(R.id.btnSelDieta).performClick();
        assertEquals(2, prefs().getInt("dietaDia0", 0));
        assertEquals(List.of("Manzana", "Bolillo?"), names(RegisterChooser.mealLists[0][0]));
        assertEquals(List.of("Pechuga de pollo sin piel?"), names(RegisterChooser.mealLists[2][0]));
        assertTrue(dieta.isFinishing());

        // reopened for that day, select with no tap keeps the stored diet 2
        Robolectric.buildActivity(DietaActivity.class, intent).setup().get().findViewById(R.id.btnSelDieta).performClick();
        assertEquals(2, prefs().getInt("dietaDia0", 0));
        assertEquals(List.of("Manzana", "Bolillo?"), names(RegisterChooser.mealLists[0][0]));
    }
}
