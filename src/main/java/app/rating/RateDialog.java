/*
 * Shows a custom, non-cancelable dialog that asks the user to rate the app and routes them by the
 * star count they pick. The question text and the "no" button's action both depend on `mode`,
 * which `setMode` sets before `showRateDialog` runs. The dialog's activity, rating bar and error
 * text are kept in fields so that the click listeners, the Play in-app review flow and the
 * fallback prompt can reach them later from their callbacks. A 5-star answer starts the review
 * flow, and if that request fails, a three-button prompt is shown instead.
 */
package app.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

/**
 * Holds per-dialog state; each call to showRateDialog overwrites activity, errorText, ratingBar
 * and reviewManager.
 */
public class RateDialog {
    private ReviewManager reviewManager;
    private Activity activity;
    private TextView errorText;
    private RatingBar ratingBar;

    // Selects the question shown and what the "no" button does.
    private int mode=0;

    /**
     * Character.toChars returns two chars (a surrogate pair) for code points above 0xFFFF, so
     * 0x1F600 becomes a two-char String.
     */
    public String emojiFromCodePoint(int unicodePoint) {
        return new String(Character.toChars(unicodePoint));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The no-title feature must be requested before setContentView, or the window throws when it
     * is already laid out.
     */
    public void showRateDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        this.activity = activity;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_rate);
        // The transparent window background lets the rounded shape of the layout show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

       // Created here so requestInAppReview, called later from the "yes" listener, has a manager
       // bound to this activity.
       reviewManager = ReviewManagerFactory.create(activity);

        Button btnno = dialog.findViewById(R.id.rateBtnNo);
        Button btnsi = dialog.findViewById(R.id.rateBtnSi);
        TextView pregunta = dialog.findViewById(R.id.txt_file_path);
        TextView emoji = dialog.findViewById(R.id.txtFantastico);
        errorText = dialog.findViewById(R.id.txt_error_rate);

        ratingBar = dialog.findViewById(R.id.ratingBar1);
        // The cast requires the rating bar's progress drawable to be a LayerDrawable with at least
        // three layers; each is tinted by index, 2 being filled, 1 partial and 0 empty stars in
        // the usual RatingBar layout.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FFDD55"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#FFEFB1"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.parseColor("#c6c6c6"), PorterDuff.Mode.SRC_ATOP);
        // Starts at zero stars so that pressing "yes" without touching the bar shows the error
        // text.
        ratingBar.setRating(0);

        CharSequence preguntitas = "";

        // Modes 0, 1 and 2 use different question strings, and any unknown mode falls back to the
        // mode-0 question.
        switch (mode){
            case 0:
                preguntitas = dialog.getContext().getResources().getText(R.string.rate_pregunta);
                break;

            case 1:
                preguntitas = dialog.getContext().getResources().getText(R.string.rate_pregunta1);
                break;

            case 2:
                preguntitas = dialog.getContext().getResources().getText(R.string.rate_pregunta2);
                break;

            // Mode 3 wraps the evaluation message in two emoji and hides the separate emoji view.
            case 3:
                ratingBar.setRating(0);
                String grinningFace = emojiFromCodePoint(0x1F600);
                String trophy = emojiFromCodePoint(0x1F3C6);
                preguntitas = grinningFace +dialog.getContext().getResources().getText(R.string.msg_evaluar) + trophy;
                emoji.setVisibility(View.GONE);
                break;

            default:
                preguntitas = dialog.getContext().getResources().getText(R.string.rate_pregunta);
                break;
        }


        pregunta.setText(preguntitas);
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the mode field at click time. Mode 0 opens a suggestions form
                // in the browser, mode 1 opens RegisterChooser, and every other mode only closes
                // the dialog.
                dialog.cancel();
                Intent intent=null;
                if (mode == 0) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://feedback.example/forms/suggestions"));
                }else if(mode == 1)
                {
                    intent = new Intent(activity,RegisterChooser.class);

                }else {
                    return;
                }

                activity.startActivity(intent);
            }
        });

        btnsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valor = ratingBar.getRating();
                // Any rating under one star, for example 0.5 if the bar allows half steps, keeps
                // the dialog open and shows the error.
                if (valor < 1) {
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    dialog.cancel();
                    // Only a full 5 gets the in-app review. For example, 3.0 closes the dialog and
                    // opens the rating form in the browser instead.
                    if (valor >= 5)
                       requestInAppReview();
                    else {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://feedback.example/forms/rating"));
                        activity.startActivity(intent);

                    }
                }
            }
        });
        dialog.show();

    }

    private void requestInAppReview() {
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if(task.isSuccessful()){
                    ReviewInfo reviewInfo = task.getResult();
                    // The activity given to showRateDialog must be a RegisterChooser here, or the
                    // cast throws ClassCastException. The Task completing says nothing about
                    // whether a review was actually left.
                    Task<Void> flow = reviewManager.launchReviewFlow((RegisterChooser) activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.e("task<void>",""+task.isComplete());
                            Log.e("task<void>",""+task.isSuccessful());
                        }
                    });
                }else{
                    Log.e("Review error","Review error");
                    // Falls back to an app-styled prompt when the review info cannot be obtained.
                    showRatingPrompt();
                }
            }
        });
    }

    private void showRatingPrompt() {

        // Uses the activity stored by showRateDialog, so it must run after that call.
        MaterialAlertDialogBuilder prompt = new MaterialAlertDialogBuilder(activity);

        prompt.setTitle(R.string.rate_app_title);
        prompt.setMessage(R.string.rate_app_message);
        // Each of the three buttons only logs; the alert dialog closes itself when one is pressed.
        prompt.setPositiveButton(R.string.rate_btn_pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.e("POS", "Pos");
            }
        });
        prompt.setNegativeButton(R.string.rate_btn_neg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.e("POS", "Pos");
            }
        });
        prompt.setNeutralButton(R.string.rate_btn_nut, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.e("POS", "Pos");
            }
        });
        prompt.show();
    }
}
