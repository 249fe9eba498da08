package com.nortenix.integrapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.integrapp.initialcontent.WelcomeActivity;

/**
 * Launcher: a user who passed the question/code step (prefs hold "userIntegra") goes to the
 * diary hub, a new user to the welcome pager.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
        if (prefs.contains("userIntegra")) {
            startActivity(new Intent(this, RegisterChooser.class));
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        finish();
    }
}
