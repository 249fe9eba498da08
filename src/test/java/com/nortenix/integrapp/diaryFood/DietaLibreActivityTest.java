/*
 * A Robolectric test covers the free diet screen, which reads each slot's text and link from
 * preferences named with the slot index. Tapping a slot shows its text. The link button opens the
 * slot's address through an ACTION_VIEW intent and is hidden when that address is empty, while the
 * customize button opens the general url preference.
 */
package com.nortenix.integrapp.diaryFood;

import static app.suggestion.DiaryHub.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortenix.integrapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the free diet slots the nutritionist sent (DietaLibreActivity). */
@RunWith(RobolectricTestRunner.class)
public class DietaLibreActivityTest {

    @Test
    public void eachSlotShowsItsTextAndLinkOnlyWhenItHasOne() {
        // Slot 0 has a link and slot 1 an empty one, which is the case that hides the button.
        prefs().edit().putBoolean("isDietaLibre", true)
                .putString("DietaLibre0", "Desayuno: avena con fruta").putString("urlDietaLibre0", "https://plan.example/d0")
                .putString("DietaLibre1", "Comida: pescado y verduras").putString("urlDietaLibre1", "")
                .putString("url", "https://nutri.example").commit();
        DietaLibreActivity screen = Robolectric.buildActivity(DietaLibreActivity.class).setup().get();
        TextView text = screen.findViewById(R.id.txtDietaLibre);
        View link = screen.findViewById(R.id.btn_url_dl);

        // The button dieta01 selects slot 0 and dieta02 selects slot 1, as the texts shown
        // afterwards confirm.
        screen.findViewById(R.id.dieta01).performClick();
        assertEquals("Desayuno: avena con fruta", text.getText().toString());
        link.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://plan.example/d0", open.getDataString());

        screen.findViewById(R.id.dieta02).performClick();
        assertEquals("Comida: pescado y verduras", text.getText().toString());
        assertEquals(View.GONE, link.getVisibility());

        screen.findViewById(R.id.btn_customize_plan1).performClick();
        assertEquals("https://nutri.example", shadowOf(screen).getNextStartedActivity().getDataString());
        // Here the select button only closes the screen.
        screen.findViewById(R.id.btnSelDieta).performClick();
        assertTrue(screen.isFinishing());
    }
}
