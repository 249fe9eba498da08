/*
 * Shows a searchable list of food items and, when a row's name is tapped, stores that food and its
 * quantity in the database as the replacement for one recipe ingredient, then opens the recipe
 * screen. The constructor records the ingredient row id, plus the meal, date and position that are
 * passed on to the recipe screen. getFilter narrows the visible rows by name, and getView wires
 * each row's click to updateIngredient followed by openRecipeActivity. The item lists are static
 * and shared by every instance.
 */
package app.diary;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RecetaActivity;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.util.ArrayList;

import app.config.DiaryUtils;

public class IngredientListAdapter extends BaseAdapter implements Filterable {
    private FragmentManager fragmentManager;
    private Context context;
    private FoodEntry mealItem;
    /**
     * Rows on screen: the filter replaces this list, and getCount, getItem and getView read it.
     */
    public static ArrayList<FoodItem> visibleItems;
    /**
     * Full list that the filter searches and returns unchanged for an empty query.
     */
    private static ArrayList<FoodItem> allItems;
    private int position;
    private String date;
    private int kind;
    private String meal;
    private String mealIngredients;
    /**
     * Primary key of the NewIngredientsFood row that a click overwrites.
     */
    private int ingredientId;

    /**
     * alimento is kept as mealIngredients and forwarded to the recipe screen. position, meal and
     * date are also only forwarded, not used here.
     */
    public IngredientListAdapter(Context context, FragmentManager fragmentManager, FoodEntry mealItem, String alimento, int idIngredient, int position, int kind, ArrayList<FoodItem> items, String meal, String date) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.mealItem = mealItem;
        this.mealIngredients = alimento;

        this.ingredientId = idIngredient;
        this.kind = kind;
        allItems = items;
        visibleItems = items;
        this.meal = meal;
        this.date = date;
        this.position = position;
    }

    /**
     * Writes the new quantity and food id into the single NewIngredientsFood row whose
     * ID_NewIngredients equals ingredientId. RegisterChooser.database must already be open. A
     * quantity that is not a number is stored as 1.
     */
    private void updateIngredient(FoodItem item){
        float cantidad;
        try{
            cantidad = Float.parseFloat(item.getQuantity());
        }catch (NumberFormatException ex){
            cantidad = 1.f;
        }
        //agrego el remplazo

        SQLiteDatabase db = RegisterChooser.database;
        ContentValues values = new ContentValues();
        values.put("cantidad", cantidad);
        values.put("ID_Alimento", item.getId());
        // The where clause is built from the int ingredientId, so no selection arguments are
        // passed. The returned row count is not checked, so an id with no matching row changes
        // nothing and raises no error.
        db.update("NewIngredientsFood", values, "ID_NewIngredients" + " = " + ingredientId, null);

    }
    /**
     * Starts RecetaActivity with the extras alimento, meal, date and pos, taken from the
     * constructor arguments.
     */
    protected void openRecipeActivity() {
        Intent intent = new Intent(this.context, RecetaActivity.class);
        intent.putExtra("alimento", mealIngredients);
        intent.putExtra("meal", meal);
        intent.putExtra("date", date);
        intent.putExtra("pos", position);
        context.startActivity(intent);
    }
    @Override
    public int getCount() {
       return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            // Called on the UI thread with performFiltering's result. Swapping the list before
            // notifyDataSetChanged is what makes the redraw show the new rows.
            protected void publishResults(CharSequence constraint, FilterResults results) {

                visibleItems = ((ArrayList<FoodItem>)results.values); // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            // Case-insensitive substring match on the name, lowercased with the default locale;
            // for example, "LECHE" keeps "Leche entera". A null or empty query hands back allItems
            // itself rather than a copy.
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
        // Position doubles as id, so ids shift each time the filter changes the list.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_adapter, null);

        TextView txtCantidad = v.findViewById(R.id.txtCantidad);
        TextView txtUnidad = v.findViewById(R.id.txtUnidad);
        TextView txtNombre = v.findViewById(R.id.txtAlimento);

        // The database row is updated before RecetaActivity starts, so the recipe screen opens
        // only after the write has been issued.
        txtNombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIngredient( visibleItems.get(i) );
                openRecipeActivity();
            }
        });
        // Pairs the raw quantity string with DiaryUtils.toFractionText of its numeric value.
        float cantidad = Float.parseFloat(visibleItems.get(i).getQuantity());
        txtCantidad.setText(visibleItems.get(i).getQuantity() +" " +DiaryUtils.toFractionText(cantidad));
        txtUnidad.setText(visibleItems.get(i).getUnit());
        txtNombre.setText(visibleItems.get(i).getName());
        return v;
    }
}
