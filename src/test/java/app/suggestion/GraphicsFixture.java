package app.suggestion;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.services.FillDB;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.data.FoodDbHelper;
import app.diary.FoodEntry;

/** Shared setup of the graph, diet, recipe and rating tests: database, diary and plan rows, dialogs. */
public final class GraphicsFixture {
    private GraphicsFixture() {
    }

    /** Opens "DBAlimentos" with the catalogue loaded, as RegisterChooser.inicializarDB does on first run. */
    public static SQLiteDatabase openDb() {
        RegisterChooser.database = new FoodDbHelper(RuntimeEnvironment.getApplication(), "DBAlimentos", null, 21)
                .getWritableDatabase();
        new FillDB().alimentosDB();
        DiaryHub.prefs().edit().putString("versionDB22", "filled").commit();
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

    /** The last shown dialog holding the view id (the hub also shows its sync progress dialog). */
    public static Dialog dialogWith(int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(viewId) != null) found = d;
        }
        return found;
    }
}
