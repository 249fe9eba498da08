/*
 * Shows the ingredients gathered so far for a new custom food, taken from the shared
 * Util.getIgredientsList(). The user types a name for it, can open the chooser to add more
 * ingredients, and can save. The typed name is kept as a draft in RegisterChooser.lastQuery, so it
 * comes back each time the view is rebuilt. Saving checks for a non-empty name and at least two
 * ingredients, then inserts one NewIngredientsFood row per ingredient, clears the shared list and
 * the draft, and opens FoodPieces under the new name. The Back button and the back key both open
 * SummaryIngredientsName.
 */
package com.nortenix.integrapp.ingredientsFood;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.adapters.AddIngredientsAdapter;
import com.nortenix.dao.AddFood;
import com.nortenix.dao.Alimento;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.FoodPieces;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryIngredients extends Fragment
{
	private TextView 									lbMeal;
	private TextView 									numberPortion;
	private Button 										btnBack;
	private Button 										btnItsALL;
	/**
	 * meal and date are static: the writes below set them for all instances.
	 * The click listeners use the locals, but onResume reads these statics.
	 */
	private static String 								meal;
	private static String 								date;
	public TextView 									txtNoFood;
	private ListView 									listAddFood;
	private ImageView 									btnAdd;
	private ImageView 									btnLiquid;
	public EditText 									newMeal;
	private List<AddFood> 								listSelectedFood = new ArrayList<AddFood>();
	private AddIngredientsAdapter 						adapterListFood;
	private HashMap<String, Alimento> 					foodMap;
	private List<String> 								food;
	private AutoCompleteTextView 						autoFoodComplete;
	private Dialog 										customDialog			= null;

	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.activity_summary_ingredients, container, false );
		return view;
	}

	@Override
	public void onActivityCreated ( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		Bundle bundle = getArguments();
		String meal = bundle.getString( "Meal" );
		String date = bundle.getString( "Date" );
		SummaryIngredients.meal = meal;
		SummaryIngredients.date = date;

		lbMeal = getView().findViewById( R.id.lb_meal );
		lbMeal.setText( meal + " - " + date );
		lbMeal.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		
		newMeal = getView().findViewById(R.id.et_new_food_ingredients);
		newMeal.setTypeface(UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		// The draft name lives in RegisterChooser.lastQuery, so text typed here survives a trip
		// to a chooser and back. The add buttons store it before leaving.
		newMeal.setText(RegisterChooser.lastQuery);
		
		txtNoFood = getView().findViewById( R.id.txtnoNewFood );
		txtNoFood.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		
		listAddFood = getView().findViewById( R.id.list_food );
		
		// Rows come from the shared ingredient list in Util, whose entries
		// LiquidsChooserIngredients.modifyList replaces by index. The adapter also receives this
		// fragment and the meal and date.
		adapterListFood = new AddIngredientsAdapter(getActivity(), SummaryIngredients.this, Util.getIgredientsList() );
		adapterListFood.setDataFood(meal, date);
		listAddFood.setAdapter(adapterListFood);
		listAddFood.setItemsCanFocus(false);
		listAddFood.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapterListFood.setItems(Util.getIgredientsList());
		adapterListFood.notifyDataSetChanged();
		  
		btnAdd = getView().findViewById( R.id.btn_add_food );
		btnAdd.setOnClickListener( new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				// Stores the typed name before leaving, because onActivityCreated refills the
				// field from lastQuery when this screen is rebuilt.
				RegisterChooser.lastQuery = newMeal.getText().toString();
				openFoodChooser( meal, date );
			}
		} );
		
		btnLiquid = getView().findViewById( R.id.btn_add_liquid );
		// The liquid button starts hidden, so its listener only runs if something makes the button
		// visible again.
		btnLiquid.setVisibility( View.GONE );
		btnLiquid.setOnClickListener( new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				RegisterChooser.lastQuery = newMeal.getText().toString();
				openLiquidChooser(meal, date);
			}
		} );

		btnBack = getView().findViewById( R.id.btn_back );
		btnBack.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		btnBack.setOnClickListener( new View.OnClickListener()
		{
			public void onClick ( View view )
			{
				openNormalFoodChooser( meal, date );
			}
		} );

		btnItsALL = getView().findViewById( R.id.btn_its_all );
		btnItsALL.setText("Guardar");
		btnItsALL.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		btnItsALL.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick ( View view )
			{
				// The order is validate, insert, clear, then navigate. FoodPieces gets the new
				// name with type -1 and quantity 0.
				if(validate()){
					String newFood = "";
					newFood = newMeal.getText().toString();
					saveNewFoodIngredients(newFood);
					openFoodPieces( meal, date, newFood, -1, 0 );
				}
			}

		});
		

	}
	/**
	 * Writes one row per ingredient, with columns NewMealName, ID_Alimento and Cantidad. Example:
	 * name "Sopa" with three ingredients gives three rows sharing that name, and an ingredient
	 * added twice gives two rows. The insert results are not checked. The list and the draft are
	 * cleared even when the database is null.
	 */
	private void saveNewFoodIngredients(String namefood) {
		SQLiteDatabase dbr  = RegisterChooser.database;
		if(dbr != null){
			
				List<AddFood> listAdd = Util.getIgredientsList();
				
				for(final AddFood af : listAdd){
					ContentValues cv = new ContentValues();
					cv.put("NewMealName", namefood);
					cv.put("ID_Alimento", af.getId());
					cv.put("Cantidad", af.getCantidad());
					dbr.insert("NewIngredientsFood", null, cv);
				}
		}
		Util.getIgredientsList().clear();
		RegisterChooser.lastQuery = "";
	}
	protected void openFoodChooser ( String meal, String date )
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if ( fragmentManager.getFragments() != null )
			fragmentManager.getFragments().clear();

		Fragment fragment = new Fragment();
		fragment = new FoodChooserIngredients();

		Bundle bundle = new Bundle();
		bundle.putString( "Meal", meal );
		bundle.putString( "Date", date );
		fragment.setArguments( bundle );
		try {
			fragment.setRetainInstance( true );
			ft.replace( R.id.content_frame_b, fragment );
			// Each of these navigation methods adds the transaction to the back stack with a null
			// name and commits it. Any exception is caught and nothing else happens.
			ft.addToBackStack( null );
			ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			ft.commit();
		}
		catch ( Exception e ) { }
	}
	
	protected void openLiquidChooser ( String meal, String date )
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if ( fragmentManager.getFragments() != null )
			fragmentManager.getFragments().clear();

		Fragment fragment = new Fragment();
		fragment = new LiquidsChooserIngredients();

		Bundle bundle = new Bundle();
		bundle.putString( "Meal", meal );
		bundle.putString( "Date", date );
		fragment.setArguments( bundle );
		try {
			fragment.setRetainInstance( true );
			ft.replace( R.id.content_frame_b, fragment );
			ft.addToBackStack( null );
			ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			ft.commit();
		}
		catch ( Exception e ) { }
	}

	/**
	 * Opens the diary FoodPieces, not FoodPiecesIngredients. It forwards the new food name, type
	 * and quantity along with meal and date.
	 */
	protected void openFoodPieces ( String meal, String date, String newFoodName, int type, int quantity )
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if ( fragmentManager.getFragments() != null )
			fragmentManager.getFragments().clear();

		Fragment fragment = new Fragment();
		fragment = new FoodPieces();
		
		
		Bundle bundle = new Bundle();
		bundle.putString( "Meal", meal );
		bundle.putString( "Date", date );
		bundle.putString( "Food", newFoodName );
		bundle.putInt( "Type", type );
		bundle.putInt( "Quantity", quantity );
		fragment.setArguments( bundle );
		try {
			fragment.setRetainInstance( true );
			ft.replace( R.id.content_frame_b, fragment );
			ft.addToBackStack( null );
			ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			ft.commit();
		}
		catch ( Exception e ) { }
	}
	
	
	/**
	 * Opens SummaryIngredientsName, passing meal and date. The Back button and the back key both
	 * lead here.
	 */
	protected void openNormalFoodChooser(String meal, String date) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (fragmentManager.getFragments() != null)
			fragmentManager.getFragments().clear();
		Fragment fragment = new SummaryIngredientsName();
		// Datos que se enviarán
		Bundle bundle = new Bundle();
		bundle.putString("Meal", meal);
		bundle.putString("Date", date);
		fragment.setArguments(bundle);
		try {
			fragment.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, fragment);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Checks the name first, then the ingredient count. An empty list and a one-item list show the
	 * same message. A name of only spaces passes, since only the empty string is rejected.
	 * Example: name "Sopa" with one ingredient gives false and a toast.
	 */
	public boolean validate(){
		String namefood = newMeal.getText().toString();
		if(namefood != null && !namefood.equals("")){
			 if (!Util.getIgredientsList().isEmpty()){
				 if (Util.getIgredientsList().size() >= 2)
					 return true;
				 else {
					 Toast.makeText( getActivity(), "Debe de agregar al menos dos ingredientes.",
								Toast.LENGTH_LONG ).show();
					return false;
				 }
			} else {
				Toast.makeText( getActivity(), "Debe de agregar al menos dos ingredientes.",
						Toast.LENGTH_LONG ).show();
				return false;
			}
		} else {
			Toast.makeText( getActivity(), "Por favor escriba el nombre del alimento.",
					Toast.LENGTH_LONG ).show();
			return false;
		}
	}
	
	
	

	
	

	
	
	@Override
	public void onResume ()
	{
		super.onResume();
		getView().setFocusableInTouchMode( true );
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			public boolean onKey ( View v, int keyCode, KeyEvent event )
			{
				if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
				{
					// Reads the static meal and date, so it uses the values written by the most
					// recently created instance.
					openNormalFoodChooser( meal, date );
					return true;
				}
				return false;
			}
		} );
	}
}
