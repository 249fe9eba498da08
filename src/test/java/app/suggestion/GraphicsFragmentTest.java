/*
 * Robolectric tests of GraphicsFragment, the hub's nutrient graph for one day. A paid patient's
 * graph, shown after the diary's sync, compares the logged groups and macros with the server plan.
 * A trial user sees only the groups and gets the plan button. Once activeIntegra is off, the graph
 * is blocked by a help dialog and draws empty bars.
 */
package app.suggestion;

import static app.data.SyncWait.until;
import static app.suggestion.DiaryHub.prefs;
import static app.suggestion.DiaryHub.shown;
import static app.suggestion.GraphicsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortenix.integrapp.MiNutriologo;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerRule;
import server.Patient;

/** Job 14: the nutrient graph of a day (GraphicsFragment in the hub) and its gates. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * A bar's progress value, 0 when nothing was logged for that group.
     */
    private static int bar(View graph, int id) {
        return ((ProgressBar) graph.findViewById(id)).getProgress();
    }

    @Test
    public void showsTheDayGroupsAgainstThePlanAfterTheSync() throws Exception {
        Patient patient = server.state().registerPatient("ana@correo.mx", 1, 30);
        patient.maxFood = new double[]{4, 5, 4, 1, 6, 2, 3, 1};
        patient.kcal = new int[]{2000, 50, 30, 20};
        // openDb comes after the prefs and before logFood, because logFood writes to
        // RegisterChooser.database.
        prefs().edit().putString("userIntegra", "ana@correo.mx").putInt("remainDays", 30).commit();
        openDb();
        logFood("Desayuno", "Lechuga", 2f, 13, 0, 1, 1.0);
        logFood("Comida", "Tortilla de maíz", 3f, 11, 0, 3, 1.0);
        RegisterChooser chooser = Robolectric.buildActivity(RegisterChooser.class).setup().get();

        // The diary's "ver gráfica": sync the day, then show its graph.
        chooser.getAlimentos(1, today());
        until(() -> shown(chooser) instanceof GraphicsFragment && ((TextView) shown(chooser).getView()
                .findViewById(R.id.txt_calorias)).getText().toString().equals("Calorías: 260/2000"));
        View graph = shown(chooser).getView();
        assertEquals(20, bar(graph, R.id.progressVerdura));   // 2 of 5 portions, full bar = twice the goal
        assertEquals(25, bar(graph, R.id.progressCereales));  // 3 of 6
        assertEquals(0, bar(graph, R.id.progressOA));
        assertEquals(10, bar(graph, R.id.progressHCO));       // 53 g of 250 g (50% of 2000 kcal)
        assertEquals(5, bar(graph, R.id.progressProt));       // 10 g of 100 g (20%)
        // A paid patient sees the macronutrient block, and the customize-plan button is hidden.
        assertEquals(View.VISIBLE, graph.findViewById(R.id.layout_macronutrientes).getVisibility());
        assertEquals(View.GONE, graph.findViewById(R.id.btn_customize_plan1).getVisibility());
    }

    @Test
    public void aTrialUserGetsThePlanButtonAndAnEndedOneTheBlock() throws Exception {
        // The trial user has no server plan, and tutorialFood is set so no tutorial screen comes
        // first.
        prefs().edit().putString("userIntegra", "NoEMAIL").putBoolean("tutorialFood", true).commit();
        openDb();
        logFood("Desayuno", "Lechuga", 1f, 13, 0, 1, 1.0);
        RegisterChooser chooser = Robolectric.buildActivity(RegisterChooser.class).setup().get();
        // showGraphic draws the graph directly, without the sync step that getAlimentos runs.
        chooser.showGraphic(today());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View graph = shown(chooser).getView();
        assertEquals(View.GONE, graph.findViewById(R.id.layout_macronutrientes).getVisibility());
        // One logged portion of Lechuga fills the vegetable bar to 10 for this user.
        assertEquals(10, bar(graph, R.id.progressVerdura));
        graph.findViewById(R.id.btn_customize_plan1).performClick();
        assertEquals(MiNutriologo.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        // The ad stand-in never loads, so going back shows the diary and no ad.
        graph.findViewById(R.id.btn_return_summary).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(chooser) instanceof MealDiaryFragment);

        // With activeIntegra off, the next graph is blocked.
        prefs().edit().putBoolean("activeIntegra", false).commit();
        chooser.showGraphic(today());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // dialogWith takes the last shown dialog with the help view, since the hub's sync dialog
        // is also in the shown list.
        Dialog block = dialogWith(R.id.lb_help);
        assertNotNull(block);
        assertTrue(block.isShowing());
        // The blocking dialog offers no OK button, and the graph behind it has empty bars.
        assertEquals(View.GONE, block.findViewById(R.id.btn_ok_h).getVisibility());
        assertEquals(0, bar(shown(chooser).getView(), R.id.progressVerdura));
    }
}
