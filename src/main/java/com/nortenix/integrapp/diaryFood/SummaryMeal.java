/*
 * Lists the food entries of one meal on one date and routes to the screens that add, review or
 * chart them. onActivityCreated reads "Meal" and "Date", shows the list from Util.getListFood
 * through AddFoodAdapter, and wires the buttons: add food, add liquid, back to RFood, and the
 * graph for the date. Each open method replaces content_frame_b with a new fragment, puts it on
 * the back stack and swallows exceptions. Stored preferences decide whether instructions or a
 * video button appear. The hardware back key goes to RFood.
 */
package com.nortenix.integrapp.diaryFood;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.adapters.AddFoodAdapter;
import com.nortenix.dao.AddFood;
import com.nortenix.dao.Alimento;
import com.nortenix.integrapp.R;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryMeal extends Fragment {
	private Button btnBack;
	private Button btnItsALL;
	private TextView lbMeal;
	private ImageView btnAdd;
	private ImageView btnLiquid;
	/**
	 * Public, and the fragment itself is passed to AddFoodAdapter.
	 */
	public TextView txtNoFood;
	private AutoCompleteTextView autoFoodComplete;

	private List<String> food;
	private ListView listAddFood;
	private AddFoodAdapter adapterListFood;

	private List<AddFood> listSelectedFood = new ArrayList<AddFood>();


	private HashMap<String, Alimento> foodMap;
	/**
	 * Copies of the arguments kept for onResume's back handler, since meal and date in
	 * onActivityCreated are locals.
	 */
	public String mealSt, dateSt;
	private ImageButton btn_use_app;
	private Dialog customDialog = null;
	private TextView numberPortion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_summary_meal, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires an arguments bundle with "Meal" and "Date" keys.
		Bundle b = getArguments();
		final String meal = b.getString("Meal");
		final String date = b.getString("Date");

		mealSt = meal;
		dateSt = date;

		lbMeal = getView().findViewById(R.id.lb_meal);
		lbMeal.setText(meal + "\n" + date);

		btn_use_app = getView().findViewById(R.id.btn_usar_app);
		btn_use_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the video in whatever app handles ACTION_VIEW; startActivity throws
				// ActivityNotFoundException if no app does.
				Intent abrir = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/mu8V-GH4jBE"));
				startActivity(abrir);
			}
		});


		txtNoFood = getView().findViewById(R.id.txtnoNewFood);
		txtNoFood.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

		listAddFood = getView().findViewById(R.id.list_food);

		// The adapter gets the shared list for this meal and date, so changes made there through
		// Util.getListFood show here after notifyDataSetChanged.
		adapterListFood = new AddFoodAdapter(this.getActivity(), this, Util.getListFood(meal, date));
		adapterListFood.setDataFood(meal, date);

		listAddFood.setAdapter(adapterListFood);
		listAddFood.setItemsCanFocus(false);
		listAddFood.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapterListFood.setItems(Util.getListFood(meal, date));
		adapterListFood.notifyDataSetChanged();

		btnAdd = getView().findViewById(R.id.btn_add_food);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFoodChooser(meal, date);
			}
		});

		btnLiquid = getView().findViewById(R.id.btn_add_liquid);
		btnLiquid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLiquidChooser(meal, date);
			}
		});


		btnBack = getView().findViewById(R.id.btn_back);
		btnBack.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRFood(meal, date);
			}
		});

		btnItsALL = getView().findViewById(R.id.btn_its_all);
		btnItsALL.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),
				""));
		btnItsALL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGraph(date);
			}
		});

		// Missing preferences read as an empty user and 0 days. Either "NoEMAIL" or days at or
		// below 0 hide the instructions and show the video button.
		SharedPreferences prefs = getContext().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
		String user = prefs.getString("userIntegra", "");
		int valid_days = prefs.getInt("remainDays", 0);
		if (user.equals("NoEMAIL") || valid_days <= 0) {
			getView().findViewById(R.id.txt_instructions).setVisibility(View.GONE);
			btn_use_app.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Opens FoodChooser for the same meal and date, pushed unnamed onto the back stack.
	 */
	protected void openFoodChooser(String meal, String date) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}
		Fragment foodChooser = new Fragment();
		foodChooser = new FoodChooser();
		Bundle bundle = new Bundle();
		bundle.putString("Meal", meal);
		bundle.putString("Date", date);
		foodChooser.setArguments(bundle);
		try {
			foodChooser.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, foodChooser);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as openFoodChooser, but opens LiquidsChooser.
	 */
	protected void openLiquidChooser(String meal, String date) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}
		Fragment liquidsChooser = new Fragment();
		liquidsChooser = new LiquidsChooser();
		Bundle bundle = new Bundle();
		bundle.putString("Meal", meal);
		bundle.putString("Date", date);
		liquidsChooser.setArguments(bundle);
		try {
			liquidsChooser.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, liquidsChooser);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * FoodPieces must read type and quantity under the "Type" and "Quantity" keys.
	 */
	protected void openFoodPieces(String meal, String date, String alimento, int type, int quantity) {
		// Also passes the food name under "Food".
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}
		Fragment foodPieces = new Fragment();
		foodPieces = new FoodPieces();
		Bundle bundle = new Bundle();
		bundle.putString("Meal", meal);
		bundle.putString("Date", date);
		bundle.putString("Food", alimento);
		bundle.putInt("Type", type);
		bundle.putInt("Quantity", quantity);
		foodPieces.setArguments(bundle);
		try {
			foodPieces.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, foodPieces);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns to RFood for this meal and date, with "isAll" set to true.
	 */
	protected void openRFood(String meal, String date) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}
		Fragment rFoodF = new Fragment();
		rFoodF = new RFood();
		Bundle bundle = new Bundle();
		bundle.putString("Meal", meal);
		bundle.putString("Date", date);
		bundle.putBoolean("isAll", true);
		rFoodF.setArguments(bundle);
		try {
			rFoodF.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, rFoodF);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * FoodGraph receives only the date, not the meal.
	 */
	protected void openGraph(String date) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}
		Fragment foodGraph = new Fragment();
		foodGraph = new FoodGraph();
		Bundle bundle = new Bundle();
		bundle.putString("Date", date);
		foodGraph.setArguments(bundle);
		try {
			foodGraph.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, foodGraph);
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses mealSt and dateSt because the meal and date locals of onActivityCreated are out of
	 * scope here; a released back key opens RFood and consumes the event.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						openRFood(mealSt, dateSt);
						return true;
					}
				}
				return false;
			}
		});
	}
}
