/*
 * Lets the user pick one liquid ingredient from an autocomplete list read from
 * RegisterChooser.database, then either sends it on to the quantity step or puts it in place of an
 * existing entry in the shared ingredient list. In onActivityCreated, setFood runs first and fills
 * both the names shown by the adapter and the name-to-Alimento map. The text watcher uses that map
 * to turn the typed text into alimento, and Continue reads alimento. A "Modify" argument other
 * than -1 switches the screen to edit mode: Back is hidden, and Continue replaces that list index
 * and returns to the summary. The Back button and the back key both open SummaryIngredients with
 * the same meal and date.
 */
package com.nortenix.integrapp.ingredientsFood;

import android.app.Activity;
import android.app.Dialog;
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

public class LiquidsChooserIngredients extends Fragment
{
	private Button											btnBack;
	private Button											btnContinue;
	private AutoCompleteTextView							autoFoodComplete;
	
	private String											nwAlimento;
	/**
	 * The food whose name exactly matches the current text, or null. The watcher resets it on
	 * every edit, and Continue, openFoodPieces and modifyList read it.
	 */
	private Alimento										alimento	= null;
	private TextView										lbMeal;
	private String 											meal;
	private String 											date;
	/**
	 * Keyed by food name. If two rows share a name, the later Alimento overwrites the earlier one
	 * here, while the food list keeps both names.
	 */
	private HashMap<String, Alimento>						foodMap;
	private List<String>									food;
	private List<String>									Food;
	private MeuAutoCompleteAdapter							adapterAuto;
	/**
	 * Index into Util.getIgredientsList() of the entry being replaced, or -1 when a new ingredient
	 * is being added.
	 */
	private int												modify;
	private TextView 										txtAyuda;
	private ImageView										btnHelp;
	private Dialog 											customDialog				= null;

	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_chooser_ingredients, container, false );
		return view;
	}

	@Override
	public void onActivityCreated ( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		
		Bundle bundle = getArguments();
		// The arguments Bundle must be present, or getArguments() returns null and these calls
		// throw. Meal and date are only passed on to the next fragment.
		String meal = bundle.getString( "Meal" );
		String date = bundle.getString( "Date" );
		this.meal = meal;
		this.date = date;
		
		// A missing "Modify" key defaults to -1. The field stays -1 until the end of setup, where
		// it is copied only after both buttons exist, so edit mode can hide Back and relabel
		// Continue.
		int modif = bundle.getInt( "Modify",-1);
		modify = -1;
		
		// Must run before the adapter is built, because the adapter receives the food list, and
		// before the watcher can fire, because the watcher reads foodMap.
		setFood();
		adapterAuto = new MeuAutoCompleteAdapter( getActivity(), android.R.layout.simple_dropdown_item_1line, food,
				false );
		autoFoodComplete = getView().findViewById( R.id.auto_food );
		autoFoodComplete.setHint( "Busca el ingrediente" );
		autoFoodComplete.setTextColor( Color.BLACK );
		autoFoodComplete.requestFocus();
		InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE );
		imgr.showSoftInput( autoFoodComplete, InputMethodManager.SHOW_IMPLICIT );
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );

		autoFoodComplete.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		autoFoodComplete.setAdapter( adapterAuto );
		autoFoodComplete.addTextChangedListener( new TextWatcher()
		{
			public void afterTextChanged ( Editable s ) 
			{
		    	// The HashMap lookup is exact and case-sensitive: "agua" typed against a stored
		    	// "Agua" gives null, and Continue then shows the toast. Once the text equals a
		    	// listed name, alimento is that food.
		    	alimento = foodMap.get( s.toString() );
			}
			
			public void beforeTextChanged ( CharSequence s, int start, int count, int after ) 
			{
				nwAlimento = s.toString();
			}
			public void onTextChanged ( CharSequence s, int start, int before, int count ) 
			{
			}
		} );
		
		autoFoodComplete.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction ( TextView v, int actionId, KeyEvent event )
			{
				// Returning true consumes this editor action. Any other action returns false and
				// gets the default handling.
				if ( actionId == KeyEvent.KEYCODE_ENTER )
				{
					return true;
				}
				return false;
			}
		} );
		autoFoodComplete.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			public void onItemClick ( AdapterView<?> parent, View v, int position, long id )
			{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Activity.INPUT_METHOD_SERVICE );
				// Closes the soft keyboard once a suggestion has been picked. The watcher has
				// already resolved alimento from the new text.
				imm.hideSoftInputFromWindow( v.getApplicationWindowToken(), 0 );
			}
		} );
		
		btnContinue = getView().findViewById( R.id.btn_continue );
		btnContinue.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		btnContinue.setOnClickListener( new View.OnClickListener()
		{
			
			public void onClick ( View v )
			{

			
				
				if ( validateFood() )
				{
					// In add mode the flow goes to the quantity step. In edit mode the entry is
					// swapped in place, keeping the old quantity, and the summary opens directly.
					if(modify==-1){
					openFoodPieces( meal, date );
					} else {
						modifyList(modify, meal, date);
						openSummaryMeal( meal, date );
					}
				}
				else
				{
					Toast.makeText( getActivity(), getResources().getString( R.string.msg_sel_food ),
							Toast.LENGTH_SHORT ).show();
				}
			}
			
			// Passes only when alimento is non-null, that is, when the text equals one of the
			// names loaded by setFood.
			private boolean validateFood ()
			{
				if ( alimento != null )
					return true;
				else return false;				

			}
			
			});
		btnBack = getView().findViewById( R.id.btn_return );
		btnBack.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		btnBack.setOnClickListener( new View.OnClickListener()
		{
			public void onClick ( View v )
			{
				openSummaryMeal( meal, date );
			}
		});
		
		// Edit mode: keeps the index for modifyList, hides Back, and relabels Continue.
		if(-1 != modif){
			modify = modif;
			btnBack.setVisibility(View.GONE);
			btnContinue.setText("Modificar");
		}
		
		btnHelp = getView().findViewById(R.id.btn_help);
				btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				helpDialog();
			}
		});
	}



	/**
	 * Shows the help text with a typewriter animation in a dialog that cannot be cancelled, so
	 * only its OK button dismisses it. The full-screen size is applied to the window after show().
	 */
	protected void helpDialog(){
		customDialog = new Dialog(getActivity());
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable( false );
		customDialog.setContentView(R.layout.dialog_help);
		
		final TextView lbHelp = customDialog.findViewById(R.id.lb_help);
		lbHelp.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		TypewriterAnimator tw = new TypewriterAnimator(lbHelp);
		tw.animateText(getResources().getString(R.string.btn_help_chooser));

		
		Button btnOpen = customDialog.findViewById(R.id.btn_ok_h);
		btnOpen.setTypeface( UtilFont.initTypeFace( getActivity().getAssets(), "" ) );
		btnOpen.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom( customDialog.getWindow().getAttributes() );
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		customDialog.show();
		customDialog.getWindow().setAttributes( wmlp );
	}
	/**
	 * Requires a non-null alimento. It passes name, type, id and liquid flag to
	 * FoodPiecesIngredients, where type is the smallest unit id picked by setFood's query.
	 */
	protected void openFoodPieces ( String meal, String date )
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if ( fragmentManager.getFragments() != null )
			fragmentManager.getFragments().clear();
	
		Fragment fragment = new Fragment();
		fragment = new FoodPiecesIngredients();
		
		Bundle bundle = new Bundle();
		bundle.putString( "Meal", meal );
		bundle.putString( "Date", date );
		bundle.putString( "Food", alimento.getFoodName() );
		bundle.putInt( "Type", alimento.getTypeFood() );
		bundle.putLong( "IdFood", alimento.getId() );
		bundle.putInt( "Liquid", alimento.getIsLiquid() );
		fragment.setArguments( bundle );
		
		try {
			fragment.setRetainInstance( true );
			ft.replace( R.id.content_frame_b, fragment );
			ft.addToBackStack( "FoodPieces" );
			ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			ft.commit();
		}
		catch ( Exception e ) { }
	}

	private void setFood ()
	{
		food = new ArrayList<String>();
		foodMap = new HashMap<String, Alimento>();
		// The inner join with Equivalente drops any food that has no unit row. Only foods with
		// non-zero Liquido are kept, one row per food after GROUP BY, ordered by Importancia.
		Cursor cursor = RegisterChooser.database.rawQuery( "SELECT Alimento.ID_Alimento, Alimento.Alimento, MIN(Equivalente.ID_UnidadIntegrap), Alimento.Liquido FROM Alimento, Equivalente WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento and Alimento.Liquido <> 0 GROUP BY Alimento.ID_Alimento ORDER BY Alimento.Importancia", null );
		while ( cursor.moveToNext() )
		{
			Alimento alm = new Alimento();
			// Each column is read as a string and parsed, so a null or non-numeric value throws
			// NumberFormatException.
			alm.setId( Integer.valueOf( cursor.getString( 0 ) ) );
			alm.setFoodName( cursor.getString( 1 ) );
			// The type stored here is column 2, the MIN of ID_UnidadIntegrap, not a separate type
			// column.
			alm.setTypeFood( Integer.valueOf( cursor.getString( 2 ) ) );
			alm.setIsLiquid( Integer.valueOf( cursor.getString( 3 ) ) );
			
			// One row per food: with unit rows 1 and 2, "Agua" is listed once, with unit 1.
			foodMap.put( alm.getFoodName(), alm );
			food.add( alm.getFoodName() );
		}
		cursor.close();
		}

	/**
	 * Replaces the entry at index modify, so the list size does not change. The new AddFood takes
	 * the picked food's name, type and id but keeps the old Cantidad. Example: [rice, milk] with
	 * modify = 1 and juice picked becomes [rice, juice], with milk's quantity.
	 */
	protected void modifyList(int modify, String meal, String date) {

		AddFood oldFood = Util.getIgredientsList().get(modify);
		AddFood newFood = new AddFood();
		newFood.setAlimento(alimento.getFoodName());
		newFood.setCantidad(oldFood.getCantidad());
		newFood.setTipoAlimento(alimento.getTypeFood());
		newFood.setId(alimento.getId());
		newFood.setActive(true);
		newFood.setIdAlimDiet("");
		newFood.setMapAlimento(Util.getMapFood(alimento.getId()));
		
		Util.getIgredientsList().set(modify, newFood);
		
	}
	
	/**
	 * Passes only meal and date. The summary builds its rows from the shared Util ingredient list.
	 */
	protected void openSummaryMeal(String meal, String date) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (fragmentManager.getFragments() != null)
			fragmentManager.getFragments().clear();
		Fragment fragment = new Fragment();
		fragment = new SummaryIngredients();
		// Datos que se enviarán
		Bundle bundle = new Bundle();
		bundle.putString("Meal", meal);
		bundle.putString("Date", date);
		fragment.setArguments(bundle);
		try {
			fragment.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, fragment);
			ft.addToBackStack("SummaryIngredients");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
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
					// On key-up of the back key, opens the summary and consumes the event. Other
					// keys return false.
					if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
					{
						openSummaryMeal( meal, date );
						return true;
					}
					return false;
				}
			} );
			autoFoodComplete.requestFocus();
		}	
}
