/*
 * Shows the terms text from a raw resource in full screen with two buttons. onCreate hides the
 * action bar, sets fonts and reads the whole resource into the TextView through
 * inputStreamToString. Accepting closes this screen and opens CodeActivity, and refusing only
 * closes it.
 */
package com.nortenix.integrapp.initialcontent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortenix.integrapp.R;
import com.nortenix.utils.UtilFont;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class TermsActivity extends AppCompatActivity {

	private Button btnAcept;
	private Button btnNotAcept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

		getSupportActionBar().hide();

		final TextView termsText = findViewById(R.id.integra_terms);

		InputStream inputStream = getResources().openRawResource(R.raw.terms);

		btnAcept = findViewById(R.id.btn_acepto);
		btnAcept.setTypeface(UtilFont.initTypeFace(getAssets(),""));

		btnNotAcept = findViewById(R.id.btn_noacepto);
		btnNotAcept.setTypeface(UtilFont.initTypeFace(getAssets(),""));

		termsText.setTypeface(UtilFont.initTypeFace(getAssets(),"fonts/arial.ttf"));

		try {
			termsText.setText(inputStreamToString(inputStream));
		} catch (IOException err) {
			Log.e("Terms", err.getMessage());
		}
    }

    /**
     * The View parameter matches the signature Android expects for click handlers declared in a
     * layout. finish() comes first so this screen leaves the task and BACK from CodeActivity does
     * not return to it.
     */
    public void onTermsOk(View view) {
    	finish();
    	startActivity(new Intent(this, CodeActivity.class));
    }

    public void onTermsCancel(View view) {
		finish();
    }

	/**
	 * Reads the stream line by line as UTF-8 and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n" and an empty stream gives "". The try-with-resources closes the reader and the
	 * stream with it, and read errors reach the caller.
	 */
	public String inputStreamToString(InputStream inputStream) throws IOException{

		StringBuffer string = new StringBuffer();
		String line;

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			while ((line = reader.readLine()) != null){
				string.append(line + "\n");
			}
		}

		return string.toString();

	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.terms, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
