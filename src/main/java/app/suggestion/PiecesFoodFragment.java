/*
 * Shows one food with a quantity field, so the user can log how many pieces or fractions of it to
 * add to a meal and date given in the fragment arguments. onActivityCreated reads those arguments,
 * fills the views and wires the buttons. Continue parses the quantity and rejects zero. It then
 * either appends a new FoodEntry or replaces the entry at the "Modify" index, saves through
 * FoodEntry.Companion and opens MealSummaryFragment. The Back button, and the hardware Back key
 * when not editing, open FoodChooserFragment2 instead. The help dialog pages through three
 * examples, tracked in helpStep.
 */
package app.suggestion;

import android.app.Dialog;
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

public class PiecesFoodFragment extends Fragment {
	private EditText piecesInput;
	private String meal, date;
	/**
	 * modifyCode holds the "Modify" argument, a position in the meal's list, or -1 for a new food;
	 * editIndex copies it once setup finishes, and -1 there makes Continue add instead of replace.
	 */
	private int modifyCode, editIndex;
	private TextView mealTypeView;
	private Button addButton, backButton, continueButton;
	private Dialog helpDialog = null;
	/**
	 * Current help page from 0 to 2, read by updateHelpPage and reset each time the dialog opens.
	 */
	int helpStep = 0;

	// Guardar cada comida de la lista
	private void saveMeals() {
		// Writes every entry of the in-memory list for this meal and date; updatePiece first
		// deletes the stored entries for that meal and date, so the store is rebuilt in list
		// order.
		List<FoodEntry> itemsFor = DiaryUtils.getItemsFor(meal, date);
		for (int i = 0; i < itemsFor.size(); i++) {
			FoodEntry.Companion.saveEntry(itemsFor.get(i), meal, date);
		}
	}

	// los botones de medidas colocan su valor en el campo de piezas
	private void bindPieceButtons() {
		// Views come from getView(), so this only works after onCreateView has inflated the
		// layout; onActivityCreated calls it.
		final Button quarterButton = getView().findViewById(R.id.Btn01);
		final Button halfButton = getView().findViewById(R.id.Btn02);
		final Button threeQuarterButton = getView().findViewById(R.id.Btn03);

		quarterButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Replaces whatever was typed; Continue parses the text later.
				piecesInput.setText("0.25");
			}
		});
		halfButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				piecesInput.setText("0.5");
			}
		});
		threeQuarterButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				piecesInput.setText("0.75");
			}
		});

	}

	// Mostrar la cantidad sugerida de un tipo especifico de comida
	private void showFood(String foodName, int foodType, Float quantity) {
		final ImageView typeUnitView = getView().findViewById(R.id.image_type_w);
		// The unit image is picked by DiaryUtils from the food type.
		typeUnitView.setImageDrawable(getResources().getDrawable(DiaryUtils.getUnitDrawable(foodType)));

		TextView foodNameView = getView().findViewById(R.id.auto_food);
		foodNameView.setText(foodName);
		// The name is shown read-only; only the quantity can change.
		foodNameView.setEnabled(false);
		// "Quantity" is missing for a new food, so the field starts empty.
		if (quantity != null) {
			// Concatenation gives the float's string form, e.g. 1.5f shows as "1.5".
			piecesInput.setText(quantity + "");
		}
	}

	public PiecesFoodFragment() {

	}

	private void showHelpDialog() {
		helpStep = 0;

		// Each call builds a new dialog, and the field keeps the latest one for the button
		// listeners.
		helpDialog = new Dialog(getActivity());

		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the two buttons close it.
		helpDialog.setCancelable(false);

		helpDialog.setContentView(R.layout.activity_food_size_help);

		final TextView title1 = helpDialog.findViewById(R.id.por_title1);
		final TextView title2 = helpDialog.findViewById(R.id.por_title2);
		final ImageView image = helpDialog.findViewById(R.id.imgLeft);
		updateHelpPage(title1, title2, image);

		Button btn_return = helpDialog.findViewById(R.id.btn_return);
		Button btn_continue = helpDialog.findViewById(R.id.btn_continue);

		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On page 0, Return dismisses the dialog; the step decrement and page refresh
				// below run in both cases.
				if (helpStep == 0) {
					helpDialog.dismiss();
				}

				helpStep--;
				updateHelpPage(title1, title2, image);

			}

		});

		btn_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// From page 2, Continue dismisses; otherwise it advances, e.g. step 0 becomes 1
				// and shows the rice image and text.
				if (helpStep >= 2) {
					helpDialog.dismiss();
				}

				helpStep++;
				updateHelpPage(title1, title2, image);
			}
		});

		// Copies the dialog window's attributes and stretches them to fill the screen; they are
		// applied after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(helpDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		helpDialog.show();
		helpDialog.getWindow().setAttributes(lp);
	}

	private void updateHelpPage(TextView title1, TextView title2, ImageView image) {
		// Page 0 values; any step other than 1 or 2, including negative ones, keeps these.
		int imageId = R.drawable.carne_baraja;
		int textId = R.string.por1_carne;
		switch (helpStep) {
			case 1:
				imageId = R.drawable.arroz_taza;
				textId = R.string.por1_arroz;
				break;
			case 2:
				imageId = R.drawable.aceite_cuchara;
				textId = R.string.por1_mantequilla;
				break;
		}
		title1.setText(textId);
		image.setImageResource(imageId);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view must be focusable and focused to receive key events through the listener.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only when adding (modifyCode -1) does Back, on key release, return to the
				// chooser; in edit mode it returns false and default handling applies.
				if (-1 == modifyCode && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					openMealDetail(meal, date);
					return true;
				}
				return false;
			}
		});
	}

	// Agregar comida con valores especificos
	protected void addPiece(String foodName, float pieces, int foodType, String meal, String date, long idFood, int liquid) {
		// The new entry is marked as from the database, gets equivalents looked up by id, is
		// appended to the in-memory list and only that entry is saved.
		FoodEntry newFood = new FoodEntry();
		newFood.setFoodName(foodName);
		newFood.setQuantity(pieces);
		newFood.setLiquid(liquid);
		newFood.setFoodType(foodType);
		newFood.setRegisterId(idFood);
		newFood.setFromDatabase(true);
		newFood.setEquivalents(DiaryUtils.getEquivalentsById(idFood));
		DiaryUtils.getItemsFor(meal, date).add(newFood);
		FoodEntry.Companion.saveEntry(newFood, meal, date);
	}

	// Modificar comida con valores especificos
	protected void updatePiece(float pieces, int modifyCode, String meal, String date, long idFood) {
		// modifyCode is a position in the meal's list; an out-of-range value makes List.get throw.
		// Name, type and liquid flag are copied from the old entry, while equivalents are looked
		// up by name.
		FoodEntry itemUpdate = DiaryUtils.getItemsFor(meal, date).get(modifyCode);
		FoodEntry newFood = new FoodEntry();
		newFood.setRegisterId(idFood);
		newFood.setFoodName(itemUpdate.getFoodName());
		newFood.setQuantity(pieces);
		newFood.setFoodType(itemUpdate.getFoodType());
		newFood.setLiquid(itemUpdate.getLiquid());
		newFood.setFromDatabase(true);
		newFood.setEquivalents(DiaryUtils.getEquivalentsByName(itemUpdate.getFoodName()));
		// Replaces the entry in memory, then wipes the stored entries and rewrites the whole list
		// through saveMeals.
		DiaryUtils.getItemsFor(meal, date).set(modifyCode, newFood);
		FoodEntry.Companion.deleteByMealAndDate(meal, date);
		saveMeals();
	}

	// Mostrar fragmentos para adicionar comida
	protected void openMealDetail(String meal, String date) {
		final FragmentManager fragManager = getActivity().getSupportFragmentManager();
		final FragmentTransaction fragTransaction = fragManager.beginTransaction();

		// Cargar fragment con los platos de comida
		if (fragManager.getFragments() != null) {
			fragManager.getFragments().clear();
		}
		Fragment chooserFragment = new FoodChooserFragment2();
		Bundle chooserBundle = new Bundle();
		chooserBundle.putString("Meal", meal);
		chooserBundle.putString("Date", date);
		chooserFragment.setArguments(chooserBundle);
		// Exceptions from the transaction are caught and ignored.
		try {
			chooserFragment.setRetainInstance(true);
			fragTransaction.replace(R.id.content_frame_b, chooserFragment);
			fragTransaction.addToBackStack(null);
			fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragTransaction.commit();
		} catch (Exception e) {
		}
	}

	protected void openMealSummary(String meal, String date) {
		final FragmentManager fragManager = getActivity().getSupportFragmentManager();
		final FragmentTransaction fragTransaction = fragManager.beginTransaction();

		// Cargar fragment con los platos de comida
		if (fragManager.getFragments() != null) {
			fragManager.getFragments().clear();
		}
		Fragment mealSummaryFrag = new MealSummaryFragment();
		Bundle mealBundle = new Bundle();
		mealBundle.putString("Meal", meal);
		mealBundle.putString("Date", date);
		mealSummaryFrag.setArguments(mealBundle);

		try {
			mealSummaryFrag.setRetainInstance(true);
			fragTransaction.replace(R.id.content_frame_b, mealSummaryFrag);
			// This back stack entry is named "SummaryMeal", while the chooser transition uses no
			// name.
			fragTransaction.addToBackStack("SummaryMeal");
			fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragTransaction.commit();
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments must be present; keys read are Meal, Date, Food, Type, IdFood, Quantity,
		// Liquid and Modify.
		final Bundle arguments = getArguments();
		final String localMeal = arguments.getString("Meal");
		final String localDate = arguments.getString("Date");
		meal = localMeal;
		date = localDate;
		final String localFoodName = arguments.getString("Food");
		final int type = arguments.getInt("Type");
		final long idFood = arguments.getLong("IdFood");
		// A boxed null when "Quantity" is absent, so showFood leaves the field empty.
		final Float quantity = arguments.containsKey("Quantity") ? arguments.getFloat("Quantity") : null;
		final int liquid = arguments.getInt("Liquid");


		//es una comida liquida
		if (liquid != 0) {
			final Button quarterButton = getView().findViewById(R.id.Btn01);
			final Button threeQuarterButton = getView().findViewById(R.id.Btn03);
			quarterButton.setVisibility(View.INVISIBLE);
			threeQuarterButton.setVisibility(View.INVISIBLE);
		}

		//Resto de opciones

		modifyCode = arguments.getInt("Modify", -1);
		// Stays -1 until the edit-mode check near the end of this method.
		editIndex = -1;

		TextView howMuch = getView().findViewById(R.id.howMuch);
		String howMuchText = getActivity().getString(R.string.msg_num_pieces);
		howMuchText = howMuchText + " " + DiaryUtils.getUnitQuestion(type);
		howMuch.setText(howMuchText);

		mealTypeView = getView().findViewById(R.id.type_meal);
		mealTypeView.setText(localMeal + " " + localDate);

		piecesInput = getView().findViewById(R.id.num_pieces);
		piecesInput.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));

		// simular un toque en el campo de piezas
		// poco despues de mostrar la pantalla

		new Handler().postDelayed(new Runnable() {
			public void run() {

				MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f,
						0);
				piecesInput.dispatchTouchEvent(motionEvent);

				motionEvent = MotionEvent
						.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
				piecesInput.dispatchTouchEvent(motionEvent);

			}
		}, 300);

		// Realizar acciones con los botones
		bindPieceButtons();
		showFood(localFoodName, type, quantity);

		// Both add buttons are hidden; afterwards addButton refers to the liquid one.
		addButton = getView().findViewById(R.id.btn_add_food);
		addButton.setVisibility(View.GONE);
		addButton = getView().findViewById(R.id.btn_add_liquid);
		addButton.setVisibility(View.GONE);
		continueButton = getView().findViewById(R.id.btn_its_all);
		continueButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
		continueButton.setText("Continuar");

		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				float pieces;
				try {
					// Empty or non-numeric text becomes 0 and is rejected below, e.g. "abc" gives
					// 0 and shows the toast.
					pieces = Float.parseFloat(piecesInput.getText().toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					pieces = 0;
				}
				// Only an exact 0 is rejected, whether adding or editing.
				if (pieces == 0) {
					Toast.makeText(getActivity(), getResources().getString(R.string.msg_val_pieces), Toast.LENGTH_SHORT).show();
					return;
				}
				// In add mode, a food already in this meal and date list is not added again, yet
				// the summary still opens.
				if (editIndex == -1) {
					if (!DiaryUtils.containsFoodItem(localFoodName, localMeal, localDate))
						// Ingresar el plato de comida con los nuevos datos
						addPiece(localFoodName, pieces, type, localMeal, localDate, idFood, liquid);
				}
				else {
					updatePiece(pieces, editIndex, localMeal, localDate, idFood);
				}
				// Every accepted quantity ends on the meal summary.
				openMealSummary(localMeal, localDate);

			}
		});

		backButton = getView().findViewById(R.id.btn_back);
		backButton.setTypeface(FontLoader.loadFont(getActivity().getAssets(), ""));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openMealDetail(localMeal, localDate);
			}
		});

		// Edit mode: Continue will replace the entry at this index, Back is hidden and Continue is
		// relabelled.
		if (-1 != modifyCode) {
			editIndex = modifyCode;
			backButton.setVisibility(View.GONE);
			continueButton.setText("Modificar");
		}

		final ImageView helpButton = getView().findViewById(R.id.btn_help);
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHelpDialog();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, because the fragment manager attaches the view itself.
		return inflater.inflate(R.layout.fragment_pieces_food, container, false);
	}
}
