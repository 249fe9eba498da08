/*
 * Lets the user name a new food, pick a unit for it and store it in the NewAlimento table of the
 * static RegisterChooser.database. The spinner is filled from the UnidadesIntegrapp table, and a
 * chosen unit name is turned back into its ID through the list position. Saving or pressing back
 * opens FoodChooser in content_frame_b. The Meal and Date arguments and the current text are
 * passed along with it.
 */
package com.nortenix.integrapp.diaryFood;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.integrapp.R;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;
import java.util.List;

public class AddNewFoodN extends Fragment {

    private Button saveFood;
    private EditText newFood;
    private TextView addNewFood_text, unidadNewFood_text;
    private String nwAlimento;
    /**
     * Unit names are stored at the index equal to their ID_UnidadIntegrapp, so a position in this
     * list is also a unit ID.
     */
    private ArrayList unidadesIntegrapp;
    /**
     * Written by the spinner listener and read by saveNewFood. If a name is not in the list,
     * indexOf gives -1 and the save is refused.
     */
    private int ID_unidadIntegrapp;
    private Spinner unidadSpinner;
    private String meal, date;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_add_new_food, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must hold Meal, Date and newFood. The newFood value prefills the text box
        // below.
        Bundle bundle = this.getArguments();
        meal = bundle.getString("Meal");
        date = bundle.getString("Date");
        nwAlimento = bundle.getString("newFood");

        addNewFood_text = getView().findViewById(R.id.addNewFood_text);
        addNewFood_text.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));

        unidadNewFood_text = getView().findViewById(R.id.unidadFood_text);
        unidadNewFood_text.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));

        saveFood = getView().findViewById(R.id.btn_save_food);
        saveFood.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
        newFood = getView().findViewById(R.id.addFood_editText);

        saveFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens even when saveNewFood refuses the input and only shows its
                // toast.
                saveNewFood();
                openFoodChooser(meal, date);

            }
        });

        newFood.setText(nwAlimento);

        unidadSpinner = getView().findViewById(R.id.unidadFood_spinner);

        // Must run before the array is sized, because the size comes from the loaded list.
        getUnidadItegra();
        // The array leaves room for exactly five excluded positions, so the list needs at least 11
        // entries. For example, with 12 units there are 7 slots, filled from positions 1, 2, 3, 6,
        // 8, 9 and 11.
        String [] unidadItegraS = new String[unidadesIntegrapp.size()-5];
        int sum = 0;
        for(int i=0; i < unidadesIntegrapp.size(); i++){

            // Units at these positions are not offered for new foods
            boolean excluir = (i == 0) | (i == 4) | (i == 5) | (i == 7) | (i == 10);
            if(!excluir) {
                // The spinner items are packed together, so a spinner position no longer equals a
                // unit ID. That is why the selection is mapped back by name.
                unidadItegraS[sum] = unidadesIntegrapp.get(i).toString();
                sum++;
            }
        }

        ArrayAdapter adapter = new ArrayAdapter(getView().getContext(), R.layout.custom_spinner_item, unidadItegraS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unidadSpinner.setAdapter(adapter);

        unidadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItem = (String) parent.getItemAtPosition(position);
                // The selected name is looked up in the full list to recover its real ID.
                lookforIDUnidadIntegrapp(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    private void saveNewFood(){
        String strNewAlimento = newFood.getText().toString();

        // An empty name or a unit ID of -1 blocks the insert and shows a toast instead.
        if(ID_unidadIntegrapp >= 0 && !strNewAlimento.isEmpty()){

            ContentValues contentValues = new ContentValues();
            contentValues.put("NewAlimento", strNewAlimento);
            contentValues.put("ID_UnidadIntegrap", (long) ID_unidadIntegrapp);

            // The database is shared through a static field on RegisterChooser. The insert is
            // skipped when that field is null.
            SQLiteDatabase db = RegisterChooser.database;
            if (db != null){
                db.insert("NewAlimento", null, contentValues); // tabla, columnanula, valores
            }
        }else{
            Toast toast = Toast.makeText(getActivity(),
                    "Por favor, ingresa un nuevo alimento y selecciona una unidad", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void lookforIDUnidadIntegrapp(String selectedItem){

        // If two units share a name, indexOf returns the lower position, so that unit's ID is
        // used.
        ID_unidadIntegrapp = unidadesIntegrapp.indexOf(selectedItem);

    }


    private void getUnidadItegra(){

        unidadesIntegrapp = new ArrayList();

        // Rows are inserted with add(index, name). Each ID must be no larger than the list size
        // when its row is read. IDs 0, 1, 2 arriving in that order put every name at the position
        // equal to its ID.
        Cursor c = RegisterChooser.database.rawQuery("SELECT ID_UnidadIntegrapp, UnidadIntegrapp FROM UnidadesIntegrapp", null);
        while(c.moveToNext()) {
            unidadesIntegrapp.add(Integer.valueOf(c.getString(0)), c.getString(1));
        }
        c.close();
    }


    /**
     * Returns to the food chooser when the back key is released.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused, or the key listener below never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    openFoodChooser(meal, date);

                    // Returning true consumes the back key, so the default back handling does not
                    // run as well.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }



    // Clears the fragment list and opens the food chooser
    protected void openFoodChooser(final String mealName, final String mealDate) {

        // The activity's manager is used because FoodChooser goes into content_frame_b, a
        // container owned by the activity.
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        List fragments = mFragmentManager.getFragments();
        if(fragments != null) {
            fragments.clear();
        }

        Fragment mFragment = new FoodChooser();

        Bundle bundle = new Bundle();
        bundle.putString("Meal", mealName);
        bundle.putString("Date", mealDate);
        // The text typed so far goes to FoodChooser under newFood. It is read from the field at
        // call time, after any save.
        bundle.putString("newFood", newFood.getText().toString());
        mFragment.setArguments(bundle);

        try {
            // Marks the new FoodChooser to be retained across configuration changes before it is
            // committed.
            mFragment.setRetainInstance(true);
            mFragmentTransaction.replace(R.id.content_frame_b, mFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            mFragmentTransaction.commit();
        }catch (Exception e ){}
    }
}
