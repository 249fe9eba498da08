/*
 * Robolectric tests cover the weight history screen PesoGraph, which draws one line chart per
 * measure from PesoReg rows and shows only the charts enabled by the GraphReg row. A registered
 * user gets the enabled charts, with dates on the x axis and the custom field's label. A free user
 * gets weight and body mass index whatever GraphReg says, and a single record is padded to two
 * points.
 */
package com.nortenix.integrapp.diaryFood;

import static app.suggestion.DiaryHub.prefs;
import static app.suggestion.GraphicsFixture.openDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.nortenix.integrapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the weight and measurement history (PesoGraph) from PesoReg and GraphReg. */
@RunWith(RobolectricTestRunner.class)
public class PesoGraphTest {

    /**
     * Inserts one PesoReg row with a fixed Imc of 25 and Campo1 of 3, so only weight and waist
     * vary between rows.
     */
    private static void measure(SQLiteDatabase db, int num, String fecha, float peso, float cintura) {
        db.execSQL("INSERT INTO PesoReg (Num, Fecha, Peso, Imc, Cintura, Campo1) VALUES (?, ?, ?, 25, ?, 3)",
                new Object[]{num, fecha, peso, cintura});
    }

    private static LineChart chart(PesoGraph graph, int id) {
        return graph.findViewById(id);
    }

    /**
     * Returns the chart's first data set, which holds the measure's points.
     */
    private static LineDataSet set(LineChart chart) {
        return (LineDataSet) chart.getData().getDataSetByIndex(0);
    }

    @Test
    public void chartsTheMeasuresTheNutritionistEnabled() {
        prefs().edit().putString("userIntegra", "ana@correo.mx").putInt("remainDays", 30).commit();
        SQLiteDatabase db = openDb();
        measure(db, 1, "01-03-2026", 80f, 95f);
        measure(db, 2, "01-04-2026", 78.5f, 93f);
        measure(db, 3, "01-05-2026", 77f, 92f);
        // GraphReg enables weight, waist and the first custom field labelled Cuello, and disables
        // BMI and fat.
        db.execSQL("INSERT INTO GraphReg (Peso, Imc, Cintura, Grasa, Campo1, TxtCampo1) VALUES (1, 0, 1, 0, 1, 'Cuello')");

        PesoGraph graph = Robolectric.buildActivity(PesoGraph.class).setup().get();
        LineChart peso = chart(graph, R.id.chart1);
        assertEquals(View.VISIBLE, peso.getVisibility());
        // There is one point per record in insertion order; index 1 is the second weight, 78.5.
        assertEquals(3, set(peso).getEntryCount());
        assertEquals(78.5f, set(peso).getEntryForIndex(1).getY(), 0.01f);
        // The x axis turns a point's index into its record date, so 2 gives the third date.
        assertEquals("01-05-2026", peso.getXAxis().getValueFormatter().getFormattedValue(2f));
        assertEquals(100f, peso.getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(92f, set(chart(graph, R.id.chart3)).getEntryForIndex(2).getY(), 0.01f);
        assertEquals("Cuello", set(chart(graph, R.id.chart8)).getLabel());
        assertEquals(View.GONE, chart(graph, R.id.chart2).getVisibility());
        assertEquals(View.GONE, chart(graph, R.id.chart6).getVisibility());
    }

    @Test
    public void freeUsersSeeOnlyWeightAndBmiAndOneRowIsPadded() {
        prefs().edit().putString("userIntegra", "NoEMAIL").commit();
        SQLiteDatabase db = openDb();
        measure(db, 1, "01-03-2026", 80f, 95f);
        // GraphReg here disables BMI and enables waist, yet a free user still gets the BMI chart
        // and no waist chart.
        db.execSQL("INSERT INTO GraphReg (Peso, Imc, Cintura) VALUES (1, 0, 1)");

        PesoGraph graph = Robolectric.buildActivity(PesoGraph.class).setup().get();
        LineChart imc = chart(graph, R.id.chart2);
        assertEquals(View.VISIBLE, imc.getVisibility());
        // A single measure gets a leading zero point dated "00-00-0000" so a line can be drawn.
        assertEquals(2, set(imc).getEntryCount());
        assertEquals(0f, set(imc).getEntryForIndex(0).getY(), 0f);
        assertEquals(25f, set(imc).getEntryForIndex(1).getY(), 0f);
        assertEquals("00-00-0000", imc.getXAxis().getValueFormatter().getFormattedValue(0f));
        // The waist chart has no data at all and is hidden.
        assertNull(chart(graph, R.id.chart3).getData());
        assertEquals(View.GONE, chart(graph, R.id.chart3).getVisibility());
    }
}
