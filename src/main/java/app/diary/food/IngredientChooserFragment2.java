/*
 * Lets the user pick one ingredient from an autocomplete list of foods read from a shared SQLite
 * database. The chosen food then either goes on to a pieces screen or overwrites an existing
 * register entry. onActivityCreated reads the Meal, Date and optional Modify arguments, loads the
 * foods into a name list for the adapter and a name-to-Food map, and wires the views. Each edit
 * looks the text up in the map, so selectedFood is set only while the text names a loaded food.
 * Continue uses it, while Return and the Back key both lead to SummaryIngredientsFragment.
 */
package app.diary.food;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.DiaryUtils;
import app.config.FontLoader;

import app.diary.Food;
import app.diary.FoodEntry;
import app.diary.ui.AccentInsensitiveAdapter;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IngredientChooserFragment2 extends Fragment {

    /**
     * Copied from the arguments in onActivityCreated so the Back key handler set in onResume can
     * pass them to openSummary.
     */
    private String meal;
    private String date;
    /**
     * Minus one means add mode; any other value is the position in DiaryUtils.getRegisterItems()
     * that Continue overwrites, taken from the Modify argument.
     */
    private int modifyIndex;

    private AutoCompleteTextView foodInput;
    private AccentInsensitiveAdapter foodAdapter;
    private Button continueButton;
    private Button returnButton;
    private ImageView helpButton;
    /**
     * Suggestion source in query order; a name returned by several rows appears once per row here,
     * while foodsByName keeps only the last Food for that name.
     */
    private List<String> foodNames;
    private HashMap<String, Food> foodsByName;
    /**
     * Stays null until the input text exactly equals a loaded name, and goes back to null on any
     * other edit; Continue checks it before use.
     */
    private Food selectedFood = null;
    private String previousText;
    private Dialog helpDialog = null;

    /**
     * One query joins each food with its equivalents, keeps rows whose Liquido is nonzero and
     * orders them by Importancia; DISTINCT drops a row only when all four columns repeat, so a
     * food with two units yields two rows.
     */
    private void loadFoods() {
        foodNames = new ArrayList<>();
        foodsByName = new HashMap<>();
        Cursor cursor = RegisterChooser.database.rawQuery("SELECT DISTINCT Alimento.ID_Alimento, Alimento.Alimento, Equivalente.ID_UnidadIntegrap, Alimento.Liquido FROM Alimento, Equivalente WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento and Alimento.Liquido <> 0 ORDER BY Alimento.Importancia", null);
        while (cursor.moveToNext()) {
            Food food = new Food();
            // Fields are filled by column position, not meaning: the food ID goes into quantity,
            // the unit ID into id and the liquid flag into kind, and openFoodPieces and updateFood
            // read them back the same way; a null or non-numeric column makes Integer.valueOf
            // throw.
            food.setQuantity(Integer.valueOf(cursor.getString(0)));
            food.setName(cursor.getString(1));
            food.setId(Integer.valueOf(cursor.getString(2)));
            food.setKind(Integer.valueOf(cursor.getString(3)));
            foodsByName.put(food.getName(), food);
            foodNames.add(food.getName());
        }
        cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events through the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP opens the summary once per Back press rather than on
                // both key down and up; returning true marks the event as consumed.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    openSummary(meal, date);
                    return true;
                } else {
                    return false;
                }
            }
        });
        foodInput.requestFocus();
    }

    /**
     * Builds a new dialog on each call; with setCancelable(false), Back and outside touches do not
     * close it, so only the OK button dismisses it.
     */
    protected void showHelpDialog() {
        helpDialog = new Dialog(getActivity());
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setCancelable(false);
        helpDialog.setContentView(R.layout.dialog_help);
        TextView helpLabel = helpDialog.findViewById(R.id.lb_help);
        helpLabel.setTypeface(FontLoader.loadFont(getActivity().getAssets(),""));
        helpLabel.setText(getResources().getString(R.string.btn_help_chooser));

        Button okButton = helpDialog.findViewById(R.id.btn_ok_h);
        okButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(),""));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(helpDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The copied window attributes, widened to MATCH_PARENT in both directions, are applied
        // after show() so the help fills the screen.
        helpDialog.show();
        helpDialog.getWindow().setAttributes(lp);
    }

    /**
     * Replaces the entry at index in place and keeps the quantity the user already entered. The
     * index must lie within the register list, or get() throws.
     */
    protected void updateFood(int index, String meal, String date){
        FoodEntry oldItem = DiaryUtils.getRegisterItems().get(index);
        FoodEntry newItem = new FoodEntry();
        newItem.setFoodName(selectedFood.getName());
        newItem.setQuantity(oldItem.getQuantity());
        // Same field mapping as loadFoods: the unit ID kept in id becomes the food type, and the
        // food ID kept in quantity becomes the register ID and the key for the equivalents lookup.
        newItem.setFoodType(selectedFood.getId());
        newItem.setRegisterId(selectedFood.getQuantity());
        newItem.setFromDatabase(true);
        newItem.setDietFood("");
        newItem.setEquivalents(DiaryUtils.getEquivalentsById(selectedFood.getQuantity()));
        DiaryUtils.getRegisterItems().set(index, newItem);
    }

    /**
     * Replaces the content frame with PiecesChooserFragment for the selected food and pushes it on
     * the back stack as FoodPieces; selectedFood must be non-null, which the Continue handler
     * checks first.
     */
    protected void openFoodPieces(String meal, String date){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }
        Fragment piecesFragment = new PiecesChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Meal", meal);
        bundle.putString("Date", date);
        bundle.putString("Food", selectedFood.getName());
        // Type carries the unit ID, IdFood the food ID widened to long, and Liquid the liquid
        // flag.
        bundle.putInt("Type", selectedFood.getId());
        bundle.putLong("IdFood", selectedFood.getQuantity());
        bundle.putInt("Liquid", selectedFood.getKind());
        piecesFragment.setArguments(bundle);
        try{
            piecesFragment.setRetainInstance(true);
            ft.replace(R.id.content_frame_b, piecesFragment);
            ft.addToBackStack("FoodPieces");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }catch(Exception e){
        }
    }

    /**
     * Same transaction as openFoodPieces but to SummaryIngredientsFragment with only meal and
     * date; Back, Return and a finished modify all lead here.
     */
    protected void openSummary(String meal, String date){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }
        Fragment summaryFragment = new SummaryIngredientsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Meal", meal);
        bundle.putString("Date", date);
        summaryFragment.setArguments(bundle);
        try{
            summaryFragment.setRetainInstance(true);
            ft.replace(R.id.content_frame_b, summaryFragment);
            ft.addToBackStack("SummaryIngredients");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }catch(Exception e){
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be set with Meal and Date; Modify is optional and defaults to -1, meaning
        // add mode.
        Bundle args = getArguments();
        final String meal = args.getString("Meal");
        final String date = args.getString("Date");
        this.meal = meal;
        this.date = date;
        int modify = args.getInt("Modify", -1);
        modifyIndex = -1;

        loadFoods();

        foodAdapter = new AccentInsensitiveAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, foodNames, false);

        foodInput = getView().findViewById(R.id.auto_food);
        foodInput.setHint("Busca el ingrediente");
        foodInput.setTextColor(Color.BLACK);

        foodInput.requestFocus();
        // Asks for the keyboard now and sets the activity window to keep it visible, so the user
        // can type at once.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(foodInput, InputMethodManager.SHOW_IMPLICIT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        foodInput.setTypeface(FontLoader.loadFont(getActivity().getAssets(),""));
        foodInput.setAdapter(foodAdapter);
        foodInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Plain HashMap lookup on the whole text: any difference from a loaded name, even
                // in case or accents, gives null.
                selectedFood = foodsByName.get(s.toString());
            }
        });

        foodInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }
                return handled;
            }
        });

        foodInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {       // hide soft keyboard when clicking an item
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the clicked row's window token to close the keyboard once a suggestion is
            // picked.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        continueButton = getView().findViewById(R.id.btn_continue);
        continueButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(),""));
        continueButton.setOnClickListener(new View.OnClickListener() {
            private boolean hasSelectedFood() {
                return selectedFood != null;
            }

            @Override
            public void onClick(View v) {
                // Example: with no Modify argument modifyIndex is -1, so Continue opens the pieces
                // screen; with Modify 2 it replaces register entry 2 and goes straight to the
                // summary. With no matched food it only shows a toast.
                if(hasSelectedFood()){
                    if(modifyIndex == -1){
                        openFoodPieces(meal, date);
                    }else{
                        updateFood(modifyIndex, meal, date);
                        openSummary(meal, date);
                    }
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_sel_food),Toast.LENGTH_SHORT).show();
                }
            }
        });

        returnButton = getView().findViewById(R.id.btn_return);
        returnButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(),""));
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSummary(meal, date);
            }
        });

        // Modify mode hides Return and relabels Continue, leaving Continue or Back as the ways
        // out.
        if(-1 != modify){
            modifyIndex = modify;
            returnButton.setVisibility(View.GONE);
            continueButton.setText("Modificar");
        }
        helpButton = getView().findViewById(R.id.btn_help);
        helpButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chooser_ingredients, container, false);
    }

}
