/*
 * Shows a modal score message with a star image that closes itself. After it closes, a score of 0
 * sends the user to RegisterChooser. showDialog must run on the UI thread, because it builds and
 * shows the Dialog directly.
 */
package com.nortenix.integrapp.notificacion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

public class ScoreDialog {

    boolean rate;

    public  ScoreDialog(){ rate = false;}

    public ScoreDialog(boolean rate) { this.rate = rate;}

    /**
     * position 1 or 10 swaps the star image; any other value keeps the image set in the layout.
     */
    public void showDialog (final Activity activity, final int score, String msj, int position) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_score);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtPregunta = dialog.findViewById(R.id.txt_file_path);
        txtPregunta.setText(msj);

        ImageView aviso = dialog.findViewById(R.id.aestrellita1);
        if(position == 1){
            aviso.setImageResource(R.drawable.estrella1);
        }
        else if(position == 10){
            aviso.setImageResource(R.drawable.estrella10);
        }

        dialog.show();


        // The dialog stays up for 2000 ms. onTick is empty, so only onFinish has any effect.
        CountDownTimer cdt = new CountDownTimer(2000, 3000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                dialog.cancel();

                 // The 3000 ms pause follows the cancel, so a score of 0 reaches RegisterChooser
                 // about 5 s after show(); it is posted, so the UI thread does not wait.
                 new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //si el score es 0 se vuelve a RegisterChooser
                        if(score == 0){
                            Intent enviarfb = new Intent(activity , RegisterChooser.class);
                            activity.startActivity(enviarfb);
                        }
                    }
                }, 3000);

            }

        }.start();

    }
}
