/*
 * A Robolectric test inserts a recipe, its instructions and its ingredients into the database, and
 * the recipe screen lists them in a table. The swap button of an ingredient opens a fragment that
 * offers equivalent foods of the same group. Picking one rewrites that ingredient row with the new
 * food and an equivalent quantity, then restarts the screen for the same recipe. The last step
 * loads the recipe image from the server rule in the background.
 */
package com.nortenix.integrapp.diaryFood;

import static app.data.SyncWait.until;
import static app.suggestion.GraphicsFixture.openDb;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nortenix.integrapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.ImageLoadTask;
import app.diary.FoodItem;
import server.ServerRule;

/** Job 19: a recipe (RecetaActivity), swapping one ingredient (SuggestionFragment2) and its image. */
@RunWith(RobolectricTestRunner.class)
public class RecetaActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Adds an ingredient of the recipe Tacos de frijol to the given mix and returns the inserted
     * row id, which is used later to read that row back.
     */
    private static long ingredient(SQLiteDatabase db, long mix, long food, float cantidad) {
        ContentValues v = new ContentValues();
        v.put("NewMealName", "Tacos de frijol");
        v.put("ID_Alimento", food);
        v.put("Cantidad", cantidad);
        v.put("ID_NewMezclaFood", mix);
        return db.insert("NewIngredientsFood", null, v);
    }

    /**
     * Returns the text of one cell, by row and column, in a table whose rows are TableRow views.
     */
    private static String cell(TableLayout table, int row, int col) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    private static RecetaActivity open(Intent intent) {
        return Robolectric.buildActivity(RecetaActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheRecipeAndSwapsAnIngredientForAnEquivalent() throws Exception {
        SQLiteDatabase db = openDb();
        ContentValues mix = new ContentValues();
        mix.put("IdFile", "");
        mix.put("Instrucciones", "Calienta las tortillas y rellénalas.");
        long mixId = db.insert("NewMezclaFood", null, mix);
        // A custom food is made by the user; its ID_AlimDB 5001 is the id the first ingredient
        // refers to.
        db.execSQL("INSERT INTO NewAlimento (NewAlimento, ID_UnidadIntegrap, ID_AlimDB) VALUES ('Salsa casera', 12, 5001)");
        ingredient(db, mixId, 5001, 1f);
        long tortilla = ingredient(db, mixId, 18, 3f);

        Intent intent = new Intent().putExtra("alimento", "Tacos de frijol").putExtra("meal", "Comida")
                .putExtra("date", app.suggestion.GraphicsFixture.today());
        RecetaActivity receta = open(intent);
        TableLayout table = receta.findViewById(R.id.tableList);
        assertEquals("Calienta las tortillas y rellénalas.", ((TextView) receta.findViewById(R.id.id_txtInst)).getText().toString());
        assertEquals("Salsa casera", cell(table, 0, 2));
        // The custom food's row hides its swap button in column 3, while the catalogue tortilla
        // row keeps its button.
        assertEquals(View.GONE, ((TableRow) table.getChildAt(0)).getChildAt(3).getVisibility());
        assertEquals("Tortilla de maíz", cell(table, 1, 2));
        assertEquals("3.0", cell(table, 1, 0));

        ((TableRow) table.getChildAt(1)).getChildAt(3).performClick();
        // The swap fragment is added through the fragment manager, so the main looper is run
        // before the fragment's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View swap = receta.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder).getView();
        assertEquals("Cereales y Tubérculos", ((TextView) swap.findViewById(R.id.txtSuggestion)).getText().toString());
        ListView list = swap.findViewById(R.id.listAlims);
        int bolillo = 0;
        while (!((FoodItem) list.getAdapter().getItem(bolillo)).getName().equals("Bolillo")) bolillo++;
        // Bolillo counts 2 exchanges a piece: 1.5 pieces replace the 3 tortillas.
        assertEquals("1.5", ((FoodItem) list.getAdapter().getItem(bolillo)).getQuantity());
        list.getAdapter().getView(bolillo, null, list).findViewById(R.id.txtAlimento).performClick();

        // The tortilla ingredient row now points to food 19 with quantity 1.5, and the screen has
        // restarted itself for the same recipe.
        Cursor row = db.rawQuery("SELECT ID_Alimento, Cantidad FROM NewIngredientsFood WHERE ID_NewIngredients = ?",
                new String[]{String.valueOf(tortilla)});
        row.moveToFirst();
        assertEquals(19, row.getInt(0));
        assertEquals(1.5f, row.getFloat(1), 0f);
        Intent again = shadowOf(receta).getNextStartedActivity();
        assertEquals("Tacos de frijol", again.getStringExtra("alimento"));
        // Opening the restarted intent shows Bolillo in the former tortilla row.
        assertEquals("Bolillo", cell(open(again).findViewById(R.id.tableList), 1, 2));

        // The image of a recipe loads off the main thread (here from the local stand-in server).
        ImageView image = receta.findViewById(R.id.id_imageView);
        new ImageLoadTask(image).execute(server.baseUrl() + "/media/logos/logo1.png");
        // The image arrives off the main thread, so the test waits until the view has a drawable.
        until(() -> image.getDrawable() != null);
    }
}
