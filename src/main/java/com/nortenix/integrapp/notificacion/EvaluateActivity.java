/*
 * Shows a star rating bar under an advice text framed by two emoji. On the evaluate action it
 * opens a web page chosen by the rating: a full five stars leads to the app's store listing, and
 * anything lower leads to a feedback form.
 */
package com.nortenix.integrapp.notificacion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortenix.integrapp.R;

public class EvaluateActivity extends AppCompatActivity  {

    RatingBar ratingBar;
    TextView adviceText;

    /**
     * Character.toChars yields a surrogate pair for code points above 0xFFFF, so the emoji become
     * valid two-char strings.
     */
    public String codePointToString(int codePoint) {
        char[] chars = Character.toChars(codePoint);
        return new String(chars);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_evaluate);

        getSupportActionBar().hide();
        ratingBar = findViewById(R.id.ratingBar1);

        adviceText = findViewById(R.id.dafne_consejo);

        String grinningFace = codePointToString(0x1F600);
        String trophy = codePointToString(0x1F3C6);

        String eval = grinningFace + getString(R.string.msg_evaluar) + trophy;

        adviceText.setText(eval);
    }

    public void onEvaluar (View view){
        Intent intento;
        //obtiene el número de estrellas
        int stars = ratingBar.getNumStars();
        float rated = ratingBar.getRating();
        // Only a rating of 5.0 goes to the store; a rating of 4.5 opens the form.
        if(rated >= 5.0f){
            intento = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.nortenix.integrapp&hl=es"));
        }else {
            intento = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform"));
        }
        finish();
        startActivity(intento);
    }

}
