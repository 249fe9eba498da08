/*
 * Launches MainActivity the way a new user would, follows its redirect to WelcomeActivity and lets
 * it run for five seconds. It then prints every visible non-empty text and renders the window to a
 * PNG. NATIVE graphics mode is what lets the view draw real pixels into the bitmap under
 * Robolectric.
 */
package com.nortenix.integrapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortenix.integrapp.initialcontent.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ServerRule;

/**
 * The README's start command: launches MainActivity as a new user would, follows the start,
 * prints the texts of the screen it reaches and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void startShowsTheWelcomeScreen() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored account, the launcher must redirect to WelcomeActivity; its intent is
        // used to build that screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // Five seconds of main-looper time let delayed work on the welcome screen run before the
        // texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The decor view is measured and laid out at a fixed 480×800, which matches the bitmap it
        // is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative, so the file lands under the working directory the test runs in.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first and prints each non-empty TextView indented by two spaces. A
     * view that is not VISIBLE is skipped along with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
