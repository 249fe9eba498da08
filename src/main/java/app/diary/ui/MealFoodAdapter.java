/*
 * Lists one meal's food entries as rows, each showing the name, quantity, unit label and a
 * food-group color, icon and name worked out from the entry's equivalents map. Rows that came from
 * storage show a delete button, while other rows show a checkbox that marks the entry as eaten.
 * Both actions edit the list DiaryUtils keeps for this meal and date, swap that list into the
 * adapter and save the stored entries again. Tapping the name, the quantity or the interchange
 * icon puts a chooser, pieces or suggestion fragment into content_frame_b, passing meal, date and
 * row position in a Bundle, so setMealAndDate must be called before any of these taps.
 */
package app.diary.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.ContentTables;
import app.config.DiaryUtils;
import app.diary.FoodEntry;
import app.suggestion.FoodChooserFragment2;
import app.suggestion.MealSummaryFragment;
import app.suggestion.PiecesFoodFragment;
import app.suggestion.SuggestionFragment;
import com.nortenix.integrapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MealFoodAdapter extends BaseAdapter {
	/**
	 * Holds selected row positions. setNewSelection leaves exactly one position, and the other
	 * methods keep the list and refresh the views.
	 */
	private List<Integer> itemsSelected = new ArrayList<Integer>();
	protected Activity activity;
	private List<FoodEntry> items;
	/**
	 * These fields describe the row bound by the latest getView call; setTextImage reads
	 * colorDeTexto, v and linearAlimento, so it is only valid right after getView has set them.
	 */
	private TextView alimento;
	private ImageView interchange, delete;
	private CheckBox chkBox;
	private FoodEntry item;
	private int colorDeTexto;
	String meal, date;
	private View v;
	private LinearLayout linearAlimento;
	MealSummaryFragment summaryMeal;

	/**
	 * The adapter keeps the list reference it is given; meal and date stay null until
	 * setMealAndDate runs.
	 */
	public MealFoodAdapter(Activity activity, MealSummaryFragment summaryMeal, List<FoodEntry> items) {
		this.activity = activity;
		this.items = items;
		this.summaryMeal = summaryMeal;
	}

	@Override
	public int getCount() {
		// Counts whatever list is current, which setFoodList can replace.
		return items.size();
	}

	public void setNewSelection(int position) {
		itemsSelected.clear();
		itemsSelected.add(position);
		notifyDataSetChanged();
	}

	public List<Integer> getCurrentCheckedPosition() {
		return itemsSelected;
	}

	public void removeSelection(int position) {
		// Integer.valueOf makes List.remove drop the value rather than the element at that index:
		// with selection [5], removeSelection(5) empties the list instead of indexing past its
		// end.
		itemsSelected.remove(Integer.valueOf(position));
		notifyDataSetChanged();
	}

	public void clearSelection() {
		itemsSelected.clear();
		notifyDataSetChanged();
	}

	public int getSelectionCount() {
		return itemsSelected.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}


	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old listeners and visibility, so every branch below sets each
		// view's state and listener again for the current position.
		v = convertView;

		item = items.get(position);

		if(convertView == null){
			LayoutInflater inf = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			v = inf.inflate(R.layout.add_food_item, null);
		}

		// From API 21 the theme-aware getDrawable overload is used; older versions take the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			v.setBackground(v.getResources().getDrawable(R.drawable.layout_adapterfood, v.getContext().getTheme()));
		} else {
			v.setBackground(v.getResources().getDrawable(R.drawable.layout_adapterfood));
		}

		delete = v.findViewById(R.id.img_del);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirmDialog(position);
			}
		});

		interchange = v.findViewById(R.id.img_interch);
		chkBox = v.findViewById(R.id.chk_available);

		chkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				availableFood(position);
			}
		});

		// txt_chkdel is one shared label whose text follows the row kind; ticking the checkbox of
		// an unsaved row calls availableFood, which turns it into a stored row.
		if(item.isFromDatabase()){
			delete.setVisibility(View.VISIBLE);
			chkBox.setVisibility(View.GONE);
			TextView txtDelete = v.findViewById(R.id.txt_chkdel);
			txtDelete.setText("Eliminar");
		} else{
			delete.setVisibility(View.GONE);
			chkBox.setVisibility(View.VISIBLE);
			TextView txtAvailable = v.findViewById(R.id.txt_chkdel);
			txtAvailable.setText("¿Lo\ncomiste?");
		}
 
		// colorDeTexto drives both the row styling and the interchange button. Exactly one food
		// type goes through getColorTexto (0..8). Several types give -1, the generic "Comida"
		// style. No types gives -1 when getFoodType() is -1, otherwise -2.
		Map alimentos = item.getEquivalentsMap();
		colorDeTexto = 0;
		// Keys are cast to Integer, so the map must be keyed by integers; for example a single key
		// 12 gives getColorTexto(12) = 5.
		if(alimentos.size() == 1){
			for (Object object : alimentos.keySet()) {
				Integer tAlimento = (Integer) object;
				colorDeTexto = getColorTexto(tAlimento);
			}
		} else if(alimentos.size() > 1){
			colorDeTexto = -1;
		} else {
			if(item.getFoodType() == -1)
				colorDeTexto = -1;
			else
				colorDeTexto = -2;
		}
		// A negative code means several groups or none, and the interchange option is hidden for
		// those rows.
		if(colorDeTexto < 0){
			interchange.setVisibility(View.GONE);
			v.findViewById(R.id.txt_interch).setVisibility(View.GONE);
		} else{
			// Missing keys default to an empty user value and 0 days, so without a positive
			// remainDays the interchange option stays hidden even for a single-group row.
			SharedPreferences prefs = v.getContext().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
			String emailPatient = prefs.getString("userIntegra", "");
			int remainDays = prefs.getInt("remainDays",0);
			if(!emailPatient.equals("NoEMAIL") && remainDays > 0){
				interchange.setVisibility(View.VISIBLE);
				v.findViewById(R.id.txt_interch).setVisibility(View.VISIBLE);
			} else{
				interchange.setVisibility(View.GONE);
				v.findViewById(R.id.txt_interch).setVisibility(View.GONE);
			}
		}

		alimento = v.findViewById(R.id.txt_alimento);
		linearAlimento = v.findViewById(R.id.linear_txt_alimento);

		alimento.setText(String.valueOf(item.getFoodName()));
		// Must run after colorDeTexto, v and linearAlimento are set above.
		setTextImage();
		// Unsaved rows override the group color that setTextImage gave the container, while stored
		// rows only reset the text view and keep that group color.
		if(!item.isFromDatabase()){
			alimento.setBackground(ContextCompat.getDrawable(v.getContext(), R.color.edit_text_color));
			linearAlimento.setBackground(ContextCompat.getDrawable(v.getContext(), R.color.edit_text_color));
		}
		else
			alimento.setBackground(ContextCompat.getDrawable(v.getContext(), R.color.white));
		alimento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// meal and date are read when clicked; they stay null until setMealAndDate has been
				// called.
				openFoodChooser(meal, date, position);
			}
		});

		interchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setInterchange(position);
			}
		});

		TextView cantidad = v.findViewById(R.id.txt_cantidad);
		cantidad.setText(String.valueOf(item.getQuantity()));
		cantidad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entry is read from items at click time, so it reflects any list swapped in
				// by setFoodList after the row was bound.
				FoodEntry entry = items.get(position);
				openFoodPieces(meal,date, entry.getFoodName(), entry.getFoodType(), entry.getQuantity(), position, entry.getRegisterId(), entry.getLiquid());
			}
		});

		TextView unidad = v.findViewById(R.id.txt_type);
		unidad.setText(DiaryUtils.getUnitLabel(item.getFoodType()));
		unidad.setVisibility(View.VISIBLE);	
		// The unit is shown as text only, so the type image is hidden on every bind.
		v.findViewById(R.id.img_type).setVisibility(View.GONE);
		return v;
	}

	/**
	 * Code -2 only shows the summary's no-food text and leaves the row colors as they are. Code 8
	 * uses foodGroupColors[9] and hides the image. Codes 0..7 index foodGroupColors, foodGroupIcons
	 * and foodGroupNames directly.
	 */
	private void setTextImage() {
		// Code -1 is the mixed or generic case, drawn with the comida color and drawable and the
		// fixed label.
		if(colorDeTexto == -1){
			linearAlimento.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.comida_color));
			((ImageView) v.findViewById(R.id.img_alimento_item)).setImageDrawable(v.getResources().getDrawable(R.drawable.comida));
			v.findViewById(R.id.img_alimento_item).setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.txt_alim_item)).setText("Comida");
		} else if(colorDeTexto == -2){
			summaryMeal.showNoNewFoodText();
		} else if(colorDeTexto == 8){
			linearAlimento.setBackgroundColor(ContextCompat.getColor(v.getContext(), ContentTables.foodGroupColors[9]));
			v.findViewById(R.id.img_alimento_item).setVisibility(View.INVISIBLE);
			((TextView)v.findViewById(R.id.txt_alim_item)).setText("");
		} else{
			linearAlimento.setBackgroundColor(ContextCompat.getColor(v.getContext(), ContentTables.foodGroupColors[colorDeTexto]));
			((ImageView) v.findViewById(R.id.img_alimento_item)).setImageDrawable(v.getResources().getDrawable(ContentTables.foodGroupIcons[colorDeTexto]));
			v.findViewById(R.id.img_alimento_item).setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.txt_alim_item)).setText(ContentTables.foodGroupNames[colorDeTexto]);
		}
	}

	protected void setInterchange(int position) {
		// Reads the list kept by DiaryUtils for this meal and date, not the adapter's items. Both
		// must have the same order for position to match.
		List<FoodEntry> mealItems = DiaryUtils.getItemsFor(meal, date);
		FoodEntry entry = mealItems.get(position);
		Map alimentos = entry.getEquivalentsMap();
		// Zero or several equivalent types leave the default 1. A single type is passed as its raw
		// key, not mapped through getColorTexto, so a key of 14 sends 14.
		int typeAlim = 1;
		if(alimentos.size() == 1){
			for (Object object : alimentos.keySet()) {
				Integer tAlimento = (Integer) object;
				typeAlim = tAlimento;
			}
		}
		// getActivity() returns null while the summary fragment is detached, so this needs an
		// attached summary.
		FragmentManager fm = summaryMeal.getActivity().getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
		if(fm.getFragments() != null){
    		fm.getFragments().clear();
    	}

		Fragment newFragment = new SuggestionFragment();
		Bundle args = new Bundle();
		args.putBoolean("INTRCHG", true);
		args.putString("INTRCHG_MEAL", meal);
		args.putString("INTRCHG_DATE", date);
		args.putInt("INTRCHG_POS", position);
        args.putInt("STR_SUGERENCIA", typeAlim);
		// The unit label comes from the adapter's items, while the type comes from the DiaryUtils
		// list, so both lists must agree at this position.
		args.putString("STR_UNIDAD", DiaryUtils.getUnitLabel(items.get(position).getFoodType()));
		newFragment.setArguments(args);
		try{
			newFragment.setRetainInstance(true);
			// Replacing inside content_frame_b and adding to the back stack lets Back return to
			// the meal summary.
			ft.replace(R.id.content_frame_b, newFragment);
		    ft.addToBackStack(null);
		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    ft.commit();
		}catch (Exception e){

		}
	}

	/**
	 * Deleting from the stored list, wiping the stored meal with deleteByMealAndDate and then saving
	 * again rewrites storage from the updated list.
	 */
	protected void showConfirmDialog(final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		// set title
		alertDialogBuilder.setTitle("Eliminar alimento");// set dialog message
		alertDialogBuilder
				.setMessage("¿Desea eliminar este alimento?")
				.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// position is the one captured when the row was bound, so it points into
						// the list as it was then.
						DiaryUtils.getItemsFor(meal, date).remove(position);
						FoodEntry.Companion.deleteByMealAndDate(meal, date);
						setFoodList(DiaryUtils.getItemsFor(meal, date));
						// Only stored entries are written back, so unsaved rows stay in the
						// in-memory list only.
						saveItems();
						notifyDataSetChanged();
					}
				})
				.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Cancelling leaves both lists and storage unchanged.
						dialog.cancel();
					}
				});
		alertDialogBuilder.show();
	}

	public void saveItems() {
		// Entries are saved under the adapter's current meal and date; entries with isFromDatabase
		// false are skipped.
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i).isFromDatabase())
			FoodEntry.Companion.saveEntry(items.get(i), meal, date);
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a row is removed.
		return position;
	}

	public void setFoodList(List<FoodEntry> items) {
		// Does not refresh the views; the callers here call notifyDataSetChanged afterwards.
		this.items = items;
	}

	/**
	 * modify carries the row position, and the Bundle keys Meal, Date and Modify match those set
	 * by openFoodChooser.
	 */
	protected void openFoodPieces(String meal, String date, String foodName, int typeAlim, float cantidad, int modify, long idFood, int idLiquido) {
		FragmentManager fm = summaryMeal.getActivity().getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	if(fm.getFragments() != null){
    		fm.getFragments().clear();
    	}

		Fragment newFragment = new PiecesFoodFragment();
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		args.putString("Food", foodName);
		args.putInt("Type", typeAlim);
		args.putLong("IdFood", idFood);
		args.putFloat("Quantity", cantidad);
		args.putInt("Modify", modify);
		args.putInt("Liquid", idLiquido);
		newFragment.setArguments(args);
		try{
			newFragment.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, newFragment);
		    ft.addToBackStack(null);
		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    ft.commit();
		} catch (Exception e){
			
		}
	}

	protected void openFoodChooser(String meal, String date, int modify) {
		FragmentManager fm = summaryMeal.getActivity().getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	if(fm.getFragments() != null){
    		fm.getFragments().clear();
    	}

		Fragment newFragment = new FoodChooserFragment2();
		Bundle args = new Bundle();
		args.putString("Meal", meal);
		args.putString("Date", date);
		args.putInt("Modify", modify);
		newFragment.setArguments(args);
		try{
			newFragment.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, newFragment);
		    ft.addToBackStack(null);
		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    ft.commit();
		} catch (Exception e){

		}
	}

	public void setMealAndDate(String meal, String date) {
		this.meal = meal;
		this.date = date;
	}

	private void availableFood(int position) {
		// Storage is cleared for the meal before the entry is flagged. Saving then writes the
		// earlier stored entries plus this one: with [A stored, B unsaved], ticking B leaves A and
		// B stored.
		FoodEntry.Companion.deleteByMealAndDate(meal, date);
		FoodEntry entry = DiaryUtils.getItemsFor(meal, date).get(position);
		entry.setFromDatabase(true);
		setFoodList(DiaryUtils.getItemsFor(meal, date));
		saveItems();
		notifyDataSetChanged();
	}

	/**
	 * Maps a food type to a suggestion code, for example 3 or 4 to 1 and 14 or 15 to 7; types 0
	 * and 6 to 9 and any value not listed give 0.
	 */
	private int getAlimSuggestion(int colTxt) {
		int alimS = 0;
		switch (colTxt) {
			case 0: break;
			case 1:
				alimS = 4;break;
			case 2:
				alimS = 3;break;
			case 3:
			case 4:
				alimS = 1;break;
			case 5:
				alimS = 6;break;
			case 6: break;
			case 7:break;
			case 8:break;
			case 9:
				break;
			case 10:
			case 11:
			case 12:
			case 13:
				alimS = 2;break;
			case 14:
			case 15:
				alimS = 7;break;
			case 16:
			case 17:
				alimS = 5;break;
		}
		return alimS;
	}

	/**
	 * Maps a food type to a group index from 0 to 8, for example 5 to 3 and 10 to 13 to 5. Types 6
	 * to 9 give 0, and any value not listed, such as 0 or a negative number, gives 8, which
	 * setTextImage draws with foodGroupColors[9] and no icon.
	 */
	private int getColorTexto(int tAlimento) {
		int colTxt = 0;
		switch (tAlimento) {
			case 1:
				colTxt = 1;break;
			case 2:
				colTxt = 2;break;
			case 3:
			case 4:
				colTxt = 4;break;
			case 5:
				colTxt = 3;break;
			case 6: break;
			case 7:break;
			case 8:break;
			case 9:
				break;
			case 10:
			case 11:
			case 12:
			case 13:
				colTxt = 5;break;
			case 14:
			case 15:
				colTxt = 6;break;
			case 16:
			case 17:
				colTxt = 7;break;
			default:	colTxt = 8;break;
		}
		return colTxt;
	}

	private View showDietSuggestion(int position, View convertView, ViewGroup parent, FoodEntry addFood) {
		return null;
	}
}
