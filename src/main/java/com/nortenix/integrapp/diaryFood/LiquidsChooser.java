/*
 * Lets the user pick a liquid for a given meal and date by typing into an auto-complete field,
 * then moves on to another fragment in the same container. The suggestions come from the SQLite
 * database held in RegisterChooser.database: liquids from Alimento joined with Equivalente,
 * followed by the rows of NewAlimento, and each name is also mapped to its Alimento. Every text
 * change looks the typed name up in that map, so Continue proceeds only on an exact match, while
 * two reserved strings open the add-new-food or mixture screens instead. With a Modify index in
 * the arguments, Continue rewrites that entry of the meal's list in Util and returns to
 * SummaryMeal instead of opening FoodPieces.
 */
package com.nortenix.integrapp.diaryFood;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.nortenix.adapters.MeuAutoCompleteAdapter;
import com.nortenix.dao.AddFood;
import com.nortenix.dao.Alimento;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.ingredientsFood.SummaryIngredientsName;
import app.config.TypewriterAnimator;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiquidsChooser extends Fragment{
	private AutoCompleteTextView auto_food_complete;
	private Button btn_continue, btn_back;
	/**
	 * Names given to the auto-complete adapter, in query order: liquids first, then user-added
	 * foods, so a name present in both tables appears twice here.
	 */
	private List<String> food;
	/**
	 * Food whose name equals the field's current text exactly, or null; Continue needs it
	 * non-null.
	 */
	private Alimento alimento = null;
	private TextView txt_ayud, lbMeal;
	private ImageView btnHelp;
	private String meal;
	private String date;
	private Dialog customDialog = null;
	private MeuAutoCompleteAdapter adapter_auto;
	/**
	 * Index into the meal's food list to replace, or -1 when adding a new entry.
	 */
	private int modify;
	private boolean notfoodfound;
	/**
	 * Field text as it was just before the latest change; sent to AddNewFoodN under newFood.
	 */
	private String nwAlimento;
	private List<String> Food;
	/**
	 * Name-to-food lookup; a later row with the same name overwrites an earlier one, so a
	 * user-added food wins over a liquid of the same name.
	 */
	private HashMap<String, Alimento> foodMap;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chooser_food, container, false);
    }
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Arguments are required, since getArguments() is used with no null check; Meal must be
		// non-null too, because getComida calls equals on it.
		Bundle bundle = this.getArguments();
		String meal = bundle.getString("Meal");
		String date = bundle.getString("Date");
		this.meal = meal;
		this.date = date;
		// The field stays -1 while the listeners are built; they read this local value, and the
		// field takes it only at the end, and only when it is not -1.
		int modify = bundle.getInt("Modify", -1);
		this.modify = -1; 
		txt_ayud = getView().findViewById(R.id.text_ayud);		
		txt_ayud.requestFocus();
        // setFood must run before the adapter is built, since the adapter takes the list it fills.
        setFood();
        adapter_auto = new MeuAutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, food);
		auto_food_complete = getView().findViewById(R.id.auto_food);
		// For example, with meal equal to R.string.title_meal1 the hint reads ¿Qué has bebido -
		// Desayuno?, while an unknown meal gives ¿Qué ?.
		auto_food_complete.setHint("¿Qué "+getComida(meal)+"?");
		auto_food_complete.setTextColor(Color.BLACK);
		auto_food_complete.requestFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this.auto_food_complete, InputMethodManager.SHOW_IMPLICIT);
		// Keeps the soft keyboard shown whenever this window gets focus, on top of the explicit
		// request just above.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Typeface fonts = UtilFont.initTypeFace(getActivity().getAssets(), "");
		auto_food_complete.setTypeface(fonts);
		auto_food_complete.setAdapter(adapter_auto);
		auto_food_complete.addTextChangedListener(new TextWatcher() {
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	   // Records the text before each change, so when the field becomes one of the
        	   // reserved strings below, nwAlimento still holds what the user had typed.
        	   nwAlimento = s.toString();
           }
           public void afterTextChanged(Editable s) {
			   // Reset on every change; only the two reserved strings set it again.
			   notfoodfound = false;
                if(s.toString().equals(getResources().getString(R.string.not_food_found))){				
					notfoodfound = true;
					openAddNewFood();
				}
				if(s.toString().equals(getResources().getString(R.string.not_food_found1))){
					notfoodfound  = true;
					openMixtureFood(meal, date);
				}
				// Runs after the checks above, so for a reserved string alimento is null unless
				// the map holds a food with that exact name; the lookup is exact and
				// case-sensitive, so a name typed in different case leaves it null.
				alimento = foodMap.get(s.toString());
           }
           public void onTextChanged(CharSequence s, int start, int before, int count) { }
         });
		auto_food_complete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Consumes the action only when its id equals the KeyEvent.KEYCODE_ENTER value;
				// any other id returns false and gets the default handling.
				if (actionId == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return handled;
			}
		});
		auto_food_complete.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			     InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			     // Picking a suggestion closes the soft keyboard.
			     imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		   	}
	   });
		btn_continue = getView().findViewById(R.id.btn_continue);
		btn_continue.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a match, a new entry goes to FoodPieces for its amount, while an edit swaps
				// the food in place and keeps the old quantity. Without one, a reserved string
				// reopens the add screen and any other text only shows a toast.
				if(validateFood()){
					if( modify == -1 )
						openFoodPieces(meal, date);
					else{
						modifyList(modify, meal, date);
						openSummaryMeal(meal, date);
					}
				}else{
					if( notfoodfound )
						openAddNewFood();
					else	
						Toast.makeText(getActivity(), getResources().getString(R.string.msg_sel_food) , Toast.LENGTH_SHORT).show();
				}
			}
			
			private boolean validateFood(){
				return alimento != null;
			}
			
		});
		btn_back = getView().findViewById(R.id.btn_return);
		btn_back.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSummaryMeal(meal, date);
			}
		});
		// Edit mode: with the back button hidden, leaving goes through Continue or the hardware
		// back key.
		if( -1 != modify ){
			this.modify = modify;
			btn_back.setVisibility(View.GONE);
			btn_continue.setText("Modificar");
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
		this.customDialog = new Dialog(getActivity());
		this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the OK button closes it.
		this.customDialog.setCancelable(false);
		this.customDialog.setContentView(R.layout.dialog_help);
		TextView lb_ayud_h = this.customDialog.findViewById(R.id.lb_help);
		lb_ayud_h.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		new TypewriterAnimator(lb_ayud_h).animateText(getResources().getString(R.string.btn_help_chooser));
		Button btn_ok_h = this.customDialog.findViewById(R.id.btn_ok_h);
		btn_ok_h.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btn_ok_h.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(this.customDialog.getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    // The full-screen size is set on the window after show(), starting from its current
	    // attributes so its other settings are kept.
	    this.customDialog.show();
	    this.customDialog.getWindow().setAttributes(lp);		
	}
	
	/**
	 * Opens RFood in content_frame_b with no arguments, on an unnamed back-stack entry; any
	 * exception from the transaction is caught and ignored.
	 */
	protected void openRFood() {
		Fragment nFrag = null;
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fr = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments()!=null){
			fragmentManager.getFragments().clear();
		}
		nFrag = new Fragment();
		nFrag = new RFood();
		try{
			nFrag.setRetainInstance(true);
			fr.replace(R.id.content_frame_b, nFrag);
			fr.addToBackStack(null);
			fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fr.commit();
		}catch(Exception e){}
	}
	
	/**
	 * Passes meal, date and the text typed before the reserved string to AddNewFoodN; exceptions
	 * from the transaction are only logged.
	 */
	protected void openAddNewFood(){
		Fragment nFrag = null;
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fr = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments()!=null)
			fragmentManager.getFragments().clear();
		nFrag = new Fragment();
		nFrag = new AddNewFoodN();
		Bundle bundle = new Bundle();
		bundle.putString("Meal",this.meal);
		bundle.putString("Date",this.date);
		bundle.putString("newFood", nwAlimento);
		nFrag.setArguments(bundle);
		try{
			nFrag.setRetainInstance(true);
			fr.replace(R.id.content_frame_b, nFrag);
			fr.addToBackStack(null);
			fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fr.commit();
		}catch(Exception e){Log.i("ADD NEW FOOD: ", e.toString()); e.printStackTrace();}
	}
    
    /**
     * Called only after alimento was matched; hands FoodPieces the food's name, id and liquid
     * flag, plus, under Type, the unit id kept in its type field. Pushed on the back stack as
     * FoodPieces.
     */
    protected void openFoodPieces(String meal, String date){
		Fragment nFrag = null;
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fr = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments()!=null){
			fragmentManager.getFragments().clear();
		}
		nFrag = new Fragment();
		nFrag = new FoodPieces();
		Bundle bundle = new Bundle();
		bundle.putString("Meal",meal);
		bundle.putString("Date",date);
		bundle.putString("Food",alimento.getFoodName());
		bundle.putInt("Type", alimento.getTypeFood());
		bundle.putLong("IdFood", alimento.getId());
		bundle.putInt("Liquid", alimento.getIsLiquid());
		nFrag.setArguments(bundle);
		try{
			nFrag.setRetainInstance(true);
			fr.replace(R.id.content_frame_b, nFrag);
			fr.addToBackStack("FoodPieces");
			fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fr.commit();
		}catch(Exception e){}
	}
    
    /**
     * Maps the meal title resources title_meal1 to title_meal5 to the phrase used in the hint; any
     * other value gives an empty string.
     */
    private String getComida(String comida){
		if(comida.equals(getView().getResources().getString(R.string.title_meal1)))
			return "has bebido - Desayuno";
		if(comida.equals(getView().getResources().getString(R.string.title_meal2)))
			return "has bebido - Bocadillo 1";
		if(comida.equals(getView().getResources().getString(R.string.title_meal3)))
			return "has bebido - Comiste";
		if(comida.equals(getView().getResources().getString(R.string.title_meal4)))
			return "has bebido - Bocadillo 2";
		if(comida.equals(getView().getResources().getString(R.string.title_meal5)))
			return "has bebido - Cena";
		else
			return "";
	}
    
    private void setFood(){
		food = new ArrayList<String>();
		foodMap = new HashMap<String, Alimento>();		
		Alimento alimento;
		// The shared database must already be open when this fragment's activity is created.
		SQLiteDatabase db = RegisterChooser.database;
		// Liquids only, ordered by Importancia. A food with several units gives one row, with its
		// lowest unit id.
		Cursor cursor = db.rawQuery("SELECT Alimento.ID_Alimento, Alimento.Alimento, MIN(Equivalente.ID_UnidadIntegrap), " +
				"Alimento.Liquido FROM Alimento, Equivalente WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento and Alimento.Liquido <> 0 GROUP BY Alimento.ID_Alimento ORDER BY Alimento.Importancia", null);
		while(cursor.moveToNext()){
			alimento = new Alimento();
			// Columns are read as strings and parsed, so a null or non-numeric value throws
			// NumberFormatException. The MIN unit id goes into the type field.
			alimento.setId(Integer.valueOf(cursor.getString(0)));
			alimento.setFoodName(cursor.getString(1));
			alimento.setTypeFood(Integer.valueOf(cursor.getString(2)));
			alimento.setIsLiquid(Integer.valueOf(cursor.getString(3)));
			foodMap.put(alimento.getFoodName(), alimento);
			food.add(alimento.getFoodName());
		}
		cursor.close();

		// User-added foods, appended after the liquids with no filter; each gets the fixed id
		// 10000, a liquid flag of 0 and its unit id as type.
		Cursor newFoodCursor = db.rawQuery("SELECT NewAlimento, ID_UnidadIntegrap FROM NewAlimento", null);
		while(newFoodCursor.moveToNext()){
			alimento = new Alimento();
			alimento.setId(10000L);
			alimento.setFoodName(newFoodCursor.getString(0));
			alimento.setTypeFood(Integer.valueOf(newFoodCursor.getString(1)));
			alimento.setIsLiquid(0);
			foodMap.put(alimento.getFoodName(), alimento);
			food.add(alimento.getFoodName());
		}

		newFoodCursor.close();

	}
    
    /**
     * Builds a fresh entry rather than editing the old one: only the quantity is carried over,
     * while name, type, id and food map come from alimento, IdAlimDiet is emptied and the entry is
     * marked active. modify must be a valid index into the list for this meal and date, and
     * alimento must be non-null.
     */
    protected void modifyList(int modify, String meal, String date) {
		AddFood element = Util.getListFood(meal, date).get(modify);
		AddFood modifyElement = new AddFood();
		modifyElement.setAlimento(this.alimento.getFoodName());
		modifyElement.setCantidad(element.getCantidad());
		modifyElement.setTipoAlimento(alimento.getTypeFood());
		modifyElement.setId(alimento.getId());
		modifyElement.setActive(true);
		modifyElement.setIdAlimDiet("");
		modifyElement.setMapAlimento(Util.getMapFood(alimento.getId()));
		// Written back at the same index, so the list keeps its length and order.
		Util.getListFood(meal, date).set(modify, modifyElement);
	}
    
    /**
     * Opened when the text becomes the second reserved string; pushes SummaryIngredientsName with
     * meal and date on a back-stack entry named SummaryIngredients.
     */
    protected void openMixtureFood(String meal, String date){
		Fragment nFrag = null;
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fr = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments()!=null){
			fragmentManager.getFragments().clear();
		}
		nFrag = new SummaryIngredientsName();
		Bundle bundle = new Bundle();
		bundle.putString("Meal",meal);
		bundle.putString("Date",date);
		nFrag.setArguments(bundle);
		try{
			nFrag.setRetainInstance(true);
			fr.replace(R.id.content_frame_b, nFrag);
			fr.addToBackStack("SummaryIngredients");
			fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fr.commit();
		}catch(Exception e){
			Log.e("Error: ",  e.toString());
		}
	}
    
    /**
     * Shared exit, used by the back button, the hardware back key and after an edit; pushes
     * SummaryMeal on an entry named SummaryMeal.
     */
    protected void openSummaryMeal(String meal, String date){
		Fragment nFrag = null;
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fr = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments()!=null){
			fragmentManager.getFragments().clear();
		}
		nFrag = new Fragment();
		nFrag = new SummaryMeal();
		Bundle bundle = new Bundle();
		bundle.putString("Meal",meal);
		bundle.putString("Date",date);
		nFrag.setArguments(bundle);
		try{
			nFrag.setRetainInstance(true);
			fr.replace(R.id.content_frame_b, nFrag);
			fr.addToBackStack("SummaryMeal");
			fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fr.commit();
		}catch(Exception e){}
	}
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	// The root view is made focusable in touch mode so it can receive key events for the
    	// listener below.
    	getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener(){	
	        @Override
	        public boolean onKey( View v, int keyCode, KeyEvent event ){
	            // Only the key release is acted on, so one press of back opens SummaryMeal once;
	            // the key-down event returns false.
	            if( (event.getAction() == KeyEvent.ACTION_UP) &&
	                (keyCode == KeyEvent.KEYCODE_BACK) ){
	            	openSummaryMeal(meal, date);	            	
	            	return true;
	            }
	            return false;
	        }
	    });
		// Focus goes back to the auto-complete field last, leaving it ready for typing.
		this.auto_food_complete.requestFocus();
    }
    
}
