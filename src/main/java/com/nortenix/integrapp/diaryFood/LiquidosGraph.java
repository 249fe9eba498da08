/*
 * Draws one row of glass icons for each of twelve liquid categories, showing how many glasses of
 * each were logged on the date passed in the fragment arguments. On activity creation it reads the
 * date, then either shows a blocking dialog when the "activeIntegra" preference is false, or
 * builds the graph. Building the graph totals consumption from RegisterChooser.listFoodToday into
 * consumoLiquidos, picks an icon for every glass slot from that total and Constants.maxLiquidos,
 * and adds the icons to twelve layout rows. The return button, the back key and the dialog's
 * "Atras" button all go through openRFood, which replaces this fragment with RFood for the same
 * date.
 */
package com.nortenix.integrapp.diaryFood;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.MiNutriologo;
import com.nortenix.integrapp.R;
import com.nortenix.utils.Constants;
import app.config.TypewriterAnimator;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;

public class LiquidosGraph extends Fragment
{
	/**
	 * Number of liquid categories, one graph row each; liquid code n in the food data maps to
	 * index n-1.
	 */
	final int numLiqGraph = 12;
	private LinearLayout[] linearLayout;
	/**
	 * Glass slots per row; each row also gets one extra end-cap image, so rows hold numVasos+1
	 * views.
	 */
	final int numVasos = 8;
	private ImageView[][] imgVasos;
	/**
	 * Glasses consumed per category, possibly fractional; filled by updateEqDiarios and read by
	 * initImageVasos.
	 */
	private float[] consumoLiquidos;
	private Dialog customDialog = null;
	private String date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.activity_liquidos_graph,
				container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Read first: the blocking dialog's "Atras" returns to RFood on this date.
		date = getArguments().getString("Date");
		if (!isActive())
		{
			blockDialog();
			return;
		}

		// Util.getDate turns the date into the column index used in listFoodToday; -1 skips the
		// totals.
		int indexToday = Util.getDate(date);
		if (indexToday != -1)
			updateEqDiarios(indexToday);
		// initImageVasos reads consumoLiquidos, so the totals must be computed before the icons
		// are chosen.
		initImageVasos();

		linearLayout = new LinearLayout[numLiqGraph];
		linearLayout[0] = getView().findViewById(R.id.graphLiqNum1);
		linearLayout[1] = getView().findViewById(R.id.graphLiqNum2);
		linearLayout[2] = getView().findViewById(R.id.graphLiqNum3);
		linearLayout[3] = getView().findViewById(R.id.graphLiqNum4);
		linearLayout[4] = getView().findViewById(R.id.graphLiqNum5);
		linearLayout[5] = getView().findViewById(R.id.graphLiqNum6);
		linearLayout[6] = getView().findViewById(R.id.graphLiqNum7);
		linearLayout[7] = getView().findViewById(R.id.graphLiqNum8);
		linearLayout[8] = getView().findViewById(R.id.graphLiqNum9);
		linearLayout[9] = getView().findViewById(R.id.graphLiqNum10);
		linearLayout[10] = getView().findViewById(R.id.graphLiqNum11);
		linearLayout[11] = getView().findViewById(R.id.graphLiqNum12);

		// The rows must be looked up before this call, since it adds the prepared icons to each of
		// them.
		fillLinearLayout();

		Button returnToDiet = getView().findViewById(R.id.btn_return_summary);
		returnToDiet.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openRFood(date);
			}
		});
	}

	private boolean isActive()
	{
		// The preference defaults to true, so the graph is shown unless the flag was stored as
		// false.
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"Integra Prefs", 0);
		return prefs.getBoolean("activeIntegra", true);
	}

	/**
	 * Icon rule per slot v in row h: a slot is filled when v is below the total. A fractional
	 * total makes slot floor(total) a half glass. The slot at maxLiquidos[h]-1 gets a star, and
	 * slots past it show red when filled or an empty outline when not. Example: total 2.5 with max
	 * 4 gives full blue at 0 and 1, half blue at 2, a grey star at 3 and empty outlines at 4 to 7.
	 * Totals above 8 show only eight glasses.
	 */
	private void initImageVasos()
	{
		imgVasos = new ImageView[numLiqGraph][];
		for (int h = 0; h < numLiqGraph; ++h)
		{
			imgVasos[h] = new ImageView[numVasos+1];
			for (int v = 0; v < numVasos+1; ++v)
			{
				if (imgVasos[h][v] == null)
				{
					imgVasos[h][v] = new ImageView(getActivity());
				}
			    imgVasos[h][v].setScaleType(ImageView.ScaleType.FIT_XY);

				int primeravez = (int) consumoLiquidos[h];

				// true when the consumption has a fractional part (half glass)
				boolean segundavez = (consumoLiquidos[h] - primeravez) > 0 ? true : false;

				if (v < numVasos)
				{
					if (v < consumoLiquidos[h])
					{

						if (segundavez && v == primeravez)
							imgVasos[h][v].setImageResource(R.drawable.vasomedioazul);
						else
							imgVasos[h][v].setImageResource(R.drawable.vasoazul);
					
						// Overrides the plain blue choice, so the target slot shows a star even
						// when filled.
						if (v == Constants.maxLiquidos[h] - 1)
						{
							if (segundavez && v == primeravez)
								imgVasos[h][v].setImageResource(R.drawable.vasomedioazulestrella);

							else
								imgVasos[h][v].setImageResource(R.drawable.vasoazulestrella);
						}
						if (v > Constants.maxLiquidos[h] - 1)
						{	
							if (segundavez && v == primeravez)
								imgVasos[h][v].setImageResource(R.drawable.vasomediorojo);

							else
								imgVasos[h][v].setImageResource(R.drawable.vasorojo);
						}
					}
					else
					{
						imgVasos[h][v].setImageResource(R.drawable.vasogris);
						if (v == Constants.maxLiquidos[h] - 1)
							imgVasos[h][v].setImageResource(R.drawable.vasogrisestrella);
						if (v > Constants.maxLiquidos[h] - 1)
							imgVasos[h][v].setImageResource(R.drawable.vasovacio);
					}
				}
				else
				{
					// The ninth image is always the end cap closing the row.
					imgVasos[h][v].setImageResource(R.drawable.graphend1);
				}
			}
		}
	}

	private void fillLinearLayout()
	{
		// Row height is 99 dp, converted to pixels for the current screen density.
		final int sizeLinear = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 99, getResources()
						.getDisplayMetrics());

		// End cap is a fixed 2 px wide at full row height.
		LinearLayout.LayoutParams  lyParamEndCap = new LinearLayout.LayoutParams(2,	sizeLinear);

		// Width 0 with an equal weight of 1/8 lets the eight glasses split the row width evenly.
		LinearLayout.LayoutParams lyParamFit = new LinearLayout.LayoutParams(0,	sizeLinear,(float)1/8);

		LinearLayout.LayoutParams lyParamFit3 = new LinearLayout.LayoutParams(0,	sizeLinear/6,(float)1/8);

		for (int i = 0; i < numLiqGraph; ++i)
			for (int a = 0; a < numVasos+1; ++a)
			{
				if(a < numVasos)
					linearLayout[i].addView(imgVasos[i][a], lyParamFit);
				else linearLayout[i].addView(imgVasos[i][a], lyParamEndCap);
			}
	}

	/**
	 * Sums consumption for day column k over the five meal lists, with every category starting at
	 * 0. Plain entries add their cantidad to the slot for their liquid code, but only when active
	 * and the code is 1 to 12; other codes fall through the switch. Entries whose type is -1 are
	 * expanded into their ingredients instead, and for these the active flag is not checked.
	 */
	private void updateEqDiarios(int k)
	{
		consumoLiquidos = new float[numLiqGraph];
		for (int i = 0; i < numLiqGraph; i++)
			consumoLiquidos[i] = 0;

		for (int i = 0; i < 5; i++)
		{
			int s = RegisterChooser.listFoodToday[i][k].size();

			for (int a = 0; a < s; a++)
			{
				AddFood af = RegisterChooser.listFoodToday[i][k].get(a);
				if (af.getTipoAlimento() == -1)
				{
					// The entry's own quantity becomes the multiplier applied to each ingredient
					// amount.
					graphNewLiquidIngredients(af, af.getCantidad());
				}
				else
				{

					if (af.getLiquido() != 0 && af.getActive())
					{
						switch (af.getLiquido())
						{
						case 1:
							consumoLiquidos[0] += af.getCantidad();
							break;
						case 2:
							consumoLiquidos[1] += af.getCantidad();
							break;
						case 3:
							consumoLiquidos[2] += af.getCantidad();
							break;
						case 4:
							consumoLiquidos[3] += af.getCantidad();
							break;
						case 5:
							consumoLiquidos[4] += af.getCantidad();
							break;
						case 6:
							consumoLiquidos[5] += af.getCantidad();
							break;
						case 7:
							consumoLiquidos[6] += af.getCantidad();
							break;
						case 8:
							consumoLiquidos[7] += af.getCantidad();
							break;
						case 9:
							consumoLiquidos[8] += af.getCantidad();
							break;
						case 10:
							consumoLiquidos[9] += af.getCantidad();
							break;
						case 11:
							consumoLiquidos[10] += af.getCantidad();
							break;
						case 12:
							consumoLiquidos[11] += af.getCantidad();
							break;	
						}
					}
				}
			}
		}

	}

	/**
	 * Looks up the stored ingredients of the composite food by its name and scales each liquid
	 * ingredient by q. Example: an ingredient of 0.5 glass with q = 2 adds 1.0 to its category.
	 * Ingredients with liquid code 0 or outside 1 to 12 add nothing.
	 */
	private void graphNewLiquidIngredients(AddFood newFood, float q)
	{
		ArrayList<AddFood> ingredients;
		ingredients = AddFood.getFoodFromName(newFood.getAlimento());
		for (AddFood af : ingredients)
		{
			if (af.getLiquido() != 0)
			{
				switch (af.getLiquido())
				{
				case 1:
					consumoLiquidos[0] += af.getCantidad() * q;
					break;
				case 2:
					consumoLiquidos[1] += af.getCantidad() * q;
					break;
				case 3:
					consumoLiquidos[2] += af.getCantidad() * q;
					break;
				case 4:
					consumoLiquidos[3] += af.getCantidad() * q;
					break;
				case 5:
					consumoLiquidos[4] += af.getCantidad() * q;
					break;
				case 6:
					consumoLiquidos[5] += af.getCantidad() * q;
					break;
				case 7:
					consumoLiquidos[6] += af.getCantidad() * q;
					break;
				case 8:
					consumoLiquidos[7] += af.getCantidad() * q;
					break;
				case 9:
					consumoLiquidos[8] += af.getCantidad() * q;
					break;
				case 10:
					consumoLiquidos[9] += af.getCantidad() * q;
					break;
				case 11:
					consumoLiquidos[10] += af.getCantidad() * q;
					break;
				case 12:
					consumoLiquidos[11] += af.getCantidad() * q;
					break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		return id == R.id.action_settings || super.onOptionsItemSelected(item);

	}

	/**
	 * Replaces the fragment in content_frame_b with a new RFood for the given date. The
	 * transaction is pushed on the back stack under "SummaryMeal" with a fade transition.
	 */
	protected void openRFood(String date)
	{
		FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        if(manager.getFragments()!= null)
        	manager.getFragments().clear();

        Fragment fragment = new Fragment();
        fragment = new RFood();

		Bundle data = new Bundle();
		data.putString("Date", date);
		fragment.setArguments(data);
		try
		{
			// Exceptions from building or committing the transaction are caught and ignored, so
			// navigation may silently not happen.
			fragment.setRetainInstance(true);
			ft.replace(R.id.content_frame_b,fragment);
			ft.addToBackStack("SummaryMeal");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 
	 * Manejo del botón back
	 */

	@Override
	public void onResume()
	{
		super.onResume();
		// The root view must be focusable and focused, otherwise its key listener never receives
		// the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{

				// Acts only on key release, so one press opens RFood once rather than on both down
				// and up.
				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK))
				{
					// handle back button
					openRFood(date);
					return true;
				}
				return false;
			}
		});

	}
	
	/**
	 * Shows a full-screen dialog that cannot be dismissed by back or outside taps, so its two
	 * buttons are the only way out. "Atras" dismisses it and returns to RFood. "Mi nutriólogo!"
	 * starts the MiNutriologo activity and leaves the dialog open.
	 */
	protected void blockDialog()
	{
		customDialog = new Dialog(getActivity());
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialog_block);

		TextView tvHelpBlock;
		tvHelpBlock = customDialog.findViewById(R.id.lb_help);
		Typeface tf = UtilFont.initTypeFace(getActivity().getAssets(), "");
		tvHelpBlock.setTypeface(tf);
		TypewriterAnimator tw = new TypewriterAnimator(tvHelpBlock);
		tw.animateText(getResources().getString(R.string.btn_block_bubble));

		Button _btNutAdv = customDialog.findViewById(R.id.btn_ok_h);
		_btNutAdv.setVisibility(View.VISIBLE);
		_btNutAdv.setText("Mi nutriólogo!");
		
		Button _btBack = customDialog.findViewById(R.id.btn_back);
		_btBack.setVisibility(View.VISIBLE);
		_btBack.setText("Atras");
		_btBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				customDialog.dismiss();
				openRFood(date);
			}
		});

		// Captured as a final local so the anonymous listener can use it to build the intent.
		final FragmentActivity activity = getActivity();
		_btNutAdv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, MiNutriologo.class);
				startActivity(intent);
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(customDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The full-screen size is applied after show, once the dialog window has been displayed.
		customDialog.show();
		customDialog.getWindow().setAttributes(lp);
	}


}
