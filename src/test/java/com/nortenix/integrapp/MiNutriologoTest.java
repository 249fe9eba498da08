/*
 * Tests the nutritionist screens. MiNutriologo shows exactly one of two buttons, and where it
 * leads depends on the stored user. MiNutriologo3 loads the nutritionist list from the fake server
 * in an AsyncTask and shows it in a dialog. openListScreen records how many tasks the shared
 * AsyncTask pool has finished, starts the load and waits until that count grows, so the assertions
 * run after the loader ends. With the server stopped, the last dialog is the progress dialog,
 * which is no longer showing, and the screen stays open.
 */
package com.nortenix.integrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

import app.data.SyncWait;
import app.suggestion.DiaryHub;
import server.ServerRule;

/** Job 35: Mi nutriologo and the server's nutritionist list. */
@RunWith(RobolectricTestRunner.class)
public class MiNutriologoTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * JUnit creates a new test instance for each test, so this field is read once per test.
     */
    private final SharedPreferences prefs = DiaryHub.prefs();

    /** Opens MiNutriologo, taps the one visible button and returns the screen it starts. */
    private Intent tapVisibleButton() {
        MiNutriologo screen = Robolectric.buildActivity(MiNutriologo.class).setup().get();
        View tengo = screen.findViewById(R.id.tengo_nutr), noTengo = screen.findViewById(R.id.notengo_nutr);
        // The XOR holds only when exactly one of the two buttons is visible.
        assertTrue(tengo.getVisibility() == View.VISIBLE ^ noTengo.getVisibility() == View.VISIBLE);
        (tengo.getVisibility() == View.VISIBLE ? tengo : noTengo).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens MiNutriologo3, taps "Ver nutriólogos" and waits until the list loader has finished. */
    private MiNutriologo3 openListScreen(Intent intent) throws Exception {
        MiNutriologo3 screen = Robolectric.buildActivity(MiNutriologo3.class, intent).setup().get();
        // On Android this executor is a ThreadPoolExecutor, and the cast exposes its
        // completed-task count.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The count is read before the load starts, so the loader's completion always raises it
        // above this value.
        long before = pool.getCompletedTaskCount();
        // Calling the button handler directly starts the load without a click.
        screen.onAdelante(null);
        SyncWait.until(() -> pool.getCompletedTaskCount() > before);
        return screen;
    }

    @Test
    public void newUserSeesTheServersNutritionists() throws Exception {
        Intent next = tapVisibleButton();
        assertEquals(MiNutriologo3.class.getName(), next.getComponent().getClassName());
        openListScreen(next);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.list_nutriologist);
        ListAdapter adapter = list.getAdapter();
        // The fake server's list gives three rows, and row 1 is checked field by field.
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("Luis", ((TextView) row.findViewById(R.id.txt_nombre)).getText().toString());
        assertEquals("Prueba", ((TextView) row.findViewById(R.id.txt_apellido)).getText().toString());
        assertEquals("Guadalajara", ((TextView) row.findViewById(R.id.txt_entidad)).getText().toString());
        assertEquals("0000000002", ((TextView) row.findViewById(R.id.txt_telefono)).getText().toString());
    }

    @Test
    public void registeredUserGetsTheMessageAndNoEmailUserTheList() {
        // A user with an email goes to MiNutriologo2, while a NoEMAIL user goes to the list screen
        // like a new user.
        prefs.edit().putString("userIntegra", "paciente@example.com").commit();
        assertEquals(MiNutriologo2.class.getName(), tapVisibleButton().getComponent().getClassName());
        prefs.edit().putString("userIntegra", "NoEMAIL").commit();
        assertEquals(MiNutriologo3.class.getName(), tapVisibleButton().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsNoList() throws Exception {
        server.stop();
        MiNutriologo3 screen = openListScreen(new Intent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
