/*
 * Lets the user name a food that is not in the catalogue and store it, with a chosen unit, as a
 * row in the NewAlimento table of the shared RegisterChooser database. onActivityCreated reads
 * meal, date and the prefilled food text from the arguments, binds the views, loads the unit table
 * and fills the spinner with a filtered subset of it. Choosing a spinner item records that unit's
 * index in the full unit list. The save button validates and inserts, then navigates back to the
 * chooser, as the back key also does.
 */
package app.suggestion;

import android.content.ContentValues;
import android.database.Cursor;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.config.FontLoader;

import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.util.ArrayList;

public class AddNewFoodFragment extends Fragment {

    private TextView titleText, unitText;
    private EditText foodEditText;
    private Spinner unitSpinner;
    private Button saveButton;
    private String newFood, meal, date;
    private ArrayList unitNames;
    private int selectedUnitIndex;

    /**
     * Builds unitNames by inserting each name at the list position given by its ID column, so with
     * IDs arriving as 0, 1, 2 and on, a name's index equals its unit ID, which saveNewFood later
     * stores; an ID larger than the current list size makes ArrayList.add throw
     * IndexOutOfBoundsException.
     */
    private void loadUnits() {
        unitNames = new ArrayList();
        Cursor c = RegisterChooser.database.rawQuery("SELECT ID_UnidadIntegrapp, UnidadIntegrapp"
                + " FROM UnidadesIntegrapp", null);

        while (c.moveToNext()){
            unitNames.add(Integer.valueOf(c.getString(0)), c.getString(1));
        }
        c.close();
    }

    /**
     * Looks the name up in the full unitNames list rather than using the spinner position, because
     * the spinner shows a filtered list whose positions no longer match unit IDs; an unknown name
     * gives -1, which saveNewFood rejects.
     */
    private void selectUnit(String selectedUnitName){
        selectedUnitIndex = unitNames.indexOf(selectedUnitName);
    }

    private void saveNewFood(){
        // Reads the text box rather than the newFood field, so edits made after the screen opened
        // are what get saved.
        String newFood = foodEditText.getText().toString();

        // Both a recognised unit and a non-empty name are required; otherwise only the toast is
        // shown and nothing is written.
        if (selectedUnitIndex >= 0 && !newFood.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("NewAlimento",newFood);
            // The list index is stored as the unit ID, relying on the index and ID match set up in
            // loadUnits.
            values.put("ID_UnidadIntegrap",(long) selectedUnitIndex);
            values.put("ID_AlimDB",0);

            // When the shared database is null the row is silently dropped, with no toast.
            if (RegisterChooser.database != null) {
                RegisterChooser.database.insert("NewAlimento", null, values);
            }
        }else{
            Toast.makeText(getActivity(), "Por favor, ingresa un nuevo alimento y selecciona una unidad"
                    , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
            super.onResume();
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts only on the key-up of the back key, returning true so that event is
                    // consumed; every other key event returns false and keeps its default
                    // handling.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK) {
                        openMealFragment(meal, date);
                        return true;
                    }
                    return false;
                }
            } );
        }

    /**
     * Replaces content_frame_b with FoodChooserFragment2, passing meal, date and the current text
     * under "newFood"; the transaction goes on the back stack, and any exception from it is
     * swallowed, leaving this screen in place.
     */
    protected void openMealFragment(String meal, String date) {
        /*Navigate back to the food chooser fragment*/
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }
        Fragment newFragment = new FoodChooserFragment2();
        Bundle extra = new Bundle();
        extra.putString("Meal", meal);
        extra.putString("Date", date);
        // Reads foodEditText, so this must run after onActivityCreated has bound the view.
        extra.putString("newFood", foodEditText.getText().toString());
        newFragment.setArguments(extra);
        try {
            newFragment.setRetainInstance(true);
            ft.replace(com.nortenix.integrapp.R.id.content_frame_b, newFragment);
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }catch(Exception e){
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = this.getArguments();
        String meal = bundle.getString("Meal");
        String date = bundle.getString("Date");
        String newFood = bundle.getString("newFood");
        this.meal = meal;
        this.date = date;
        this.newFood = newFood;

        titleText = getView().findViewById(com.nortenix.integrapp.R.id.addNewFood_text);
        titleText.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

        unitText = getView().findViewById(com.nortenix.integrapp.R.id.unidadFood_text);
        unitText.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

        saveButton = getView().findViewById(com.nortenix.integrapp.R.id.btn_save_food);
        saveButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

        foodEditText = getView().findViewById(com.nortenix.integrapp.R.id.addFood_editText);

        // Navigation follows even when saveNewFood rejects the input, so after a rejected save the
        // toast appears and the screen still closes.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveNewFood();
                openMealFragment(meal,date);
            }
        });

        foodEditText.setText(newFood);

        //Unit Food spinner
        unitSpinner = getView().findViewById(com.nortenix.integrapp.R.id.unidadFood_spinner);
        // Must run before the filtering loop, which sizes its array from unitNames.
        loadUnits();

        int slot = 0;
        // Five fixed indices are dropped, so this needs at least 11 units for all five to exist
        // and the kept count to equal the array length: with 12 units the array has 7 slots, and
        // indices 1, 2, 3, 6, 8, 9 and 11 fill it exactly.
        String[] unitNamesClean=new String[unitNames.size()-5];
        for (int i = 0; i < unitNames.size(); i++){

            // Leave out the units at positions 0, 4, 5, 7 and 10
            boolean skipped = (i==0) | (i==4) | (i==5) | (i==7) | (i==10);
            if (!skipped){
                unitNamesClean[slot] = unitNames.get(i).toString();
                slot++;
            }
        }
        // The spinner shows unitNamesClean, whose positions differ from unitNames, which is why
        // the listener passes the item text rather than the position.
        ArrayAdapter adapter = new ArrayAdapter(this.getView().getContext(),
                com.nortenix.integrapp.R.layout.custom_spinner_item, unitNamesClean);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(adapter);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectUnit((String) parent.getItemAtPosition(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(com.nortenix.integrapp.R.layout.fragment_add_new_food, container, false);
    }

}
