/*
 * Lets the user pick a food for a meal on a given date from an autocomplete list, then moves on to
 * the next screen. setFood loads the list and a name-to-Alimento map once from the shared
 * RegisterChooser database. Every text change looks the typed text up in that map, so alimento
 * holds a selection only while the text exactly matches a known name. Two special strings route
 * instead to the new-food or mixture screens. Continue either opens FoodPieces for a new entry or,
 * when a Modify position was passed, rewrites that entry in the stored meal list and returns to
 * SummaryMeal.
 */
package com.nortenix.integrapp.diaryFood;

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

public class FoodChooser extends Fragment{

	private AutoCompleteTextView autoFoodComplete;
	private TextView lbMeal;
	private ImageView btnHelp;
	private ImageView btnVideo;
	private Button btnContinue; 
	private Button btnBack;
	private TextView txtAyuda;

	/**
	 * Built over the food list, so setFood must have filled that list before the adapter is
	 * created.
	 */
	private MeuAutoCompleteAdapter adapterAuto;	
	
	/**
	 * Display names in query order: catalog foods first, then user-added names from NewAlimento.
	 */
	private List<String> food;

	/**
	 * Keyed by display name, so a repeated name keeps only the last Alimento put; a NewAlimento
	 * name equal to a catalog name replaces the catalog entry here, while the list shows both.
	 */
	private HashMap<String, Alimento> foodMap;

	/**
	 * Recreated on each helpDialog call; the OK button's listener dismisses whichever dialog is
	 * current.
	 */
	private Dialog customDialog;
	
	private String meal;
	private String date;
	private String newAlimento;//Cuando viene desde New Food N
	private String nwAlimento;//Cuando viene a New Food N
	/**
	 * The current selection, or null whenever the text matches no key in foodMap; validateFood and
	 * the open/modify methods depend on it.
	 */
	private Alimento alimento;
	/**
	 * True only right after the text became one of the two special not-found strings.
	 */
	private boolean notfoodfound;

	/**
	 * -1 means a new entry is being added; any other value is the index of the entry being
	 * replaced in the meal's list.
	 */
	private int modify;
	
	private List<String> Food;
	
	public FoodChooser() {
		alimento = null;
		customDialog = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chooser_food, container, false);	
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments must carry Meal, because getComida calls meal.equals and a null meal would
		// throw NullPointerException.
		Bundle args = getArguments();

		// Obtiene la informacion de la comida
		String meal = args.getString("Meal");		
		String date = args.getString("Date");
		newAlimento = "";
		if(args.containsKey("newFood")){
			newAlimento = args.getString("newFood");
		}
		
		this.meal = meal;
		this.date = date;

		int modify = args.getInt("Modify", -1);
		// The field stays -1 until the end of setup, and takes the Modify argument only when one
		// was given; the click listener reads the field at click time.
		this.modify = -1;

		txtAyuda = getView().findViewById(R.id.text_ayud);
		txtAyuda.requestFocus();

		// Must run before the adapter below is built, since the adapter takes the food list.
		setFood();

		adapterAuto = new MeuAutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, food);

		autoFoodComplete = getView().findViewById(R.id.auto_food);
		// getComida turns the meal title into a phrase for the hint; an unmatched title gives an
		// empty phrase and the hint becomes "¿Qué ?".
		autoFoodComplete.setHint("¿Qué " + getComida(meal) + "?" );
		autoFoodComplete.requestFocus();
		
		// Asks for the keyboard now and keeps it visible for the window.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Captures the text as it was before each change, so when the user picks a
				// not-found entry, nwAlimento still holds what they had typed, which
				// openAddNewFood forwards as newFood.
				nwAlimento=s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The flag is reset on every change, so it only reflects the latest text.
				notfoodfound = false;
				if(s.toString().equals(getResources().getString(R.string.not_food_found))){
					notfoodfound = true;
					openAddNewFood();
				}
				if(s.toString().equals(getResources().getString(R.string.not_food_found1))){
					notfoodfound = true;
					openMixtureFood(meal,date);
				}	
				// Runs even after a special string opened another screen. Typing a partial name
				// such as "Arr" gives null here, and Continue then shows the select-food toast.
				alimento = foodMap.get(s.toString());
			}
		});
        autoFoodComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Consumes the action only when actionId equals KeyEvent.KEYCODE_ENTER; any other
		        // action gets default handling.
		        if (actionId == KeyEvent.KEYCODE_ENTER) {
		            handled = true;
		        }
		        return handled;
		    }
		});
        autoFoodComplete.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,  View itemView, int pos, long id) {
                // Hides the keyboard once a dropdown item is chosen; the selection itself is
                // picked up by the TextWatcher.
                InputMethodManager imm = (InputMethodManager)   getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(itemView.getApplicationWindowToken(), 0);

            }
        }
        );

		// Set after the watcher is attached, so a name handed back in newFood goes through the
		// same lookup and selects alimento when it matches exactly.
		autoFoodComplete.setText(newAlimento);
		
		// Obtiene el objeto boton y agrega funcionalidad
		btnContinue = getView().findViewById(R.id.btn_continue);
		btnContinue.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btnContinue.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// With a selection, the modify value decides between opening FoodPieces and
				// replacing the entry in place.
				if(validateFood()){
					if (FoodChooser.this.modify == -1)
						openFoodPieces(meal,date);
					else {
						// The list is rewritten first, and only then does the summary screen open.
						modifyList(FoodChooser.this.modify, meal, date);
						openSummaryMeal(meal, date);
					}
				}
				else{
					// Without a selection, reopens the new-food screen only if the text is a
					// not-found string; otherwise a toast asks the user to pick a food.
					if(notfoodfound){
						openAddNewFood();
					}
					else{
						Toast.makeText(getActivity(), getResources().getString(R.string.msg_sel_food), Toast.LENGTH_SHORT).show();
					}
				}
			}			
			private boolean validateFood(){
				if( alimento == null){
					return false;
				}
				else{
					return true;
				}	
			}
		});

		btnBack = getView().findViewById(R.id.btn_return);		
		btnBack.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the meal summary without changing anything.
				openSummaryMeal(meal, date);
			}
		});

		// Edit mode hides Back and relabels Continue, so the user either confirms a replacement or
		// uses the hardware back key handled in onResume.
		if (modify != -1) {
			this.modify = modify;
			btnBack.setVisibility(View.GONE);
			btnContinue.setText("Modificar");
		}

		btnHelp = getView().findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				helpDialog();				
			}
		});
		
		btnVideo = getView().findViewById(R.id.btn_video);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoDialog();				
			}
		});


	}
	
	private void videoDialog() {
		// Hands the link to whatever activity handles ACTION_VIEW, usually a browser.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=qNlU6UllF_Y&feature=youtu.be"));
		startActivity(browserIntent);
	}

	protected void helpDialog() {
		customDialog = new Dialog(getActivity());
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the OK button closes the dialog.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialog_help);

        TextView lb = customDialog.findViewById(R.id.lb_help);
		lb.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
        TypewriterAnimator tw = new TypewriterAnimator(lb);
        tw.animateText(getResources().getString(R.string.btn_help_chooser));

        Button ok = customDialog.findViewById(R.id.btn_ok_h);
		ok.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	customDialog.dismiss();
            }
        });

		// Copies the dialog's window attributes and widens them to fill the screen; they are
		// applied after show, once the window exists.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(customDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;

        customDialog.show();
		customDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Abre el fragment RFood
	 */
	protected void openRFood(){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments() != null){
			fragmentManager.getFragments().clear();
		}
		Fragment fragment = new Fragment();
		RFood addedFood = new RFood();
		try{
			addedFood.setRetainInstance(true);
			// Replaces whatever fills content_frame_b; the commit sits inside try, and any
			// exception is swallowed silently.
			ft.replace(R.id.content_frame_b, addedFood);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();			
		}catch(Exception e){}		
	}

	protected void openAddNewFood(){		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments() != null){
			fragmentManager.getFragments().clear();
		}
		Fragment fragment = new Fragment();
		AddNewFoodN addNewFood = new AddNewFoodN();
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		// Forwards the pre-edit text captured by the TextWatcher so the new-food screen can start
		// from it.
		args.putString("newFood", nwAlimento);
		addNewFood.setArguments(args);
		try{
			addNewFood.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, addNewFood);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}catch(Exception e){
			Log.i("ADD NEW FOOD: ", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Abre el fragment FoodPieces
	 */
	protected void openFoodPieces(String meal, String date){		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments() != null){
			fragmentManager.getFragments().clear();
		}
		Fragment fragment = new Fragment();
		FoodPieces addedFood = new FoodPieces();
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		// Requires a non-null alimento, which the Continue listener checks first. Type carries the
		// smallest unit id from Equivalente for catalog foods, and -1 for user-added names.
		args.putString("Food", alimento.getFoodName());	
		args.putInt("Type", alimento.getTypeFood());		
		args.putLong("IdFood", alimento.getId());
		args.putInt("Liquid", alimento.getIsLiquid());

		addedFood.setArguments(args);
		try{
			addedFood.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, addedFood);
			// Named back-stack entry, unlike the unnamed one in openAddNewFood.
			ft.addToBackStack("FoodPieces");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();			
		}catch(Exception e){}		
	}

	/**
	 * Compares the meal title with each of the five meal title resources in turn and returns the
	 * phrase for the first match.
	 */
	private String getComida(String meal){
		if(meal.equals(getView().getResources().getString(R.string.title_meal1))){
			return "Desayunaste";
		}
		else if(meal.equals(getView().getResources().getString(R.string.title_meal2))){
			return "has comido - Bocadillo 1";
		}
		else if(meal.equals(getView().getResources().getString(R.string.title_meal3))){
			return "Comiste";
		}
		else if(meal.equals(getView().getResources().getString(R.string.title_meal4))){
			return "has comido - Bocadillo 2";
		}
		else if(meal.equals(getView().getResources().getString(R.string.title_meal5))){
			return "Cenaste";
		}
		return "";
	}

	
	private void setFood(){
		food = new ArrayList<String>();
		foodMap = new HashMap<String, Alimento>();

		// Uses the static database held by RegisterChooser, which must already be open.
		SQLiteDatabase db = RegisterChooser.database;
		
		// Joined on Equivalente and grouped, so a food with several units appears once, with its
		// lowest unit id. The order follows Importancia.
		Cursor c = db.rawQuery("SELECT Alimento.ID_Alimento, Alimento.Alimento," +
				" MIN(Equivalente.ID_UnidadIntegrap), Alimento.Liquido FROM Alimento," +
				" Equivalente WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento" +
				" GROUP BY Alimento.ID_Alimento ORDER BY Alimento.Importancia",null);
		
		while (c.moveToNext()){
			Alimento alimento = new Alimento();
			// Columns are read as text and parsed, so a non-numeric value throws
			// NumberFormatException and stops the load.
			alimento.setId(Integer.valueOf(c.getString(0)));
			alimento.setFoodName(c.getString(1));
			alimento.setTypeFood(Integer.valueOf(c.getString(2)));
			alimento.setIsLiquid(Integer.valueOf(c.getString(3)));
			foodMap.put(alimento.getFoodName(), alimento);
			food.add(alimento.getFoodName());	
		}
		
		while (c.moveToNext()){
			Alimento alimento = new Alimento();
			alimento.setId(10000);
			alimento.setFoodName(c.getString(0));
			alimento.setTypeFood(Integer.valueOf(c.getString(1)));
			alimento.setIsLiquid(0);
			foodMap.put(alimento.getFoodName(), alimento);
			food.add(alimento.getFoodName());	
		}
		
		c.close();
		// GROUP BY collapses repeated user-added names to one row each.
		c = db.rawQuery("SELECT NewAlimento FROM NewAlimento GROUP BY NewAlimento", null);
		
		while (c.moveToNext()){
			Alimento alimento = new Alimento();
			// Every user-added entry gets the fixed id 20000 and type -1, with no liquid flag.
			alimento.setId(20000);
			alimento.setFoodName(c.getString(0));
			alimento.setTypeFood(-1); //no se toma el tipo de alimento para este tipo
			alimento.setIsLiquid(0); //no se toma si es liquido para este tipo
			foodMap.put(alimento.getFoodName(), alimento);
			food.add(alimento.getFoodName());	
		}

		c.close();
	}

	/**
	 * Replaces the entry at pos, keeping only the old quantity and taking name, type and id from
	 * the new selection. Example: for [A, B, C] with pos 1 and selection X, the list becomes [A,
	 * X, C], with X at B's quantity. A pos outside the list throws IndexOutOfBoundsException.
	 */
	protected void modifyList (int pos, String meal, String date) {		
		AddFood oldFood = Util.getListFood(meal, date).get(pos);
		AddFood newFood = new AddFood();
		newFood.setAlimento(alimento.getFoodName());
		newFood.setCantidad(oldFood.getCantidad());
		newFood.setTipoAlimento(alimento.getTypeFood());
		newFood.setId(alimento.getId());
		newFood.setActive(true);
		newFood.setMapAlimento(Util.getMapFood(alimento.getId()));
		Util.getListFood(meal, date).set(pos, newFood);

		// Deleting all stored rows for this meal and date first means the loop rebuilds them from
		// the list instead of adding to them.
		AddFood.deleteFood(meal, date);

		// Reads the list again after the set, so the loop writes whatever Util.getListFood now
		// returns, in order.
		List<AddFood> mealFoods = Util.getListFood(meal, date);
		for(int i = 0; i < mealFoods.size(); i++){
			AddFood.insertAddFood(mealFoods.get(i), meal, date);			
		}
	}

	protected void openSummaryMeal(String meal, String date){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments() != null){
			fragmentManager.getFragments().clear();
		}
		Fragment fragment = new Fragment();
		SummaryMeal summaryFood = new SummaryMeal();
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		summaryFood.setArguments(args);		
		try{
			summaryFood.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, summaryFood);
			// Named back-stack entry; Meal and Date are the only arguments the summary receives
			// here.
			ft.addToBackStack("SummaryMeal");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();			
		}catch(Exception e){}		
	}


	@Override
	public void onResume(){
		super.onResume();
		// The root view needs focus for its key listener to get the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On release of the back key, goes to the meal summary instead of the default
				// back-stack pop, and consumes the event.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					openSummaryMeal(meal, date);
					return true;
				}
				return false;
			}
		});
		// Gives focus back to the text field after the root view took it for the key listener.
		autoFoodComplete.requestFocus();		
	}	
	/**
	 * Abre el fragment Summary mixture food
	**/
	protected void openMixtureFood(String meal,String date){
		// Reached from the TextWatcher when the text equals the second not-found string; here any
		// commit exception is logged, not thrown.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if(fragmentManager.getFragments() != null){
			fragmentManager.getFragments().clear();
		}
		Fragment fragment = new SummaryIngredientsName();
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		fragment.setArguments(args);		
		try{
			fragment.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, fragment);
			ft.addToBackStack("SummaryIngredients");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();			
		}catch(Exception e){ Log.e("Error: ", e.toString());}
	}	
	
}
