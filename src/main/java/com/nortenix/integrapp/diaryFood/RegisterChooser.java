/*
 * Runs the main diary screen and keeps the local diary data in step with the values that sync
 * results deliver. On creation it reads subscription state from the "Integra Prefs" shared
 * preferences, opens and if needed fills the SQLite food database, and loads five meals for three
 * day offsets into static lists. It then wires the drawer, buttons and optional feature buttons
 * from stored flags and starts a background sync. The public methods take JSON or plain values and
 * write them into the same preferences file and the PesoReg, GraphReg, IngDietaPac, EqIngDietaPac,
 * NewAlimento and mixture tables, so that file and the static database are the state every method
 * shares. Code that touches the database needs inicializarDB to have run first, and evaluApps
 * needs loadEndDietaData to have set isPremium.
 */
package com.nortenix.integrapp.diaryFood;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.ContentTables;
import app.config.DiaryUtils;
import com.nortenix.services.FillDB;
import app.data.FoodDbHelper;
import app.data.SyncHelper;
import app.data.SyncTask;
import app.diary.FoodEntry;
import app.diary.ui.MenuExpandableAdapter;
import app.rating.RateDialog;
import app.suggestion.GraphicsFragment;
import app.suggestion.MealDiaryFragment;

import com.nortenix.integrapp.MiNutriologo;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.config.ConfGraphActivity;
import com.nortenix.integrapp.config.CorreoActivity;
import com.nortenix.integrapp.config.RecompensaActivity;
import com.nortenix.integrapp.config.RegisterDiaryFood;
import com.nortenix.integrapp.config.ScheduleFood;
import com.nortenix.integrapp.config.SuscribeActivity;
import com.nortenix.integrapp.config.UserWeightActivity;
import com.marcinmoskala.arcseekbar.ArcSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The static fields hold the open database and the loaded diary lists, so they outlive recreate()
 * and can be reached without an instance. The instance fields hold views and flags that
 * loadEndDietaData, checkFechaActivacion and fillNt compute for the click listeners and for later
 * screen updates.
 */
@SuppressWarnings("deprecation")
public class RegisterChooser extends AppCompatActivity {

    /**
     * The first index is the meal number 0 to 4 and the second is the day offset 0 to 2 handed to
     * DiaryUtils.formatDate. setDiaryItems rebuilds the lists, and so does getAlimentos when its
     * action is 1 or more.
     */
    public static List<FoodEntry>[][] mealLists;
    /**
     * Reset to an empty list and an empty string whenever mealLists is rebuilt, so a rebuild also
     * drops the current selection and search text.
     */
    public static List<FoodEntry> selectedFoods;
    public static String lastQuery;
    /**
     * Set by inicializarDB. medirPeso, guardarDietas and guarda2GPesos return early while it is
     * null; the other methods that query it expect inicializarDB to have run already.
     */
    public static SQLiteDatabase database;
    private ArcSeekBar arcSeekBar;
    private TextView txtTitulo;
    private TextView txtSubtitulo;
    private TextView txtDetail;
    private TextView txtCalorias;
    private ExpandableListView datosList;
    private List<String> datosItems;
    private Map<String, List<String>> datosCol;
    private DrawerLayout mDrawer;
    private ImageButton button01,button02,button04,button05,button06,button07,buttonf1,buttonf2;
    private ImageButton buttonf3,buttonf4,button08;
    private Button btn_premium;
    private Button btn_menu,btn_video,btn_citamed;
    private ImageView angi_avatar;
    private SeekBar seekBar;
    Fragment fragment;
    /**
     * Filled only as a side effect of checkFechaActivacion, which evaluaExpiracion calls just
     * before it reads them.
     */
    private String satus_user;
    private int remainDays;
    private Context _context;
    private ImageButton btn_customize_plan1,btn_dietaLibre;
    /**
     * loadEndDietaData sets ulr, noVideo and isPremium. The btn_customize_plan1 listener reads all
     * three when clicked, and evaluApps reads isPremium to choose the button07 icon and link.
     */
    private String ulr = "";
    private boolean noVideo = false;
    private boolean isPremium = false;
    /**
     * Rows are day offsets (0 today, 1 yesterday, 2 two days ago) and columns are kcal,
     * carbohydrates, lipids and protein. Every value stays 0 until fillNt runs; setEvolux reads
     * row 0 and showGraphic reads the row picked by the date offset.
     */
    private int[][] arrayNut = {{0,0,0,0},{0,0,0,0},{0,0,0,0}};
    private Dialog d = null;

    /**
     * One-shot prompt: when the "setRate" flag is true it is cleared and committed before the
     * rating dialog opens, so the dialog appears once for each time some other code sets the flag.
     */
    private void evaluaVersion() {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Boolean setRate = prefs.getBoolean("setRate",  false);

        if (setRate) {
            editor.putBoolean("setRate",  false);
            editor.commit();
            RateDialog rateDialog = new RateDialog();
            rateDialog.showRateDialog(this);
        }
    }

    /**
     * Runs on the worker thread that inicializarDB starts when the database already holds data.
     * updateAlimentosDB runs only while "versionDB22" is missing, and then the key is stored so
     * later launches skip the update.
     */
    private void fillDB() {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs",
                Context.MODE_PRIVATE);
        // Only null counts as "not updated"; any stored value, including the "filled" that
        // inicializarDB writes after a fresh load, skips the update.
        String versionDB = prefs.getString("versionDB22", null);
        if (versionDB == null) {
            Log.e("Base de datos", "Actualizar base de datos.");
            FillDB loader = new FillDB();
            loader.updateAlimentosDB();
            prefs = this.getSharedPreferences("Integra Prefs",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("versionDB22", "filled");
            editor.commit();
        } else {
            Log.e("Base de datos", "Actualizada.");
        }
    }

//funcion para guardar registro de alimentos
    private void setIngredientsFood(JSONObject jsonObj) {
        // Stores one mixed food sent as JSON: "alim" is the mixture name, "idFile" and
        // "instrucciones" go to a new NewMezclaFood row, and each inner array of "e" becomes a
        // NewIngredientsFood row linked to that row's id. A JSONException ends the work silently,
        // and any rows inserted before it stay in the tables.
        try {

            String selectQuery = "SELECT NewMealName, Cantidad, ID_Alimento, ID_NewMezclaFood FROM NewIngredientsFood WHERE NewMealName = ?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(jsonObj.getString("alim"))});

            // A mixture with the same name is replaced. The ID_NewMezclaFood of the first matching
            // ingredient row is used to delete that old mixture and its ingredients before the new
            // rows go in.
            if (cursor.moveToFirst()) {
                int id =  cursor.getInt(3);
                deleteMixById(id);
            }

            ContentValues contentValuesMix = new ContentValues();

            contentValuesMix.put("IdFile", jsonObj.getString("idFile"));
            contentValuesMix.put("Instrucciones", jsonObj.getString("instrucciones"));

            // The generated row id links every ingredient row inserted below to this mixture.
            // SQLiteDatabase.insert returns -1 when the insert fails, and that value would then be
            // stored as the link.
            Long id_NewMezclaFood  = database.insert("NewMezclaFood", null, contentValuesMix);

            JSONArray ingredients = jsonObj.getJSONArray("e");

            // Inside each inner array, position 2 is the food id, 3 the quantity as a numeric
            // string, 4 the food name and 5 the unit id. Positions 0 and 1 are not read here;
            // guardarDietas reads them from the same array as equivalents.
            for (int i = 0; i < ingredients.length(); i++) {
                JSONArray jsonArr = ingredients.getJSONArray(i);

                ContentValues contentValues = new ContentValues();
                //Registrar el  NewIngredientsFood

                contentValues.put("NewMealName", jsonObj.getString("alim"));
                contentValues.put("ID_Alimento", (long) jsonArr.getInt(2));
                contentValues.put("Cantidad", Float.parseFloat(jsonArr.getString(3)));
                contentValues.put("ID_NewMezclaFood", id_NewMezclaFood);

                database.insert("NewIngredientsFood", null, contentValues);

                // Food ids above 5000 are also registered in NewAlimento, keyed by ID_AlimDB,
                // unless a row with that id already exists. For example, id 5012 is added once,
                // and later mixtures that use 5012 find it and skip the insert.
                if(jsonArr.getInt(2) > 5000 ) {

                    String selectIngredient = "SELECT NewAlimento FROM NewAlimento WHERE ID_AlimDB = " + jsonArr.getInt(2);
                    Cursor ingredientCursor = database.rawQuery(selectIngredient, null);

                    if (!ingredientCursor.moveToFirst()) {
                        contentValues = new ContentValues();
                        contentValues.put("NewAlimento", jsonArr.getString(4));
                        contentValues.put("ID_UnidadIntegrap", jsonArr.getLong(5));
                        contentValues.put("ID_AlimDB", jsonArr.getLong(2));
                        database.insert("NewAlimento", null, contentValues);
                    }
                }

            }

           } catch (JSONException e) {

        }
    }
//guarda nuevos alimentos en registro
    private void setNewFood(String food, int idUnidad, int idAlimDB) {
        // Adds a food to NewAlimento unless a row with the same name already exists. Duplicates
        // are detected by name only, so the same name with a different unit or id is not added
        // again.
        String selectQuery = "SELECT NewAlimento, ID_UnidadIntegrap FROM NewAlimento WHERE NewAlimento = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(food)});
        if (!cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("NewAlimento", food);
            contentValues.put("ID_UnidadIntegrap", (long) idUnidad);
            contentValues.put("ID_AlimDB", (long) idAlimDB);
            if (database != null) {
                database.insert("NewAlimento", null, contentValues);
            }
        }
    }

    /**
     * Decides whether the app is active. checkFechaActivacion loads the activation date,
     * remainDays and the user status; without an activation date nothing changes.
     */
    private void evaluaExpiracion() {
        String fechaActivacion = checkFechaActivacion();
        if (fechaActivacion == null) return;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Users without an email are judged by date alone. The parsed date is midnight of the
            // stored day, so from the start of that day the current time compares greater and
            // activeIntegra is turned off. An earlier day leaves the flag as it was.
            if (satus_user.equals("NoEMAIL")) {
                Date strDate = dateFormat.parse(fechaActivacion);
                // Implementa el uso de la app antes de registrar email
                Date fechaActual = new Date();
                int compare = fechaActual.compareTo(strDate);
                if (compare > 0) desactivaIntegra();
                return;
            }

            // Registered users are judged by the day count: a positive remainDays sets
            // activeIntegra to true, and zero or less sets it to false.
            if (remainDays > 0) {
                activaIntegra();
            }else {
                desactivaIntegra();
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * activaIntegra below is the counterpart; both write only the "activeIntegra" flag and commit
     * it synchronously.
     */
    private void desactivaIntegra() {
        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = pref1.edit();

        editor1.putBoolean("activeIntegra",  false);
        editor1.commit();
    }

    /**
     * Opens the static writable database, then fills it on a background thread. A full first load
     * runs alimentosDB and consejosDB when FillDB reports the data as missing; otherwise fillDB
     * runs as a one-time incremental update. The method returns before either thread finishes, so
     * setDiaryItems, called right after it in onCreate, may read tables that are still being
     * written.
     */
    private void inicializarDB() {

        FoodDbHelper dbHelper = new FoodDbHelper(this, "DBAlimentos", null, 21);
        database = dbHelper.getWritableDatabase();

        final FillDB loader = new FillDB();
        boolean isFilled = loader.isFill();

        // First load: besides starting the fill thread, it stores the default reminder and marks
        // "versionDB22" as done, so fillDB's update does not also run on the next launch.
        if (!isFilled) {

            Log.e("Base de datos", "Llenar la base de datos");

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    loader.alimentosDB();
                    loader.consejosDB();
                }
            });

            thread.start();

            setReminderpush();

            SharedPreferences prefs = this.getSharedPreferences("Integra Prefs",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("versionDB22", "filled");
            editor.commit();

        }else{
            // adicion de datos a la base de datos.
            Log.e("Base de datos", "Con datos existenteS.");

            // Existing data: fillDB runs off the UI thread because updateAlimentosDB writes to the
            // database.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    fillDB();
                }
            });

            thread.start();

        }
    }

    /**
     * Removes one mixture: its ingredient rows are deleted first, then the NewMezclaFood row they
     * point to.
     */
    private void deleteMixById(int id) {

        database.execSQL("DELETE FROM " + "NewIngredientsFood" + " WHERE " +  "ID_NewMezclaFood" +  " = " + id );
        database.execSQL("DELETE FROM " + "NewMezclaFood" + " WHERE " +  "ID_NewMezclaFood" +  " = " + id );

    }

    private void activaIntegra() {
        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = pref1.edit();
        editor1.putBoolean("activeIntegra",  true);
        editor1.commit();
    }

    /**
     * Asks for a rating once, eight or more days after installation. The "evaluacion" flag stops
     * repeats. A missing or malformed "fechaInstalacion" makes parse throw, and the catch does
     * nothing.
     */
    private void rateDelay() {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String strDate = prefs.getString("fechaInstalacion", "");
        Boolean seteoRate=prefs.getBoolean("evaluacion", false);
        if (seteoRate) return;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date installDate = dateFormat.parse(strDate);

            Date fechaActual = new Date(System.currentTimeMillis());

            Calendar fInstal = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            fInstal.setTime(installDate);
            today.setTime(fechaActual);

            // The day gap is the difference in day-of-year numbers. For example, installed on day
            // 100 and opened on day 108 gives 8, so the mode 3 dialog opens and the flag is
            // stored.
            int difDias = today.get(Calendar.DAY_OF_YEAR) - fInstal.get(Calendar.DAY_OF_YEAR);
            if (difDias >= 8 && !seteoRate ) {
                RateDialog rateDialog = new RateDialog();
                rateDialog.setMode(3);
                rateDialog.showRateDialog(this);
                editor.putBoolean("evaluacion",  true);
                editor.commit();
            }
        } catch (ParseException ex) {

        }

    }

    /**
     * Builds one meal list for one day offset: the entries recorded for that date, plus the meal's
     * items from the diet plan set for that day that are not already in the list.
     */
    private List<FoodEntry> getItemsByMeal(int comida, int numDia) {
        String date = DiaryUtils.formatDate(numDia);
        List<FoodEntry> listContainer = FoodEntry.Companion.loadByMealAndDate(comida, date);

        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs",  Context.MODE_PRIVATE);
        // Each day offset keeps its own plan number under "dietaDia" plus the offset, for example
        // "dietaDia2" for two days ago. When nothing is stored, plan 1 is used.
        int dietDay = prefs.getInt("dietaDia" + numDia, 1);

        addUniqueItems(listContainer, comida, numDia, dietDay);

        return listContainer;
    }

    /**
     * Appends diet plan items to the recorded entries, skipping an item when DiaryUtils finds its
     * food name already present by name or by key. The recorded entries keep their place first and
     * plan items follow in plan order.
     */
    private void addUniqueItems(List<FoodEntry> listContainer, int comida, int dia, int setDieta) {
        List<FoodEntry> dietItems = FoodEntry.Companion.loadDietIngredients(comida, setDieta);

        for(int i = 0; i < dietItems.size(); i++) {
            FoodEntry item = dietItems.get(i);

            if (!DiaryUtils.containsItemNamed(listContainer, item.getFoodName()) &&
                !DiaryUtils.containsItemKey(listContainer, item.getFoodName()) &&
                !DiaryUtils.containsItemKey(listContainer, item.getFoodName())) {
                listContainer.add(item);
            }
        }
    }

    /**
     * Builds the appointment text from the stored date and hour. Both default to an empty string,
     * so with nothing stored the text still has its fixed words with blanks between them.
     */
    private String getCita() {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs",  Context.MODE_PRIVATE);
        String medicalDate = prefs.getString("MedicalDate", "");
        String medicalHour = prefs.getString("MedicalHour","");
        medicalDate = "El d\u00eda: " +  medicalDate + " a las " + medicalHour;
        return medicalDate;
    }

    /**
     * Returns the stored activation date, or null when none is stored. It also refreshes the
     * remainDays and satus_user fields as a side effect, which evaluaExpiracion depends on.
     */
    private String checkFechaActivacion() {
        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs",
                Context.MODE_PRIVATE);

        String strDateActiva = pref1.getString("fechaActivacion", null);
        remainDays = pref1.getInt("remainDays",  0);
        satus_user = pref1.getString("userIntegra", "");
        return strDateActiva;
    }

    private void iniciaSincronizacion() {
        new SyncHelper().startSync(_context);
    }

    private void setMedicalAppointment() {
        String strMedicalCode = getMedicalCode();
        btn_citamed.setVisibility( (strMedicalCode == "")  ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the stored "Medical0" code, with null normalised to an empty string.
     */
    private String getMedicalCode() {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        String strMedicalCode = prefs.getString("Medical0", "");

        if (strMedicalCode == null || strMedicalCode.isEmpty()) {
            strMedicalCode = "";
        }
        return strMedicalCode;
    }

//muestra el nivel alcanzado según los puntos del usuario.
    private int getPoints() {

        // Maps "scoreTotal" to a level and returns the percentage of that level's ceiling. It also
        // moves seekBar to the level and colours that level's label, so seekBar must already be
        // assigned when it runs.
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs",
                Context.MODE_PRIVATE);
        int points = prefs.getInt("scoreTotal", 0);

        int maxPoints = 0;

        int i = 1;

        // Levels use ceilings of 200 × level. For example, 150 points meets the first ceiling
        // (200), gives progress 0 and returns 75; 300 points meets the second ceiling (400) and
        // also returns 75.
        while ( i< 3) {
            maxPoints = 200 * i ;
            if (points <= maxPoints) {
                int  labelId = ContentTables.levelLabelIds[i - 1] ;
                seekBar.setProgress( i - 1);

                ((TextView) findViewById(labelId)).setTextColor(Color.parseColor("#00C8BE"));
                break;
            }else{
                i++;
            }
        }
        // Above 400 points neither level matches, no label is coloured and the divisor falls back
        // to 200, so 500 points returns 250.
        if (i >= 3) maxPoints = 200;
        return ( points * 100 / maxPoints);
    }

//llenado de lista con registro de alimentos
    private void setDiaryItems() {


        // Loads all 15 meal lists (five meals × three day offsets) and clears the selection. It
        // then calls getAlimentos with action 0, which skips a second rebuild and goes straight to
        // the sync request.
        mealLists = new ArrayList[5][3];

        for (int i = 0; i < 5; i++) {
            for (int day = 0; day < 3; day++) {
                mealLists[i][day] = getItemsByMeal(i, day);
            }
        }

        selectedFoods = new ArrayList<>();
        lastQuery = "";
        getAlimentos(0, "");
    }

    /**
     * Builds the drawer menu. datosCol() must run before the adapter is created because the
     * adapter receives the group list and the child map that it fills.
     */
    private void setMenuDrawer() {
        _context = this;

        datosCol();
        mDrawer =  findViewById(R.id.drawer_layout);
        datosList =  findViewById(R.id.menu_list);

        final MenuExpandableAdapter eAdapter = new MenuExpandableAdapter(this, datosItems, datosCol);

        datosList.setAdapter(eAdapter);
        datosList.expandGroup(0);

        datosList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Only children of group 0 are handled: 0 opens the diary, 1 the subscription
                // screen, 2 mail, 3 user weight, and 4 recreates this activity. Returning false
                // leaves the normal click handling in place.
                switch (groupPosition) {
                    case 0://Acceso
                        switch (childPosition){
                            case 0:
                               openDiary();
                                break;
                            case 1:
                               openSubscribe();
                               break;
                            case 2:
                                openMail();
                                break;
                            case 3:
                                openUserWeight();
                                break;
                            case 4:
                                //restaurar app
                                restartActivity();
                                break;
                         }//select
                        break;
                }//select
                return false;
            }
        });

        // Group clicks return false, so the list still expands or collapses the group after this
        // handler runs.
        datosList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                FragmentManager.enableDebugLogging(true);
                if (fragmentManager.getFragments() != null) {
                    fragmentManager.getFragments().clear();
                }

                fragment = new Fragment();
                return false;
            }//open group
        });

    }

    /**
     * When launched with "isFCM" set to true, opens a messaging link to the stored phone number
     * with a prefilled message. Without extras, or with the flag absent or false, nothing happens.
     */
    private void checkFCM() {
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            return;
        }

        if( extras.containsKey("isFCM") ) {
            if(extras.getBoolean("isFCM") == true) {
                SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
                String phone  = prefs.getString("phone", null);

                // The phone defaults to null here, and string concatenation then puts the text
                // "null" into the link.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://api.whatsapp.com/send?phone=" + phone + "&text=Hola! Ma\u00f1ana asistir\u00e9 a mi consulta. "));

                startActivity(sendIntent);
            }
        }


    }

    private List<String> toList(String[] stringArray) {
        List<String> list = new ArrayList<>();

        for (String s : stringArray) {
            list.add(s);
        }

        return list;
    }

    /**
     * Opens a chat link to the stored phone number, or to an empty number when none is stored. No
     * ActivityNotFoundException is caught, unlike the button07 handler.
     */
    private void openWhatsApp() {

        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        String phone  = prefs.getString("phone", "");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + phone ));
        startActivity(intent);

    }

    /**
     * Shows MealDiaryFragment in content_frame_b, passing the extras this activity was launched
     * with as its arguments. The transaction goes on the back stack under "Comida", so Back
     * returns to the previous content.
     */
    private void showFoodFilter() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            fragmentManager.getFragments().clear();
        }

        Fragment fragment = new MealDiaryFragment();
        Bundle launchExtras = this.getIntent().getExtras();
        fragment.setArguments(launchExtras);

        try {
            fragment.setRetainInstance(true);

            ft.replace(R.id.content_frame_b, fragment);
            ft.addToBackStack("Comida");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } catch (Exception ex) {

        }

    }

    private void openNut() {
        Intent i = new Intent(this, MiNutriologo.class);
        startActivity(i);
    }

    private void openRewards() {
        Intent i = new Intent(this, RecompensaActivity.class);
        startActivity(i);
    }

    /**
     * Shows the appointment text from getCita in a focusable popup centred over the tapped view.
     * Any touch on the popup content dismisses it.
     */
    private void ventanaCitaMedica(View v) {
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_cita, null);

        // The width wraps the content; the height is fixed at 1500 pixels.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, 1500, true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        TextView txtCita = popupView.findViewById(R.id.txt_citaMedica);
        txtCita.setText("Tu cita es: \n" + getCita());

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    /**
     * Mode 1 of RateDialog; tesoroPeso calls this after a large enough weight drop.
     */
    private void showWeightLossDialog() {
        RateDialog rateDialog = new RateDialog();
        rateDialog.setMode(1);
        rateDialog.showRateDialog(this);
    }

    /**
     * Records the stored weight in PesoReg for the stored weight date. It computes IMC as weight
     * divided by height squared and updates the row for that date or inserts a new one.
     * Non-numeric "peso" or "estatura" strings make Float.valueOf throw NumberFormatException.
     */
    private void medirPeso() {

        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);

        float peso = Float.valueOf( prefs.getString("peso", "0.0"));
        int seqPeso = prefs.getInt("pesoNum",1);
        String pesoFecha = prefs.getString("pesoFecha", "");
        float estatura = Float.valueOf( prefs.getString("estatura", "0.0"));

        float imc = 0.0f;
        // The zero check avoids dividing by zero when no height is stored. For example, 70 and
        // 1.75 give 70 / 3.0625 ≈ 22.86.
        if (estatura != 0)
            imc = peso / (estatura * estatura);

        if (database == null) return;

        if ("".equals(pesoFecha)) return;
        String selectQuery = "SELECT * FROM "+ "PesoReg" +" WHERE PesoReg.Fecha = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{pesoFecha});

            // An existing row for the date gets its weight and IMC overwritten, so saving twice on
            // one date keeps a single row.
            if (cursor.getCount() > 0) {//update peso actual
                ContentValues cv = new ContentValues();
                cv.put("Peso", peso);
                cv.put("Imc", imc);

                 database.update("PesoReg", cv, "Fecha = ?", new String[]{pesoFecha});

        }else {
            // New rows take their sequence number from "pesoNum", which is then incremented.
            // Starting from the default 1, the first insert stores Num 1 and leaves pesoNum at 2.
            String query = "INSERT INTO PesoReg (Num, Fecha, Peso, Imc) VALUES (" +
                    seqPeso + ", ?, " + peso + ", " + imc + ")";
            database.execSQL(query, new Object[]{pesoFecha});
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pesoNum", seqPeso + 1);
            editor.commit();
        }
        cursor.close();
    }

    /**
     * Default reminder used on the first database load: reminder slot 0 enabled at "11:30".
     */
    private void setReminderpush() {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("check0", true );
        editor.putString("hour0", "11:30");
        editor.commit();
    }
//gestion de usuario
    private void muestraTexto() {
        // Picks the header text. Users without an email, or with remainDays at zero or less, see
        // the register message and the premium button; others see the stored nutritionist note in
        // txtDetail.
        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        if (pref1.getString("userIntegra", "").equals("NoEMAIL") || pref1.getInt("remainDays", 0) <= 0) {
            //Modo Gratix no Registrado
            String title = this.getResources().getString(R.string.msg_to_registerNoEmail);
            txtTitulo.setText(title);
            txtSubtitulo.setVisibility(View.GONE);
            txtDetail.setVisibility(View.GONE);
            btn_premium.setVisibility(View.VISIBLE);

        } else {
            //muestra datos pre-Suscripcion
            String title = this.getResources().getString(R.string.msg_to_registerEmial);
            txtTitulo.setText(title);
            txtSubtitulo.setVisibility(View.VISIBLE);
            txtDetail.setVisibility(View.VISIBLE);
            btn_premium.setVisibility(View.GONE);

            txtDetail.setText( pref1.getString("miNut",  "") );

        }
        // A user without an email who already has a nutritionist email gets the note view instead.
        // This block does not hide btn_premium, so the first branch leaves it visible.
        if (pref1.getString("userIntegra", "").equals("NoEMAIL") && !"".equals(pref1.getString("nutriologoEmail", "")) ) {
            String title = this.getResources().getString(R.string.msg_to_registerEmial);
            txtTitulo.setText(title);
            txtSubtitulo.setVisibility(View.VISIBLE);
            txtDetail.setVisibility(View.VISIBLE);
            txtDetail.setText(pref1.getString("miNut", ""));
        }

    }

    /**
     * One-shot: when "bajaPesoUsuario" is true, shows RateDialog mode 2 and clears the flag.
     */
    private void evaluaTesoroUsuario() {

        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Boolean setPesoUser = prefs.getBoolean("bajaPesoUsuario", false);

        if (setPesoUser) {
            RateDialog rateDialog = new RateDialog();
            rateDialog.setMode(2);
            rateDialog.showRateDialog(this);

            editor.putBoolean("bajaPesoUsuario", false);
            editor.commit();
        }
    }

    /**
     * recreate() destroys and rebuilds the activity, so onCreate and its whole start-up sequence
     * run again.
     */
    protected void restartActivity() {
            this.recreate();
    }

    /**
     * Builds the drawer groups from the list_menu array, in array order. Only the group titled
     * "Monitor Nutricional" gets children, taken from list_menu_config; every other group gets an
     * empty list.
     */
    public void datosCol() {

        String[] menuArray = getResources().getStringArray(R.array.list_menu);
        // A LinkedHashMap keeps insertion order, so group positions in the adapter match the array
        // order that onChildClick relies on.
        datosCol = new LinkedHashMap<>(); //Para que no desordene el arreglo
        datosItems = new ArrayList<>();

        for (int i = 0; i < menuArray.length; i++) {

            datosItems.add(menuArray[i]);
            if (menuArray[i].equals("Monitor Nutricional")) {
                datosCol.put(menuArray[i], toList(getResources().getStringArray(R.array.list_menu_config)));
            } else {

                datosCol.put(menuArray[i], new ArrayList<String>());
            }
        }
    }

    /**
     * Shows or hides the home buttons from per-feature flags, each visible by default when its key
     * is absent. button07 additionally depends on isPremium, so loadEndDietaData must run first.
     */
    public void evaluApps() {
        SharedPreferences pref = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);

        if (pref.getBoolean("appHabitos",true))
            button04.setVisibility(View.VISIBLE);
        else
            button04.setVisibility(View.GONE);

        if (pref.getBoolean("appMedidas",true) )
            button01.setVisibility(View.VISIBLE);
        else
            button01.setVisibility(View.GONE);

        if (pref.getBoolean("appRecompensas",true) )
            button06.setVisibility(View.VISIBLE);
        else
            button06.setVisibility(View.GONE);

        if (pref.getBoolean("appPlannutricional",true) )
            button02.setVisibility(View.VISIBLE);
        else
            button02.setVisibility(View.GONE);

        if (pref.getBoolean("appComida",true) )
            button08.setVisibility(View.VISIBLE);
        else
            button08.setVisibility(View.GONE);

        // Non-premium users have button07 hidden; it only appears for premium users whose
        // "appPagos" flag is true or missing.
        if(!isPremium) {
            button07.setVisibility(View.GONE);
            button07.setImageResource(R.drawable.comunidad);

        } else {
            button07.setImageResource(R.drawable.pagos);

            if ( pref.getBoolean("appPagos",true) )
                button07.setVisibility(View.VISIBLE);
            else
                button07.setVisibility(View.GONE);
        }
        final String url = pref.getString("appPagosUrl","");

        button07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The target link is the stored "appPagosUrl" when the user is premium and that
                // URL is not empty; in every other case the fixed group link is used. A missing
                // handler app is caught and ignored.
                String ulr2 = !"".equals(url) ? url : "https://www.facebook.com/groups/000000000000000/";

                String ulr3 = (isPremium) ? ulr2 : "https://www.facebook.com/groups/000000000000000/";
                Log.e("ULR", ulr3);
                try{
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(ulr3));
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

        // setMedicalAppointment changes btn_citamed, so this method must run after that button is
        // looked up.
        setMedicalAppointment();
    }

    protected void openMail() {

        Intent intent = new Intent(this, CorreoActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a one-time weight-loss dialog when the most recent PesoReg weight is at least 3 below
     * the one before it. Once shown, "bajaPeso" is set and the check is skipped on later calls.
     * Fewer than two rows means no dialog.
     */
    public void tesoroPeso() {

        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Boolean setPeso = prefs.getBoolean("bajaPeso", false);
        if (setPeso) return;

        float weights[] = new float[2];
        int i = 0;

        // Ordering by the negated id puts the newest row first, so weights[0] is the latest value
        // and weights[1] the previous one.
        String selectQuery = "SELECT * FROM " + "PesoReg" + " ORDER BY - PesoReg.ID_PesoReg";
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.getCount() <= 1) return;

        while (cursor.moveToNext()) {
            if (i >= 2) break;
            try {
                weights[i] = Float.parseFloat(cursor.getString(3));
            } catch (NumberFormatException ex) {
                weights[i] = 0.0f;
            }
            i++;
        }
        if (i < 2) return;

        // For example, a previous 80.0 and a latest 76.5 give a drop of 3.5, which passes the
        // threshold; 80.0 and 78.0 give 2.0 and the method returns. Column index 3 is read as the
        // weight, and a value that does not parse counts as 0.
        float weightDrop = weights[1] - weights[0];

        if (weightDrop < 3) return;

        editor.putBoolean("bajaPeso", true);
        editor.commit();
        showWeightLossDialog();
    }

    protected void openDiary() {
        Log.e("abrir Diadio", "RegisterDiaryFood");
        Intent intent = new Intent(this, RegisterDiaryFood.class);
        startActivity(intent);
    }

    protected void openPesoGraph() {
        Intent intent = new Intent(this, PesoGraph.class);
        startActivity(intent);
    }

    protected void openUserWeight() {
        Intent intent = new Intent(this, UserWeightActivity.class);
        startActivity(intent);
    }

    /**
     * Stores the chat flag and phone number; loadEndDietaData uses the flag to show button05, and
     * openWhatsApp and checkFCM use the phone.
     */
    public void setFCMData(boolean state, String phone) {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isChat", state);
        editor.putString("phone", phone);

        editor.commit();
    }

    protected  void openSchedule() {
        Intent intent = new Intent(this, ScheduleFood.class);
        startActivity(intent);
    }

    /**
     * Stores the free-diet flag and up to seven diet names and file URLs, clearing slots 0 to 6
     * first so stale entries from a longer earlier list are removed.
     */
    public void saveFreeDiet(boolean state,  JSONArray freeD) {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isDietaLibre", state);

        try {
            for (int i = 0; i < 7; i++){
                editor.putString("DietaLibre" + i,  "");
                editor.putString("urlDietaLibre" + i,  "");
            }

            // Entries past index 6 are still written under higher slot numbers and are not cleared
            // by the loop above on later calls.
            for (int i = 0; i < freeD.length(); i++) {
                JSONObject jsonObj = freeD.getJSONObject(i);
                editor.putString("DietaLibre" + i,  jsonObj.getString("dieta") );
                editor.putString("urlDietaLibre" + i,  jsonObj.getString("urlgFile") );
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // The commit is outside the try, so a JSONException part-way still saves the flag, the
        // cleared slots and the entries written before the error.
        editor.commit();
    }

    protected void openSubscribe() {

        Intent intent = new Intent(this, SuscribeActivity.class);
        startActivity(intent);
    }

    protected void openConfGraph() {
        Intent intent = new Intent(this, ConfGraphActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces all stored diet plan ingredients. The plan count is saved first, both ingredient
     * tables are emptied, and every ingredient of every plan is inserted along with its
     * equivalents. Foods of tipo 1 and 2 are also registered as single foods or mixtures. A
     * JSONException stops the rest of the load and keeps what was inserted.
     */
    public void guardarDietas(JSONArray setDietas) {

        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("setDieta", setDietas.length());
        editor.commit();

        if (database == null) return;

        // Emptying happens only when the database is open. Without it, just the count above is
        // saved.
        database.execSQL("DELETE FROM " + "IngDietaPac");
        database.execSQL("DELETE FROM " + "EqIngDietaPac");

        try {

            for (int i = 0; i < setDietas.length(); i++) {
                JSONObject jsonObj = setDietas.getJSONObject(i);
                // The plan number is the second space-separated word of "nombre": "Dieta 3" gives
                // 3. A name without a space throws ArrayIndexOutOfBoundsException, which this
                // catch does not handle.
                int idDieta = Integer.valueOf( jsonObj.getString("nombre").split(" ")[1] );
                JSONArray ingredients = jsonObj.getJSONArray("ing");
                for (int a = 0; a < ingredients.length(); a++) {
                    JSONObject ingredient = ingredients.getJSONObject(a);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("IdDieta", idDieta);
                    contentValues.put("IdAlim", ingredient.getInt("idAlim"));
                    contentValues.put("Alim", ingredient.getString("alim"));
                    contentValues.put("Tipo", ingredient.getInt("tipo"));
                    contentValues.put("Cantidad", (float) ingredient.getDouble("cantidad"));
                    contentValues.put("PesoNeto", (float) ingredient.getDouble("grCant"));
                    contentValues.put("Equiv", (float) ingredient.getDouble("eqCant"));
                    contentValues.put("Comida", ingredient.getInt("comida"));
                    contentValues.put("Unidad", ingredient.getInt("unidad"));
                    Long idIngDietaPac  = database.insert("IngDietaPac", null, contentValues);

                    // Positions 0 and 1 of each "e" inner array become a TipoAlimento and Eq row
                    // linked to the ingredient just inserted. For tipo 2 the same arrays are read
                    // again by setIngredientsFood at positions 2 to 5.
                    JSONArray equivalents = ingredient.getJSONArray("e");
                    for (int b = 0; b < equivalents.length(); b++) {
                        JSONArray jsonArr = equivalents.getJSONArray(b);
                        String query = "INSERT INTO EqIngDietaPac (ID_IngDietaPac, TipoAlimento, Eq) VALUES (" + idIngDietaPac + ", ?, ?)";
                        database.execSQL(query, new Object[]{jsonArr.getString(0), jsonArr.getString(1)});
                    }

                    int alimentoTipo = ingredient.getInt("tipo");

                    // tipo 1 registers a single food by name, unit and id; tipo 2 hands the whole
                    // ingredient object to setIngredientsFood, so that object must carry "idFile",
                    // "instrucciones" and the longer "e" arrays.
                    if (alimentoTipo == 1) {
                        setNewFood(ingredient.getString("alim"), ingredient.getInt("unidad"), ingredient.getInt("idAlim"));
                    }

                    if (alimentoTipo == 2) {
                        setIngredientsFood(ingredient);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the nutrient graph for today. The date is formatted as dd/MM/yyyy, which is the form
     * showGraphic passes to DiaryUtils.getDayOffset.
     */
    public void viewGraph (View v) {
        Date time = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String nowDate = formatter.format(time);
        Log.e("nowDate", nowDate);
        showGraphic(nowDate);
    }


    /**
     * Replaces the stored measurement history. An empty export returns before anything is deleted,
     * so old rows are kept. Otherwise GraphReg gets one row from objWeight and PesoReg is rebuilt
     * from export with Num counting from 1.
     */
    public void guarda2GPesos(JSONArray export, JSONObject objWeight){

        int rowCount = export.length();
        if (rowCount <= 0) return;

        if (database == null) return;

        database.execSQL("DELETE FROM " + "PesoReg");

        database.execSQL("DELETE FROM " + "GraphReg");

        try {

            // The numeric measurement fields are read with getInt and built into the SQL; the four
            // text labels "c1" to "c4" are bound as parameters. A missing key skips this row, but
            // the PesoReg loop still runs.
            String queryGraph = "INSERT INTO GraphReg (Peso, Imc, Cintura, Cadera, Abdomen, Grasa, Mmuscular, " +
                    "Campo1, Campo2, Campo3, Campo4, Bicipital, Subescapular, Suprailiaco, Tricipital, Biestiolideo, " +
                    "Femoral, Antebrazo, Brazo, Muslo, Pierna, TxtCampo1, TxtCampo2, TxtCampo3, TxtCampo4) VALUES (" +
                    objWeight.getInt("peso") + ", " + objWeight.getInt("imc") + ", " +
                    objWeight.getInt("cintura") + ", " + objWeight.getInt("cadera") + ", " + objWeight.getInt("abdomen") + ", " +
                    objWeight.getInt("grasa") + ", " + objWeight.getInt("mmuscular") + ", " + objWeight.getInt("campo1") + ", " +
                    objWeight.getInt("campo2") + ", " + objWeight.getInt("campo3") + ", " + objWeight.getInt("campo4") + ", " +
                    objWeight.getInt("pbicipital") + ", " + objWeight.getInt("psubescapular") + ", " + objWeight.getInt("psuprailiaco") + ", " +
                    objWeight.getInt("ptricipital") + ", "+ objWeight.getInt("dbiestiloideo") + ", "+ objWeight.getInt("dfemoral") + ", " +
                    objWeight.getInt("cantebrazo") + ", " + objWeight.getInt("cbrazo") + ", " + objWeight.getInt("cmuslo") + ", " +
                    objWeight.getInt("cpierna") + ", ?, ?, ?, ?)";

            database.execSQL(queryGraph, new Object[]{objWeight.getString("c1"), objWeight.getString("c2"),
                    objWeight.getString("c3"), objWeight.getString("c4")});
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Each export row supplies its values as strings bound in column order, so row i is stored
        // with Num i + 1.
        for (int i = 0; i < rowCount; i++) {
            try {
                JSONObject jsonObj = export.getJSONObject(i);
                int pos = i + 1;

                String query = "INSERT INTO PesoReg (Num, Fecha, Peso, Imc, Cintura, Cadera, Abdomen, Grasa, Mmuscular, " +
                        "Campo1, Campo2, Campo3, Campo4, Bicipital, Subescapular, Suprailiaco, Tricipital, Biestiolideo, " +
                        "Femoral, Antebrazo, Brazo, Muslo, Pierna) VALUES (" +
                        pos + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                database.execSQL(query, new Object[]{jsonObj.getString("fecha"),
                        jsonObj.getString("peso"), jsonObj.getString("imc"),
                        jsonObj.getString("cintura"), jsonObj.getString("cadera"), jsonObj.getString("abdomen"),
                        jsonObj.getString("grasa"), jsonObj.getString("mmuscular"), jsonObj.getString("campo1"),
                        jsonObj.getString("campo2"), jsonObj.getString("campo3"), jsonObj.getString("campo4"),
                        jsonObj.getString("pbicipital"), jsonObj.getString("psubescapular"), jsonObj.getString("psuprailiaco"),
                        jsonObj.getString("ptricipital"), jsonObj.getString("dbiestiloideo"), jsonObj.getString("dfemoral"),
                        jsonObj.getString("cantebrazo"), jsonObj.getString("cbrazo"), jsonObj.getString("cmuslo"), jsonObj.getString("cpierna")});

            } catch (JSONException e) {

                // The first malformed row stops the loop; rows before it stay inserted and rows
                // after it are dropped.
                break;
            }
        }

    }

    /**
     * Saves the nutritionist note shown by muestraTexto. It is ignored while the user has no email
     * but already has a nutritionist email.
     */
    public void guardaNota(String nota) {

        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorP = pref1.edit();
        String nEmail = pref1.getString("nutriologoEmail", "");
        String registerStatus = pref1.getString("userIntegra", "");
        if ( !"".equals(nEmail)  && registerStatus.equals("NoEMAIL")  )
            return;
        editorP.putString("miNut",  nota);
        editorP.commit();

    }

    /**
     * Turns a user without an email into an active user for a number of days. It switches
     * "userIntegra" to the stored code, sets the activation date to today plus dias, and stores
     * remainDays 1 with the length in "numDias". Registered users and non-positive dias leave
     * everything unchanged.
     */
    public void activaPeriodo(int dias) {
        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = pref1.edit();

        if (pref1.getString("userIntegra", "").equals("NoEMAIL") && dias > 0) {
            String NoRegUser = pref1.getString("userIntegraNoCode", "");
            editor1.putString("userIntegra", NoRegUser );
            editor1.putBoolean("activeIntegra",  true);

            Calendar dateF1 = Calendar.getInstance();
            // For example, dias 7 stores the date seven days from today in yyyy-MM-dd form.
            dateF1.add(Calendar.DATE, dias);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strDateF1 = dateFormat.format(dateF1.getTime());

            editor1.putString("fechaActivacion",  strDateF1);
            editor1.putInt("remainDays",  1);
            editor1.putInt("numDias",  dias);
            editor1.commit();
        }

    }

    /**
     * The arguments fill the rows by day offset: todayTotals goes to row 0, yesterdayTotals to row 1
     * and twoDaysAgoTotals to row 2. Each row holds kcal, carbs, lipids and protein.
     */
    public void fillNt(JSONArray todayTotals, JSONArray yesterdayTotals, JSONArray twoDaysAgoTotals) {

        // A missing key or an empty array throws JSONException, which zeroes only the affected
        // day's row; each day is handled on its own.
        try {

            JSONObject jsonObj = todayTotals.getJSONObject(0);

            arrayNut[0][0] = jsonObj.getInt("kcal");
            arrayNut[0][1] = jsonObj.getInt("hidratos");
            arrayNut[0][2] = jsonObj.getInt("lipidos");
            arrayNut[0][3] = jsonObj.getInt("proteinas");

        } catch (JSONException e1) {
            arrayNut[0][0] = 0;
            arrayNut[0][1] = 0;
            arrayNut[0][2] = 0;
            arrayNut[0][3] = 0;
        }

        try {

            JSONObject jsonObj = yesterdayTotals.getJSONObject(0);

            arrayNut[1][0] = jsonObj.getInt("kcal");
            arrayNut[1][1] = jsonObj.getInt("hidratos");
            arrayNut[1][2] = jsonObj.getInt("lipidos");
            arrayNut[1][3] = jsonObj.getInt("proteinas");
        } catch (JSONException e) {
            arrayNut[1][0] = 0;
            arrayNut[1][1] = 0;
            arrayNut[1][2] = 0;
            arrayNut[1][3] = 0;
        }
        try {

            JSONObject jsonObj = twoDaysAgoTotals.getJSONObject(0);

            arrayNut[2][0] = jsonObj.getInt("kcal");
            arrayNut[2][1] = jsonObj.getInt("hidratos");
            arrayNut[2][2] = jsonObj.getInt("lipidos");
            arrayNut[2][3] = jsonObj.getInt("proteinas");
        } catch (JSONException e) {
            arrayNut[2][0] = 0;
            arrayNut[2][1] = 0;
            arrayNut[2][2] = 0;
            arrayNut[2][3] = 0;
        }
    }

    /**
     * Stores the remaining day count that evaluaExpiracion and muestraTexto read. A null Integer
     * fails on unboxing.
     */
    public void guardaDiasGratis(Integer diasGratis) {

        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = pref1.edit();

        editor1.putInt("remainDays", diasGratis );
        editor1.commit();
    }

    /**
     * isStudent is later read by loadEndDietaData: 0 treats the user as premium, any other value
     * as a student with the consultation button shown.
     */
    public void guardaNutriologo(int idNut, int isStudent) {

        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("idNut", idNut);
        editor.putInt("isStudent", isStudent);
        editor.commit();
    }

    /**
     * Shows GraphicsFragment for the given date, passing that day's four totals from arrayNut. The
     * fragment replaces content_frame_b and is put on the back stack.
     */
    public void showGraphic(String curDate) {
        int dayIndex = DiaryUtils.getDayOffset(curDate);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            fragmentManager.getFragments().clear();
        }
        Fragment fragment = new  GraphicsFragment();

        Bundle args = new Bundle();
        // arrayNut has three rows, so getDayOffset must return 0, 1 or 2 for this lookup.
        args.putInt("calorias", arrayNut[dayIndex][0]);
        args.putInt("hidratos", arrayNut[dayIndex][1]);
        args.putInt("lipidos", arrayNut[dayIndex][2]);
        args.putInt("proteinas", arrayNut[dayIndex][3]);
        args.putString("Date", curDate);

        fragment.setArguments(args);

        try {
            fragment.setRetainInstance(true);
            //Asigno el fragmento en el contenedor
            ft.replace(R.id.content_frame_b, fragment);

            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            ft.commit();
        } catch (Exception ex) {

        }
    }

    /**
     * conf must hold at least eight values, mapped in order: animal origin, vegetables, fruit,
     * legumes, cereals, dairy, fats and sugars.
     */
    public void savePortionConfig(Float[] conf) {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putFloat("confOrigenAnimal", conf[0]);
        editor.putFloat("confVerduras", conf[1]);
        editor.putFloat("confFruta", conf[2]);
        editor.putFloat("confLeguminosa", conf[3]);
        editor.putFloat("confCereales", conf[4]);
        editor.putFloat("confLacteos", conf[5]);
        editor.putFloat("confGrasas", conf[6]);
        editor.putFloat("confAzucares", conf[7]);
        editor.commit();
    }

    /**
     * Starts the food sync. A user without an email only triggers the "emailNoEmail" task with the
     * stored code and returns. Otherwise the six profile values, the action, the query and the
     * device token go to the "alimentos" task.
     */
    public void getAlimentos(int action, String query) {
        String[] userData = {"","","","","",""};
        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        if (pref1.getString("userIntegra", "").equals("NoEMAIL")) {
            String NoRegUser = pref1.getString("userIntegraNoCode", "");

            new SyncTask(this, null, "emailNoEmail").execute(NoRegUser);
            return;
        }

        String uidDevice = pref1.getString("tokenDvc", "");
        // With action 1 or more, the three days of meal lists are rebuilt from the database first
        // and the selection is cleared.
        if (action >= 1) {//leer ultimos 3 dias para guardar antes.
            mealLists = new ArrayList[5][3];

            for (int i = 0; i < 5; i++) {
                for (int day = 0; day < 3; day++) {
                    mealLists[i][day] = getItemsByMeal(i, day);
                }
            }

            selectedFoods = new ArrayList<>();
            lastQuery = "";
        }

        //Datos generales
        fillMDatos(userData);

        new SyncTask(this, null, "alimentos"). execute(userData[0], userData[1] , userData[2], userData[3], userData[4], userData[5], action, query, uidDevice);
    }

    /**
     * Hides the four extra buttons, then shows each enabled one when "funcionesExtras" is on. Each
     * button gets an icon from its own table, chosen by a stored code, and opens a stored URL when
     * tapped.
     */
    private void showHideFuncion() {
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);

        buttonf1 = findViewById(R.id.buttonf1);
        buttonf2 = findViewById(R.id.buttonf2);
        buttonf3 = findViewById(R.id.buttonf3);
        buttonf4 = findViewById(R.id.buttonf4);

        buttonf1.setVisibility(View.GONE);
        buttonf2.setVisibility(View.GONE);
        buttonf3.setVisibility(View.GONE);
        buttonf4.setVisibility(View.GONE);

        if (!prefs.getBoolean("funcionesExtras", false)) return;

        int idx;

        if(prefs.getBoolean("funExtraBnt1", true)){
            buttonf1.setVisibility(View.VISIBLE);
            // Each slot subtracts its own hundreds base and 1, so button 1 maps codes 101 to 105
            // to icons 0 to 4. The default 101 gives icon 0, and a code outside the range keeps
            // the layout's image.
            idx = prefs.getInt("funExtraIcn1", 101) - 100 - 1;
            if ( idx >= 0 && idx <= 4) {
                buttonf1.setImageResource(ContentTables.pageIcons[idx]);
            }
        }
        if(prefs.getBoolean("funExtraBnt2", true) ){
            buttonf2.setVisibility(View.VISIBLE);
            idx = prefs.getInt("funExtraIcn2", 201) - 200  - 1;
            if ( idx >= 0 && idx <= 4) {
                buttonf2.setImageResource(ContentTables.articleIcons[idx]);
            }
        }
        if(prefs.getBoolean("funExtraBnt3", true) ){
            buttonf3.setVisibility(View.VISIBLE);
            idx = prefs.getInt("funExtraIcn3", 301) - 300  - 1;
             if ( idx >= 0 && idx <= 4) {
                buttonf3.setImageResource(ContentTables.exerciseIcons[idx]);
             }
        }
        if(prefs.getBoolean("funExtraBnt4", true) ){
            buttonf4.setVisibility(View.VISIBLE);
            idx = prefs.getInt("funExtraIcn4", 401) - 400 - 1;

            if ( idx >= 0 && idx <= 4) {
                buttonf4.setImageResource(ContentTables.recipeIcons[idx]);
            }
        }

        // The URL is read at click time, so a preference saved after this setup is still used;
        // listeners are only attached when the "funcionesExtras" check passes.
        buttonf1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String url = prefs.getString("funExtraUrl1", "https://www.app-vendor.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        buttonf2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String url = prefs.getString("funExtraUrl2", "https://www.app-vendor.example/");
                Log.e("urlF2", url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        buttonf3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String url = prefs.getString("funExtraUrl3", "https://www.app-vendor.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        buttonf4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String url = prefs.getString("funExtraUrl4", "https://www.app-vendor.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });


    }

    /**
     * Loads branding and subscription state into the views and the ulr, noVideo and isPremium
     * fields. It also shows the chat and free-diet buttons from their flags and records the
     * current weight through medirPeso.
     */
    private void loadEndDietaData() {
        SharedPreferences pref1 = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        String logo = pref1.getString("logo", "");
        ulr = pref1.getString("url", "");
        String avatar = pref1.getString("avatar", "");

        int isStudent = pref1.getInt("isStudent", 0);
        boolean isChat = pref1.getBoolean("isChat", false);
        Boolean isDietaLibre = pref1.getBoolean("isDietaLibre", false);

        if (isChat) {
            button05.setVisibility(View.VISIBLE);
        } else {
            button05.setVisibility(View.GONE);
        }

        if (isDietaLibre) {
            btn_dietaLibre.setVisibility(View.VISIBLE);

        } else {
            btn_dietaLibre.setVisibility(View.GONE);
        }

        medirPeso();

        // Without a logo, premium depends on registration and student status; with a logo the user
        // is premium, and a stored "image_data" Base64 image replaces the customize button's
        // picture.
        if (logo.equals("")) {

           // Here the cut-off is remainDays below 0, so a count of exactly 0 still reaches the
           // active branch.
           if (pref1.getString("userIntegra", "").equals("NoEMAIL") || pref1.getInt("remainDays", 0) < 0) {

                isPremium = false; //El usuario no es premium
            }else {//activo
                boolean esPremium= true;
                if (isStudent == 0) {
                    esPremium= true;
                    btn_customize_plan1.setVisibility(View.INVISIBLE);
                    noVideo = false;
                }
                else {
                    // Students get a visible consultation button that opens the fixed web page,
                    // because noVideo is true and ulr is set.
                    esPremium= false;
                    btn_customize_plan1.setVisibility(View.VISIBLE);
                    btn_customize_plan1.setImageResource(R.drawable.noconsulta);
                    ulr = "https://www.app-vendor.example/software-para-nutriologos/";
                    noVideo = true;
                }
                isPremium = esPremium;
            }


        } else { //El usuario es premium.
            isPremium = true; //El usuario es premium
            String image_data = pref1.getString("image_data", "");
            if (image_data.equalsIgnoreCase("")) {
                noVideo = false;
            } else {
                byte[] imageAsBytes = Base64.decode(image_data, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                btn_customize_plan1.setImageBitmap(bitmap);
                noVideo = true;
            }
        }

        //avatar

        if (!avatar.equals("")) {
            String image_avatar = pref1.getString("image_avatar", "");
            if (!image_avatar.equalsIgnoreCase("")) {
                byte[] imageAsBytes = Base64.decode(image_avatar, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                angi_avatar.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * On the first run after "firstV" is set, clears the flag and recreates the activity; on later
     * calls updates the calorie arc through setEvolux.
     */
    public void checkFirstBoot() {

        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        boolean firstV = prefs.getBoolean("firstV", false);


        if (firstV == true) {
            // first time task
            editor.putBoolean("firstV", false);
            editor.commit();
            restartActivity();
        } else {
            // not first time
            setEvolux();
        }

    }

     /**
      * Start-up order matters: expiry is checked before any view work, the database is opened
      * before the diary lists load, and views are looked up before the methods that change them.
      * loadEndDietaData runs before evaluApps, and sync starts near the end.
      */
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_bubble);
        getSupportActionBar().hide();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        evaluaExpiracion();

        inicializarDB();
        setDiaryItems();
        setMenuDrawer();

        _context = this;//Asigna el contexto.

        arcSeekBar = findViewById(R.id.seekArc);
        txtTitulo = findViewById(R.id.txt_title20);
        txtSubtitulo = findViewById(R.id.txt_title21);
        txtDetail = findViewById(R.id.txt_title22);
        txtCalorias = findViewById(R.id.txt_calorias);

        btn_premium = findViewById(R.id.btn_premium);
        btn_premium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openNut();
            }
        });
        seekBar = findViewById(R.id.seekbar);

        // seekBar is assigned just above because getPoints moves it and colours a level label.
        getPoints();

        button01 = findViewById(R.id.button01);

        button02 = findViewById(R.id.button02);
        button04 = findViewById(R.id.button04);
        button05 = findViewById(R.id.button05);
        button06 = findViewById(R.id.button06);
        button07 = findViewById(R.id.button07);
        button08 = findViewById(R.id.button08);

        button01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPesoGraph();
            }
        });

        button02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openConfGraph();
            }
        });

        button04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSchedule();
            }
        });

        button05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWhatsApp();
            }
        });

        button06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openRewards();
            }
        });

        button08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFoodFilter();
            }
        });
        showHideFuncion();

        txtCalorias.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RegisterChooser.this.viewGraph(v);
                return false;
            }
        });

        btn_dietaLibre = findViewById(R.id.btn_dietaLibre);

        angi_avatar = findViewById(R.id.angi_avatar);

        btn_customize_plan1 =  findViewById(R.id.btn_customize_plan1);
        // When noVideo is set, a tap opens ulr if it is not empty; otherwise only non-premium
        // users are sent to the nutritionist screen.
        btn_customize_plan1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (noVideo) {
                    if (!ulr.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ulr));
                        startActivity(intent);
                    }
                }else {
                    if (isPremium == false) openNut();
                }
            }
        });

        btn_menu = findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDrawer.openDrawer(Gravity.LEFT);
            }
        });

        btn_video = findViewById(R.id.btn_video);
        btn_video.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentVideo = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://youtu.be/00000000000"));
                startActivity(intentVideo);
            }
        });

        btn_citamed = findViewById(R.id.btn_citamed);
        btn_citamed.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ventanaCitaMedica(v);
                }
        });

        btn_dietaLibre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(_context, DietaLibreActivity.class);
                startActivity(intent);
            }
        });

        muestraTexto();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getBoolean("setComida", false);
        }

        // Must run before evaluApps below, which reads the isPremium value set here.
        loadEndDietaData();

        evaluaVersion();

        tesoroPeso();

        evaluaTesoroUsuario();
        evaluApps();

        rateDelay();

        // Launching with "initReg" equal to 1 opens the food filter fragment right away.
        Bundle launchExtras = this.getIntent().getExtras();
        if (launchExtras != null) {
            if( launchExtras.containsKey("initReg") ) {
                if(launchExtras.getInt("initReg", 1) == 1) {
                    showFoodFilter();
                }
            }
        }

        // The background sync starts before checkFCM, so opening the chat link from a notification
        // does not delay it.
        this.iniciaSincronizacion();

        checkFCM();
    }

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.register_chooser, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

//muestra el avance de calorías consumidas del día
    private void setEvolux() {
        // Shows today's calories against the stored "kcal" target. For example, 1500 consumed and
        // a 2000 target give 150000 / 2000 = 75 on the arc. A target of 0 leaves the arc at 0, and
        // a non-numeric "kcal" string throws NumberFormatException.
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        int calorias = Integer.valueOf( (prefs.getString("kcal", "0")) );
        float percentage = 0.0f;
        float valSpent = 0.0f;
        if (calorias != 0) {
            valSpent = arrayNut[0][0] * 100;
            percentage = valSpent / calorias;
        }

        arcSeekBar.setProgress((int) percentage);
        txtCalorias.setText("Calor\u00edas: " + arrayNut[0][0] + "/" + calorias);
    }

    public void finalizaSincronizacion() {


    }
//datos generales del usuario
    public void fillMDatos(String[] userData) {
        // userData must have at least six slots; they receive name, birth date, height, gender,
        // weight and user status in that order, each empty when not stored.
        SharedPreferences prefs = this.getSharedPreferences("Integra Prefs",
                Context.MODE_PRIVATE);

        userData[0] = prefs.getString("nombre", "") ;
        userData[1] = prefs.getString("fechaNac", "");
        userData[2] = prefs.getString("estatura", "");
        userData[3] = prefs.getString("genero", "");
        userData[4] = prefs.getString("peso", "");
        userData[5] = prefs.getString("userIntegra", "");

    }

}
