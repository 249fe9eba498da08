/*
 * Collects the quantity of one chosen ingredient and stores it in the ingredient list held by
 * Util, then shows the ingredient summary. onActivityCreated reads the food's name, type, id,
 * quantity and liquid flag from the arguments, fills a read-only header, and wires the preset
 * buttons, Continue, Back and help. Add mode, the default, goes through getNewFood; a Modify
 * argument switches to modify mode and modifyList. Back, by button or key, returns to
 * FoodChooserIngredients only in add mode, with the chooser starting empty.
 */
package com.nortenix.integrapp.ingredientsFood;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.R;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.List;

/**
 * Asks for the amount of one ingredient. Continue appends a new AddFood to
 * Util.getIgredientsList(), or in modify mode replaces the ingredient at that position.
 */
public class FoodPiecesIngredients extends Fragment {

	private TextView lbMeal;
	private EditText numberPortion;
	private ImageView btnAddPlat;
	private Button btnBack;
	private Button btnContinue;
	/**
	 * Page of the help dialog: 0, 1 and 2 show the por1_carne, por1_arroz and por1_mantequilla
	 * pages; showTutorialDialog resets it to 0.
	 */
	int nHelp = 0;

	private Dialog customDialog = null;

	private String meal;
	private String date;
	/**
	 * Modify argument, -1 when absent; the back key handler tests this field rather than modify.
	 */
	private int position;
	/**
	 * Copy of position made once the buttons are wired; -1 selects add mode in the Continue
	 * handler.
	 */
	private int modify;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pieces_food, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();

		String meals = args.getString("Meal");
		String date = args.getString("Date");

		meal = meals;
		this.date = date;

		final String food = args.getString("Food");
		final int tipo = args.getInt("Type");
		final long id = args.getLong("IdFood");
		// getFloat returns 0.0f when Quantity is absent, and autoboxing makes cant non-null, so
		// setInformation always writes a value; e.g. coming from FoodChooserIngredients, which
		// sends no Quantity, the field shows 0.0.
		Float cant = args.getFloat("Quantity");
		int liquido = args.getInt("Liquid");

		// For liquids the 0.25 and 0.75 presets are hidden, leaving 0.5; INVISIBLE keeps their
		// layout space.
		if (liquido != 0) {
			Button btn = getView().findViewById(R.id.Btn01);
			btn.setVisibility(View.INVISIBLE);
			btn = getView().findViewById(R.id.Btn03);
			btn.setVisibility(View.INVISIBLE);
		}

		position = args.getInt("Modify", -1);
		modify = -1;

		TextView msg_how_much = getView().findViewById(R.id.howMuch);
		msg_how_much.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		msg_how_much
				.setText(getActivity().getString(R.string.msg_num_pieces_ingredients) + " " + Util.getStringType(tipo));

		lbMeal = getView().findViewById(R.id.type_meal);

		lbMeal.setText(meal + " - " + date);
		lbMeal.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

		numberPortion = getView().findViewById(R.id.num_pieces);
		numberPortion.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

		// Simulated tap on the quantity field so it gets focus and the keyboard
		Handler handler = new Handler();
		// Runs once, 100 ms later, on the thread that created the Handler; the down and up events
		// at point 0,0 reach the field as one tap.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0);
				numberPortion.dispatchTouchEvent(motionEvent);

				motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0);
				numberPortion.dispatchTouchEvent(motionEvent);
			}
		}, 100);

		setAllListeners();

		// numberPortion must already be looked up, since setInformation writes the quantity into
		// it.
		setInformation(food, tipo, cant);

		// Both add buttons of the layout are hidden on this screen.
		btnAddPlat = getView().findViewById(R.id.btn_add_food);
		btnAddPlat.setVisibility(View.GONE);

		btnAddPlat = getView().findViewById(R.id.btn_add_liquid);
		btnAddPlat.setVisibility(View.GONE);

		btnContinue = getView().findViewById(R.id.btn_its_all);
		btnContinue.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btnContinue.setText("Continuar");
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				float cantidad;
				try {
					// Float.valueOf trims surrounding spaces; empty or non-numeric text throws,
					// shows the message and leaves the screen unchanged.
					cantidad = Float.valueOf(numberPortion.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), getResources().getString(R.string.msg_val_pieces),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Empieza insertar nuevo alimento
				if (modify == -1)
					if (cantidad != 0) {
						getNewFood(food, cantidad, tipo, meal, date, id, liquido);
						openSummaryMeal(meal, date);
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.msg_val_pieces),
								Toast.LENGTH_SHORT).show();
					}
				else {
					// This else pairs with the modify == -1 test, not the zero check, so modify
					// mode accepts any parsed value, 0 included, while add mode refuses exactly 0.
					modifyList(cantidad, modify, meal, date, id);
					openSummaryMeal(meal, date);
				}
			}
		});
		btnBack = getView().findViewById(R.id.btn_back);
		btnBack.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFoodChooser(meal, date);
			}
		});

		// Runs after the listeners exist; they read modify when clicked, so the copy still takes
		// effect.
		if (-1 != position) {
			this.modify = position;
			btnBack.setVisibility(View.GONE);
			btnContinue.setText("Modificar");
		}

		ImageView btnHelp = getView().findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTutorialDialog();
			}
		});
	}

	/**
	 * Passes only meal and date; any exception from the transaction is swallowed.
	 */
	protected void openSummaryMeal(String meals, String date) {

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment newFragment = null;

		if (fragmentManager.getFragments() != null)
			fragmentManager.getFragments().clear();

		newFragment = new SummaryIngredients();
		Bundle bundle = new Bundle();

		bundle.putString("Meal", meals);
		bundle.putString("Date", date);

		newFragment.setArguments(bundle);
		try {
			newFragment.setRetainInstance(true);
			transaction.replace(R.id.content_frame_b, newFragment);
			transaction.addToBackStack("SummaryMeal");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the chooser with no newFood or Modify argument, so it starts with an empty search in
	 * add mode; the back stack entry has no name.
	 */
	protected void openFoodChooser(String meals, String date) {

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment newFragment = null;

		// FoodChooser call
		if (fragmentManager.getFragments() != null)
			fragmentManager.getFragments().clear();

		newFragment = new FoodChooserIngredients();
		Bundle bundle = new Bundle();

		bundle.putString("Meal", meals);
		bundle.putString("Date", date);
		newFragment.setArguments(bundle);
		try {
			newFragment.setRetainInstance(true);
			transaction.replace(R.id.content_frame_b, newFragment);
			transaction.addToBackStack(null);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the type icon from Util.getType(tipo) and the food name in a disabled field drawn in
	 * black, so the name cannot be edited here.
	 */
	private void setInformation(String name, int tipo, Float cant) {

		((ImageView) getView().findViewById(R.id.image_type_w)).setImageDrawable(getResources().getDrawable(Util.getType(tipo)));
		TextView txt = getView().findViewById(R.id.auto_food);
		txt.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		txt.setText(name);
		txt.setTextColor(Color.BLACK);
		txt.setEnabled(false);

		if (cant != null)
			numberPortion.setText(cant + "");
	}

	/**
	 * Preset buttons only write text into numberPortion; Continue parses it later, so a preset
	 * value can still be edited before confirming.
	 */
	private void setAllListeners() {

		Button btn = getView().findViewById(R.id.Btn01);
		btn.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btn = getView().findViewById(R.id.Btn02);
		btn.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btn = getView().findViewById(R.id.Btn03);
		btn.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

		((Button) getView().findViewById(R.id.Btn01)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberPortion.setText("0.25");
			}
		});

		((Button) getView().findViewById(R.id.Btn02)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberPortion.setText("0.5");
			}
		});

		((Button) getView().findViewById(R.id.Btn03)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberPortion.setText("0.75");
			}
		});
	}

	/**
	 * Each call appends to the end of Util.getIgredientsList(), so confirming the same food twice
	 * yields two entries.
	 */
	protected void getNewFood(String nombreAlimento, float cantidad, int tipoAlimento, String meal,
			String date, long id, int liquido) {
		AddFood alimento = new AddFood();
		alimento.setAlimento(nombreAlimento);
		alimento.setCantidad(cantidad);
		alimento.setLiquido(liquido);
		alimento.setTipoAlimento(tipoAlimento);
		alimento.setId(id);
		alimento.setActive(true);
		alimento.setIdAlimDiet("");
		alimento.setMapAlimento(Util.getMapFood(id));
		Util.getIgredientsList().add(alimento);
	}
	
	/**
	 * The name, type and liquid flag come from Util.getIgredientsList() at position, which must be
	 * a valid index. The rebuilt item replaces it there.
	 */
	protected void modifyList(float cantidad, int position, String meal, String date, long id) {
		AddFood alimentoLista = Util.getIgredientsList().get(position);
		AddFood newFood = new AddFood();
		// The id comes from the arguments, not from the stored item, and it also selects the food
		// map below.
		newFood.setId(id);

		newFood.setAlimento(alimentoLista.getAlimento());
		newFood.setCantidad(cantidad);
		newFood.setTipoAlimento(alimentoLista.getTipoAlimento());
		newFood.setLiquido(alimentoLista.getLiquido());
		newFood.setActive(true);
		newFood.setIdAlimDiet("");

		newFood.setMapAlimento(Util.getMapFood(id));

		List<AddFood> listFood = Util.getIgredientsList();
		// An index outside the ingredient list appends the item rather than replacing one.
		if (position >= 0 && position < listFood.size()) {
			listFood.set(position, newFood);
		} else {
			listFood.add(newFood);
		}
	}

	
	/**
	 * From page 0, Continue shows page 1, then 2, and a third press dismisses the dialog; Back on
	 * page 0 dismisses it. After dismissing, both handlers still move nHelp, to -1 or 3, which
	 * setText draws as page 0; the next opening resets it.
	 */
	private void showTutorialDialog() {
		nHelp = 0;

		customDialog = new Dialog(getActivity());
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.activity_food_size_help);

		TextView porciones1 = customDialog.findViewById(R.id.por_title1);
		porciones1.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		TextView porciones2 = customDialog.findViewById(R.id.por_title2);
		porciones2.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		ImageView imgCom = customDialog.findViewById(R.id.imgLeft);

		setText(porciones1, porciones2, imgCom);

		Button back = customDialog.findViewById(R.id.btn_return);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnBtn();
			}

			private void returnBtn() {
				if (nHelp == 0) {
					customDialog.dismiss();
				}
				nHelp--;
				setText(porciones1, porciones2, imgCom);
			}
		});
		Button next = customDialog.findViewById(R.id.btn_continue);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueBtn();
			}

			private void continueBtn() {
				if (nHelp >= 2)
					customDialog.dismiss();
				nHelp++;
				setText(porciones1, porciones2, imgCom);
			}
		});
		final WindowManager.LayoutParams loParams = new WindowManager.LayoutParams();
		loParams.copyFrom(customDialog.getWindow().getAttributes());

		loParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		loParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

		customDialog.show();
		customDialog.getWindow().setAttributes(loParams);
	}

	/**
	 * Starts from the page-0 resources, so 0 and any value other than 1 or 2 fall to the default;
	 * only porciones1 and the image change.
	 */
	private void setText(TextView porciones1, TextView porciones2, ImageView imgCom) {
		int com = R.drawable.carne_baraja;
		int text = R.string.por1_carne;

		switch (nHelp) {
		case (1): {
			text = R.string.por1_arroz;
			com = R.drawable.arroz_taza;
			break;
		}

		case (2): {
			text = R.string.por1_mantequilla;
			com = R.drawable.aceite_cuchara;
			break;
		}

		default:
			break;
		}

		porciones1.setText(text);
		imgCom.setImageResource(com);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view must hold focus for its key listener to get the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Only add mode (position -1) handles releasing back, by returning to the chooser;
				// in modify mode the key is not consumed and the default back handling applies.
				if (-1 == position && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					openFoodChooser(meal, date);
					return true;
				}
				return false;
			}
		});
	}
}
