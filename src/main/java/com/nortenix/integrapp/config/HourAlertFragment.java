/*
 * Shows the screen for choosing an alert time, and sets it up once the view exists. It applies a
 * font to the title and hands the msg_hour_alert text to a TypewriterAnimator bound to that title.
 * It then passes the TimePicker to applyTextColorRecursively, which walks the picker's view tree
 * and recolors its text labels.
 */
package com.nortenix.integrapp.config;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.nortenix.integrapp.R;
import app.config.TypewriterAnimator;
import com.nortenix.utils.UtilFont;

public class HourAlertFragment extends Fragment {


    private Button continueButton;
    private TimePicker hourPicker;
    private TextView bubbleText;
    private TypewriterAnimator typeWriter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_hour_alert, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        continueButton = getView().findViewById(R.id.btn_hour_continue);
        hourPicker = getView().findViewById(R.id.alert_hour);
        bubbleText = getView().findViewById(R.id.title_set_time);
        // The fonts come from the app's assets, so the assets must be fetched from the view's
        // context before the title can be styled.
        bubbleText.setTypeface(UtilFont.initTypeFace(getView().getContext().getAssets(),""));

        typeWriter = new TypewriterAnimator(bubbleText);
        typeWriter.animateText(getResources().getString(R.string.msg_hour_alert));
        // The picker is a ViewGroup, so its inner number and label views are reached only by
        // recursion, not by styling the picker itself.
        applyTextColorRecursively(hourPicker, R.color.color_bckgnd);
    }

    /**
     * Goes depth first: each child that is a ViewGroup is searched before the next sibling, so
     * TextViews at any depth under root are found. Each one gets Color.BLACK.
     */
    void applyTextColorRecursively(ViewGroup root, Integer color) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);

            if (child instanceof ViewGroup)
                applyTextColorRecursively((ViewGroup) child, color);
            else if (child != null && child instanceof TextView) {
                // Make the text black
                TextView textView = (TextView) child;
                textView.setTextColor(Color.BLACK);
            }
        }
    }
}
