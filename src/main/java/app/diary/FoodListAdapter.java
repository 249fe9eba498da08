/*
 * Shows a searchable list of food items and, when a row's name is tapped, swaps that food into one
 * slot of a day's meal and opens the meal summary. The constructor stores where the replacement
 * goes (meal, date, position) and the entry being replaced. getFilter narrows the visible rows by
 * name, and getView wires each row's click to addEntry followed by openMealSummary. The two item
 * lists are static, so every instance reads the lists passed to the most recent constructor.
 */
package app.diary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.integrapp.R;

import java.util.ArrayList;
import java.util.List;

import app.config.DiaryUtils;
import app.suggestion.MealSummaryFragment;

public class FoodListAdapter extends BaseAdapter implements Filterable {
    private FragmentManager fragmentManager;
    private Context context;
    private FoodEntry mealItem;
    /**
     * Rows currently shown: getCount, getItem and getView all index into this list, and
     * publishResults replaces it.
     */
    public static ArrayList<FoodItem> visibleItems;
    /**
     * Unfiltered source that the filter searches; an empty query restores visibleItems to this
     * list.
     */
    private static ArrayList<FoodItem> allItems;
    private int position;
    private String date;
    private int kind;
    private String meal;

    /**
     * position is an index into DiaryUtils.getItemsFor(meal, date) and must be in range when a row
     * is clicked.
     */
    public FoodListAdapter(Context context, FragmentManager fragmentManager, FoodEntry mealItem, String meal, String date, int position, int kind, ArrayList<FoodItem> items) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.mealItem = mealItem;
        this.meal = meal;
        this.date = date;
        this.position = position;
        this.kind = kind;
        allItems = items;
        // Both static lists start as the same list object, so nothing is filtered until getFilter
        // runs.
        visibleItems = items;

    }

    /**
     * Builds a FoodEntry from the tapped item, writes it over the entry at position for this meal
     * and date, then persists the whole meal. A quantity string that is not a number, such as
     * "1/2", falls back to 1.
     */
    private void addEntry(FoodItem item){
        float cantidad;
        try{
            cantidad = Float.parseFloat(item.getQuantity());
        }catch (NumberFormatException ex){
            cantidad = 1.f;
        }
        //agrego el remplazo
        FoodEntry entry = new FoodEntry();
        entry.setFoodName(item.getName());
        entry.setQuantity(cantidad);
        entry.setFoodType(item.getType());
        entry.setRegisterId(item.getId());
        entry.setFromDatabase(true);
        // Keeps the diet's original food name across repeated swaps. If the replaced entry has no
        // diet food yet, its own name becomes it; otherwise its existing diet food is carried
        // over.
        if(mealItem.getDietFood() == null || mealItem.getDietFood().isEmpty())
            entry.setDietFood(mealItem.getFoodName());
        else
            entry.setDietFood(mealItem.getDietFood());

        entry.setEquivalents(DiaryUtils.getEquivalentsById(item.getId()));
        entry.setLiquid(item.getKind());

        // List.set throws IndexOutOfBoundsException if position is outside the meal's list.
        DiaryUtils.getItemsFor(meal,date).set(position, entry);
        // Deleting every stored entry for the meal and date, then saving each list item in order,
        // rewrites the stored meal to match the list. Doing the two steps the other way round
        // would delete the rows just saved.
        FoodEntry.Companion.deleteByMealAndDate(meal,date);

        List<FoodEntry> items =DiaryUtils.getItemsFor(meal,date);
        for(int i=0;i<items.size();i++){
            FoodEntry.Companion.saveEntry(items.get(i),meal,date);
        }

    }
    /**
     * Replaces whatever is in content_frame_b with a MealSummaryFragment and adds the change to
     * the back stack. The fragment's arguments carry the meal and date under the keys Meal and
     * Date.
     */
    protected void openMealSummary(String meal, String date) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            fragmentManager.getFragments().clear();
        }
        Fragment summaryFragment = new MealSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Meal", meal);
        bundle.putString("Date", date);
        summaryFragment.setArguments(bundle);
        // Any exception from setting up or committing the transaction is caught and ignored, so it
        // never reaches the click handler.
        try {
            summaryFragment.setRetainInstance(true);
            fragmentTransaction.replace(R.id.content_frame_b, summaryFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
            fragmentTransaction.addToBackStack(null);
        }catch (Exception ex){

        }
    }
    @Override
    public int getCount() {
       return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            // Runs on the UI thread after performFiltering. It swaps in the result list and then
            // redraws.
            protected void publishResults(CharSequence constraint, FilterResults results) {

                visibleItems = ((ArrayList<FoodItem>)results.values); // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            // Runs on a worker thread and keeps items whose lowercased name contains the
            // lowercased query. For example, "Ar" becomes "ar", which keeps "Arroz" but not "Pan".
            // A null or empty query returns allItems itself.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<FoodItem> filteredArrList = new ArrayList<FoodItem>();

                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = allItems.size();

                    results.values = allItems;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allItems.size(); i++) {
                        FoodItem data = allItems.get(i);
                        if (data.getName().toLowerCase().contains(constraint.toString())) {
                            filteredArrList.add(data);
                        }
                    }
                    // set the Filtered result to return
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return visibleItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the filter changes the visible list.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the view argument is not reused.
        View v = LayoutInflater.from(context).inflate(R.layout.list_adapter, null);

        TextView txtCantidad = v.findViewById(R.id.txtCantidad);
        TextView txtUnidad = v.findViewById(R.id.txtUnidad);
        TextView txtNombre = v.findViewById(R.id.txtAlimento);

        // The listener captures position i and reads visibleItems only when clicked, so it uses
        // whichever list is visible at that moment.
        txtNombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEntry( visibleItems.get(i));
                openMealSummary(meal, date);
            }
        });
        float cantidad = Float.parseFloat(visibleItems.get(i).getQuantity());
        // Shows the raw quantity string followed by the text DiaryUtils.toFractionText gives for
        // its parsed value.
        txtCantidad.setText(visibleItems.get(i).getQuantity() +" " +DiaryUtils.toFractionText(cantidad));
        txtUnidad.setText(visibleItems.get(i).getUnit());
        txtNombre.setText(visibleItems.get(i).getName());
        return v;
    }
}
