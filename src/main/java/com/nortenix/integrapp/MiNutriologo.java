/*
 * Shows one of two buttons depending on a stored preference. onCreate applies the font to both,
 * then asks updateButton whether userIntegra in the Integra Prefs store holds anything but
 * NoEMAIL; if so only tengo_nutr is visible and enabled, otherwise only notengo_nutr. The two
 * public View handlers open MiNutriologo2 or MiNutriologo3.
 */
package com.nortenix.integrapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortenix.utils.UtilFont;

public class MiNutriologo extends Activity {
	private Button btnNutriologo, btnNoNutriologo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_nutriologo);
		btnNutriologo=findViewById(R.id.tengo_nutr);
		btnNutriologo.setTypeface(UtilFont.initTypeFace(getAssets(), ""));
		btnNoNutriologo=findViewById(R.id.notengo_nutr);
		btnNoNutriologo.setTypeface(UtilFont.initTypeFace(getAssets(), ""));
		// The check runs only in onCreate, so a preference changed while this screen stays alive
		// is not reflected until it is recreated.
		if(updateButton()) {
			btnNutriologo.setEnabled(true);
			btnNutriologo.setVisibility(View.VISIBLE);
			btnNoNutriologo.setEnabled(false);
			btnNoNutriologo.setVisibility(View.INVISIBLE);
		} else {
			btnNutriologo.setEnabled(false);
			btnNutriologo.setVisibility(View.INVISIBLE);
			btnNoNutriologo.setEnabled(true);
			btnNoNutriologo.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * This function is used for checking if the user has a synchronized nutritionist mail,
	 * then this button is enabled.
	 */
	private boolean updateButton() {
   	 SharedPreferences prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE);
   	 // A missing key counts as false; because contains is checked first, the NULL default is never
   	 // the value compared, and NoCodeActivity is where NoEMAIL is written.
   	 if(prefs.contains("userIntegra")) {
   	 	 String userIntegra=prefs.getString("userIntegra", "NULL");
   	 	 if(!userIntegra.equals("NoEMAIL")) {
   	 		 return true;
   	 	 }
   	 }
   	 return false;
	}

	public void onTengoNutriologo(View v) {
    	Intent intent=new Intent(this,MiNutriologo2.class);
    	startActivity(intent);
	}
	
    public void onNoTengoNutriologo(View v) {
    	Intent intent=new Intent(this,MiNutriologo3.class);
    	startActivity(intent);
    }
}
