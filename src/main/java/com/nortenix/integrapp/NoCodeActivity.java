/*
 * onNoCode closes this screen, opens WelcomeActivity and saves to Integra Prefs userIntegra as
 * NoEMAIL, which MiNutriologo reads to show its no-nutritionist button, plus activeIntegra true,
 * an activation date 365 days ahead and numDias 0. onReturn closes it and opens CodeActivity
 * instead. The options menu consumes action_settings without acting on it.
 */
package com.nortenix.integrapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nortenix.integrapp.initialcontent.CodeActivity;
import com.nortenix.integrapp.initialcontent.WelcomeActivity;
import com.nortenix.utils.UtilFont;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NoCodeActivity extends Activity {
	private TextView btnNoCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_code);
		btnNoCode=findViewById(R.id.btn_noCode);
		btnNoCode.setTypeface(UtilFont.initTypeFace(getAssets(), ""));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_code, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onNoCode(View v) {
		// finish and startActivity only schedule work after this handler returns, so the
		// preference writes below still run.
		finish();
		Intent intent=new Intent(this,WelcomeActivity.class);
		startActivity(intent);
		SharedPreferences prefs = getSharedPreferences("Integra Prefs",MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userIntegra", "NoEMAIL");
		editor.putBoolean("activeIntegra", true);
		//Code for getting the date of next year.
		Calendar c=Calendar.getInstance();
        // Calendar rolls month and year, so this lands on today's date next year unless a 29
        // February falls between, where it lands one day earlier.
        c.add(Calendar.DATE, 365);
        // A yyyy-MM-dd string sorts and compares as text in date order.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String date= sdf.format(c.getTime());
		editor.putString("fechaActivacion", date);
		editor.putInt("numDias", 0);
		// commit writes synchronously, so the values are stored before WelcomeActivity starts.
		editor.commit();
	}
	
	public void onReturn(View v) {
		finish();
		Intent intent=new Intent(this,CodeActivity.class);
		startActivity(intent);
	}

}
