/*
 * Moves on from an animated screen once its animation ends. The activity given to the constructor
 * starts the next screen and then finishes itself, and the isUser flag picks which screen comes
 * next.
 */
package com.nortenix.listeners;

import android.content.Intent;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.integrapp.initialcontent.CodeActivity;

public class ListenerAnimation implements Animation.AnimationListener {

    private AppCompatActivity context;
    private boolean isUser;

    public ListenerAnimation(AppCompatActivity context, boolean isUser) {
        this.context = context;
        this.isUser = isUser;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Intent i;
        // When isUser is false the next screen is CodeActivity, and when it is true it is
        // RegisterChooser. finish then drops the animated screen so that Back does not return to
        // it.
        if (!isUser) i = new Intent(context, CodeActivity.class);
        else i = new Intent(context, RegisterChooser.class);
        context.startActivity(i);
        context.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
