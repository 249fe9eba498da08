/*
 * Shows a time picker for an alert hour, with a prompt typed out by TypewriterAnimator in the
 * title bubble. Once the views are bound, it walks the picker's view tree and sets the text colour
 * of its text views.
 */
package com.nortenix.integrapp.diaryFood;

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

public class HourAlert extends Fragment {
    private Button continueButton;
    private TimePicker hourPicker;
    private TextView bubbleText;
    private TypewriterAnimator typeWriter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hour_alert, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        continueButton = getView().findViewById(R.id.btn_hour_continue);
        hourPicker = getView().findViewById(R.id.alert_hour);
        bubbleText = getView().findViewById(R.id.title_set_time);
        bubbleText.setTypeface(UtilFont.initTypeFace(getView().getContext().getAssets(), ""));
        typeWriter = new TypewriterAnimator(bubbleText);
        typeWriter.animateText(getResources().getString(R.string.msg_hour_alert));

        applyTextColorRecursively(hourPicker, R.color.color_bckgnd);
    }

    /**
     * Recurses depth-first through nested ViewGroups and colours every leaf TextView. The text is
     * set to Color.BLACK each time, and the color argument is only passed down the recursion.
     */
    void applyTextColorRecursively(ViewGroup viewTreeParent, Integer color) {
        for (int i = 0; i < viewTreeParent.getChildCount(); i++) {
            View child = viewTreeParent.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyTextColorRecursively((ViewGroup) child, color);
            } else if (null != child && child instanceof TextView) {
                ((TextView) child).setTextColor(Color.BLACK);
            }
        }
    }
}
