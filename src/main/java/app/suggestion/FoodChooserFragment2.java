/*
 * Lets the user pick a food for one meal on one date, either to add a new diary entry or to
 * replace an existing one. onActivityCreated reads the meal, date and optional modify index from
 * the arguments, then loads every known food name from the shared database into a name list for
 * the autocomplete dropdown and a name-to-Food map. A text watcher turns the typed text into
 * selectedFood, or navigates away when a special "not found" resource string is chosen. The
 * buttons and the back key then replace this fragment in content_frame_b with the pieces screen,
 * the add-food screen or the meal summary, or rewrite the stored meal after a change.
 */
package app.suggestion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import app.diary.food.SummaryIngredientsNameFragment;

import app.diary.ui.AccentInsensitiveAdapter;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FoodChooserFragment2 extends Fragment {
    /**
     * Names in query order, fed to the dropdown adapter; a name that appears in several rows is
     * added once per row.
     */
    private List<String> foodNames;
    /**
     * Lookup from exact display text to Food; for a repeated name the last row loaded wins, so a
     * NewAlimento row replaces a catalog food of the same name.
     */
    private HashMap<String, Food> foodsByName;
    private AutoCompleteTextView foodInput;
    private Button continueButton;
    private Button returnButton;
    /**
     * Set only while the text equals one of the two "not found" resource strings; the continue
     * button reads it to open the add-food screen.
     */
    private boolean foodNotFound;
    private String newFoodName;
    /**
     * Null unless the current text exactly matches a key of foodsByName; the continue button,
     * openFoodPieces and updateMeal all depend on it.
     */
    private Food selectedFood = null;
    /**
     * Text as it was just before the latest edit, so after a dropdown pick it still holds what the
     * user had typed.
     */
    private String typedText;
    /**
     * Position of the entry being replaced in the meal's item list, or -1 when adding a new entry.
     */
    private int modifyIndex;
    private AccentInsensitiveAdapter foodAdapter;
    private String meal;
    private String date;
    private TextView helpText;
    private ImageView helpButton;
    private ImageView videoButton;
    private Dialog helpDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chooser_food, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        final String meal = args.getString("Meal");
        final String date = args.getString("Date");
        newFoodName = "";
        if (args.containsKey("newFood"))
            newFoodName = args.getString("newFood");
        this.meal = meal;
        this.date = date;
        // The "Modify" argument defaults to -1, which means add mode.
        Integer modify = args.getInt("Modify", -1);
        modifyIndex = -1;
        helpText = getView().findViewById(R.id.text_ayud);
        helpText.requestFocus();
        // Must run before the adapter is built, since the adapter wraps foodNames.
        loadFoods();
        foodAdapter = new AccentInsensitiveAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, foodNames);
        foodInput = getView().findViewById(R.id.auto_food);
        // The hint depends on the meal; an unknown meal makes mealPhrase return an empty string,
        // giving "¿Qué ?".
        foodInput.setHint("¿Qué " + mealPhrase(meal) + "?");
        foodInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(foodInput, InputMethodManager.SHOW_IMPLICIT);
        // Keeps the keyboard open for the whole screen, not just for the showSoftInput request
        // above.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        foodInput.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        foodInput.setAdapter(foodAdapter);
        foodInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // try to resolve food
                foodNotFound = false;
                // Choosing the first special entry opens the add-food screen at once, passing
                // typedText as the proposed name.
                if (s.toString().equals(getResources().getString(R.string.not_food_found))) {
                    foodNotFound = true;
                    openAddNewFood();
                }
                // Choosing the second special entry opens the ingredients summary for this meal
                // and date.
                if (s.toString().equals(getResources().getString(R.string.not_food_found1))) {
                    foodNotFound = true;
                    openSummaryIngredients(meal, date);
                }
                // Runs for every edit, so any text that is not an exact, case-sensitive key resets
                // selectedFood to null; a special entry also ends up null.
                selectedFood = foodsByName.get(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before the change so that, when a dropdown item replaces the text, the
                // user's own text is still available.
                typedText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        foodInput.setOnEditorActionListener(new AutoCompleteTextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returns true only when actionId equals the ENTER key code, which consumes the
                // action; any other action falls through to the default handling.
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        foodInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the keyboard once a suggestion is picked; the text watcher has already
                // resolved the choice.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });
        // Set after the watcher is attached, so a prefilled name from the add-food screen is
        // resolved into selectedFood just as typed text would be.
        foodInput.setText(newFoodName);
        continueButton = getView().findViewById(R.id.btn_continue);
        continueButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a food chosen, add mode goes on to the pieces screen, while modify mode
                // rewrites the entry and returns to the summary.
                if (hasSelectedFood()) {
                    if (modifyIndex == -1) {
                        openFoodPieces(meal, date);
                    } else {
                        updateMeal(modifyIndex, meal, date);
                        openSummaryMeal(meal, date);
                    }
                } else if (foodNotFound) {
                    openAddNewFood();
                } else {
                    // Neither a known food nor a special entry: the user is asked to select a
                    // food.
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_sel_food),
                            Toast.LENGTH_SHORT).show();
                }
            }

            private boolean hasSelectedFood() {
                return selectedFood != null;
            }
        });
        returnButton = getView().findViewById(R.id.btn_return);
        returnButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSummaryMeal(meal, date);
            }
        });
        // if modifying an existing entry
        if (-1 != modify) {
            modifyIndex = modify;
            returnButton.setVisibility(View.GONE);
            continueButton.setText("Modificar");
        }
        helpButton = getView().findViewById(R.id.btn_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        videoButton = getView().findViewById(R.id.btn_video);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo();
            }
        });
    }

    /**
     * Maps each of the five meal titles from resources to the verb phrase of the hint; any other
     * value gives an empty string.
     */
    private String mealPhrase(String meal) {
        String phrase = "";
        if (meal.equals(getView().getResources().getString(R.string.title_meal1)))
            phrase = "Desayunaste";
        else if (meal.equals(getView().getResources().getString(R.string.title_meal2)))
            phrase = "has comido - Bocadillo 1";
        else if (meal.equals(getView().getResources().getString(R.string.title_meal3)))
            phrase = "Comiste";
        else if (meal.equals(getView().getResources().getString(R.string.title_meal4)))
            phrase = "has comido - Bocadillo 2";
        else if (meal.equals(getView().getResources().getString(R.string.title_meal5)))
            phrase = "Cenaste";
        return phrase;
    }

    /**
     * Rebuilds foodNames and foodsByName from the shared database held in
     * RegisterChooser.database, first from catalog foods joined with their equivalents in
     * Importancia order, then from user-added names.
     */
    private void loadFoods() {
        foodNames = new ArrayList<>();
        foodsByName = new HashMap<>();
        SQLiteDatabase db = RegisterChooser.database;
        // DISTINCT covers all four columns, so a food with several units in Equivalente yields one
        // row per unit and its name is repeated in the dropdown.
        Cursor c = db.rawQuery("SELECT DISTINCT Alimento.ID_Alimento, Alimento.Alimento, Equivalente.ID_UnidadIntegrap, Alimento.Liquido FROM Alimento, Equivalente WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento ORDER BY Alimento.Importancia", null);
        while (c.moveToNext()) {
            Food newFood = new Food();
            // The Food fields are filled by position: quantity takes ID_Alimento, id takes the
            // third column's unit id and kind takes the Liquido flag, and openFoodPieces and
            // updateMeal read them back this same way.
            newFood.setQuantity(Integer.valueOf(c.getString(0)));
            newFood.setName(c.getString(1));
            newFood.setId(Integer.valueOf(c.getString(2)));
            newFood.setKind(Integer.valueOf(c.getString(3)));
            foodsByName.put(newFood.getName(), newFood);
            foodNames.add(newFood.getName());
        }
        while (c.moveToNext()) {
            Food newFood = new Food();
            newFood.setQuantity(10000L);
            newFood.setName(c.getString(0));
            newFood.setId(Integer.valueOf(c.getString(1)));
            newFood.setKind(0);
            foodsByName.put(newFood.getName(), newFood);
            foodNames.add(newFood.getName());
        }
        c.close();
        // GROUP BY gives each user-added name once; these foods get id -1 and kind 0.
        c = db.rawQuery("SELECT NewAlimento FROM NewAlimento GROUP BY NewAlimento", null);
        while (c.moveToNext()) {
            Food newFood = new Food();
            newFood.setQuantity(20000L);
            newFood.setName(c.getString(0));
            newFood.setId(-1);
            newFood.setKind(0);
            foodsByName.put(newFood.getName(), newFood);
            foodNames.add(newFood.getName());
        }
        c.close();
    }

    private void openVideo() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=qNlU6UllF_Y&feature=youtu.be"));
        startActivity(i);
    }

    /**
     * Re-installs the back key handler and focus each time the fragment resumes, since the key
     * listener only fires while the root view holds focus.
     */
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acts on key release only, so one back press sends the user to the meal summary
                // once and is consumed.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            openSummaryMeal(meal, date);
                            handled = true;
                            break;
                    }
                }
                return handled;
            }
        });
        foodInput.requestFocus();
    }

    /**
     * Builds a full-screen, non-cancelable help dialog whose only way out is its OK button, and
     * types the help text into it with TypewriterAnimator.
     */
    protected void showHelpDialog() {
        helpDialog = new Dialog(getActivity());
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setCancelable(false);
        helpDialog.setContentView(R.layout.dialog_help);
        TextView helpLabel = helpDialog.findViewById(R.id.lb_help);
        helpLabel.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        TypewriterAnimator typewriterAnimator = new TypewriterAnimator(helpLabel);
        typewriterAnimator.animateText(getResources().getString(R.string.btn_help_chooser));
        Button dialogButton = helpDialog.findViewById(R.id.btn_ok_h);
        dialogButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(helpDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        helpDialog.show();
        // The width and height are applied after show(), once the dialog window exists and holds
        // its final attributes.
        helpDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Replaces the entry at index with one for selectedFood, keeping the old quantity, then stores
     * the meal's entries again; index must lie within the list or get throws
     * IndexOutOfBoundsException.
     */
    protected void updateMeal(int index, String meal, String date) {
        List<FoodEntry> foodInfo = DiaryUtils.getItemsFor(meal, date);
        FoodEntry item = foodInfo.get(index);
        FoodEntry newitem = new FoodEntry();
        newitem.setFoodName(selectedFood.getName());
        newitem.setQuantity(item.getQuantity());
        newitem.setFoodType(selectedFood.getId());
        // The register id comes from the Food quantity field, which holds ID_Alimento for catalog
        // foods, and it is also used to look up equivalents.
        newitem.setRegisterId(selectedFood.getQuantity());
        newitem.setFromDatabase(true);
        newitem.setEquivalents(DiaryUtils.getEquivalentsById(selectedFood.getQuantity()));
        DiaryUtils.getItemsFor(meal, date).set(index, newitem);
        // resave foodset
        FoodEntry.Companion.deleteByMealAndDate(meal, date);
        // Entries are saved in list order after deleteByMealAndDate, so the stored day is rebuilt
        // rather than appended to.
        List<FoodEntry> newItems = DiaryUtils.getItemsFor(meal, date);
        for (int i = 0; i < newItems.size(); i++) {
            FoodEntry.Companion.saveEntry(newItems.get(i), meal, date);
        }
    }

    /**
     * Opens the add-food screen with typedText as the proposed name, so the name typed before the
     * special entry was picked carries over.
     */
    protected void openAddNewFood() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            fragmentManager.getFragments().clear();
        }
        Fragment newFragment = new AddNewFoodFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Meal", meal);
        arguments.putString("Date", date);
        arguments.putString("newFood", typedText);
        newFragment.setArguments(arguments);
        try {
            newFragment.setRetainInstance(true);
            // Each open method replaces whatever is in content_frame_b and pushes the change on
            // the back stack under its own name, or with no name here.
            fragmentTransaction.replace(R.id.content_frame_b, newFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.i("ADD NEW FOOD: ", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Passes the chosen food to the pieces screen: the name, the unit id as Type, the ID_Alimento
     * held in quantity as IdFood, and the liquid flag.
     */
    protected void openFoodPieces(String meal, String date) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            fragmentManager.getFragments().clear();
        }
        Fragment newFragment = new PiecesFoodFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Meal", meal);
        arguments.putString("Date", date);
        arguments.putString("Food", selectedFood.getName());
        arguments.putInt("Type", selectedFood.getId());
        arguments.putLong("IdFood", selectedFood.getQuantity());
        arguments.putInt("Liquid", selectedFood.getKind());
        newFragment.setArguments(arguments);
        try {
            newFragment.setRetainInstance(true);
            fragmentTransaction.replace(R.id.content_frame_b, newFragment);
            fragmentTransaction.addToBackStack("FoodPieces");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the ingredients summary for the same meal and date; it is reached only from the second
     * special dropdown entry.
     */
    protected void openSummaryIngredients(String meal, String date) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            fragmentManager.getFragments().clear();
        }
        Fragment newFragment = new SummaryIngredientsNameFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Meal", meal);
        arguments.putString("Date", date);
        newFragment.setArguments(arguments);
        try {
            newFragment.setRetainInstance(true);
            fragmentTransaction.replace(R.id.content_frame_b, newFragment);
            fragmentTransaction.addToBackStack("SummaryIngredients");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Goes back to the meal summary; the return button, the back key and a finished modification
     * all lead here.
     */
    protected void openSummaryMeal(String meal, String date) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            fragmentManager.getFragments().clear();
        }
        Fragment newFragment = new MealSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Meal", meal);
        arguments.putString("Date", date);
        newFragment.setArguments(arguments);
        try {
            newFragment.setRetainInstance(true);
            fragmentTransaction.replace(R.id.content_frame_b, newFragment);
            fragmentTransaction.addToBackStack("SummaryMeal");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        } catch (Exception ignored) {
        }
    }

}
