/*
 * Shows a custom modal rating dialog whose question and "no" action depend on pregunta.
 * setPregunta must be called before showDialog to choose a question other than 0.
 */
package com.nortenix.integrapp.notificacion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

public class RateDialog {
    /**
     * Selects the question and the "no" action: 0, 1 and 2 pick a question string, and any other
     * value falls back to the text for 0.
     */
    private int pregunta = 0 ;

    public void setPregunta(int pregunta) {
        this.pregunta = pregunta;
    }

    public void showDialog (final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so BACK and touches outside it do nothing; only the two
        // buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_rate);

        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        ImageButton dialogButtonNo = dialog.findViewById(R.id.rateBtnNo);
        ImageButton dialogButtonSi = dialog.findViewById(R.id.rateBtnSi);

        TextView txtPregunta = dialog.findViewById(R.id.txt_file_path);

        switch(pregunta){
            case 0:
                txtPregunta.setText(dialog.getContext().getResources().getText(R.string.rate_pregunta));
                break;
            case 1:
                txtPregunta.setText(dialog.getContext().getResources().getText(R.string.rate_pregunta1));
                break;
            case 2:
                txtPregunta.setText(dialog.getContext().getResources().getText(R.string.rate_pregunta2));
                break;
            default:
                txtPregunta.setText(dialog.getContext().getResources().getText(R.string.rate_pregunta));
                break;
        }


        // if button is clicked, close the custom dialog
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // For 0 the dialog opens a web feedback form through ACTION_VIEW, and for 1 it
                // starts RegisterChooser. Any other value only closes the dialog.
                if(pregunta == 0){
                    Intent enviarfb = new Intent(Intent.ACTION_VIEW , Uri.parse("https://feedback.example/form"));
                    activity.startActivity(enviarfb);
                }
                else if(pregunta == 1){
                    Intent enviarfb = new Intent(activity , RegisterChooser.class);
                    activity.startActivity(enviarfb);
                }
            }
        });

        // if button is clicked, close the custom dialog
        dialogButtonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the value of pregunta, "yes" closes the dialog and opens the app's
                // store page through ACTION_VIEW.
                dialog.cancel();
                Intent enviarfb = new Intent(Intent.ACTION_VIEW , Uri.parse("https://play.google.com/store/apps/details?id=com.nortenix.integrapp&hl=es"));
                activity.startActivity(enviarfb);
            }
        });

        dialog.show();

    }
}
