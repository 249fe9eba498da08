/*
 * Lets the user pick an ingredient for a meal by typing into an autocomplete field fed from the
 * Alimento and Equivalente tables. The chosen food then either goes to PiecesChooserFragment so an
 * amount can be entered or, in modify mode, is swapped into the shared list from
 * DiaryUtils.getRegisterItems() before returning to SummaryIngredientsFragment. onActivityCreated
 * reads the Meal, Date, optional newFood and optional Modify arguments, calls loadFoods and wires
 * the listeners. The TextWatcher keeps selectedFood in step with the typed text, and the continue
 * button reads it together with selectedIndex to choose the path. Both the back key and the back
 * button lead to the summary.
 */
package app.diary.food;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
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
import app.config.TypewriterAnimator;

import app.diary.Food;
import app.diary.FoodEntry;

import app.diary.ui.AccentInsensitiveAdapter;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IngredientChooserFragment extends Fragment {
    private String mealName;
    private String dateValue;
    private String newFoodName;
    private AutoCompleteTextView foodInput;
    private AccentInsensitiveAdapter foodAdapter;
    private List<String> foodNames;
    /**
     * -1 in the add flow; otherwise the position in DiaryUtils.getRegisterItems() of the entry
     * being replaced, taken from the Modify argument.
     */
    private int selectedIndex;
    /**
     * Maps each shown name to its Food so typed text can be resolved by exact match; when several
     * rows share a name, the Food from the last row read wins.
     */
    private HashMap<String, Food> foodsByName;
    private String typedText;
    /**
     * Null until the input text exactly equals a loaded name; while it is null the continue button
     * refuses to proceed.
     */
    private Food selectedFood = null;
    private Button continueButton;
    private Button backButton;
    private ImageView helpButton;
    private Dialog helpDialog = null;

    /**
     * Rebuilds foodNames and foodsByName from a join of Alimento with Equivalente, ordered by
     * Alimento.Importancia, so suggestions keep that order. DISTINCT covers all four columns, so a
     * food with several units in Equivalente yields several rows: its name is added to foodNames
     * once per row, while the map keeps only the last row's Food.
     */
    private void loadFoods() {
        foodNames = new ArrayList<String>();
        foodsByName = new HashMap();
        Cursor foodCursor = RegisterChooser.database.rawQuery("SELECT DISTINCT Alimento.ID_Alimento, Alimento.Alimento, Equivalente.ID_UnidadIntegrap, Alimento.Liquido FROM Alimento, Equivalente WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento ORDER BY Alimento.Importancia", null);
        while(foodCursor.moveToNext()){
            Food food = new Food();
            // Column 0 (Alimento.ID_Alimento) is stored through setQuantity; openPiecesChooser and
            // updateFood read it back with getQuantity as the register id used for the equivalents
            // lookup.
            food.setQuantity(Integer.valueOf(foodCursor.getString(0)));
            food.setName(foodCursor.getString(1));
            // Column 2 (Equivalente.ID_UnidadIntegrap) goes into setId and is later passed on as
            // the Type value that PiecesChooserFragment uses for the unit icon and question.
            food.setId(Integer.valueOf(foodCursor.getString(2)));
            // Column 3 (Alimento.Liquido) goes into setKind and travels to PiecesChooserFragment
            // as the Liquid argument.
            food.setKind(Integer.valueOf(foodCursor.getString(3)));
            foodsByName.put(food.getName(), food);
            foodNames.add(food.getName());
        }
        foodCursor.close();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chooser_ingredients, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key is consumed, sending the user to the summary
                // with the stored meal and date; every other event returns false and keeps its
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        openSummaryIngredients(mealName, dateValue);
                        return true;
                    }
                }
                return false;
            }
        });
        // Focus ends on the search field so typing goes there when the screen resumes.
        foodInput.requestFocus();
    }

    /**
     * Builds a fresh help dialog on each call. It is not cancelable, so the back key and outside
     * taps do not close it, and the OK button is its way out; the help string is written out by
     * TypewriterAnimator.
     */
    protected void showHelpDialog() {
        helpDialog = new Dialog(getActivity());
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setCancelable(false);
        helpDialog.setContentView(R.layout.dialog_help);
        TextView lbHelp = helpDialog.findViewById(R.id.lb_help);
        lbHelp.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        TypewriterAnimator typewriter = new TypewriterAnimator(lbHelp);
        typewriter.animateText(getResources().getString(R.string.btn_help_chooser));
        Button okButton = helpDialog.findViewById(R.id.btn_ok_h);
        okButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });
        // Width and height are set to MATCH_PARENT on a copy of the window attributes, which are
        // applied to the window after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = helpDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        helpDialog.show();
        window.setAttributes(lp);
    }

    /**
     * Replaces the entry at indexModify in the shared register list with one built from
     * selectedFood, carrying over only the old quantity. For example, swapping an entry of 2
     * portions for another food keeps 2 but takes the new name, type, register id and equivalents.
     * selectedFood must be non-null, which the continue button checks before calling.
     */
    protected void updateFood(int indexModify, String nameMeal, String dateMeal) {
        List<FoodEntry> foodsMeal;
        foodsMeal = DiaryUtils.getRegisterItems();
        FoodEntry foodEntryModify = foodsMeal.get(indexModify);
        FoodEntry foodEntry = new FoodEntry();
        foodEntry.setFoodName(selectedFood.getName());
        foodEntry.setQuantity(foodEntryModify.getQuantity());
        foodEntry.setFoodType(selectedFood.getId());
        // getQuantity holds Alimento.ID_Alimento as set in loadFoods, so the equivalents on the
        // next lines are looked up by that id.
        foodEntry.setRegisterId(selectedFood.getQuantity());
        foodEntry.setFromDatabase(true);
        foodEntry.setDietFood("");
        foodEntry.setEquivalents(DiaryUtils.getEquivalentsById(selectedFood.getQuantity()));
        DiaryUtils.getRegisterItems().set(indexModify, foodEntry);
    }

    /**
     * Replaces the content frame with PiecesChooserFragment for the selected food and pushes the
     * step on the back stack as FoodPieces. The bundle carries no Quantity or Modify key, so that
     * screen opens in its add flow with an empty amount field.
     */
    protected void openPiecesChooser(String nameMeal, String dateMeal) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }
        Fragment currentFragment = new PiecesChooserFragment();
        Bundle b = new Bundle();
        b.putString("Meal", nameMeal);
        b.putString("Date", dateMeal);
        b.putString("Food", selectedFood.getName());
        // Type carries the Equivalente unit id, IdFood the Alimento id and Liquid the Liquido
        // flag, as stored by loadFoods.
        b.putInt("Type", selectedFood.getId());
        b.putLong("IdFood", selectedFood.getQuantity());
        b.putInt("Liquid", selectedFood.getKind());
        currentFragment.setArguments(b);
        try {
            currentFragment.setRetainInstance(true);
            ft.replace(R.id.content_frame_b, currentFragment);
            ft.addToBackStack("FoodPieces");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Shows SummaryIngredientsFragment for the same meal and date and pushes it on the back stack
     * as SummaryIngredients; the back key, the back button and a finished modification all end
     * here.
     */
    protected void openSummaryIngredients(String nameMeal, String dateMeal) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }
        Fragment currentFragment = new SummaryIngredientsFragment();
        Bundle b = new Bundle();
        b.putString("Meal", nameMeal);
        b.putString("Date", dateMeal);
        currentFragment.setArguments(b);
        try {
            currentFragment.setRetainInstance(true);
            ft.replace(R.id.content_frame_b, currentFragment);
            ft.addToBackStack("SummaryIngredients");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold Meal and Date. newFood, when present, pre-fills the search text,
        // and Modify, when present, switches to modify mode; without it the default of -1 means
        // add.
        Bundle bundle = this.getArguments();
        String nameMeal = bundle.getString("Meal");
        String dateMeal = bundle.getString("Date");
        newFoodName = "";
        if (bundle.containsKey("newFood")) {
            newFoodName = bundle.getString("newFood");
        }
        mealName = nameMeal;
        dateValue = dateMeal;
        int indexModify = bundle.getInt("Modify", -1);
        selectedIndex = -1;
        // loadFoods must run before the adapter is built, because the adapter is handed the
        // foodNames list that loadFoods fills.
        loadFoods();
        foodAdapter = new AccentInsensitiveAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, foodNames, false);

        foodInput = this.getView().findViewById(R.id.auto_food);
        foodInput.setHint("Busca el ingrediente");
        foodInput.requestFocus();
        // The keyboard is requested for the field now, and the window's soft input mode is set to
        // always visible so that it stays up.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(foodInput, InputMethodManager.SHOW_IMPLICIT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        foodInput.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        foodInput.setAdapter(foodAdapter);
        foodInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit resolves the whole text by exact, case-sensitive lookup in
                // foodsByName. Picking a suggestion replaces the text and so selects the food,
                // while any other text, even a partial match, sets selectedFood back to null.
                selectedFood = foodsByName.get(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                typedText =  s.toString();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        foodInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == KeyEvent.KEYCODE_ENTER
                ) {
                    return true;
                }
                return false;
            }
        });

        // Choosing a suggestion only hides the keyboard here; the selection itself comes from the
        // TextWatcher when the suggestion replaces the text.
        foodInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        // This runs after the TextWatcher is attached, so a newFood argument that exactly matches
        // a loaded name is selected at once; with no argument nothing is selected.
        foodInput.setText(newFoodName);

        continueButton = this.getView().findViewById(R.id.btn_continue);
        continueButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        continueButton.setOnClickListener(new View.OnClickListener() {
            private boolean hasSelectedFood() {
                return selectedFood != null;
            }
            @Override
            public void onClick(View view) {
                // Without an exact match a toast asks the user to pick a food and nothing else
                // happens. Otherwise a selectedIndex of -1 means a new ingredient that still needs
                // an amount; any other value replaces the entry at that index, keeps its amount,
                // and returns to the summary.
                if (hasSelectedFood()) {

                    if( selectedIndex == -1 ) {
                        openPiecesChooser(nameMeal, dateMeal);
                    }
                    else {
                        updateFood(selectedIndex, nameMeal, dateMeal);
                        openSummaryIngredients(nameMeal, dateMeal);
                    }
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_sel_food), Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton = getView().findViewById(R.id.btn_return);
        backButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSummaryIngredients(nameMeal, dateMeal);
            }
        });

        // In modify mode the back button is hidden and continue is relabelled. The listeners above
        // read selectedIndex only when clicked, so setting it here still takes effect.
        if( -1 != indexModify ) {
            selectedIndex = indexModify;
            backButton.setVisibility(View.GONE);
            continueButton.setText("Modificar");
        }

        helpButton = this.getView().findViewById(R.id.btn_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

    }
}
