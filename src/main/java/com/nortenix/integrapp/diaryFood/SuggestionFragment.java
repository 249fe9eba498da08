/*
 * Shows a table of foods equivalent to one food entry of a meal and lets the user swap that entry
 * for one of them. onActivityCreated reads the group number, meal, date, list position and unit
 * from the arguments and takes the entry at that position from Util.getListFood(meal, date).
 * setTitle must run before getSuggestions, because it fills valSug, the filter used on the query
 * rows. Tapping a food name replaces the entry in that shared list, rewrites the stored meal
 * through AddFood, and opens SummaryMeal. The back key also goes to SummaryMeal.
 */
package com.nortenix.integrapp.diaryFood;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.R;
import com.nortenix.utils.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuggestionFragment extends Fragment {
	/**
	 * Group number read from "STR_SUGERENCIA"; setTitle maps it to a header drawable, and it
	 * becomes the only value in valSug.
	 */
	private int suggestion;
	/**
	 * One-element list holding the group number as text, compared with column 3 (ID_TipoAlimento)
	 * of each query row.
	 */
	private List<String> valSug;
	private LinearLayout titleSug;
	private TableLayout tableSug;
	private String meal;
	private String date;
	/**
	 * Index into Util.getListFood(meal, date) of the entry being replaced; both the lookup of
	 * aFood and the set in changeAlimento use it.
	 */
	private int position;
	/**
	 * Entry being replaced; its quantity and name build the portion text, and its IdAlimDiet is
	 * carried over to the replacement.
	 */
	private AddFood aFood;
	private TextView txt_porcion;
	private String txt_unidad;
	private boolean interchange;
	private OnFragmentInteractionListener mListener;

	public SuggestionFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_suggestion, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment needs an arguments bundle here; a missing int key reads as 0, so a missing
		// position selects the first entry.
		Bundle bundle = this.getArguments();
		suggestion = bundle.getInt("STR_SUGERENCIA");
		meal = bundle.getString("INTRCHG_MEAL");
		date = bundle.getString("INTRCHG_DATE");
		position = bundle.getInt("INTRCHG_POS");
		txt_unidad = bundle.getString("STR_UNIDAD");

		tableSug = this.getView().findViewById(R.id.tableSuggestions);
		titleSug = this.getView().findViewById(R.id.titleSuggestion);
		txt_porcion = this.getView().findViewById(R.id.txt_porcion);
		List<AddFood> listSelectedFood = Util.getListFood(meal, date);
		// Throws IndexOutOfBoundsException if the position is outside the current list for this
		// meal and date.
		aFood = listSelectedFood.get(position);

		// setTitle must come first: it assigns valSug, which getSuggestions reads for every row.
		setTitle();
		getSuggestions();

	}
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	/**
	 * Several group numbers share a header (3–4, 6–9, 10–13, 14–15, 16–17); any number outside
	 * 1–19, including 0, gets the same header as 6–9.
	 */
	private void setTitle(){
		// Header background according to the food group of the suggestion

		switch (suggestion){
			case 1:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_verduras));
				break;
			case 2:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_frutas));
				break;
			case 3:
			case 4:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_cereales));
				break;
			case 5:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_leguminosas));
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_animales));
				break;
			case 10:
			case 11:
			case 12:
			case 13:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_lacteos));
				break;
			case 14:
			case 15:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_grasas));
				break;
			case 16:
			case 17:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_azucares));
				break;
			case 18:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_alcohol));
				break;
			case 19:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_libres));
				break;
			default:
				titleSug.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_animales));
				break;
		}
		valSug = Arrays.asList(String.valueOf(suggestion));
		// The text has the form "<quantity> <unit> de <food> equivalen a:", using the entry's own
		// quantity and name.
		txt_porcion.setText(aFood.getCantidad() + " " + txt_unidad + " de " +
							aFood.getAlimento() + " equivalen a:");
	}
	/**
	 * Fills the table with one row per food whose group matches valSug, with the amount scaled
	 * from the selected entry's quantity.
	 */
	private void getSuggestions(){

		String query = "";

		// With no open shared database, no rows are added and the table stays empty.
		if (RegisterChooser.database == null) {
			return;
		}

		SQLiteDatabase db = RegisterChooser.database;
		String campos = "Alimento.Alimento, UnidadesIntegrapp.UnidadIntegrapp, Equivalente.EquivalenteUnidad," +
							" Equivalente.ID_TipoAlimento, Alimento.ID_Alimento, " +
							"Equivalente.ID_UnidadIntegrap, Alimento.Liquido";
		// The join pairs each food with its equivalence and unit rows. HAVING COUNT = 1 keeps only
		// foods with exactly one equivalence row, so every column comes from that single row. Rows
		// are sorted by Importancia, and the column indexes used below follow the order in campos
		// (0 = name, 1 = unit, 2 = equivalent, 3 = group, 4 = food id, 5 = unit id, 6 = liquid
		// flag).
		query = "SELECT " + campos +
					" FROM Alimento, Equivalente, UnidadesIntegrapp WHERE " +
					"Alimento.ID_Alimento = Equivalente.ID_Alimento and "+
					"UnidadesIntegrapp.ID_UnidadIntegrapp = Equivalente.ID_UnidadIntegrap " +
					" GROUP BY Equivalente.ID_Alimento HAVING COUNT(Equivalente.ID_Alimento) = 1 " +
					"ORDER BY Alimento.Importancia";
		Cursor c = db.rawQuery(query, null);

		// With a single entry in the food map, its last ratio is used
		Double ratio = 1.0;
		// Reads the list again rather than using aFood; both are the same entry as long as the
		// list was not changed since onActivityCreated.
		AddFood selectedFood = Util.getListFood(meal, date).get(position);
        Map mapAlimento = selectedFood.getMapAlimento();
        // With zero or several keys the ratio stays at 1.0; map keys are treated as Integer and
        // each value as a Collection of Double.
        if (mapAlimento.size() == 1) {
            for (Integer group : (Set<Integer>) mapAlimento.keySet()) {
                for (Object value : (Collection) mapAlimento.get(group)) {
					ratio = (Double) value;
                }
            }
        }

		while (c.moveToNext()) {

			// The comparison is between strings, so group 5 matches a column value of "5".
			if ( valSug.contains( c.getString(3) ) ) {

				Double cantSug = 0.0;
				Double equiv =Double.valueOf(c.getString(2)) ;

				// Worked example: ratio 0.5, quantity 3 and equivalent 2 give 0.75, which rounds
				// to 1.0; ratio 1.0, quantity 2 and equivalent 0.5 give 4.0.
				double rawAmount = ratio * selectedFood.getCantidad()/equiv;
				cantSug = roundToHalf(rawAmount);
				// Raw amounts below 0.25 round to 0.0, so they are shown as 0.1 instead of zero.
				if ( cantSug < 0.1 ) cantSug = 0.1;

				// String.format uses the default locale and may produce a decimal comma;
				// changeAlimento turns that comma back into a point before parsing.
				addRow( String.format("%.1f", cantSug), c.getString(1), c.getString(0),
						c.getInt(4), c.getInt(5), c.getInt(6) );
			}
		}
		c.close();

	}
	/**
	 * Rounds to the nearest 0.5, with halves going up: 1.2 → 2.4 → 2 → 1.0, and 1.3 → 2.6 → 3 →
	 * 1.5.
	 */
	private double roundToHalf(double d) {
		double a =(Math.round(d*2));
		return  a/2;
	}
	/**
	 * Builds a row with amount, unit and food name; only the name cell reacts to taps.
	 */
	private void addRow( String cantidad, String unidadMedida, String alimento,
							  int id_alimento, int id_equivalente, int liquido){

		TableRow row = new TableRow(getView().getContext());

		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
																	   TableLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(1, 0, 1, 0);
		row.setPadding(0,0,0,0);
		row.setLayoutParams(params);
		row.setBackgroundResource(R.drawable.row_border);

		TextView col1 = new TextView(getView().getContext());
		TextView col2 = new TextView(getView().getContext());
		TextView col3 = new TextView(getView().getContext());

        col1.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        ));
        col2.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        ));
        col3.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        ));

        col1.setGravity(Gravity.CENTER);
        col1.setPadding(5, 10, 5, 10);
        col1.setBackgroundColor(Color.WHITE);
        col1.setTextColor(Color.parseColor("#1ABC9C"));

		col1.setTextSize(15);
        col1.setText(cantidad);


        col2.setGravity(Gravity.CENTER);
        col2.setPadding(5, 10, 5, 10);
        col2.setBackgroundColor(Color.WHITE);
        col2.setTextColor(Color.parseColor("#1ABC9C"));
		col2.setTextSize(15);
        col2.setText(unidadMedida);

        col3.setGravity(Gravity.LEFT);
        col3.setPadding(3, 10, 5, 10);
        col3.setBackgroundColor(Color.WHITE);
        col3.setTextColor(Color.parseColor("#1ABC9C"));
		col3.setTextSize(15);
        col3.setText(alimento);
        col3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The swap is written before SummaryMeal opens, so the summary reads the updated
                // list.
                changeAlimento(alimento, cantidad, id_alimento, id_equivalente, liquido);
				openSummaryMeal(meal, date);

            }
        });

		// Width 0 with weights 0.1, 0.3 and 0.6 splits the row width among the three cells in
		// those shares.
		row.addView(col1, new TableRow.LayoutParams(
				0,
				TableRow.LayoutParams.WRAP_CONTENT,
				0.1f
		));
		row.addView(col2, new TableRow.LayoutParams(
				0,
				TableRow.LayoutParams.WRAP_CONTENT,
				0.3f
		));
		row.addView(col3, new TableRow.LayoutParams(
				0,
				TableRow.LayoutParams.WRAP_CONTENT,
				0.6f
		));

		tableSug.addView(row,params);

	}
	/**
	 * Builds the replacement entry from the tapped row. If the amount text does not parse, the
	 * quantity stays 1. The unit id (query column 5) is stored as the food type.
	 */
	private void changeAlimento(String alimento, String cantidad, int id_alimento,
								  int id_equivalente, int liquido){
		float cantidadLoc = 1;
		try {
			// The quantity may have been formatted with a decimal comma
			cantidadLoc = Float.parseFloat(cantidad.replace(',', '.'));
		} catch (NumberFormatException ex) {}

		AddFood af = new AddFood();

		af.setAlimento(alimento);
		af.setCantidad(cantidadLoc);
		af.setTipoAlimento(id_equivalente);
		af.setId(id_alimento);
		af.setActive(true);

		// Keeps the diet identifier of the replaced entry, so repeated swaps keep the first one;
		// if it is empty or null, the replaced food's name is used instead.
		if ( "".equals(aFood.getIdAlimDiet()) || aFood.getIdAlimDiet() == null ) {
			af.setIdAlimDiet(aFood.getAlimento());
		} else {
			af.setIdAlimDiet(aFood.getIdAlimDiet());
		}

		/*MAPA DE ALIMENTOS*/
		af.setMapAlimento(Util.getMapFood(id_alimento));
		af.setLiquido(liquido);

		// Replaces the entry in the shared list. All stored rows for this meal and date are then
		// deleted, and every entry in the list is inserted again in list order.
		Util.getListFood(meal, date).set(position, af);
		AddFood.deleteFood(meal, date);
		List<AddFood> lisAdd = Util.getListFood(meal, date);
		for (int i = 0; i < lisAdd.size(); i++) {
			Log.e(lisAdd.get(i).getAlimento(), lisAdd.get(i).getActive() + "----");
			AddFood.insertAddFood(lisAdd.get(i), meal, date);
		}
	}

	/**
	 * Replaces content_frame_b with a SummaryMeal for the same meal and date, under the back-stack
	 * name "SummaryMeal". Any exception thrown while building or committing the transaction is
	 * swallowed, and the screen stays as it is.
	 */
	protected void openSummaryMeal(String meal, String date) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fm.getFragments() != null) {
			fm.getFragments().clear();
		}
		Fragment sumFood = new SummaryMeal();
		Bundle bundle = new Bundle();
		bundle.putString("Meal", meal);
		bundle.putString("Date", date);
		sumFood.setArguments(bundle);
		try {
			sumFood.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, sumFood);
			ft.addToBackStack("SummaryMeal");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
		}
	}
	/**
	 * The view must be focusable and focused to receive key events. A released back key opens
	 * SummaryMeal instead of the default back handling; any other key or action returns false.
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
						openSummaryMeal(meal, date);
						return true;
					}
				}
				return false;
			}
		});
	}
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
