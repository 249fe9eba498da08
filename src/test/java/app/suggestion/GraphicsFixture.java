package app.suggestion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.services.FillDB;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.data.FoodDbHelper;
import app.diary.FoodEntry;

/** Shared setup of the graph, diet, recipe and rating tests: prefs, database, waiting. */
public final class GraphicsFixture {
    private GraphicsFixture() {
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
    }

    /** Opens "DBAlimentos" with the catalogue loaded, as RegisterChooser.inicializarDB does on first run. */
    public static SQLiteDatabase openDb() {
        RegisterChooser.database = new FoodDbHelper(RuntimeEnvironment.getApplication(), "DBAlimentos", null, 21)
                .getWritableDatabase();
        new FillDB().alimentosDB();
        prefs().edit().putString("versionDB22", "filled").commit();
        return RegisterChooser.database;
    }

    public static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** Logs a food of one exchange group in the diary, as FoodEntry.saveEntry does from PiecesFoodFragment. */
    public static void logFood(String meal, String name, float quantity, int unit, int liquid, int group, double eq) {
        FoodEntry food = new FoodEntry(name, quantity, -1f, 0f, unit, liquid);
        food.getEquivalents().put(group, new ArrayList<>(Arrays.asList(eq)));
        FoodEntry.Companion.saveEntry(food, meal, today());
    }

    /** A plan food as RegisterChooser.guardarDietas stores it (IngDietaPac + EqIngDietaPac). */
    public static void dietFood(int dieta, int comida, String name, float quantity, int unit, int group, float eq) {
        ContentValues v = new ContentValues();
        v.put("IdDieta", dieta);
        v.put("Alim", name);
        v.put("Tipo", 1);
        v.put("Cantidad", quantity);
        v.put("PesoNeto", 30f);
        v.put("Equiv", eq);
        v.put("Comida", comida);
        v.put("Unidad", unit);
        long id = RegisterChooser.database.insert("IngDietaPac", null, v);
        ContentValues e = new ContentValues();
        e.put("ID_IngDietaPac", id);
        e.put("TipoAlimento", group);
        e.put("Eq", eq);
        RegisterChooser.database.insert("EqIngDietaPac", null, e);
    }

    /** Runs the main looper, with real time for background work, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The fragment shown in the hub's content frame. */
    public static Fragment shown(RegisterChooser chooser) {
        return chooser.getSupportFragmentManager().findFragmentById(R.id.content_frame_b);
    }

    /** The last shown dialog holding the view id (the hub also shows its sync progress dialog). */
    public static Dialog dialogWith(int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(viewId) != null) found = d;
        }
        return found;
    }
}
