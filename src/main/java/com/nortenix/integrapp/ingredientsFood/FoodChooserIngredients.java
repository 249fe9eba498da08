/*
 * Lets the user pick one ingredient by name from a database-backed autocomplete list, then either
 * goes on to ask its quantity or, when given a list position, swaps the ingredient stored at that
 * position. onActivityCreated reads the arguments, loads every food through setFood into a name
 * list for the adapter and a name-to-food map, and wires the views. The TextWatcher keeps alimento
 * equal to the food whose name matches the typed text exactly, and Continue acts only while it is
 * set. Navigation replaces the fragment in content_frame_b with FoodPiecesIngredients or
 * SummaryIngredients, and passes meal and date along.
 */
package com.nortenix.integrapp.ingredientsFood;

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

import com.nortenix.adapters.MeuAutoCompleteAdapter;
import com.nortenix.dao.AddFood;
import com.nortenix.dao.Alimento;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import app.config.TypewriterAnimator;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FoodChooserIngredients extends Fragment {

	private AutoCompleteTextView autoFoodComplete;
	private MeuAutoCompleteAdapter adapterAuto;
	private TextView lbMeal;

	private Button btnContinue;
	private Button btnBack;
	private ImageView btnHelp;
	private TextView txtAyuda;
	private List<String> Food;

	private String meal;
	private String date;
	/**
	 * The food whose name equals the field's current text exactly, or null; set by the TextWatcher
	 * and read by Continue, openFoodPieces and modifyList.
	 */
	private Alimento alimento = null;

	private String nwAlimento;

	/**
	 * -1 means add mode; any other value is the index in Util.getIgredientsList() whose ingredient
	 * Continue replaces. It is set from the Modify argument only after the buttons are wired,
	 * which still works because the click handler reads it on each click.
	 */
	private int modify;

	private Dialog customDialog = null;

	private List<String> food;
	private String newAlimento;
	/**
	 * Keyed by food name, so two foods sharing a name keep only the later row in query order here,
	 * while the food list shows the name twice.
	 */
	private HashMap<String, Alimento> foodMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_chooser_ingredients, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		String meals = args.getString("Meal");
		String date = args.getString("Date");
		newAlimento = "";
		// newFood pre-fills the search field once the TextWatcher is attached.
		if (args.containsKey("newFood"))
			newAlimento = args.getString("newFood");

		meal = meals;
		this.date = date;

		// Index into the ingredient list to modify, or -1 when the argument is absent.
		int position = args.getInt("Modify", -1);
		modify = -1;

		// Must run before the adapter is built, since the adapter is given the food list that
		// setFood fills.
		setFood();

		adapterAuto = new MeuAutoCompleteAdapter(FoodChooserIngredients.this.getActivity(),
				android.R.layout.simple_dropdown_item_1line, food, false);
		autoFoodComplete = getView().findViewById(R.id.auto_food);
		autoFoodComplete.setHint("Busca el ingrediente");

		// Focuses the search field and asks for the keyboard at once; the activity window is also
		// set to keep the soft keyboard visible.
		autoFoodComplete.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(autoFoodComplete, InputMethodManager.SHOW_IMPLICIT);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		autoFoodComplete.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

		autoFoodComplete.setAdapter(adapterAuto);
		autoFoodComplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				nwAlimento = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exact, case-sensitive map lookup: a partial name such as a food's first letters
				// leaves alimento null, so Continue shows the selection message until a full name
				// is typed or a suggestion is chosen.
				alimento = foodMap.get(s.toString());
			}
		});
		autoFoodComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The action is consumed only when its id equals KeyEvent.KEYCODE_ENTER; any other
				// id is left to the default editor handling.
				if (actionId == KeyEvent.KEYCODE_ENTER) {
					handled = true;
				}
				return handled;
			}
		});

		autoFoodComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Choosing a suggestion puts its text in the field, which fires the TextWatcher
				// and sets alimento; this handler only hides the keyboard.
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

			}
		});

		// Runs after the TextWatcher is attached, so a newFood argument that exactly matches a
		// food name is already selected when the screen opens.
		autoFoodComplete.setText(newAlimento);
		btnContinue = getView().findViewById(R.id.btn_continue);
		btnContinue.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (validateFood()) {
					// Add mode goes on to ask the quantity; modify mode swaps the food in place
					// and returns to the summary.
					if (modify == -1) {
						openFoodPieces(meal, date);
					} else {
						modifyList(modify, meal, date);
						openSummaryMeal(meal, date);
					}
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.msg_sel_food),
							Toast.LENGTH_SHORT).show();
				}
			}

			private boolean validateFood() {
				if (alimento != null) {
					return true;
				}
				return false;
			}
		});
		btnBack = getView().findViewById(R.id.btn_return);
		btnBack.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSummaryMeal(meal, date);
			}
		});

		// In modify mode Back is hidden and Continue is relabelled, so only Continue leads off
		// this screen.
		if (-1 != position) {
			this.modify = position;
			btnBack.setVisibility(View.GONE);
			btnContinue.setText("Modificar");
		}

		btnHelp = getView().findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpDialog();
			}
		});
	}

	protected void helpDialog() {

		customDialog = new Dialog(getActivity());
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the OK button closes it; the help text is typed out by
		// TypewriterAnimator.
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialog_help);

		TextView txtView = customDialog.findViewById(R.id.lb_help);
		txtView.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

		TypewriterAnimator writer = new TypewriterAnimator(txtView);
		writer.animateText(getResources().getString(R.string.btn_help_chooser));

		Button btnOk = customDialog.findViewById(R.id.btn_ok_h);
		btnOk.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		// The window's current attributes are copied, widened to fill the screen, and applied
		// after show().
		final WindowManager.LayoutParams loParams = new WindowManager.LayoutParams();
		loParams.copyFrom(customDialog.getWindow().getAttributes());

		loParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		loParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

		customDialog.show();
		customDialog.getWindow().setAttributes(loParams);

	}

	/**
	 * Needs alimento to be non-null, which Continue ensures through validateFood. No Quantity or
	 * Modify is passed, so the next screen opens in add mode.
	 */
	protected void openFoodPieces(String meals, String date) {

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment newFragment = null;

		if (fragmentManager.getFragments() != null)
			fragmentManager.getFragments().clear();

		newFragment = new FoodPiecesIngredients();
		Bundle bundle = new Bundle();

		bundle.putString("Meal", meals);
		bundle.putString("Date", date);
		bundle.putString("Food", alimento.getFoodName());
		bundle.putInt("Type", alimento.getTypeFood());
		bundle.putLong("IdFood", alimento.getId());
		bundle.putInt("Liquid", alimento.getIsLiquid());
		newFragment.setArguments(bundle);

		// Any exception from the transaction is swallowed and this screen stays in place.
		try {
			newFragment.setRetainInstance(true);
			transaction.replace(R.id.content_frame_b, newFragment);
			transaction.addToBackStack("FoodPieces");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads each food that has at least one Equivalente row; rows come in Importancia order, which
	 * becomes the suggestion order. Each column is read as text and parsed with Integer.valueOf,
	 * so each must hold an integer string. The type field receives that food's smallest unit id.
	 */
	private void setFood() {

		String query;

		food = new ArrayList<>();
		foodMap = new HashMap<>();
		// One row per food, so a food with several Equivalente rows is listed once, with its
		// lowest unit id.
		query = "SELECT Alimento.ID_Alimento, Alimento.Alimento, MIN(Equivalente.ID_UnidadIntegrap), Alimento.Liquido "
				+ "FROM Alimento, Equivalente "
				+ "WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento GROUP BY Alimento.ID_Alimento ORDER BY Alimento.Importancia";

		Cursor cursor = RegisterChooser.database.rawQuery(query, null);

		while (cursor.moveToNext()) {
			Alimento f = new Alimento();
			f.setId(Integer.valueOf(cursor.getString(0)));
			f.setFoodName(cursor.getString(1));
			f.setTypeFood(Integer.valueOf(cursor.getString(2)));
			f.setIsLiquid(Integer.valueOf(cursor.getString(3)));

			foodMap.put(f.getFoodName(), f);
			food.add(f.getFoodName());
		}
		cursor.close();
	}

	/**
	 * Position must be a valid index into Util.getIgredientsList(), or get throws. The new item
	 * takes the chosen food's name, type, id and food map, and keeps the quantity of the item it
	 * replaces; e.g. swapping an entry of quantity 2 for another food keeps 2.
	 */
	protected void modifyList(int position, String meal, String date) {
		AddFood alimentoLista = Util.getIgredientsList().get(position);
		AddFood newFood = new AddFood();
		newFood.setAlimento(alimento.getFoodName());
		newFood.setCantidad(alimentoLista.getCantidad());
		newFood.setTipoAlimento(alimento.getTypeFood());
		newFood.setId(alimento.getId());
		newFood.setActive(true);
		newFood.setIdAlimDiet("");
		newFood.setMapAlimento(Util.getMapFood(alimento.getId()));
		Util.getIgredientsList().set(position, newFood);
	}

	/**
	 * Used by Back, the hardware back key and modify mode, and passes only meal and date.
	 */
	protected void openSummaryMeal(String meal, String date) {

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment newFragment = null;

		if (fragmentManager.getFragments() != null)
			fragmentManager.getFragments().clear();

		newFragment = new SummaryIngredients();
		Bundle bundle = new Bundle();

		bundle.putString("Meal", meal);
		bundle.putString("Date", date);
		newFragment.setArguments(bundle);

		try {
			newFragment.setRetainInstance(true);
			transaction.replace(R.id.content_frame_b, newFragment);
			transaction.addToBackStack("SummaryIngredients");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		} catch (Exception e) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view must be focusable and focused for its key listener to get the back key;
		// releasing back is consumed and opens the summary.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					openSummaryMeal(meal, date);
					return true;
				}
				return false;
			}
		});

		// Focus is then handed back to the search field.
		autoFoodComplete.requestFocus();
	}
}
