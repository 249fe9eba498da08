/*
 * Robolectric tests that log liquids into the diary database, open the liquid graph through the
 * food diary screen, and read each graph row's glass images back as drawable resource ids. A fake
 * server rule runs for each test, and setUp stores a no-email user with the food tutorial marked
 * as seen, then opens the database before any activity is built. openLiquidGraph clicks the diary
 * button and drains the main looper, then clicks the graph button in the shown fragment and drains
 * again, so the assertions see the graph fragment.
 */
package app.suggestion;

import static app.suggestion.DiaryHub.prefs;
import static app.suggestion.DiaryHub.shown;
import static app.suggestion.GraphicsFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerRule;

/** Job 15: the liquid graph of a day (glasses per liquid row), opened from the food diary. */
@RunWith(RobolectricTestRunner.class)
public class LiquidGraphFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // commit writes synchronously, so the activity built later in the test already reads these
        // values.
        prefs().edit().putString("userIntegra", "NoEMAIL").putBoolean("tutorialFood", true).commit();
        openDb();
    }

    private RegisterChooser openLiquidGraph() {
        RegisterChooser chooser = Robolectric.buildActivity(RegisterChooser.class).setup().get();
        chooser.findViewById(R.id.button08).performClick();
        // Idling the main looper runs the pending fragment transaction; without it shown(chooser)
        // would still return the fragment from before the click.
        shadowOf(Looper.getMainLooper()).idle();
        shown(chooser).getView().findViewById(R.id.btn_ver_grafica_l).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    private static int[] glasses(View graph, int rowId) {
        LinearLayout row = graph.findViewById(rowId);
        int[] ids = new int[row.getChildCount()];
        for (int g = 0; g < ids.length; g++) {
            // Each glass is identified by the resource id its drawable was created from, as
            // recorded by Robolectric's shadow; a child that is not an ImageView would throw
            // ClassCastException.
            ids[g] = shadowOf(((ImageView) row.getChildAt(g)).getDrawable()).getCreatedFromResId();
        }
        return ids;
    }

    @Test
    public void showsTheGlassesOfEachLiquidAgainstItsGoal() {
        // The 2.5 and 2 are the amounts that the comments below count as glasses drunk; the other
        // arguments go to the fixture's logFood as they are.
        logFood("Desayuno", "Agua natural", 2.5f, 8, 1, 19, 1.0);
        logFood("Comida", "Jugo de naranja", 2f, 8, 6, 2, 2.0);
        RegisterChooser chooser = openLiquidGraph();
        View graph = shown(chooser).getView();
        int blue = R.drawable.vasoazul, grey = R.drawable.vasogris, empty = R.drawable.vasovacio;
        // Water: goal 8 glasses, 2.5 drunk.
        assertArrayEquals(new int[]{blue, blue, R.drawable.vasomedioazul, grey, grey, grey, grey,
                R.drawable.vasogrisestrella, R.drawable.graphend1}, glasses(graph, R.id.graphLiqNum1));
        // Juice: goal 1 glass, 2 drunk: the second is over the goal.
        assertArrayEquals(new int[]{R.drawable.vasoazulestrella, R.drawable.vasorojo, empty, empty, empty,
                empty, empty, empty, R.drawable.graphend1}, glasses(graph, R.id.graphLiqNum6));
        // No liquid of row 2 is logged, so its first glass is expected grey.
        assertEquals(grey, glasses(graph, R.id.graphLiqNum2)[0]);
    }

    @Test
    public void anEndedUserIsBlockedAndCanGoBackOrAskTheNutritionist() {
        prefs().edit().putBoolean("activeIntegra", false).commit();
        RegisterChooser chooser = openLiquidGraph();
        // For an ended user the graph rows get no glasses at all, so the first row has zero
        // children.
        assertEquals(0, ((LinearLayout) shown(chooser).getView().findViewById(R.id.graphLiqNum1)).getChildCount());
        Dialog block = dialogWith(R.id.lb_help);
        Button nutritionist = block.findViewById(R.id.btn_ok_h);
        assertEquals(View.VISIBLE, nutritionist.getVisibility());
        nutritionist.performClick();
        assertEquals(com.nortenix.integrapp.MiNutriologo.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        block.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back both closes the block dialog and returns the hub to the diary fragment.
        assertTrue(!block.isShowing() && shown(chooser) instanceof MealDiaryFragment);
    }
}
