/*
 * Shows a screen where the user enters a portion count for one chosen food in a meal on a given
 * date. It can add a new entry or change an existing one. onActivityCreated reads the fragment
 * arguments, fills the form and wires the buttons. The continue button parses the field, then
 * either appends a new AddFood to the shared list from Util.getListFood and stores it, or replaces
 * the entry at the modify index and rewrites every stored entry for that meal and date. It then
 * opens SummaryMeal. Back, by button or key, returns to FoodChooser, and a three-step help dialog
 * walks through portion examples.
 */
package com.nortenix.integrapp.diaryFood;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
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

public class FoodPieces extends Fragment {
    private EditText numberPortion;
    private Button btnBack, btnContinue;
    private ImageView btnAddPlat;
    private Dialog customDialog = null;
    /**
     * Current step of the help dialog, normally 0 to 2; the dialog's buttons change it and setText
     * reads it to pick the content.
     */
    int nHelp = 0;
    /**
     * position holds the "Modify" argument, where -1 means a new entry; modify is copied from it
     * only at the end of onActivityCreated, and the continue listener reads it when clicked.
     */
    private int modify, position;
    private TextView lbMeal;
    /**
     * Kept as fields so saveItems and the back-key listener can use them outside
     * onActivityCreated.
     */
    private String meal, date;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pieces_food, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle extras = getArguments();
        String whatTime = extras.getString("Meal");
        String date = extras.getString("Date");
        this.meal = whatTime;
        this.date = date;
        final String foodName = extras.getString("Food");
        final int type = extras.getInt("Type");
        final long idFood = extras.getLong("IdFood");
        // Bundle.getFloat returns 0.0 when "Quantity" is absent, so pieces is boxed from a real
        // value and is not null here.
        final Float pieces = extras.getFloat("Quantity");
        final int liquid = extras.getInt("Liquid");

        // For liquids the 0.25 and 0.75 preset buttons are hidden, so only the 0.5 preset (Btn02)
        // stays usable.
        if (liquid != 0) {
            getView().findViewById(R.id.Btn01).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.Btn03).setVisibility(View.INVISIBLE);
        }

        // With no "Modify" argument the default -1 selects add mode.
        position = extras.getInt("Modify", -1);

        modify = -1;
        TextView howMuch = getView().findViewById(R.id.howMuch);
        howMuch.setText(getActivity().getString(R.string.msg_num_pieces) + " " + Util.getStringType(type));

        lbMeal = getView().findViewById(R.id.type_meal);
        lbMeal.setText(whatTime + " " + date);

        numberPortion = getView().findViewById(R.id.num_pieces);
        numberPortion.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
        // Simulate a tap on the portion field shortly after the view is shown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                numberPortion.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                numberPortion.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);

        setAllListeners();
        // Runs after setAllListeners and fills the icon, the name and the starting quantity; a
        // missing quantity shows as "0.0" in the field.
        setInformation(foodName, type, pieces);

        // The same field is reused to hide the add-food and add-liquid buttons in turn.
        btnAddPlat = getView().findViewById(R.id.btn_add_food);
        btnAddPlat.setVisibility(View.GONE);
        btnAddPlat = getView().findViewById(R.id.btn_add_liquid);
        btnAddPlat.setVisibility(View.GONE);
        btnContinue = getView().findViewById(R.id.btn_its_all);
        btnContinue.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
        // This label is replaced by "Modificar" below when an existing entry is being edited.
        btnContinue.setText("Continuar");

        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Text that fails to parse leaves 0, which shows the warning toast instead of
                // saving.
                Float recoverPieces = 0F;
                try {
                    recoverPieces = Float.parseFloat(numberPortion.getText().toString());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                if (modify == -1) {
                    // In add mode, a nonzero quantity such as "1.5" goes on to be saved; 0, or
                    // text that fails to parse, shows the warning instead.
                    if (recoverPieces != 0) {
                        // When Util.containsInList reports this food for the meal and date,
                        // nothing is added, but the summary still opens.
                        if (!Util.containsInList(foodName, meal, date))
                            getNewFood(foodName, recoverPieces, type, whatTime, date, idFood, liquid);
                        openSummaryMeal(whatTime, date);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.msg_val_pieces), Toast.LENGTH_SHORT).show();
                    }
                } else if (recoverPieces != 0) {
                    modifyList(recoverPieces, modify, whatTime, date, idFood);
                    openSummaryMeal(whatTime, date);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_val_pieces), Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnBack = getView().findViewById(R.id.btn_back);
        btnBack.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFoodChooser(whatTime, date);
            }
        });


        // In edit mode the back button is hidden, so leaving goes only through the continue button
        // or the system back handling.
        if (-1 != position) {
            modify = position;
            btnBack.setVisibility(View.GONE);
            btnContinue.setText("Modificar");
        }

        ((ImageView) getView().findViewById(R.id.btn_help)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorialDialog();
            }
        });


    }


    /**
     * Builds a SummaryMeal with the "Meal" and "Date" arguments, swaps it into content_frame_b
     * under the back-stack name "SummaryMeal" and ignores any exception from the transaction.
     */
    protected void openSummaryMeal(String whatTime, String date) {
        FragmentTransaction ft;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }

        Fragment fragment = new SummaryMeal();
        Bundle bundle = new Bundle();
        bundle.putString("Meal", whatTime);
        bundle.putString("Date", date);
        fragment.setArguments(bundle);
        try {
            fragment.setRetainInstance(true);
            ft.replace(R.id.content_frame_b, fragment);
            ft.addToBackStack("SummaryMeal");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same transaction as openSummaryMeal but for FoodChooser, with an unnamed back-stack entry.
     */
    protected void openFoodChooser(String whatTime, String date) {
        FragmentTransaction ft;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }

        Fragment fragment = new FoodChooser();
        Bundle bundle = new Bundle();
        bundle.putString("Meal", whatTime);
        bundle.putString("Date", date);
        fragment.setArguments(bundle);
        try {
            fragment.setRetainInstance(true);
            ft.replace(R.id.content_frame_b, fragment);
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } catch (Exception e) {
        }
    }


    private void setInformation(String name, int type, Float pieces) {
        ImageView imgFood = getView().findViewById(R.id.image_type_w);
        // Util.getType maps the food type code to the drawable shown beside the name.
        imgFood.setImageDrawable(getResources().getDrawable(Util.getType(type)));

        TextView autoText = getView().findViewById(R.id.auto_food);
        autoText.setText(name);
        // The name field is disabled, so this screen edits only the quantity, not which food is
        // chosen.
        autoText.setEnabled(false);

        if (pieces != null) {
            numberPortion.setText(pieces + "");
        }

    }

    /**
     * Each preset writes its fraction as text; the continue listener parses it like typed input.
     */
    private void setAllListeners() {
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
     * Builds the entry from the arguments, appends it to the in-memory list for the meal and date,
     * then persists it with AddFood.insertAddFood.
     */
    protected void getNewFood(String foodName, float pieces, int type, String whatTime, String date, long idFood, int liquid) {
        AddFood newFood = new AddFood();
        newFood.setAlimento(foodName);
        newFood.setCantidad(pieces);
        newFood.setLiquido(liquid);
        newFood.setTipoAlimento(type);
        newFood.setId(idFood);
        newFood.setActive(true);
        newFood.setMapAlimento(Util.getMapFood(idFood));
        Util.getListFood(whatTime, date).add(newFood);


        AddFood.insertAddFood(newFood, whatTime, date);

    }


    /**
     * Keeps the name, type and liquid flag of the entry at index modify but takes the id from the
     * arguments and the new quantity. The map is looked up by name. It then deletes every stored
     * row for the meal and date and re-inserts the whole list, so storage mirrors the list.
     */
    protected void modifyList(float pieces, int modify, String whatTime, String date, long idFood) {
        AddFood addFood = Util.getListFood(whatTime, date).get(modify);
        AddFood newFood = new AddFood();
        Log.e("actualiza", "aimentos y cantidades0");
        newFood.setId(idFood);
        newFood.setAlimento(addFood.getAlimento());
        newFood.setCantidad(pieces);
        newFood.setTipoAlimento(addFood.getTipoAlimento());
        newFood.setLiquido(addFood.getLiquido());
        newFood.setActive(true);
        newFood.setMapAlimento(Util.getMapFoodByName(addFood.getAlimento()));
        Util.getListFood(whatTime, date).set(modify, newFood);

        AddFood.deleteFood(whatTime, date);

        saveItems();

    }

    /**
     * Inserts each entry of the list for the fragment's meal and date in list order; it relies on
     * modifyList having cleared the stored rows first.
     */
    private void saveItems() {
        Log.e("FoodPieces", "saveItems");
        List<AddFood> added = Util.getListFood(this.meal, this.date);
        for (int x = 0; x < added.size(); x++) {
            AddFood.insertAddFood(added.get(x), this.meal, this.date);
        }
    }

    private void showTutorialDialog() {
        // Every opening starts at the first step.
        nHelp = 0;
        customDialog = new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the two buttons close it.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.activity_food_size_help);

        final TextView porciones1, porciones2;
        porciones1 = customDialog.findViewById(R.id.por_title1);
        porciones2 = customDialog.findViewById(R.id.por_title2);
        final ImageView imgCom = customDialog.findViewById(R.id.imgLeft);

        setText(porciones1, porciones2, imgCom);

        customDialog.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnBtn();
            }

            // At step 0 it dismisses. nHelp still drops to -1, and setText shows the first step's
            // content for that value.
            private void returnBtn() {
                if (nHelp == 0)
                    customDialog.dismiss();
                nHelp--;
                setText(porciones1, porciones2, imgCom);
            }
        });

        customDialog.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueBtn();
            }

            // Pressing continue from 0 goes to 1 and then 2; a press at step 2 or above dismisses.
            private void continueBtn() {
                if (nHelp >= 2)
                    customDialog.dismiss();
                nHelp++;
                setText(porciones1, porciones2, imgCom);
            }
        });


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(customDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        customDialog.show();
        // The full-screen size is applied after show, once the dialog's window exists.
        customDialog.getWindow().setAttributes(layoutParams);


    }

    /**
     * nHelp 1 gives the rice cup, 2 gives the spoon of butter, and any other value the meat
     * example; porciones2 is left as the layout sets it.
     */
    private void setText(TextView porciones1, TextView porciones2, ImageView imgCom) {
        int txt = R.string.por1_carne;
        int res = R.drawable.carne_baraja;
        switch (nHelp) {
            case 1:
                txt = R.string.por1_arroz;
                res = R.drawable.arroz_taza;
                break;
            case 2:
                txt = R.string.por1_mantequilla;
                res = R.drawable.aceite_cuchara;
                break;

        }
        porciones1.setText(txt);
        imgCom.setImageResource(res);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events such as back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only in add mode does back go to FoodChooser, acting on key release; in edit
                // mode it returns false so normal back handling applies.
                if (-1 == position) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        openFoodChooser(meal, date);
                        return true;
                    }
                    return false;
                } else
                    return false;
            }
        });
    }
}
