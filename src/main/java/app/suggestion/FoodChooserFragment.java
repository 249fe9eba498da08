/*
 * Lets the user search for a food or drink for one meal of one day, then moves on to the next
 * screen. onActivityCreated loads the catalogue from the shared RegisterChooser database into a
 * name list for the autocomplete box and a name-to-Food map. A text watcher resolves the box's
 * exact text to selectedFood on every change. The continue button opens the pieces screen for a
 * new entry or, when the "Modify" argument gave a position, rewrites that diary entry through
 * DiaryUtils and returns to the meal summary. Two special suggestion strings jump to the
 * add-new-food or ingredient-summary screens, while back and return go to the meal summary.
 */
package app.suggestion;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.config.DiaryUtils;
import app.config.FontLoader;
import app.config.TypewriterAnimator;

import app.diary.Food;
import app.diary.FoodEntry;

import app.diary.food.SummaryIngredientsNameFragment;

import app.diary.ui.AccentInsensitiveAdapter;

import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FoodChooserFragment extends Fragment {

	private TextView hintText;
	private AutoCompleteTextView foodSearch;
	private Button continueButton, returnButton;
	private ImageView helpButton;

	/**
	 * Null until the search text exactly matches a loaded name; the continue button treats null as
	 * nothing chosen.
	 */
	private Food selectedFood = null;
	/**
	 * Set only while the text equals one of the two special resource strings, so continue can
	 * reopen the add-food screen after such an entry.
	 */
	private boolean foodNotFound;
	/**
	 * Holds the text as it was just before the latest edit, so when a special string replaces what
	 * the user typed, this still carries the user's own words to AddNewFoodFragment.
	 */
	private String typedText;
	private String meal;
	private String date;
	private Dialog dialogHelp = null;

	private AccentInsensitiveAdapter foodAdapter;
	private List<String> foodNames;
	private HashMap<String, Food> foodsByName;
	/**
	 * -1 means a new entry; any other value is the index in DiaryUtils.getItemsFor(meal, date) to
	 * overwrite.
	 */
	private int modifyPosition;

	/**
	 * Finds the hint suffix by comparing the meal title with five string resources in turn; a
	 * title matching none gives "", so the search hint reads "¿Qué ?".
	 */
	private String getDrinkHint(String mealTitle) {
	    String hint= "";
        if (mealTitle.equals(getView().getResources().getString(com.nortenix.integrapp.R.string.title_meal1))) {
            hint = "has bebido - Desayuno";
        }else if (mealTitle.equals(getView().getResources().getString(com.nortenix.integrapp.R.string.title_meal2))) {
            hint = "has bebido - Bocadillo 1";
        }else if (mealTitle.equals(getView().getResources().getString(com.nortenix.integrapp.R.string.title_meal3))) {
            hint = "has bebido - Comiste";
        }else if (mealTitle.equals(getView().getResources().getString(com.nortenix.integrapp.R.string.title_meal4))){
            hint = "has bebido - Bocadillo 2";
        }else if (mealTitle.equals(getView().getResources().getString(com.nortenix.integrapp.R.string.title_meal5))){
            hint = "has bebido - Cena";
        }

        return hint;
    }

    /**
     * Fills foodNames and foodsByName from two queries, catalogue rows first in Importancia order,
     * then user-added rows in the order the table returns them. A name read more than once, such
     * as the same food under two units after DISTINCT, is listed twice in foodNames, while the map
     * keeps only the last row read.
     */
    private void loadFoods() {

		foodNames = new ArrayList<>();
		foodsByName = new HashMap<>();

		SQLiteDatabase database = RegisterChooser.database;
		Cursor c = database.rawQuery("SELECT DISTINCT Alimento.ID_Alimento, Alimento.Alimento,"
				+ " Equivalente.ID_UnidadIntegrap, Alimento.Liquido "
				+ "FROM Alimento, Equivalente "
				+ "WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento and Alimento.Liquido <> 0 " // 0 = solid food, 1 = liquid food
				+ "ORDER BY Alimento.Importancia", null);
		while (c.moveToNext()) {
			Food f = new Food();
			// The Food fields are filled crosswise: the food ID goes into quantity, the unit ID
			// into id and the Liquido flag into kind, and updateFood and openFoodPieces read them
			// back through those same getters.
			f.setQuantity(Integer.valueOf(c.getString(0)).intValue());
			f.setName(c.getString(1));
			f.setId(Integer.valueOf(c.getString(2)));
			f.setKind(Integer.valueOf(c.getString(3)));
			foodsByName.put(f.getName(), f);
			foodNames.add(f.getName());
		}
		c.close();
		Cursor added = database.rawQuery("SELECT NewAlimento, ID_UnidadIntegrap "
				+ "FROM NewAlimento", null);
		while (added.moveToNext()) {
			Food f = new Food();
			// Every user-added food gets the same fixed food ID and kind 0; its unit comes from
			// the ID_UnidadIntegrap column that AddNewFoodFragment writes.
			f.setQuantity(10000L);
			f.setName(added.getString(0));
			f.setId(Integer.valueOf(added.getString(1)));
			f.setKind(0);
			foodsByName.put(f.getName(), f);
			foodNames.add(f.getName());
		}
		added.close();
	}

    @Override
    public void onResume() {
        super.onResume();

        // The root view takes focus so its key listener can see the back key; focus then moves to
        // the search box at the end of onResume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        /*Triggered whenever the back button is pressed*/
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back on key-up leads to the meal summary and is consumed; every other key event
                // is left to default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    openSummaryMeal(meal,date);
                    return true;
                }
                return false;
            }
        });
        foodSearch.requestFocus();

    }

	/**
	 * Builds a title-less, non-cancelable dialog, so only the OK button closes it, and types the
	 * help string into it with TypewriterAnimator. The copied window attributes, set to full width
	 * and height, are applied after show() to the window of the shown dialog.
	 */
	protected void showHelpDialog(){
		dialogHelp = new Dialog(getActivity());
		dialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogHelp.setCancelable(false);
		dialogHelp.setContentView(com.nortenix.integrapp.R.layout.dialog_help);
		TextView helpText = dialogHelp.findViewById(com.nortenix.integrapp.R.id.lb_help);
		helpText.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
		TypewriterAnimator helpAnimator = new TypewriterAnimator(helpText);
		helpAnimator.animateText(getResources().getString(com.nortenix.integrapp.R.string.btn_help_chooser));
		Button okButton = dialogHelp.findViewById(com.nortenix.integrapp.R.id.btn_ok_h);
		okButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialogHelp.dismiss();
			}
		});
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(dialogHelp.getWindow().getAttributes());
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT; // ANCHO
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT; // ALTO
		dialogHelp.show();
		dialogHelp.getWindow().setAttributes(wmlp);
	}

	/**
	 * Overwrites the diary entry at modifyPosition with one built from selectedFood, keeping the
	 * old entry's quantity; selectedFood must be non-null and modifyPosition a valid index in that
	 * list. The food ID from getQuantity serves both as register ID and as the key for the
	 * equivalents lookup.
	 */
	protected void updateFood(int modifyPosition, String meal, String date) {
		FoodEntry fe = DiaryUtils.getItemsFor(meal, date).get(modifyPosition);
		FoodEntry updatedFood = new FoodEntry();
		updatedFood.setFoodName(this.selectedFood.getName());
		updatedFood.setQuantity(fe.getQuantity());
		updatedFood.setFoodType(this.selectedFood.getId());
		updatedFood.setRegisterId(this.selectedFood.getQuantity());
		updatedFood.setFromDatabase(true);
		updatedFood.setDietFood("");
		updatedFood.setEquivalents(
				DiaryUtils.getEquivalentsById(this.selectedFood.getQuantity()));
		DiaryUtils.getItemsFor(meal, date).set(modifyPosition, updatedFood);
	}

    /**
     * Passes typedText rather than the box contents, because at this point the box may hold a
     * special not-found string instead of the user's text.
     */
    protected void openAddNewFood() {
        /*Navigate to add new food fragment*/
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }

        Fragment newFragment = new AddNewFoodFragment();
        Bundle extra = new Bundle();
        extra.putString("Meal", meal);
        extra.putString("Date", date);
        extra.putString("newFood", typedText);
		newFragment.setArguments(extra);

        try {
            newFragment.setRetainInstance(true);
            ft.replace(com.nortenix.integrapp.R.id.content_frame_b, newFragment);
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }catch(Exception e){
            Log.i("ADD NEW FOOD: ",e.toString());
            e.printStackTrace();
        }
    }

	/**
	 * Hands the pieces screen the selected food's name, plus its unit ID as "Type", food ID as
	 * "IdFood" and liquid flag as "Liquid"; the back-stack entry is named "FoodPieces", and a
	 * failing commit is ignored.
	 */
	protected void openFoodPieces(String meal, String date) {
		/*Navigate to food pieces fragment*/
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}
		Fragment newFragment = new PiecesFoodFragment();
		Bundle extra = new Bundle();
		extra.putString("Meal", meal);
		extra.putString("Date", date);
		extra.putString("Food", this.selectedFood.getName());
		extra.putInt("Type", this.selectedFood.getId());
		extra.putLong("IdFood", this.selectedFood.getQuantity());
		extra.putInt("Liquid", this.selectedFood.getKind());
		newFragment.setArguments(extra);
		try {
			newFragment.setRetainInstance(true);
			ft.replace(com.nortenix.integrapp.R.id.content_frame_b, newFragment);
			ft.addToBackStack("FoodPieces");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}catch(Exception e){
			/*DURING TRANSACTION*/
		}
	}
	/**
	 * Opens SummaryIngredientsNameFragment with only meal and date, under the back-stack name
	 * "SummaryIngredients"; a failing commit is only logged.
	 */
	protected void openSummaryIngredients(String meal, String date) {
		/*Navigate to Summary Ingredients fragment*/
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}

		Fragment newFragment = new SummaryIngredientsNameFragment();
		Bundle extra = new Bundle();
		extra.putString("Meal", meal);
		extra.putString("Date", date);
		newFragment.setArguments(extra);

		try {
			newFragment.setRetainInstance(true);
			ft.replace(com.nortenix.integrapp.R.id.content_frame_b, newFragment);
			ft.addToBackStack("SummaryIngredients");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}catch(Exception e){
			Log.e("Error: ", e.toString());
		}
	}
	/**
	 * Reached from back, from return and after a modification; it opens MealSummaryFragment for
	 * the same meal and date under the back-stack name "SummaryMeal" and swallows any exception.
	 */
	protected void openSummaryMeal(String meal, String date) {
		/*Navigate to Summary Meal fragment*/
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}

		Fragment newFragment = new MealSummaryFragment();
		Bundle extra = new Bundle();
		extra.putString("Meal", meal);
		extra.putString("Date", date);
		newFragment.setArguments(extra);

		try {
			newFragment.setRetainInstance(true);
			ft.replace(com.nortenix.integrapp.R.id.content_frame_b, newFragment);
			ft.addToBackStack("SummaryMeal");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}catch(Exception e){
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        final String meal = bundle.getString("Meal");
        final String date = bundle.getString("Date");
        this.meal = meal;
        this.date = date;

        // For a new entry "Modify" is absent and getInt yields the default -1; modifyPosition
        // stays -1 until the end of this method, which copies any other value into it.
        Integer modifyRegister = bundle.getInt("Modify", -1);
        this.modifyPosition = -1;

		this.hintText = getView().findViewById(com.nortenix.integrapp.R.id.text_ayud);
		hintText.requestFocus();

		// Must run before the adapter is built, since the adapter is given foodNames.
		loadFoods();

        foodAdapter=new AccentInsensitiveAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line,foodNames);
        foodSearch = getView().findViewById(com.nortenix.integrapp.R.id.auto_food);
        foodSearch.setHint("¿Qué "+ getDrinkHint(meal) + "?");
        foodSearch.setTextColor(Color.BLACK);
        foodSearch.requestFocus();

        // Asks for the keyboard at once and sets the window to keep it visible, so typing can
        // start without tapping the box.
        InputMethodManager inp = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inp.showSoftInput(foodSearch, InputMethodManager.SHOW_IMPLICIT);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        foodSearch.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        foodSearch.setAdapter(foodAdapter);

        foodSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit lands, so picking a suggestion leaves typedText at what was
                // in the box just before it.
                typedText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Each change first clears the flag, so it stays true only while the text is
            	// exactly one of the special strings; both branches navigate away at once.
            	foodNotFound = false;
				if (s.toString().equals(getResources().getString(com.nortenix.integrapp.R.string.not_food_found))) {
					foodNotFound = true;
					openAddNewFood();
				}
				if (s.toString().equals(getResources().getString(com.nortenix.integrapp.R.string.not_food_found1))) {
					foodNotFound = true;
					openSummaryIngredients(meal,date);
				}

                	// Exact map lookup on the whole text, so anything but a full catalogue name,
                	// including the special strings, sets selectedFood to null.
                	selectedFood = foodsByName.get(s.toString());
            }
        });

		foodSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Returns true, consuming the action, only when actionId equals
				// KeyEvent.KEYCODE_ENTER; any other action ID gets the default editor handling.
				if (actionId == KeyEvent.KEYCODE_ENTER) {
					handled = true;
				}
				return handled;
			}
		});
        foodSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	/*Hide keyboard*/
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Picking a suggestion only hides the keyboard; the text watcher resolves the
				// selection when the chosen text lands in the box.
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

		continueButton = getView().findViewById(com.nortenix.integrapp.R.id.btn_continue);
		continueButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Priority order: a matched food wins, then the not-found flag, and only then the
            	// select-a-food toast.
            	if(isFoodSelected()){
            		// The field is read at click time, so it sees the value set at the end of
            		// onActivityCreated, after this listener was created.
            		if (FoodChooserFragment.this.modifyPosition == -1) {
						openFoodPieces(meal, date);
					} else {
						updateFood(FoodChooserFragment.this.modifyPosition, meal, date);
						openSummaryMeal(meal,date);
					}
				}else if (foodNotFound) {
            		openAddNewFood();
            	}else {
					Toast.makeText(FoodChooserFragment.this.getActivity(),
							getResources().getString(com.nortenix.integrapp.R.string.msg_sel_food),
							Toast.LENGTH_SHORT)
							.show();

				}
			}
			
			private boolean isFoodSelected(){
				return selectedFood != null;
			}
        });

        returnButton = getView().findViewById(com.nortenix.integrapp.R.id.btn_return);
                returnButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				openSummaryMeal(meal, date);

            }
        });

        // In modify mode the return button is hidden and continue is relabelled, so the screen is
        // left through continue or the back key.
        if(-1 != modifyRegister){
            this.modifyPosition = modifyRegister;
			returnButton.setVisibility(View.GONE);
            continueButton.setText("Modificar");
        }

        helpButton=getView().findViewById(com.nortenix.integrapp.R.id.btn_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				showHelpDialog();
			}
        });

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(com.nortenix.integrapp.R.layout.fragment_chooser_food, container, false);
	}
}
