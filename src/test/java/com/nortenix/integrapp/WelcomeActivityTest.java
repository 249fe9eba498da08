/*
 * Builds WelcomeActivity and checks its setup work: a four-page pager bound to a dots indicator,
 * module flags and the first advice in prefs(), and three daily alarms. It then pages to the end
 * and checks that the continue button leads to QuestionActivity.
 */
package com.nortenix.integrapp;

import static app.suggestion.DiaryHub.prefs;
import static com.nortenix.listeners.NotificacionChecks.daily;
import static com.nortenix.listeners.NotificacionChecks.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nortenix.integrapp.initialcontent.WelcomeActivity;
import com.nortenix.listeners.AlarmReceiver;
import com.nortenix.listeners.AlarmReceiverOff;
import com.nortenix.listeners.AlarmReceiverOn;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Job 2: pages with dots, module flags, first advice, the three daily alarms, continue. */
    @Test
    public void welcomeSetsUpTheAppAndContinuesToTheQuestion() {
        // appPagos is preset to true so its reset to false by the welcome screen can be seen.
        prefs().edit().putBoolean("appPagos", true).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        WormDotsIndicator dots = welcome.findViewById(R.id.dot3);
        // The indicator must be bound to the same four-page adapter as the pager.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getPager().getCount());

        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("appHabitos", false) && p.getBoolean("appComida", false));
        assertFalse(p.getBoolean("appPagos", true));
        assertTrue(p.getString("consejo", "").startsWith("¡Felicitaciones!"));
        assertEquals(0, p.getInt("idConsejo", -1));
        // Three daily alarms are expected, one per receiver: AlarmReceiver at 8:30,
        // AlarmReceiverOn at 8:00 and AlarmReceiverOff at 22:50.
        daily(0, AlarmReceiver.class, 8, 30);
        daily(11, AlarmReceiverOn.class, 8, 0);
        daily(12, AlarmReceiverOff.class, 22, 50);

        View go = welcome.findViewById(R.id.btnContinuar);
        // The pager is moved one page at a time to the last page (index 3), idling after each move
        // so page-change handling runs before the button is checked.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page);
            idle(1);
        }
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(QuestionActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
