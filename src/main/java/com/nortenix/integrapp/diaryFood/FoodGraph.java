/*
 * Shows one day's food intake as eight horizontal bars, one per food group, measured against daily
 * portion goals read from shared preferences. When the fragment's activity is created, it loads
 * the goals and totals the portions eaten that day from RegisterChooser.listFoodToday, expanding
 * recipes into their ingredients. It then builds each bar's ImageViews and adds them to the bar
 * layouts, with widths weighted by intake against goal. Index i in userEqDiarios, eqDiarias[gen],
 * totalImg, imgIconos and linearLayout refers to the same group, so the totals must exist before
 * initImgIconos runs, and initImgIconos must run before fillLinearLayout. If the app is marked
 * inactive, a blocking dialog appears instead and nothing else is set up. The return button and
 * the back key both replace this fragment with RFood for the same date, and the button also tries
 * to show an interstitial ad to unregistered users.
 */
package com.nortenix.integrapp.diaryFood;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.MiNutriologo;
import com.nortenix.integrapp.R;
import com.nortenix.utils.Constants;
import app.config.TypewriterAnimator;
import com.nortenix.utils.Util;
import com.nortenix.utils.UtilFont;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FoodGraph extends Fragment {

	/**
	 * Bar containers in group order, filled with images by fillLinearLayout.
	 */
	private LinearLayout[] linearLayout;
	/**
	 * One row per group, holding 5 or 6 images as chosen in totalImg[i].
	 */
	private ImageView[][] imgIconos;
	/**
	 * After getDataFromShared this is the same array object as Constants.eqDiarias, so the goals
	 * written here are visible through Constants as well.
	 */
	private float[][] eqDiarias;
	/**
	 * Portions eaten per group, in bar order. These starting values remain only when Util.getDate
	 * returns -1, because updateEqDiarios is then skipped.
	 */
	private float[] userEqDiarios = {1.6f,4.5f,10,0.5f,1,1,1,1.5f};
	private int[] totalImg;
	private TextView txtAnimal,txtNoFood;
	private TextView txtVerduras;
	private TextView txtFrutas;
	private TextView txtLeguminosas;
	private TextView txtCereales;
	private TextView txtLacteos;
	private TextView txtGrasas;
	private TextView txtAzucares;
	private TextView txtTituloGraph1;
	private TextView txtTituloGraph2;
	/**
	 * Set to true when an active, non-recipe food has no group breakdown, which makes the no-food
	 * message visible.
	 */
	private boolean newFood;
	private String date;
    private Dialog customDialog = null;
   	private String titulo;
    private InterstitialAd mInterstitialAd;

    /**
     * Selects the row of the goal tables and the first or second default of each pair. It is never
     * reassigned in this class, so row 0 is used.
     */
    private int gen = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_graphics, container, false);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the isActive check, so goals and titulo are loaded even on the blocked path.
        // It returns true when the stored goals differ from the defaults.
        boolean comparacionEqEquipo = getDataFromShared();
        // Reset before updateEqDiarios, which may set it again.
        newFood = false;
		if (!isActive()) {
			//ciclo de activacion
			blockDialog();
			// Returns before any view lookup, date read or ad setup, leaving the inflated layout
			// unbound.
			return;
		}
		date = getArguments().getString("Date");
		// Converts the date string into the day index used as the second dimension of
		// listFoodToday; -1 leaves userEqDiarios untouched.
		int iDate = Util.getDate(date);
		if (iDate != -1) {
			updateEqDiarios(iDate);
		}

		txtTituloGraph1 = getView().findViewById(R.id.txtTituloGrafica1);

		Button btnBack = getView().findViewById(R.id.btn_return_summary);
		txtTituloGraph2 = getView().findViewById(R.id.txtTituloGrafica2);
		txtNoFood = getView().findViewById(R.id.txtnoNewFood);
		txtNoFood.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

		// The second title is replaced only when the goals are custom; otherwise it keeps the
		// layout's text.
		if (comparacionEqEquipo)
			txtTituloGraph2.setText(titulo);

		txtAnimal = getView().findViewById(R.id.txtOrigenAnimal);
		txtAnimal.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		txtVerduras = getView().findViewById(R.id.txtVerduras);
		txtVerduras.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		txtFrutas = getView().findViewById(R.id.txtFruta);
		txtFrutas.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		txtLeguminosas = getView().findViewById(R.id.txtLeguminosa);
		txtLeguminosas.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		txtCereales = getView().findViewById(R.id.txtCereales);
		txtCereales.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		txtLacteos = getView().findViewById(R.id.txtLacteos);
		txtLacteos.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		txtGrasas = getView().findViewById(R.id.txtGrasas);
		txtGrasas.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));
		txtAzucares = getView().findViewById(R.id.txtAzucares);
		txtAzucares.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(),""));

		// Must follow updateEqDiarios, because image counts and drawables depend on the totals,
		// and must precede fillLinearLayout, which reads imgIconos and totalImg.
		initImgIconos();

		// Slot order must match the group indices used by userEqDiarios and the conf keys.
		linearLayout = new LinearLayout[8];
		linearLayout[0] = getView().findViewById(R.id.graphOrigenAnimal);
		linearLayout[1] = getView().findViewById(R.id.graphVerduras);
		linearLayout[2] = getView().findViewById(R.id.graphFruta);
		linearLayout[3] = getView().findViewById(R.id.graphLeguminosa);
		linearLayout[4] = getView().findViewById(R.id.graphCereales);
		linearLayout[5] = getView().findViewById(R.id.graphLacteos);
		linearLayout[6] = getView().findViewById(R.id.graphGrasas);
		linearLayout[7] = getView().findViewById(R.id.graphAzucar);

		fillLinearLayout();
		if (newFood)
			txtNoFood.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigation is started first; the ad is then shown only if it has already loaded.
				openRFood(date);
				if (!isRegister())
					loadAdMob();
			}
		});

        //publicidad
        if (!isRegister())
            initializeAdMob();
	}

	/**
	 * @return true si esta habilitada.
	 */
	private boolean isActive() {
		SharedPreferences prefs = getActivity().getSharedPreferences("Integra Prefs", getContext().MODE_PRIVATE);
		// A missing key counts as active.
		return prefs.getBoolean("activeIntegra",true);
	}
	
	private boolean getDataFromShared() {
		eqDiarias = Constants.eqDiarias;
		// Each key falls back to the default for the current gen, for example 4 for
		// confOrigenAnimal when gen is 0.
		eqDiarias[gen][0] = getData("confOrigenAnimal", (gen == 0) ? 4f : 5f);
		eqDiarias[gen][1] = getData("confVerduras", (gen == 0) ? 5f : 6f);
		eqDiarias[gen][2] = getData("confFruta", (gen == 0) ? 4f : 6f);
		eqDiarias[gen][3] = getData("confLeguminosa", (gen == 0) ? 0.5f : 1f);
		eqDiarias[gen][4] = getData("confCereales", (gen == 0) ? 6f : 7f);
		eqDiarias[gen][5] = getData("confLacteos", (gen == 0) ? 2f : 2f);
		eqDiarias[gen][6] = getData("confGrasas", (gen == 0) ? 3f : 3f);
		eqDiarias[gen][7] = getData("confAzucares", (gen == 0) ? 1f : 2f);

		// These rows repeat the fallbacks used above. The exact float comparison means changing a
		// single goal, such as confFruta from 4 to 5, makes defFoundEq false and switches to the
		// custom title.
		float [][] defaultEq = {{4,5,4,0.5f,6,2,3,1},{5,6,6,1,7,2,3,2}};
		boolean defFoundEq = eqDiarias [gen][0] == defaultEq[gen][0] && eqDiarias [gen][1] == defaultEq[gen][1] &&
				eqDiarias [gen][2] == defaultEq[gen][2] && eqDiarias [gen][3] == defaultEq[gen][3] &&
				eqDiarias [gen][4] == defaultEq[gen][4] && eqDiarias [gen][5] == defaultEq[gen][5] &&
				eqDiarias [gen][6] == defaultEq[gen][6] && eqDiarias [gen][7] == defaultEq[gen][7];
		// Zero goals become 0.1 so the weight divisions in fillLinearLayout never divide by zero.
		// Because this happens after defFoundEq is computed, the comparison sees the stored 0,
		// which differs from every default.
		for (int i=0; i<8; i++) {
			if (eqDiarias[gen][i] == 0) {
				eqDiarias[gen][i] = 0.1f;
            }
        }
		// titulo is only assigned here, on the custom-goals path.
		if (defFoundEq == false) {
			titulo = "Porciones que comiste hoy";
			return true;
		}
		else
			return false;
		
	}
	
	/**
	 * Returns a boxed Float, which is unboxed when stored into eqDiarias.
	 */
	private Float getData(String key, Float defaultValue) {
		SharedPreferences prefs = getActivity().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
		return prefs.getFloat(key, defaultValue);
	}
	
	/**
	 * iHoy is the day index; the first dimension of listFoodToday is walked as five meals for that
	 * day.
	 */
	private void updateEqDiarios(int iHoy) {
		
		// Clears the starting values so only this day's foods are counted.
		for (int i=0; i<8; i++)
			userEqDiarios[i] = 0;
		
    	for (int i=0; i<5; i++) {
			ArrayList<AddFood> mealFoods = RegisterChooser.listFoodToday[i][iHoy];

			for (AddFood af:mealFoods) {
				// Inactive entries add nothing.
				if (af.getActive()) {
					Map<Integer, List<Double>> map = af.getMapAlimento();

					// A plain food with an empty group map contributes no portions, so the message
					// flag is raised instead.
					if (map.size() == 0 && af.getTipoAlimento() != -1)
						newFood = true;

					// A food type of -1 marks a recipe: its ingredients are looked up and scaled
					// by the entry's own quantity.
					if (af.getTipoAlimento() == -1) {
						graphNewFoodIngredients(af,af.getCantidad());
					} else {
					Iterator it = map.keySet().iterator();
						while (it.hasNext()) {
							Integer grupoAlimento = (Integer) it.next();
							List<Double> values = map.get(grupoAlimento);
							for (Double value:values) {
								// Group codes fold into the eight bars; codes outside 1 to 17 are
								// ignored. For example, a value of 1.0 under code 7 with a
								// quantity of 2 adds 2 to userEqDiarios[0].
								switch (grupoAlimento) {
								case 1:
									//verduras
									userEqDiarios[1] += value*af.getCantidad();
									break;
								case 2:
									//fruta
									userEqDiarios[2] += value*af.getCantidad();
									break;
								case 3:
								case 4:
									//cereales 
									userEqDiarios[4] += value*af.getCantidad();
									break;
								case 5:
									//leguminosas
									userEqDiarios[3] += value*af.getCantidad(); 
									break;
								case 6:
								case 7:
								case 8:
								case 9:
									//origen animal 
									userEqDiarios[0] += value*af.getCantidad(); 
									break;
								case 10:
								case 11:
								case 12:
								case 13:
									//lacteos
									userEqDiarios[5] += value*af.getCantidad(); 
									break;
								case 14:
								case 15:
									//grasas
									userEqDiarios[6] += value*af.getCantidad(); 
									break;
								case 16:
								case 17:
									//azucares
									userEqDiarios[7] += value*af.getCantidad(); 
									break;
								default:
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the ingredient rows stored under the recipe's name. Each ingredient adds value ×
	 * its own quantity × mult, using the same code-to-bar mapping as updateEqDiarios. For example,
	 * value 0.5 in code 1, ingredient quantity 2 and a recipe eaten 1.5 times adds 1.5 to
	 * userEqDiarios[1].
	 */
	private void graphNewFoodIngredients(AddFood af, float mult) {
		ArrayList<AddFood> recetas = AddFood.getFoodFromName(af.getAlimento());
		for (AddFood food: recetas) {
			Map<Integer, List<Double>> map = food.getMapAlimento();
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				Integer grupoAlimento = (Integer) it.next();
				List<Double> values = map.get(grupoAlimento);
				for (Double value:values) {
					switch (grupoAlimento) {
					case 1:
						//verduras
						userEqDiarios[1] += value*food.getCantidad()*mult;
						break;
					case 2:
						//fruta
						userEqDiarios[2] += value*food.getCantidad()*mult;
						break;
					case 3:
					case 4:
						//cereales 
						userEqDiarios[4] += value*food.getCantidad()*mult;
						break;
					case 5:
						//leguminosas
						userEqDiarios[3] += value*food.getCantidad()*mult;
						break;
					case 6:
					case 7:
					case 8:
					case 9:
						//origen animal
						userEqDiarios[0] += value*food.getCantidad()*mult;
						break;
					case 10:
					case 11:
					case 12:
					case 13:
						//lacteos 
						userEqDiarios[5] += value*food.getCantidad()*mult;
						break;
					case 15:
					case 14:
						// grasas
						userEqDiarios[6] += value*food.getCantidad()*mult;
						break;
					case 17:
					case 16:
						//azucares
						userEqDiarios[7] += value*food.getCantidad()*mult;
						break;
					default:
						break;
					}
				}
			}
		}
		
	}
	
	private void fillLinearLayout() {
		// Converts a bar height of 99 dp into pixels for the current screen density.
		int imgH = (int) (TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 99, getResources().getDisplayMetrics()));
		// lp gives a fixed 2-pixel slot for end caps and stars, while lps takes half of the bar's
		// weighted width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2, imgH);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, imgH, 0.5f);

		LinearLayout.LayoutParams lpl;
		LinearLayout.LayoutParams lpm;
		LinearLayout.LayoutParams lpt;
	
		for (int i=0; i<8; i++) {
			// Five-image bars use fixed halves; the drawable in each slot was chosen by
			// initImgIconos for the same case.
			if (totalImg[i] == 5) {
				// At twice the goal, both halves are coloured, with the star between them and two
				// end caps after.
				if (userEqDiarios[i] == eqDiarias[gen][i]*2) {
					linearLayout[i].addView(imgIconos[i][0], lps);
					linearLayout[i].addView(imgIconos[i][1], lp);
					linearLayout[i].addView(imgIconos[i][2], lps);
					linearLayout[i].addView(imgIconos[i][3], lp);
				} else if (userEqDiarios[i] == 0) {
					linearLayout[i].addView(imgIconos[i][0], lp);
					linearLayout[i].addView(imgIconos[i][1], lps);
					linearLayout[i].addView(imgIconos[i][2], lp);
					linearLayout[i].addView(imgIconos[i][3], lps);
				} else {
					linearLayout[i].addView(imgIconos[i][0], lps);
					linearLayout[i].addView(imgIconos[i][1], lp);
					linearLayout[i].addView(imgIconos[i][2], lp);
					linearLayout[i].addView(imgIconos[i][3], lps);
				}

				linearLayout[i].addView(imgIconos[i][4], lp);
				
			} else {
				float firstWeight,secondWeight,thirdWeight;
				// Below the goal, the first half of the bar is filled in proportion to intake. At
				// or above the goal, the first half is full and the second half fills with the
				// excess, up to twice the goal.
				if (userEqDiarios[i] < eqDiarias[gen][i]) {
					//0.5 verde (estrella) y 0.5 gris 
					firstWeight = userEqDiarios[i]*0.5f/eqDiarias[gen][i];
					// With a goal of 4 and an intake of 2: first = 2 × 0.5 / 4 = 0.25, second =
					// 0.25, third = 0.5.
					secondWeight = (float) (0.5 - firstWeight);
					thirdWeight = 0.5f;
				} else {
					//0.5 gris y 0.5 verde (estrella)
					firstWeight = 0.5f;
					// With a goal of 4 and an intake of 6: second = min(0.5, 2 × 0.5 / 4) = 0.25
					// and third = 0.25. An intake of 10 gives 0.75, which is clamped to 0.5,
					// leaving third at 0.
					secondWeight = Math.min(0.5f, ((userEqDiarios[i]-eqDiarias[gen][i])*0.5f)/eqDiarias[gen][i]);
					thirdWeight = (float) (0.5 - secondWeight);
				}
				lpl = new LinearLayout.LayoutParams(0, imgH, firstWeight);
				lpm = new LinearLayout.LayoutParams(0, imgH, secondWeight);
				lpt = new LinearLayout.LayoutParams(0, imgH, thirdWeight);
				// Even slots take the computed weights and odd slots the 2-pixel width, matching
				// the six drawables set in initImgIconos.
				linearLayout[i].addView(imgIconos[i][0], lpl);
				linearLayout[i].addView(imgIconos[i][1], lp);
				linearLayout[i].addView(imgIconos[i][2], lpm);
				linearLayout[i].addView(imgIconos[i][3], lp);
				linearLayout[i].addView(imgIconos[i][4], lpt);
				linearLayout[i].addView(imgIconos[i][5], lp);
			}
		}
	}
	
	private void initImgIconos() {
		totalImg = new int[8];
		// A jagged array, because each group's row length is decided in the loop below.
		imgIconos = new ImageView[8][];
		
		for (int i=0; i<8; i++) {
			//[4,5,4,0.5,6,2,3,1] [5,6,6,1,7,2,3,2]
			//determine whether the imgavailable for each graphic should be 5 or 6
			//five images when the intake is zero, the daily portion or twice it
    		totalImg[i] = 6;
    		if (userEqDiarios[i] == eqDiarias[gen][i] 
    		   || userEqDiarios[i] == 2*eqDiarias[gen][i] 
    		   || userEqDiarios[i] == 0)
    			totalImg[i] = 5;
    		
			// A fresh array is made for every group, so each slot gets a new ImageView tied to the
			// current activity.
			imgIconos[i] = new ImageView[totalImg[i]];
			
			for (int j=0; j<totalImg[i]; j++) {
				if (imgIconos[i][j] == null) 
					imgIconos[i][j] = new ImageView(getActivity());
				
				// FIT_XY stretches each drawable to the weighted width it receives in
				// fillLinearLayout.
				imgIconos[i][j].setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			if (totalImg[i] == 5) {
				int j;
				
				//graficas con star amarillo 
				if (userEqDiarios[i] == eqDiarias[gen][i]*2) {

					j = 0;
					imgIconos[i][j++].setImageResource(Constants.middleGraph[i]);
					imgIconos[i][j++].setImageResource(R.drawable.graphestrella);
					imgIconos[i][j++].setImageResource(Constants.middleGraph[i]);
					imgIconos[i][j++].setImageResource(R.drawable.graphend_2);
				} else {
					j = 0;
					//graficas con star gris
					if (userEqDiarios[i] == 0) {
						// For zero intake, the bar begins with an end cap and a grey half before
						// the star.
						imgIconos[i][j++].setImageResource(R.drawable.graphend_2);
						imgIconos[i][j++].setImageResource(R.drawable.graphmiddle);
					} else {
						if (userEqDiarios[i] == eqDiarias[gen][i]) {
							imgIconos[i][j++].setImageResource(Constants.middleGraph[i]);
							imgIconos[i][j++].setImageResource(R.drawable.graphend_2);
						} else 
							j = 0;
					}
					// Zero and equal-to-goal bars share this tail: the star, then a grey half,
					// with the final end cap added after the branch to make five images.
					imgIconos[i][j++].setImageResource(R.drawable.graphestrella);
					imgIconos[i][j++].setImageResource(R.drawable.graphmiddle);
				}
				imgIconos[i][j++].setImageResource(R.drawable.graphend_2);
				
			} else {
				// Slot 0 always shows the group's coloured fill.
				imgIconos[i][0].setImageResource(Constants.middleGraph[i]);
				
				if (userEqDiarios[i] < eqDiarias[gen][i]) {
					// Below the goal: an end cap closes the fill, grey covers the remainder of the
					// first half, and the star sits at slot 3 between the halves.
					imgIconos[i][1].setImageResource(R.drawable.graphend_2);
					imgIconos[i][2].setImageResource(R.drawable.graphmiddle);
					imgIconos[i][3].setImageResource(R.drawable.graphestrella);
				} else {
					// At or above the goal: the star follows the full first half, coloured fill
					// shows the excess and an end cap closes it.
					imgIconos[i][1].setImageResource(R.drawable.graphestrella);
					imgIconos[i][2].setImageResource(Constants.middleGraph[i]);
					imgIconos[i][3].setImageResource(R.drawable.graphend_2);
				}
				
				imgIconos[i][4].setImageResource(R.drawable.graphmiddle);
				imgIconos[i][5].setImageResource(R.drawable.graphend_2);

			}
		}
	}
	
	/**
	 * Replaces content_frame_b with a new RFood that carries the same Date argument, recording the
	 * step in the back stack as "SummaryMeal" with a fade transition.
	 */
	protected void openRFood(String date) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if  (fm.getFragments() != null) {
			fm.getFragments().clear();
		}
		
		Fragment f = new Fragment();

		f = new RFood();
		Bundle bundle = new Bundle();
		bundle.putString("Date", date);
		f.setArguments(bundle);
		
		try {
			f.setRetainInstance(true);
			ft.replace(R.id.content_frame_b, f);
			ft.addToBackStack("SummaryMeal");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} catch (Exception e) {
	    }
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or the key listener below receives no
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() { 
            @Override 
            public boolean onKey( View v, int keyCode, KeyEvent event ) 
            { 
                // Acts on key release only. It opens RFood and consumes the event, so the default
                // back handling does not run; unlike the button, no ad is shown.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) 
                { 
                	openRFood(date);
                  return true; 
                } 
                return false; 
            } 
        }); 
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose between continuing to
     * MiNutriologo and going back to RFood.
     */
    protected void blockDialog() {
        // Builds a title-less, non-cancelable dialog from dialog_block whose help text is typed
        // out by TypewriterAnimator.
        customDialog = new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialog_block);

        TextView helpText = customDialog.findViewById(R.id.lb_help);
        helpText.setTypeface(UtilFont.initTypeFace(getActivity().getAssets(), ""));

        TypewriterAnimator tw = new TypewriterAnimator(helpText);
        String blockText = getResources().getString(R.string.btn_block_bubble);
        tw.animateText(blockText);
        Button btnOK = customDialog.findViewById(R.id.btn_ok_h);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setText("Seguir");
        Button btnBack = customDialog.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText("Abandonar");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                openRFood(date);
            }
        });

        final FragmentActivity activity = getActivity();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seguir opens MiNutriologo without dismissing the dialog.
                Intent myIntent = new Intent(activity, MiNutriologo.class);
                startActivity(myIntent);
            }
        });

        // Window attributes are copied and widened to fill the screen, then applied after show().
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(customDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        customDialog.show();
        customDialog.getWindow().setAttributes(params);
    }

    /**
     * A user counts as registered only if userIntegra is not "NoEMAIL" and remainDays is above 0;
     * a missing remainDays reads as 0.
     */
    private boolean isRegister() {
        boolean isRegister = false;
        SharedPreferences prefs = getContext().getSharedPreferences("Integra Prefs", getContext().MODE_PRIVATE);
        String userIS = prefs.getString("userIntegra", "");
        int remainDays = prefs.getInt("remainDays", 0);
        if (!userIS.equals("NoEMAIL") && remainDays > 0) {
            isRegister = true;
        }

        return isRegister;
    }

    /**
     * Called only when the user is unregistered at creation. It starts loading the interstitial so
     * loadAdMob can show it later.
     */
    private void initializeAdMob() {
        //publicidad
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(Constants.INTERSTITIAL1);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Uses the ad created in initializeAdMob; if loading has not finished, only a debug log line
     * is written and nothing is shown.
     */
    private void loadAdMob() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

}
