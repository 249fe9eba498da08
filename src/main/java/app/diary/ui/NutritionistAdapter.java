/*
 * Shows a list of Nutritionist objects, one row each, with first name, last name, entity and phone
 * in separate text views. getView reuses a recycled row when one is passed and fills it from the
 * item at the same position. Each field gets a font loaded through FontLoader. Item ids are list
 * positions.
 */
package app.diary.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.config.FontLoader;

import app.diary.Nutritionist;

import com.nortenix.integrapp.R;

import java.util.ArrayList;
import java.util.List;

public class NutritionistAdapter extends BaseAdapter {
    private List<Nutritionist> nutritionists;
    protected Activity activity;

    private List<Integer> selectedIds = new ArrayList<Integer>();

    public NutritionistAdapter(Activity activity, List<Nutritionist> nutritionists) {
        this.activity = activity;
        this.nutritionists = nutritionists;
    }

    @Override
    public int getCount() {
        // Reads the list given to the constructor directly, so changes to that list appear once
        // the adapter is told to refresh.
        return nutritionists.size();
    }

    @Override
    public Object getItem(int position) {
        return nutritionists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A row is inflated only when none is recycled. Either way, all four fields are set again
        // below, so a recycled row's old values are overwritten.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.nutriologo_item, null);
        }

        Nutritionist nutritionist = nutritionists.get(position);

        TextView txtName = vi.findViewById(R.id.txt_nombre);
        Typeface font = FontLoader.loadFont(activity.getAssets(), "");
        txtName.setTypeface(font);
        String name = String.valueOf(nutritionist.getFirstName());
        txtName.setText(name);

        TextView txtLastName = vi.findViewById(R.id.txt_apellido);
        Typeface fontLastName = FontLoader.loadFont(activity.getAssets(), "");
        txtLastName.setTypeface(fontLastName);
        String lastName = String.valueOf(nutritionist.getLastName());
        txtLastName.setText(lastName);

        TextView txtEntity = vi.findViewById(R.id.txt_entidad);
        Typeface fontEntity = FontLoader.loadFont(activity.getAssets(), "");
        txtEntity.setTypeface(fontEntity);
        String entity = String.valueOf(nutritionist.getEntity());
        txtEntity.setText(entity);

        TextView txtPhone = vi.findViewById(R.id.txt_telefono);
        Typeface fontPhone = FontLoader.loadFont(activity.getAssets(), "");
        txtPhone.setTypeface(fontPhone);
        String phone = String.valueOf(nutritionist.getPhone());
        txtPhone.setText(phone);

        return vi;
    }
}
