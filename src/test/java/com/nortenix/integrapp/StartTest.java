/*
 * Runs the launcher twice, once with empty preferences and once with an account key stored, and
 * checks where each run goes. The second target is then built to check its side menu.
 */
package com.nortenix.integrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.integrapp.initialcontent.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.suggestion.DiaryHub;
import server.ServerRule;

/** Job 1: the launcher routes a new user to the welcome pager and a known one to the hub. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The launcher must finish itself; the intent it started is returned so callers can check or
     * launch the target.
     */
    private Intent start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void newUserMeetsTheWelcomePagerAndAKnownUserTheHub() {
        assertEquals(WelcomeActivity.class.getName(), start().getComponent().getClassName());

        // Any stored userIntegra, here NoEMAIL, sends the launcher to RegisterChooser instead.
        DiaryHub.prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        Intent hub = start();
        assertEquals(RegisterChooser.class.getName(), hub.getComponent().getClassName());
        RegisterChooser chooser = Robolectric.buildActivity(RegisterChooser.class, hub).setup().get();
        ExpandableListView menu = chooser.findViewById(R.id.menu_list);
        assertNotNull(menu.getExpandableListAdapter());
        // Group 0 of the menu is "Monitor Nutricional" with five entries, and button08 is shown.
        assertEquals("Monitor Nutricional", menu.getExpandableListAdapter().getGroup(0));
        assertEquals(5, menu.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.button08).getVisibility());
    }
}
