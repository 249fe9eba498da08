/*
 * Shows the food diary for today and the two days before it. Three day buttons pick a day, and
 * five meal icons show whether that day has active food entries; tapping an icon opens SummaryMeal
 * for that meal. Two more buttons open FoodGraph and LiquidosGraph for the selected day. The
 * selected day is held in numDay (days back, 0 to 2) and in date (dd/MM/yyyy); every setButtonDay
 * method sets both before refreshing the icons through updateBackgroudButtons. Points are kept in
 * the "Integra Prefs" shared preferences: setInitScore rolls three per-day score slots forward as
 * days pass, and setScore awards 10 points once meals 1, 3 and 5 of a slot are registered.
 */
package com.nortenix.integrapp.diaryFood;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.MiNutriologo;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.notificacion.ScoreDialog;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

//Class to show 5 register diary food, this class it is the principal in Register fragment

public class RFood extends Fragment {

    private TextView lblTitle, lblMeal1, lblMeal2, lblMeal3, lblMeal4, lblMeal5;
    private Button btn_today0, btn_today1, btn_today2;
    private ImageButton verGrafica, verGraficaLiquidos, planPersonalizado, verDieta;
    /**
     * Icons for meals 1 to 5, in the same order as the first index of
     * RegisterChooser.listFoodToday; each shows a filled or empty image.
     */
    private ImageView recordar1, recordar2, recordar3, recordar4, recordar5;
    private Dialog customDialog = null;
    /**
     * Current tutorial step read by setText; steps 1 and 2 have their own text and image, and any
     * other value shows the first page.
     */
    int nHelp = 0;

    /**
     * Days back from today of the selected day: 0, 1 or 2. It is passed to DietaActivity as numDia
     * and matches the second index of listFoodToday.
     */
    private int numDay;
    /**
     * Selected day as dd/MM/yyyy, sent as the Date argument to SummaryMeal and to both graphs.
     */
    String date;

    /**
     * True only when setLogo decoded a stored image into planPersonalizado; a click then opens
     * url.
     */
    private boolean logoUrl = false;
    private String url = "";
    /**
     * Set by setLogo: true when a logo is stored, or when the account passes the userIntegra and
     * remainDays check.
     */
    private boolean isNutriologo = false;
    boolean isDietaLibre = false;


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    /**
     * Runs after onCreateView has supplied the view, so every lookup here goes through getView().
     * It finds the views, builds the day buttons, wires every click handler and then picks the day
     * to show.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every method in this class reads and writes this same preferences file.
        SharedPreferences sPrefs = getActivity().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sPrefs.edit();

        //set first day
        numDay = 0;
        //set all title

        lblMeal1 = getView().findViewById(R.id.lbl_meal1);
        // Each meal label gets the typeface that UtilFont returns for an empty name.
        lblMeal1.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

        lblMeal2 = getView().findViewById(R.id.lbl_meal2);
        lblMeal2.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

        lblMeal3 = getView().findViewById(R.id.lbl_meal3);
        lblMeal3.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

        lblMeal4 = getView().findViewById(R.id.lbl_meal4);
        lblMeal4.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

        lblMeal5 = getView().findViewById(R.id.lbl_meal5);
        lblMeal5.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));


        recordar1 = getView().findViewById(R.id.btn_rec1);
        recordar2 = getView().findViewById(R.id.btn_rec2);
        recordar3 = getView().findViewById(R.id.btn_rec3);
        recordar4 = getView().findViewById(R.id.btn_rec4);
        recordar5 = getView().findViewById(R.id.btn_rec5);

        // setDate selects today and sets date, so the graph buttons and meal icons have a day even
        // when no arguments arrive.
        setDate();


        verGrafica = getView().findViewById(R.id.btn_ver_grafica);
        verGrafica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // date is read at click time, so the graph shows whichever day is selected then.
                openGraph(date);
            }
        });

        verGraficaLiquidos = getView().findViewById(R.id.btn_ver_grafica_l);
        verGraficaLiquidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGraphLiquids(date);
            }
        });


        planPersonalizado = getView().findViewById(R.id.btn_customize_plan);

        verDieta = getView().findViewById(R.id.ver_dieta);

        // Must run after planPersonalizado is found, since setLogo sets that button's image.
        setLogo();

        planPersonalizado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a logo image, a click opens the stored url. Without one, MiNutriologo
                // opens only when isNutriologo is false; otherwise the click does nothing.
                if(!logoUrl){
                    if(!isNutriologo){
                        Intent intent = new Intent(getActivity(), MiNutriologo.class);
                        startActivity(intent);
                    }
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });

        isDietaLibre = sPrefs.getBoolean("isDietaLibre", false);
        // Read once when the fragment is created. Both the visibility below and the click branch
        // use this value, so a later change to setDieta shows only after the fragment is rebuilt.
        final int dieta = sPrefs.getInt("setDieta", 0);

        if (dieta == 0) {
            verDieta.setVisibility(View.GONE);
        }
        else{
            verDieta.setVisibility(View.VISIBLE);
        }

        verDieta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dieta == 0){
                    Intent intent = new Intent(getActivity(), MiNutriologo.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DietaActivity.class);
                    intent.putExtra("selDieta", true);
                    // numDay is read at click time, so DietaActivity receives the day that is
                    // currently selected.
                    intent.putExtra("numDia", numDay);
                    startActivity(intent);
                }
            }
        });

        //abrir el registro de cada comida
        recordar1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The meal's localized title is what SummaryMeal receives as Meal.
                String meal = getView().getResources().getString(R.string.title_meal1);
                openFoodChooser(meal);
            }
        });

        recordar2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String meal = getView().getResources().getString(R.string.title_meal2);
                openFoodChooser(meal);
            }
        });

        recordar3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String meal = getView().getResources().getString(R.string.title_meal3);
                openFoodChooser(meal);
            }
        });

        recordar4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String meal = getView().getResources().getString(R.string.title_meal4);
                openFoodChooser(meal);
            }
        });

        recordar5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String meal = getView().getResources().getString(R.string.title_meal5);
                openFoodChooser(meal);
            }
        });

        //get bundles for update day elements
        Bundle bundle = getArguments();

        // A Date argument in dd/MM/yyyy re-selects that day only if it is today, yesterday or the
        // day before. Any other date, including the empty default, selects nothing here, so date
        // stays on today from setDate and updateBackgroudButtons does not run.
        if(bundle!= null) {
            //get date
            String fecha = bundle.getCharSequence("Date", "").toString();
            SimpleDateFormat sdformat = new SimpleDateFormat("dd/MM/yyyy");
            Calendar c = Calendar.getInstance();
            if(fecha.equals(sdformat.format(c.getTime()))){
                //cambiar color del cuadro de texto
                setButtonDay0(sdformat);
            }
            // Each add steps c back one more day, so the three checks compare against today,
            // yesterday and two days ago in turn.
            c.add(Calendar.DAY_OF_MONTH, -1);
            if(fecha.equals(sdformat.format(c.getTime()))){
                //cambiar color del cuadro de texto
                setButtonDay1(sdformat);
            }
            c.add(Calendar.DAY_OF_MONTH, -1);
            if(fecha.equals(sdformat.format(c.getTime()))){
                //cambiar color del cuadro de texto
                setButtonDay2(sdformat);
            }
        } else {
            //actualizar el fondo de los botones del dia actual
            updateBackgroudButtons(0);
        }
        /* show tutorial first exec*/
        if (!sPrefs.contains("tutorialFood")) {
            // The key is written before the dialog shows, so the tutorial appears only on the
            // first run even if it is left partway through.
            editor.putBoolean("tutorialFood", true);
            editor.commit();
            showTutorialDialog();
        }
    }

    /**
     * Chooses what planPersonalizado shows and sets logoUrl and isNutriologo. The logo key only
     * tells whether a logo exists; the bitmap itself comes from image_data, decoded from Base64.
     * Example: with logo set but image_data empty, isNutriologo is true and logoUrl is false, so a
     * click does nothing.
     */
    private void setLogo(){
        SharedPreferences sPrefs = getActivity().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorCredential = sPrefs.edit();
        String base64_binary = sPrefs.getString("logo", "");
        url = sPrefs.getString("url", "");

        if(base64_binary.equals("")){
            logoUrl = false;
            // remainDays defaults to 0, so a missing value passes the >= 0 test. Only a
            // userIntegra of NoEMAIL or a negative remainDays leaves the default image with
            // isNutriologo false.
            if(!sPrefs.getString("userIntegra","").equals("NoEMAIL") && sPrefs.getInt("remainDays",0)>=0) {
                planPersonalizado.setImageResource(R.drawable.plan_personalizado_blanco);
                isNutriologo = true;
            } else {
                isNutriologo = false;
            }
        } else {
            isNutriologo = true;
            String img_str = sPrefs.getString("image_data", "");
            if (!img_str.equalsIgnoreCase("")) {
                byte[] byteCode = Base64.decode(img_str, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteCode, 0, byteCode.length);
                planPersonalizado.setImageBitmap(bitmap);
                logoUrl = true;
            } else {
                logoUrl = false;
            }
        }
    }

    //set score for this day's register and show the score dialog once
    private void setScore( String date, int part){
        SharedPreferences sPrefs = getActivity().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();

        // day is the key for the current day's point total, kept apart from the three slot keys.
        String day = Util.getCurrentDay();
        // This date parameter is the slot number "0", "1" or "2" passed by updateBackgroudButtons,
        // not the dd/MM/yyyy field. That makes these keys the same scoreTodayN and displayTodayN
        // slots that setInitScore maintains.
        int scoreDay = sPrefs.getInt("scoreToday" + date,0);
        int totalScoreDay = sPrefs.getInt(day,0);
        boolean display = sPrefs.getBoolean("displayToday" + date, false);
        int totalScore = sPrefs.getInt("scoreTotal",0);
        // Once a slot has awarded its points, nothing here changes it until setInitScore resets or
        // shifts that slot.
        if(display) return;
        // Only meals 0, 2 and 4 set a bit (1, 2 and 4); meals 1 and 3 leave scoreDay as it was.
        // Example: meal 0, then meal 2 gives 1|2 = 3, and meal 4 then gives 3|4 = 7. Repeating a
        // meal ORs the same bit again, so nothing is counted twice.
        if(part==0)scoreDay = scoreDay|1;
        else if(part==2)scoreDay = scoreDay|2;
        else if(part==4)scoreDay = scoreDay|4;

        editor.putInt("scoreToday" + date, scoreDay);
        //if score is 7 means we have registered in 3 part of meal
        if(scoreDay ==7 && !display){
            // The 10 points go to the current day's key, even when the slot being scored is
            // yesterday or the day before.
            editor.putInt(day,totalScoreDay + 10);
            editor.putBoolean("displayToday" + date, true);
            editor.putInt("scoreTotal",totalScore+10);
            ScoreDialog sDialog = new ScoreDialog();
            sDialog.showDialog(getActivity(), 1, "Registraste 3\ncomidas hoy", 10);
        }

        // All edits, including the new bit score, are written in this single commit after the
        // dialog is requested.
        editor.commit();
    }

    //update the meal icons for the selected day
    private void updateBackgroudButtons(int day) {
        // A meal counts as filled when any of its entries in
        // RegisterChooser.listFoodToday[meal][day] is active; day is 0, 1 or 2, like numDay. An
        // empty list leaves the meal empty.
        for (int i = 0; i < 5; i++) {
            boolean isVoid = true;
            List<AddFood> addFoods = RegisterChooser.listFoodToday[i][day];
            for (int j = 0; j < addFoods.size(); j++) {
                AddFood addFood = addFoods.get(j);
                if(addFood.getActive())isVoid = false;
            }
            if(!isVoid){
                // Scoring runs on every refresh of a filled meal, so selecting a day can complete
                // its bits and show the score dialog.
                setScore(String.valueOf(day),i);
                switch (i){
                    case 0: recordar1.setImageDrawable(getResources().getDrawable(R.drawable.icoreg_filled));
                        break;
                    case 1: recordar2.setImageDrawable(getResources().getDrawable(R.drawable.icoreg_filled));
                        break;
                    case 2: recordar3.setImageDrawable(getResources().getDrawable(R.drawable.icoreg_filled));
                        break;
                    case 3: recordar4.setImageDrawable(getResources().getDrawable(R.drawable.icoreg_filled));
                        break;
                    case 4: recordar5.setImageDrawable(getResources().getDrawable(R.drawable.icoreg_filled));
                        break;
                }
            } else {
                switch (i){
                    case 0: recordar1.setImageDrawable(getResources().getDrawable(R.drawable.icoreg));
                        break;
                    case 1: recordar2.setImageDrawable(getResources().getDrawable(R.drawable.icoreg));
                        break;
                    case 2: recordar3.setImageDrawable(getResources().getDrawable(R.drawable.icoreg));
                        break;
                    case 3: recordar4.setImageDrawable(getResources().getDrawable(R.drawable.icoreg));
                        break;
                    case 4: recordar5.setImageDrawable(getResources().getDrawable(R.drawable.icoreg));
                        break;
                }
            }
        }
    }

    //open the meal summary to register
    protected void openFoodChooser(String meal) {

        // Replaces content_frame_b with SummaryMeal for the given meal and the selected date. The
        // back stack entry is named SummaryMeal, so back returns to this screen.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if(fragmentList!=null){
            fragmentList.clear();
        }

        Fragment newContent = new Fragment();

        newContent = new SummaryMeal();
        Bundle args = new Bundle();
        args.putString("Meal", meal);
        args.putString("Date", date);
        newContent.setArguments(args);
        // Any exception while building or committing the transaction is caught and ignored, so
        // this screen stays in place.
        try {
            newContent.setRetainInstance(true);
            fragmentTransaction.replace(R.id.content_frame_b, newContent);
            fragmentTransaction.addToBackStack("SummaryMeal");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();

        } catch (Exception e) {
        }
    }

    /**
     * Labels the three day buttons with today, yesterday and two days ago, highlights today and
     * sets date to today. Labels use the default locale's weekday name over "dd MMM". setInitScore
     * stores and compares these same label strings, so the score slots follow the label text, not
     * the dd/MM/yyyy date.
     */
    private void setDate() {

        btn_today2 = getView().findViewById(R.id.btn_today2);
        btn_today2.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
        btn_today1 = getView().findViewById(R.id.btn_today1);
        btn_today1.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
        btn_today0 = getView().findViewById(R.id.btn_today0);
        btn_today0.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

        SimpleDateFormat sdformat = new SimpleDateFormat("EEEE\ndd MMM");
        SimpleDateFormat db_date = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        btn_today0.setText(sdformat.format(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        btn_today1.setText(sdformat.format(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, -1);
        btn_today2.setText(sdformat.format(c.getTime()));
        //setear score de los dias
        setInitScore(btn_today0.getText().toString(), btn_today1.getText().toString(), btn_today2.getText().toString());

        btn_today0.setBackground(getView().getResources().getDrawable(R.drawable.button_selected_date_background));
        btn_today1.setBackground(getView().getResources().getDrawable(R.drawable.button_date_background));
        btn_today2.setBackground(getView().getResources().getDrawable(R.drawable.button_date_background));
        btn_today0.setTextColor(Color.parseColor("#FFFFFF"));

        // date uses dd/MM/yyyy, while the button labels use the display format above.
        date = db_date.format(Calendar.getInstance().getTime());

        // Each day button re-selects its own day, formatting date with db_date.
        btn_today2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setButtonDay2(db_date);
            }

        });

        btn_today1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setButtonDay1(db_date);
            }
        });

        btn_today0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setButtonDay0(db_date);
            }
        });
    }

    /**
     * Keeps three score slots: 0 for today, 1 for yesterday, 2 for the day before. Each slot has a
     * stored label (today00, today10, today20), a bit score (scoreTodayN) and a display flag
     * (displayTodayN). A missing slot is created empty. When a slot's label no longer matches its
     * day, it takes the next newer slot's values if that slot's stored label equals the new day;
     * otherwise it starts empty. Slot 0 always starts empty.
     */
    private void setInitScore(String date0, String date1, String date2){
        SharedPreferences sPrefs = getContext().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();
        String day = Util.getCurrentDay();

        // Reads go through sPrefs, and edits stay pending until commit. So every read sees the
        // values from before this call, whatever order the slots are processed in.
        String dateStr0 = sPrefs.getString("today00", null);
        String dateStr1 = sPrefs.getString("today10", null);
        String dateStr2 = sPrefs.getString("today20", null);

        int scoreTotal = sPrefs.getInt(day,0);
        // Writes 0 for the current day's key when it is missing or already 0, so the key exists
        // afterwards.
        if(scoreTotal==0) editor.putInt(day,0);


        if(dateStr2==null){
            editor.putString("today20",date2);
            editor.putInt("scoreToday2",0);
            editor.putBoolean("displayToday2", false);
        } else if(!dateStr2.equals(date2)){
            // Slot 2 takes slot 1's values when slot 1 held its new day; otherwise it starts empty.
            if(date2.equals(dateStr1)){
                //El dia anterior ya se mostró?
                int scoreYest = sPrefs.getInt("scoreToday1",0);
                boolean displayYest = sPrefs.getBoolean("displayToday1", false);

                editor.putString("today20",date2);
                editor.putInt("scoreToday2",scoreYest);
                editor.putBoolean("displayToday2", displayYest);
            } else {
                editor.putString("today20",date2);
                editor.putInt("scoreToday2",0);
                editor.putBoolean("displayToday2", false);
            }
        }

        if(dateStr1==null){
            editor.putString("today10",date1);
            editor.putInt("scoreToday1",0);
            editor.putBoolean("displayToday1", false);
        } else if(!dateStr1.equals(date1)){
            // Slot 1 takes slot 0's values when slot 0 held its new day; otherwise it starts empty.
            if(date1.equals(dateStr0)){
                int scoreYest = sPrefs.getInt("scoreToday0",0);
                boolean displayYest = sPrefs.getBoolean("displayToday0", false);

                editor.putString("today10",date1);
                editor.putInt("scoreToday1",scoreYest);
                editor.putBoolean("displayToday1", displayYest);
            } else {
                editor.putString("today10",date1);
                editor.putInt("scoreToday1",0);
                editor.putBoolean("displayToday1", false);
            }
        }

        if(dateStr0==null){
            editor.putString("today00",date0);
            editor.putInt("scoreToday0",0);
            editor.putBoolean("displayToday0", false);
        } else if(!dateStr0.equals(date0)){
            editor.putString("today00",date0);
            editor.putInt("scoreToday0", 0);
            editor.putBoolean("displayToday0", false);

        }

        editor.commit();
    }

    /**
     * Highlights the third button, sets date to two days ago and numDay to 2, then refreshes the
     * meal icons for slot 2, which can also award that slot's points.
     */
    public void setButtonDay2(SimpleDateFormat db_date){
        btn_today0.setBackground(getView().getResources().getDrawable(R.drawable.button_date_background));
        // Unselected buttons get #c8e95c text and the plain background; the selected one gets
        // white text and the selected background.
        btn_today0.setTextColor(Color.parseColor("#c8e95c"));
        btn_today1.setBackground(getView().getResources().getDrawable(R.drawable.button_date_background));
        btn_today1.setTextColor(Color.parseColor("#c8e95c"));
        btn_today2.setBackground(getView().getResources().getDrawable(R.drawable.button_selected_date_background));
        btn_today2.setTextColor(Color.parseColor("#FFFFFF"));

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -2);
        date = db_date.format(c.getTime());
        numDay = 2;
        updateBackgroudButtons(2);
    }

    /**
     * Same as setButtonDay2, but for yesterday: it sets date one day back and numDay to 1.
     */
    public void setButtonDay1(SimpleDateFormat db_date){

        btn_today0.setBackground(getView().getResources().getDrawable(R.drawable.button_date_background));
        btn_today0.setTextColor(Color.parseColor("#c8e95c"));
        btn_today2.setBackground(getView().getResources().getDrawable(R.drawable.button_date_background));
        btn_today2.setTextColor(Color.parseColor("#c8e95c"));
        btn_today1.setBackground(getView().getResources().getDrawable(R.drawable.button_selected_date_background));
        btn_today1.setTextColor(Color.parseColor("#FFFFFF"));

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        date = db_date.format(c.getTime());
        numDay = 1;
        updateBackgroudButtons(1);
    }

    /**
     * Same as setButtonDay2, but for today: it sets date to now and numDay to 0.
     */
    public void setButtonDay0(SimpleDateFormat db_date){
        btn_today1.setBackground(getView().getResources().getDrawable(R.drawable.button_date_background));
        btn_today1.setTextColor(Color.parseColor("#c8e95c"));
        btn_today2.setBackground(getView().getResources().getDrawable(R.drawable.button_date_background));
        btn_today2.setTextColor(Color.parseColor("#c8e95c"));
        btn_today0.setBackground(getView().getResources().getDrawable(R.drawable.button_selected_date_background));
        btn_today0.setTextColor(Color.parseColor("#FFFFFF"));
        date = db_date.format(Calendar.getInstance().getTime());
        numDay = 0;
        updateBackgroudButtons(0);
    }

    // show tutorial;
    private void showTutorialDialog() {
        // The dialog is not cancelable, so the back key and outside touches leave it open; only
        // its two buttons close it.
        customDialog = new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.activity_food_size_help);
        final TextView porciones1 = customDialog.findViewById(R.id.por_title1);
        final ImageView imgCom = customDialog.findViewById(R.id.imgLeft);
        setText(porciones1, imgCom);
        Button returnIcon = customDialog.findViewById(R.id.btn_return);
        returnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnBtn();
            }

            // Back on step 0 dismisses the dialog. nHelp then still drops to -1, and setText shows
            // the first page on the closed dialog.
            private void returnBtn() {
                if (nHelp == 0) {
                    customDialog.dismiss();
                }
                nHelp--;
                setText(porciones1, imgCom);
            }
        });

        Button continueIcon = customDialog.findViewById(R.id.btn_continue);
        continueIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueBtn();
            }

            // Continue on step 2 or later dismisses the dialog, and nHelp still rises to 3.
            // Example: starting at 0, the first press shows step 1, the second shows step 2, and
            // the third closes the dialog.
            private void continueBtn() {
                if (nHelp >= 2) {
                    customDialog.dismiss();
                }
                nHelp++;
                setText(porciones1, imgCom);
            }
        });
        // Width and height are set after show(). The window's current attributes are copied first,
        // so only these two values change, making the dialog fill the screen.
        Window window = customDialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        customDialog.show();
        window.setAttributes(lp);
    }

    /**
     * Shows the tutorial page for the current nHelp in the dialog's text and image views.
     */
    private void setText(TextView porcion, ImageView imgCom) {
        // any step other than 1 or 2 shows the first portion
        String texto = this.getString(R.string.por1_carne);
        int imgRes = R.drawable.carne_baraja;
        switch (nHelp) {
            case 1:
                texto = this.getString(R.string.por1_arroz);
                imgRes = R.drawable.arroz_taza;
                break;
            case 2:
                texto = this.getString(R.string.por1_mantequilla);
                imgRes = R.drawable.aceite_cuchara;
                break;

        }
        porcion.setText(texto);
        imgCom.setImageResource(imgRes);
    }

    //open the food graph layout
    protected void openGraph(String date) {

        // Same transaction as openFoodChooser, but with FoodGraph, only Date as the argument and
        // an unnamed back stack entry.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        List<Fragment> fragmentList = fragmentManager.getFragments();
        if(fragmentList!=null){
            fragmentList.clear();
        }

        Fragment newContent = new Fragment();

        newContent = new FoodGraph();
        Bundle args = new Bundle();

        //send the selected date to the graph
        args.putString("Date", date);
        newContent.setArguments(args);
        try {
            newContent.setRetainInstance(true);
            fragmentTransaction.replace(R.id.content_frame_b, newContent);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            fragmentTransaction.commit();

        } catch (Exception e) {

        }
    }

    //open the liquids graph layout
    protected void openGraphLiquids(String date) {

        // Same transaction as openGraph, but it opens LiquidosGraph for the selected date.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        List<Fragment> fragmentList = fragmentManager.getFragments();
        if(fragmentList!=null){
            fragmentList.clear();
        }

        Fragment newContent = new Fragment();

        newContent = new LiquidosGraph();
        Bundle args = new Bundle();

        //send the selected date to the graph
        args.putString("Date", date);
        newContent.setArguments(args);
        try {
            newContent.setRetainInstance(true);
            fragmentTransaction.replace(R.id.content_frame_b, newContent);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            fragmentTransaction.commit();

        } catch (Exception e) {

        }
    }


    /**
     * Sets the key listener again on each resume. The root view takes focus in touch mode so it
     * receives the back key.
     */
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only when the back key is released; the key-down event falls through to
                // return false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button event here

                    ((RegisterChooser) getActivity()).setVisibleCarousel();
                    // The host must be a RegisterChooser or the cast above throws. Every fragment
                    // in the manager, this one included, is removed in its own transaction, and
                    // returning true consumes the key.
                    List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                    if(fragmentList!=null){
                        for(Fragment fragment : fragmentList){
                            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                        }
                    } else return true;
                    return true;
                }
                return false;
            }
        });
    }
}
