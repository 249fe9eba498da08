/*
 * Shows the ingredients of a meal as list rows and lets the user edit or delete each one. getView
 * binds an AddFood to the add_food_item layout and picks a category style from the keys of its
 * map. It also wires three taps: the delete icon opens a confirm dialog, the name opens
 * FoodChooserIngredients, and the quantity opens FoodPiecesIngredients. Both edit screens replace
 * content_frame_b in the host activity of SummaryIngredients, go on the back stack, and receive
 * the row position under the key Modify. The meal and date they receive come from setDataFood, so
 * it should be called before any row is tapped.
 */
package com.nortenix.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.ingredientsFood.FoodChooserIngredients;
import com.nortenix.integrapp.ingredientsFood.FoodPiecesIngredients;
import com.nortenix.integrapp.ingredientsFood.SummaryIngredients;
import com.nortenix.utils.Constants;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddIngredientsAdapter extends BaseAdapter {

    String meal;
    String date;
    /**
     * Positions marked through the selection methods; setNewSelection leaves exactly one entry in
     * it.
     */
    private List<Integer> itemsSelected = new ArrayList<Integer>();
    protected Activity activity;
    /**
     * Rows shown, indexed by position; setItems replaces the whole list after a delete.
     */
    private List<AddFood> items;

    /**
     * Host screen, used for its no-food label and for the activity whose fragment manager opens
     * the edit screens.
     */
    SummaryIngredients summaryMeal;

    public AddIngredientsAdapter(Activity activity,
                                 SummaryIngredients summaryMeal, List<AddFood> items) {
        this.activity = activity;
        this.items = items;
        this.summaryMeal = summaryMeal;


    }

    public int getCount() {
        return items.size();
    }

    /**
     * Single-choice selection: any earlier position is dropped before the new one is stored, then
     * the list redraws.
     */
    public void setNewSelection(int position) {
        itemsSelected.clear();
        itemsSelected.add(position);

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller alter the
     * selection directly.
     */
    public List<Integer> getCurrentCheckedPosition() {
        return itemsSelected;
    }

    public void removeSelection(int position) {
        // The Object cast makes this List.remove(Object), which drops the entry equal to position;
        // remove(int) would instead drop the element at that index and throw when the index is
        // past the end.
        itemsSelected.remove((Object) position);
        notifyDataSetChanged();

    }

    public void clearSelection() {
        itemsSelected.clear();

        notifyDataSetChanged();
    }

    public int getSelectionCount() {
        return itemsSelected.size();

    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position, so a row's id changes when a row above it is deleted.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is reused when given, so every view touched here must be set on each call;
     * anything a branch leaves alone keeps the state of the row last bound to that view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.add_food_item, null);
        }

        final AddFood food = items.get(position);

        ImageView imgDel = vi.findViewById(R.id.img_del);
        imgDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialgoConfirm(position);

            }
        });

        // The number of keys decides the style. One key gives a category code from the switch.
        // Several keys give -1, which is styled with the comida colour and drawable and the label
        // Comida. An empty map gives -2.
        Map<Integer, ?> mapAlimento = food.getMapAlimento();
        int typeFood = -2;

        if (mapAlimento.size() == 1) {
            // With exactly one key this loop runs once. Keys map many-to-one: 3 and 4 give 4, 6 to
            // 9 give 0, 10 to 13 give 5, 14 and 15 give 6, and 16 and 17 give 7, while any other
            // key gives 8. For example, key 12 selects index 5 of the Constants arrays below.
            for (int key : mapAlimento.keySet()) {
                switch (key) {
                    case 1:
                        typeFood = 1;
                        break;
                    case 2:
                        typeFood = 2;
                        break;
                    case 3:
                        typeFood = 4;
                        break;
                    case 4:
                        typeFood = 4;
                        break;
                    case 5:
                        typeFood = 3;
                        break;
                    case 6:
                        typeFood = 0;
                        break;
                    case 7:
                        typeFood = 0;
                        break;
                    case 8:
                        typeFood = 0;
                        break;
                    case 9:
                        typeFood = 0;
                        break;
                    case 10:
                        typeFood = 5;
                        break;
                    case 11:
                        typeFood = 5;
                        break;
                    case 12:
                        typeFood = 5;
                        break;
                    case 13:
                        typeFood = 5;
                        break;
                    case 14:
                        typeFood = 6;
                        break;
                    case 15:
                        typeFood = 6;
                        break;
                    case 16:
                        typeFood = 7;
                        break;
                    case 17:
                        typeFood = 7;
                        break;
                    default:
                        typeFood = 8;
                }
            }
        } else if (mapAlimento.size() > 1) {
            typeFood = -1;

        } else {
            typeFood = -2;
        }

        // The checkbox and interchange views of the shared layout are hidden on every bind in this
        // list.
        vi.findViewById(R.id.txt_chkdel).setVisibility(View.GONE);
        vi.findViewById(R.id.img_interch).setVisibility(View.GONE);
        vi.findViewById(R.id.txt_interch).setVisibility(View.GONE);

        LinearLayout linear_txt_alimento = vi
                .findViewById(R.id.linear_txt_alimento);

        TextView txt_food = vi
                .findViewById(R.id.txt_alimento);
        txt_food.setTypeface(UtilFont.initTypeFace(this.activity.getAssets(),
                ""));
        txt_food.setText(String.valueOf(food.getAlimento()));

        // The name background is reset on every bind because the view may be recycled.
        txt_food.setBackground(ContextCompat.getDrawable(vi.getContext(), R.color.white));


        if (typeFood == -1) {
            linear_txt_alimento.setBackgroundColor(ContextCompat.getColor(vi.getContext(), R.color.comida_color));
            ((ImageView) vi.findViewById(R.id.img_alimento_item))
                    .setImageDrawable(vi.getResources().getDrawable(R.drawable.comida));
            ((ImageView) vi.findViewById(R.id.img_alimento_item)).setVisibility(View.VISIBLE);
            ((TextView) vi.findViewById(R.id.txt_alim_item)).setText("Comida");
        } else if (typeFood == -2) {
            // An empty map restyles nothing in the row and instead shows the no-food text on the
            // summary screen.
            summaryMeal.txtNoFood.setVisibility(View.VISIBLE);
        } else if (typeFood == 8) {
            // Code 8 takes colour index 9, hides the icon and clears the label.
            linear_txt_alimento.setBackgroundColor(ContextCompat.getColor(vi.getContext(), Constants.txtColor[9]));
            ((ImageView) vi.findViewById(R.id.img_alimento_item)).setVisibility(View.INVISIBLE);
            ((TextView) vi.findViewById(R.id.txt_alim_item)).setText("");
        } else {
            // Codes 0 to 7 index txtColor, txtImg and txTxt with the same value, so those three
            // arrays must hold at least 8 entries in matching order.
            linear_txt_alimento.setBackgroundColor(ContextCompat.getColor(vi.getContext(), Constants.txtColor[typeFood]));
            ((ImageView) vi.findViewById(R.id.img_alimento_item))
                    .setImageDrawable(vi.getResources().getDrawable(Constants.txtImg[typeFood]));
            ((ImageView) vi.findViewById(R.id.img_alimento_item)).setVisibility(View.VISIBLE);
            ((TextView) vi.findViewById(R.id.txt_alim_item)).setText(Constants.txTxt[typeFood]);
        }

        txt_food.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // meal and date are read when the row is tapped, not when it is bound, so they
                // hold whatever setDataFood set last and are null if it was never called.
                openFoodChooser(meal, date, position);

            }
        });

        TextView txt_cantidad = vi
                .findViewById(R.id.txt_cantidad);
        txt_cantidad.setTypeface(UtilFont.initTypeFace(this.activity
                .getAssets(), ""));
        txt_cantidad.setText(String.valueOf(food.getCantidad()));

        txt_cantidad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int typeFood;

                // The item is read again at tap time so the values sent match the current list.
                AddFood food = items.get(position);

                String foodName = food.getAlimento();
                // The type sent on is getTipoAlimento, not the category code that getView computed
                // from the map.
                typeFood = food.getTipoAlimento();
                float quantity = food.getCantidad();

                openFoodPieces(meal, date, foodName, typeFood, quantity,
                        position, food.getId(), food.getLiquido());

            }
        });

        ImageView img_type = vi
                .findViewById(R.id.img_type);
        // Util.getType turns the food's type into the drawable resource id for the type icon.
        Drawable imgType = this.activity.getResources().getDrawable(
                (Util.getType(food.getTipoAlimento())));
        img_type.setVisibility(View.VISIBLE);
        img_type.setImageDrawable(imgType);

        TextView txt_type = vi.findViewById(R.id.txt_type);
        txt_type.setVisibility(View.GONE);

        return vi;
    }

    /**
     * Only Aceptar deletes; Cancelar just closes the dialog.
     */
    protected void showDialgoConfirm(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Eliminar alimento");
        builder.setMessage("¿Desea eliminar este alimento?");

        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The row position is removed from the list returned by
                        // Util.getIgredientsList, and that list then becomes this adapter's list.
                        // That list and the displayed rows must therefore share the same order,
                        // and a position past its end throws IndexOutOfBoundsException.
                        List<AddFood> alimentoList = Util.getIgredientsList();
                        alimentoList.remove(position);

                        setItems(alimentoList);

                        notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    public void setItems(List<AddFood> items) {
        this.items = items;
    }

    /**
     * Opens the quantity editor for one row; modify carries the row position under the key Modify,
     * alongside the food's id, type, quantity and liquid flag.
     */
    protected void openFoodPieces(String mealName, String date, String foodName, int typeFood, float quantity,
                                  int modify, long idFood, int liquid) {

        FragmentManager fragmentManager = summaryMeal.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragmentManager.getFragments() != null)
            fragmentManager.getFragments().clear();


        Fragment newFragment = new FoodPiecesIngredients();
        Bundle args = new Bundle();

        args.putString("Meal", mealName);
        args.putString("Date", date);
        args.putString("Food", foodName);
        args.putInt("Type", typeFood);
        args.putLong("IdFood", idFood);
        args.putFloat("Quantity", quantity);
        args.putInt("Modify", modify);
        args.putInt("Liquid", liquid);

        newFragment.setArguments(args);

        // Any exception from the transaction is logged, and the current screen stays as it is.
        try {
            newFragment.setRetainInstance(true);
            // replace swaps out whatever content_frame_b holds, and addToBackStack lets Back undo
            // the replacement.
            transaction.replace(R.id.content_frame_b, newFragment);
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        } catch (Exception e) {
            Log.i("Select Total: ", e.toString());
        }

    }

    /**
     * Opens the food chooser for the row at modify, passing only the meal, the date and the
     * position, with the same transaction steps as openFoodPieces.
     */
    protected void openFoodChooser(String mealName, String date, int modify) {
        FragmentManager fragmentManager = summaryMeal.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragmentManager.getFragments() != null)
            fragmentManager.getFragments().clear();

        Fragment newFragment = new FoodChooserIngredients();
        Bundle args = new Bundle();

        args.putString("Meal", mealName);
        args.putString("Date", date);
        args.putInt("Modify", modify);
        newFragment.setArguments(args);

        try {
            newFragment.setRetainInstance(true);
            transaction.replace(R.id.content_frame_b, newFragment);
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        } catch (Exception e) {
            Log.i("Select Total: ", e.toString());
        }

    }


    /**
     * These values are sent as Meal and Date to both edit screens, so this must run before the
     * rows are tapped.
     */
    public void setDataFood(String mealName, String date) {
        this.meal = mealName;
        this.date = date;

    }

}
