/*
 * Shows the msg_minutriologo2 string in the welcome text view, typed out by a TypewriterAnimator
 * after the typeface is applied.
 */
package com.nortenix.integrapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.config.TypewriterAnimator;
import com.nortenix.utils.UtilFont;

public class MiNutriologo2 extends Activity {
	private TextView bubbleText;
	private TypewriterAnimator typeWriter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_nutriologo2);
		bubbleText=findViewById(R.id.welcome);
		bubbleText.setTypeface(UtilFont.initTypeFace(getAssets(), ""));
		// The animator is bound to bubbleText and started once per onCreate, so a recreated
		// activity replays the text from the start.
		typeWriter=new TypewriterAnimator(bubbleText);
		typeWriter.animateText(getResources().getString(R.string.msg_minutriologo2));
	}


}
