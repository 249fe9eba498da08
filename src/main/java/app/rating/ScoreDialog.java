/*
 * Shows a non-cancelable score dialog with a message and a star image, closes it after about two
 * seconds, and then, when destination is 0, starts RegisterChooser. A nextLevel of 1 or 10 picks a
 * matching star image, and any other value leaves the image set by the layout.
 */
package app.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
    boolean dismissed = false;

    public void showScore(final Activity activity, final int destination, String message, int nextLevel){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_score);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        TextView titulo = dialog.findViewById(R.id.txt_file_path);
        titulo.setText(message);
        ImageView estrella = dialog.findViewById(R.id.aestrellita1);
        // Only levels 1 and 10 have images here; for example, a nextLevel of 5 keeps the default
        // star.
        if(nextLevel==1){
            estrella.setImageResource(R.drawable.estrella1);
        }else if(nextLevel==10){
            estrella.setImageResource(R.drawable.estrella10);
        }


        dialog.show();

        // Counts 2000 ms with a 3000 ms tick interval, so onTick does no work and onFinish fires
        // after about two seconds; the timer is not stored, so nothing can stop it early.
        CountDownTimer cuenta = new CountDownTimer(2000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                dialog.cancel();
                // RegisterChooser starts about 3 seconds after the cancel; the start is posted, so
                // the UI thread does not wait. Any other destination only closes the dialog.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the delayed task runs, so a destination other than 0 only
                        // closes the dialog.
                        if(destination==0){
                            Intent intent = new Intent(activity,RegisterChooser.class);
                            activity.startActivity(intent);
                        }
                    }
                }, 3000);
            }
        }.start();
    }


}
