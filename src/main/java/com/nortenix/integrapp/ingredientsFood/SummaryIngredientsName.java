/*
 * A fragment where the user names a new mixed food before reviewing its ingredients.
 * onActivityCreated reads Meal and Date from the arguments, keeps them in static fields, refills
 * the name field from RegisterChooser.lastQuery and wires the buttons. Continue checks that the
 * name is not empty, stores it in lastQuery and shows SummaryIngredients. The Back button and the
 * hardware BACK key both show FoodChooser. Each open* helper builds its fragment the same way: a
 * Meal/Date bundle, then a replace of content_frame_b that is added to the back stack with a fade.
 * saveNewFoodIngredients writes the shared ingredient list into the NewIngredientsFood table.
 */
package com.nortenix.integrapp.ingredientsFood;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.FoodChooser;
import com.nortenix.integrapp.diaryFood.FoodPieces;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.List;

public class SummaryIngredientsName extends Fragment{

	public EditText newMeal;
	/**
	 * Static copies of the arguments, shared by every instance; the BACK key listener in onResume
	 * reads these, because the locals in onActivityCreated are not in its scope.
	 */
	private static String meal;
	private static String date;
	private Button btnItsALL;
	private Button btnBack;
	private List<String> food;
	private AutoCompleteTextView autoFoodComplete;
	private Button btnAdd;
	private Button btnLiquid;
	private TextView numberPortion;
	

	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		  Bundle savedInstanceState) {

		  // attachToRoot is false because the fragment manager attaches the returned view to the
		  // container itself.
		  View rootView = inflater.inflate( R.layout.activity_summary_ingredients_name, container, false);
		  return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must be set. A missing "Meal" or "Date" key gives null, which is passed on
		// unchanged to the next fragment.
		Bundle bundle = getArguments();
		// These are final so the click listeners below can capture them.
		final String meal = bundle.getString("Meal");
		final String date = bundle.getString("Date");

		SummaryIngredientsName.meal = meal;
		SummaryIngredientsName.date = date;

		newMeal = getView().findViewById(R.id.et_new_food_ingredients);
		newMeal.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));

		// Restores a name kept in RegisterChooser.lastQuery, for example when coming back from
		// the ingredient summary.
		newMeal.setText(RegisterChooser.lastQuery);

		//invocar el touch sobre el editText del nombre del nuevo alimento
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// Runs 100 ms after setup. Only a null or empty stored name triggers the synthetic
				// down/up pair at (0,0), so a field that was refilled is left untouched.
				if(RegisterChooser.lastQuery == null || RegisterChooser.lastQuery.equals("")) {
					newMeal.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
					newMeal.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				}
			}
		}, 100);

		btnBack = getView().findViewById(R.id.btn_return);
		btnBack.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the name means the next visit starts with an empty field and gets the
				// simulated tap.
				RegisterChooser.lastQuery = "";
				openNormalFoodChooser(meal, date);
			}
		});

		btnItsALL = getView().findViewById(R.id.btn_continue);
		btnItsALL.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		btnItsALL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is stored only after validate() passes, so this path never leaves an
				// empty lastQuery.
				if(validate()){
					RegisterChooser.lastQuery = newMeal.getText().toString();
					openMixtureFood(meal, date);
				}
			}
		});

	}


	/**
	 * Inserts one NewIngredientsFood row per entry of Util.getIgredientsList(), all sharing the
	 * same NewMealName. With no RegisterChooser.database nothing is written, but the list and the
	 * stored name are cleared either way.
	 */
	private void saveNewFoodIngredients(String nameNewFood){
		// The database handle is the static one held by RegisterChooser; the method never opens or
		// closes it.
		SQLiteDatabase db = RegisterChooser.database;

		if (db != null){

			List<AddFood> listIngredients = Util.getIgredientsList();

			// Each list entry becomes one row. For example, three ingredients saved under "Soup"
			// give three rows that all have NewMealName "Soup". The -1 that insert returns for a
			// failed row is not checked.
			for(AddFood addFoodAux: listIngredients) {
				ContentValues values = new ContentValues();
				values.put("NewMealName", nameNewFood);
				values.put("ID_Alimento", addFoodAux.getId());
				values.put( "Cantidad", addFoodAux.getCantidad());

				db.insert("NewIngredientsFood", null, values);
			}
		}
		// The list is cleared after the loop, even when db was null and nothing was written.
		Util.getIgredientsList().clear();
		RegisterChooser.lastQuery = "";
	}


	/**
	 * Shows FoodChooserIngredients with the same Meal and Date.
	 */
	protected void openFoodChooser(String meal, String date) {

		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		List<Fragment> fList = manager.getFragments();
		if (fList != null) {
			fList.clear();
		}

		Fragment f= new Fragment();

		f= new FoodChooserIngredients();

		//en un bundle se pasan los datos al fragment
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		f.setArguments(args);

		// Any exception from the transaction is swallowed, so a failure leaves the current screen
		// in place with no log.
		try {
			// setRetainInstance(true) keeps the new fragment instance across configuration changes
			// such as rotation.
			f.setRetainInstance(true);
			trans.replace(R.id.content_frame_b, f);

			// Adding to the back stack lets the back stack undo the replace and restore this
			// fragment.
			trans.addToBackStack(null);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.commit();
		} catch (Exception e) { }
	}

	/**
	 * Identical to openFoodChooser except that it shows LiquidsChooserIngredients.
	 */
	protected void openLiquidChooser(String meal, String date) {

		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		List<Fragment> fList = manager.getFragments();
		if (fList != null) {
			fList.clear();
		}

		Fragment f= new Fragment();

		f= new LiquidsChooserIngredients();

		//en un bundle se pasan los datos al fragment
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		f.setArguments(args);

		try {
			f.setRetainInstance(true);
			trans.replace(R.id.content_frame_b, f);

			trans.addToBackStack(null);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.commit();
		} catch (Exception e) { }
	}

	/**
	 * FoodPieces receives type under "Type" and quantity under "Quantity".
	 */
	protected void openFoodPieces(String meal, String date, String foodName, int type, int quantity) {

		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		List<Fragment> fList = manager.getFragments();
		if (fList != null) {
			fList.clear();
		}

		Fragment f= new Fragment();

		// Besides Meal and Date, the bundle adds the food name under "Food".
		f= new FoodPieces();

		//en un bundle se pasan los datos al fragment
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		args.putString("Food", foodName);
		args.putInt("Type", type);
		args.putInt("Quantity", quantity);
		f.setArguments(args);

		try {
			f.setRetainInstance(true);
			trans.replace(R.id.content_frame_b, f);

			trans.addToBackStack(null);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.commit();
		} catch (Exception e) {
			Log.e("openFoodPieces: ", e.toString());
		}
	}


	/**
	 * Both back paths use this helper. It shows FoodChooser from the diary package rather than an
	 * ingredients chooser.
	 */
	protected void openNormalFoodChooser(String meal, String date) {

		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		List<Fragment> fList = manager.getFragments();
		if (fList != null) {
			fList.clear();
		}


		Fragment f= new FoodChooser();

		//en un bundle se pasan los datos al fragment
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		f.setArguments(args);

		try {
			f.setRetainInstance(true);
			trans.replace(R.id.content_frame_b, f);

			trans.addToBackStack(null);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.commit();
		} catch (Exception e) { }
	}

	/**
	 * Only an exactly empty string fails. A name of spaces, such as "  ", passes and is stored.
	 */
	public boolean validate() {

		String text = newMeal.getText().toString();
		if(text == null || text.equals("")) {
			Toast.makeText(getActivity(), "Por favor escriba el nombre del alimento.", Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}

	}

	protected void openMixtureFood(String meal, String date) {

		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		List<Fragment> fList = manager.getFragments();
		if (fList != null) {
			fList.clear();
		}

		Fragment f= new SummaryIngredients();


		//en un bundle se pasan los datos al fragment
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		f.setArguments(args);

		try {
			f.setRetainInstance(true);
			trans.replace(R.id.content_frame_b, f);

			// Unlike the other helpers, this back stack entry is named, so FragmentManager can pop
			// back to it by name.
			trans.addToBackStack("SummaryIngredients");
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.commit();
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		//para capturar el evento del boton BACK del celular
		this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();
		this.getView().setOnKeyListener( new View.OnKeyListener() {

			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Only the key release is acted on, so one press opens FoodChooser once. Unlike
				// the Back button, this path leaves lastQuery as it is.
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
				{
					//al oprimir el boton back, se vuelve al selector de alimentos
					openNormalFoodChooser( meal, date);
					return true;
				}

				return false;
			}
		} );
	}



}
