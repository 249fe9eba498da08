/*
 * Lists Nutriologo records, one nutriologo_item row each, showing the name, surname, entity and
 * phone. It keeps the same single-choice selection helpers as AddIngredientsAdapter. The selection
 * is stored here, but getView draws every row the same way regardless of it.
 */
package com.nortenix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortenix.dao.Nutriologo;
import com.nortenix.integrapp.R;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;
import java.util.List;

public class NutriologistAdapter extends BaseAdapter {

    String meal;
    String date;
    /**
     * setNewSelection keeps at most one position here; getCurrentCheckedPosition hands out this
     * same list.
     */
    private List<Integer> itemsSelected = new ArrayList<Integer>();

    protected Activity activity;
    private List<Nutriologo> items;

    public NutriologistAdapter(Activity activity,
                               List<Nutriologo> items) {
        this.activity = activity;
        this.items = items;

    }

    public int getCount() {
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
        // Casting to Object removes the matching value rather than the element at that index.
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
     * Ids are positions, so they shift whenever setItems supplies a different list.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every bind sets all four texts, so a recycled row never shows the previous record's values.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.nutriologo_item, null);
        }

        Nutriologo nutri = items.get(position);

        TextView txt_nombre = vi.findViewById(R.id.txt_nombre);
        // Each text view gets the typeface that UtilFont.initTypeFace returns for an empty name.
        txt_nombre.setTypeface(UtilFont.initTypeFace(this.activity.getAssets(), ""));
        txt_nombre.setText(String.valueOf(nutri.getNombre()));

        TextView txt_apellido = vi.findViewById(R.id.txt_apellido);
        txt_apellido.setTypeface(UtilFont.initTypeFace(this.activity.getAssets(), ""));
        txt_apellido.setText(String.valueOf(nutri.getApellido()));

        TextView txt_entidad = vi.findViewById(R.id.txt_entidad);
        txt_entidad.setTypeface(UtilFont.initTypeFace(this.activity.getAssets(), ""));
        txt_entidad.setText(String.valueOf(nutri.getEntidad()));

        TextView txt_telefono = vi.findViewById(R.id.txt_telefono);
        txt_telefono.setTypeface(UtilFont.initTypeFace(this.activity.getAssets(), ""));
        txt_telefono.setText(String.valueOf(nutri.getTelefono()));

        return vi;
    }

    /**
     * Only the list reference is swapped; rows redraw once notifyDataSetChanged is called.
     */
    public void setItems(List<Nutriologo> items) {
        this.items = items;
    }

}
