/*
 * Asks how much of one chosen food goes into a meal, writes the answer into the shared list from
 * DiaryUtils.getRegisterItems(), then moves on to SummaryIngredientsFragment. onActivityCreated
 * reads the Meal, Date, Food, Type, IdFood and Liquid arguments plus the optional Quantity and
 * Modify, fills the screen and wires the buttons. Without Modify the continue button appends a new
 * entry through addPieces; with it, updatePieces builds a replacement for the entry at that index.
 * A paged, full-screen size help dialog is driven by the helpPage field and updateHelpPage.
 */
package app.diary.food;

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

import app.config.DiaryUtils;
import app.config.FontLoader;

import app.diary.FoodEntry;

import com.nortenix.integrapp.R;

import java.util.List;

public class PiecesChooserFragment extends Fragment {
    private EditText piecesInput;
    private TextView typeMeal;
    private Button continueButton;
    private Button backButton;
    private Button addButton;
    private Dialog helpDialog = null;
    private String mealName;
    private String dateValue;
    /**
     * modifyIndex and selectedIndex both start from the Modify argument, or -1 when it is absent.
     * modifyIndex decides whether the back key is handled, and selectedIndex decides whether
     * continue adds or updates.
     */
    private int modifyIndex;
    private int selectedIndex;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pieces_food, container, false);
    }

    /**
     * Wires three preset buttons that overwrite the amount field with 0.25, 0.5 or 0.75. The user
     * can still edit the text afterwards, and continue parses whatever text is there when pressed.
     */
    private void  setupQuantityButtons() {
        Button btnQuantity01 = getView().findViewById(R.id.Btn01);
        btnQuantity01.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        Button btnQuantity02 = getView().findViewById(R.id.Btn02);
        btnQuantity02.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        Button btnQuantity03 = getView().findViewById(R.id.Btn03);
        btnQuantity03.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

        getView().findViewById(R.id.Btn01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piecesInput.setText("0.25");
            }
        });

        getView().findViewById(R.id.Btn02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piecesInput.setText("0.5");
            }
        });

        getView().findViewById(R.id.Btn03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piecesInput.setText("0.75");
            }
        });
    }

    /**
     * Shows the unit icon that DiaryUtils.getUnitDrawable picks for the Type id, and puts the food
     * name in the disabled auto_food field so it reads as a fixed label. A passed quantity is
     * written as text, so 1.5f appears as "1.5".
     */
    private void showFoodInfo(String selectedFood, int selectedId, Float selectedQuantity) {
        ((ImageView) getView().findViewById(R.id.image_type_w)).setImageDrawable(getResources().getDrawable(DiaryUtils.getUnitDrawable(selectedId)));
        TextView autoFoodText = getView().findViewById(R.id.auto_food);
        autoFoodText.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        autoFoodText.setText(selectedFood);
        autoFoodText.setTextColor(Color.BLACK);
        autoFoodText.setEnabled(false);
        // The add flow passes null, so it opens with the field empty.
        if( null != selectedQuantity ) {
            piecesInput.setText("" + selectedQuantity);
        }
    }

    /**
     * Maps helpPage to a title string and a picture: 1 selects por1_arroz with arroz_taza, 2
     * selects por1_mantequilla with aceite_cuchara, and 0 or any other value keeps por1_carne with
     * carne_baraja. titulo2 is passed in but not changed here.
     */
    private void updateHelpPage(TextView titulo1, TextView titulo2, ImageView img) {
        int imgResource = R.drawable.carne_baraja;
        int tituloResource = R.string.por1_carne;
        switch( helpPage ) {
            case 1:
                tituloResource = R.string.por1_arroz;
                imgResource = R.drawable.arroz_taza;
                break;
            case 2:
                tituloResource = R.string.por1_mantequilla;
                imgResource = R.drawable.aceite_cuchara;
                break;
            case 0:
            default:
                break;
        }
        titulo1.setText(tituloResource);
        img.setImageResource(imgResource);
    }

    /**
     * Current help page, from 0 to 2 while the dialog is showing; it is reset to 0 each time the
     * dialog is built.
     */
    int helpPage = 0;

    /**
     * Builds a new, non-cancelable, full-screen dialog that starts at page 0. Its return and
     * continue buttons step helpPage down or up and redraw the page through updateHelpPage.
     */
    private void showSizeHelp() {
        helpPage = 0;
        helpDialog = new Dialog(getActivity());
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setCancelable(false);
        helpDialog.setContentView(R.layout.activity_food_size_help);
        final TextView titulo1 = helpDialog.findViewById(R.id.por_title1);
        titulo1.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        final TextView titulo2 = helpDialog.findViewById(R.id.por_title2);
        titulo2.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        final ImageView img = helpDialog.findViewById(R.id.imgLeft);
        updateHelpPage(titulo1, titulo2, img);
        Button btnReturn = helpDialog.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            private void navigateBack() {
                // On page 0 the dialog is dismissed, but helpPage still drops to -1 and is
                // redrawn, which updateHelpPage shows as the default page; reopening resets it to
                // 0.
                if( 0 == helpPage ) {
                    helpDialog.dismiss();
                }
                helpPage--;
                updateHelpPage(titulo1, titulo2, img);
            }
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        Button btnContinue = helpDialog.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            private void navigateForward() {
                // From page 2, continue dismisses the dialog; helpPage then becomes 3, which also
                // draws the default page. Going 0, 1, 2 and then closing takes three presses.
                if( helpPage >= 2 ) {
                    helpDialog.dismiss();
                }
                helpPage++;
                updateHelpPage(titulo1, titulo2, img);
            }
            @Override
            public void onClick(View view) {
                navigateForward();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = helpDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        helpDialog.show();
        window.setAttributes(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // In modify mode this returns false and leaves back to its default handling;
                // otherwise releasing back returns to the ingredient chooser for the same meal and
                // date.
                if( -1 == modifyIndex ) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            openFoodChooser(mealName, dateValue);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Appends a new entry to the shared register list. It holds the given amount, the food's name,
     * type, liquid flag and register id, and the equivalents fetched by that register id.
     */
    protected void addPieces(String nameFood, float quantity, int foodType, String nameMeal, String dateMeal, long registerId, int foodLiquid) {
        FoodEntry foodEntry = new FoodEntry();
        foodEntry.setFoodName(nameFood);
        foodEntry.setQuantity(quantity);
        foodEntry.setLiquid(foodLiquid);
        foodEntry.setFoodType(foodType);
        foodEntry.setRegisterId(registerId);
        foodEntry.setFromDatabase(true);
        foodEntry.setDietFood("");
        foodEntry.setEquivalents(DiaryUtils.getEquivalentsById(registerId));
        DiaryUtils.getRegisterItems().add(foodEntry);
    }

    /**
     * Builds a replacement entry that keeps the name, type and liquid flag of the entry at
     * indexModify. It takes the new quantity and the passed register id, and fetches its
     * equivalents by that id.
     */
    protected void updatePieces(float quantity, int indexModify, String nameMeal, String dateMeal, long registerId) {
        List<FoodEntry> foodsMeal = DiaryUtils.getRegisterItems();
        FoodEntry foodEntryModify = foodsMeal.get(indexModify);
        FoodEntry foodEntry = new FoodEntry();
        foodEntry.setRegisterId(registerId);
        foodEntry.setFoodName(foodEntryModify.getFoodName());
        foodEntry.setQuantity(quantity);
        foodEntry.setFoodType(foodEntryModify.getFoodType());
        foodEntry.setLiquid(foodEntryModify.getLiquid());
        foodEntry.setFromDatabase(true);
        foodEntry.setDietFood("");
        foodEntry.setEquivalents(DiaryUtils.getEquivalentsById(registerId));
        // In the ingredient list an in-range index is replaced in place; any other index appends
        // the entry instead.
        if( indexModify >= 0 && indexModify < foodsMeal.size() ) {
            foodsMeal.set(indexModify, foodEntry);
        }
        else {
            foodsMeal.add(foodEntry);
        }
    }

    /**
     * Goes back to IngredientChooserFragment with only Meal and Date, so the chooser opens in add
     * mode with an empty search field; the transaction is pushed on the back stack without a name.
     */
    protected void openFoodChooser(String nameMeal, String dateMeal) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }
        Fragment currentFragment = new IngredientChooserFragment();
        Bundle b = new Bundle();
        b.putString("Meal", nameMeal);
        b.putString("Date", dateMeal);
        currentFragment.setArguments(b);
        try {
            currentFragment.setRetainInstance(true);
            ft.replace(R.id.content_frame_b, currentFragment);
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        catch(Exception e) {}
    }

    /**
     * Shows SummaryIngredientsFragment for the meal and date and pushes it on the back stack as
     * SummaryMeal; continue ends here after adding or updating.
     */
    protected void openSummaryMeal(String nameMeal, String dateMeal) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            fm.getFragments().clear();
        }
        Fragment currentFragment = new SummaryIngredientsFragment();
        Bundle b = new Bundle();
        b.putString("Meal", nameMeal);
        b.putString("Date", dateMeal);
        currentFragment.setArguments(b);
        try {
            currentFragment.setRetainInstance(true);
            ft.replace(R.id.content_frame_b, currentFragment);
            ft.addToBackStack("SummaryMeal");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        catch(Exception e) {}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        String nameMeal = bundle.getString("Meal");
        String dateMeal = bundle.getString("Date");

        mealName = nameMeal;
        dateValue = dateMeal;

        String selectedFood = bundle.getString("Food");
        int selectedId = bundle.getInt("Type");
        long idFood = bundle.getLong("IdFood");
        // Absent in the add flow, so this is null there and the field starts empty.
        Float selectedQuantity = bundle.containsKey("Quantity") ? bundle.getFloat("Quantity") : null;
        int foodLiquid = bundle.getInt("Liquid");
        // A nonzero Liquid flag hides the 0.25 and 0.75 presets and leaves only 0.5. INVISIBLE
        // keeps their space, so the layout does not shift.
        if( 0 != foodLiquid ) {
            getView().findViewById(R.id.Btn01).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.Btn03).setVisibility(View.INVISIBLE);
        }
        int indexModify = bundle.getInt("Modify", -1);
        modifyIndex = indexModify;
        selectedIndex = -1;
        TextView howMuch = this.getView().findViewById(R.id.howMuch);

        howMuch.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        // The prompt joins msg_num_pieces_ingredients with the unit question that DiaryUtils
        // returns for the Type id.
        howMuch.setText(getActivity().getString(R.string.msg_num_pieces_ingredients) + " " + DiaryUtils.getUnitQuestion(selectedId));

        typeMeal = getView().findViewById(R.id.type_meal);
        typeMeal.setText(nameMeal + " - " + dateMeal);
        typeMeal.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

        piecesInput = this.getView().findViewById(R.id.num_pieces);
        piecesInput.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

        // Simulate a tap on the quantity field so that it gains focus and opens the keyboard
        Handler handler = new Handler();
        // The Runnable runs 100 ms later on this thread's looper, after this method has returned;
        // the down and up events at (0, 0) together form one tap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                piecesInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                piecesInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);

        setupQuantityButtons();
        // Runs after piecesInput has been looked up, because it may write the passed quantity into
        // that field.
        showFoodInfo(selectedFood, selectedId, selectedQuantity);

        addButton = getView().findViewById(R.id.btn_add_food);
        // The food and liquid add buttons in this layout are not used on this screen and are
        // hidden.
        addButton.setVisibility(View.GONE);

        addButton = getView().findViewById(R.id.btn_add_liquid);
        addButton.setVisibility(View.GONE);

        continueButton = this.getView().findViewById(R.id.btn_its_all);
        continueButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        continueButton.setText("Continuar");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float quantity;
                try {
                    // Float.valueOf rejects empty or non-numeric text with NumberFormatException,
                    // which shows a toast and leaves the screen as it is; "0.5" parses to 0.5f.
                    quantity = Float.valueOf(piecesInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_val_pieces), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Adding needs a nonzero amount, so 0 or "0.0" is refused with the same toast. In
                // modify mode any parsed value, zero included, updates the entry at selectedIndex.
                if( selectedIndex == -1 ) {
                    if( 0 == quantity ) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.msg_val_pieces), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    addPieces(selectedFood, quantity, selectedId, nameMeal, dateMeal, idFood, foodLiquid);
                }
                else {
                    updatePieces(quantity, selectedIndex, nameMeal, dateMeal, idFood);
                }
                // Both the add and the update path finish on the meal summary.
                openSummaryMeal(nameMeal, dateMeal);
            }
        });

        backButton = getView().findViewById(R.id.btn_back);
        backButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFoodChooser(nameMeal, dateMeal);
            }
        });

        // Modify mode hides back and relabels continue. selectedIndex is read only when continue
        // is clicked, so assigning it after the listener is set still switches continue to
        // updatePieces.
        if( -1 != indexModify ) {
            selectedIndex = indexModify;
            backButton.setVisibility(View.GONE);
            continueButton.setText("Modificar");
        }

        ImageView helpButton = this.getView().findViewById(R.id.btn_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeHelp();
            }
        });
    }
}
