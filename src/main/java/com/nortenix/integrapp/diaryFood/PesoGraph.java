/*
 * Draws up to 21 line charts of body measurements stored in the PesoReg table, one chart per
 * measurement column, with the dates from its Fecha column along the x axis. onCreate picks which
 * charts to show: either a fixed pair through loadCharts, or each chart whose flag column in
 * GraphReg reads 1. For each shown chart, queryColumn reads the column in PesoReg.Num order,
 * configureChart sets the axes and listeners, and fillChartData turns the strings into entries.
 * The row index ties charts, chartFields and chartColors together, and queryColumn leaves the
 * column maximum in maxValue for the configureChart call that follows it.
 */
package com.nortenix.integrapp.diaryFood;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.charts.LineChart;
import com.nortenix.integrapp.R;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

public class PesoGraph extends Activity implements
        SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

    private SQLiteDatabase database = null;

    /**
     * Number of charts; charts and chartFields have this many rows, and chartColors is only read
     * at indexes below it.
     */
    final int chartCount = 21;
    /**
     * Y-axis top for the next chart: the largest value of the column most recently read by
     * queryColumn, plus 20, rounded.
     */
    private float maxValue;
    /**
     * Points per chart, taken from the length of the date column; the x-axis formatter and
     * fillChartData both rely on each data array having this length.
     */
    private int pointCount;

    private final LineChart[] charts = new LineChart[chartCount];
    /**
     * One row per chart: the PesoReg column name, the GraphReg column index of its show flag, the
     * default legend label, and, for the four custom fields only, the GraphReg column index
     * holding a user label (empty otherwise).
     */
    private final String[][] chartFields = {    {"Peso",            "1",    "Peso",             ""}
            ,   {"Imc",             "2",    "IMC",              ""}
            ,   {"Cintura",         "3",    "Cintura",          ""}
            ,   {"Cadera",          "4",    "Cadera",           ""}
            ,   {"Abdomen",         "5",    "Abdomen",          ""}
            ,   {"Grasa",           "6",    "% Grasa",          ""}
            ,   {"Mmuscular",       "7",    "Masa Muscular",    ""}
            ,   {"Campo1",          "8",    "Campo 1",          "22"}
            ,   {"Campo2",          "9",    "Campo 2",          "23"}
            ,   {"Campo3",          "10",   "Campo 3",          "24"}
            ,   {"Campo4",          "11",   "Campo 4",          "25"}
            ,   {"Bicipital",       "12",   "P. Bicipital",     ""}
            ,   {"Subescapular",    "13",   "P. Subescapular",  ""}
            ,   {"Suprailiaco",     "14",   "P. Suprailiaco",   ""}
            ,   {"Tricipital",      "15",   "P. Tricipital",    ""}
            ,   {"Biestiolideo",    "16",   "D. Biestiloideo",  ""}
            ,   {"Femoral",         "17",   "D. Femoral",       ""}
            ,   {"Antebrazo",       "18",   "C. Antebrazo",     ""}
            ,   {"Brazo",           "19",   "C. Brazo ",        ""}
            ,   {"Muslo",           "20",   "C. Muslo",         ""}
            ,   {"Pierna",          "21",   "C. Pierna",        ""}

    };

    /**
     * Per chart index: the line and axis text color, and the gradient drawable used as the fill
     * below the line.
     */
    private final int[][] chartColors = {
            { Color.rgb(255, 27, 1),  R.drawable.fade_red }
         ,  { Color.rgb(247, 207, 27), R.drawable.fade_yellow }
         ,  { Color.rgb(0, 215, 90),  R.drawable.fade_green }
         ,  { Color.rgb(85, 159, 245),   R.drawable.fade_blue }
         ,  { Color.rgb(238, 112, 1), R.drawable.fade_orange }
         ,  { Color.rgb(106, 188, 156), R.drawable.fade_green1 }
         ,  { Color.rgb(254, 114, 115), R.drawable.fade_pink }
         ,  { Color.rgb(0, 218, 163), R.drawable.fade_green2 }
         ,  { Color.rgb(190, 141, 196),   R.drawable.fade_purple }
         ,  { Color.rgb(0, 122, 171),   R.drawable.fade_blue1 }
         ,  { Color.rgb(255, 129, 0),   R.drawable.fade_orange1}
         ,  { Color.rgb(0, 130, 121),   R.drawable.fade_green3}
         ,  { Color.rgb(255, 178, 124), R.drawable.fade_orange2}
         ,  { Color.rgb(255, 219, 4), R.drawable.fade_yellow1}
         ,  { Color.rgb(210, 60, 108), R.drawable.fade_red1}
         ,  { Color.rgb(10, 171, 249), R.drawable.fade_blue2}
         ,  { Color.rgb(205, 114, 235), R.drawable.fade_purple1}
         ,  { Color.rgb(255, 221, 85), R.drawable.fade_yellow2}
         ,  { Color.rgb(2, 255, 218), R.drawable.fade_cyan}
         ,  { Color.rgb(255, 2, 191), R.drawable.fade_pink1}
         ,  { Color.rgb(85, 220, 255), R.drawable.fade_blue3}
         ,  { Color.rgb(255, 27, 1),  R.drawable.fade_red }
         ,  { Color.rgb(247, 207, 27), R.drawable.fade_yellow }
         ,  { Color.rgb(0, 215, 90),  R.drawable.fade_green }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pesograph);
        setTitle("Gráficas - Monitor Nutricional");

        // Slot i is laid out as chart i+1 and matches row i of chartFields and chartColors.
        charts[0] = findViewById(R.id.chart1);
        charts[1] = findViewById(R.id.chart2);
        charts[2] = findViewById(R.id.chart3);
        charts[3] = findViewById(R.id.chart4);
        charts[4] = findViewById(R.id.chart5);
        charts[5] = findViewById(R.id.chart6);
        charts[6] = findViewById(R.id.chart7);
        charts[7] = findViewById(R.id.chart8);
        charts[8] = findViewById(R.id.chart9);
        charts[9] = findViewById(R.id.chart10);
        charts[10] = findViewById(R.id.chart11);
        charts[11] = findViewById(R.id.chart12);
        charts[12] = findViewById(R.id.chart13);
        charts[13] = findViewById(R.id.chart14);
        charts[14] = findViewById(R.id.chart15);
        charts[15] = findViewById(R.id.chart16);
        charts[16] = findViewById(R.id.chart17);
        charts[17] = findViewById(R.id.chart18);
        charts[18] = findViewById(R.id.chart19);
        charts[19] = findViewById(R.id.chart20);
        charts[20] = findViewById(R.id.chart21);

        database = RegisterChooser.database;

        SharedPreferences prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE);
        String emailSettings = prefs.getString("userIntegra", "");
        // When the stored user is NoEMAIL or remainDays is negative, only Peso and IMC (indexes 0
        // and 1) are drawn and GraphReg is not read; missing keys give an empty string and 0, so
        // they take the other branch.
        if (emailSettings.equals("NoEMAIL") || (prefs.getInt("remainDays", 0) < 0)) {
            loadCharts(0, 1);
        } else {
            if (database == null) return;

            // Dates are read first so that pointCount is known before any data column is compared
            // against it.
            String[] labels = queryColumn("Fecha");
            if (labels == null) return;
            pointCount = labels.length;

            // GraphReg holds the display choices: for each chart i, column chartFields[i][1] holds
            // 1 to show it.
            Cursor c = database.rawQuery("SELECT * FROM " + "GraphReg", null);

            if (c.getCount() > 0) {
                String[] dataValues;
                while (c.moveToNext()) {
                    for (int i =0; i < chartCount; i++) {
                        // For example Campo1 (row 7) is shown when column 8 reads 1, and its
                        // legend then comes from column 22 instead of the text Campo 1.
                        if (c.getInt(Integer.valueOf(chartFields[i][1])) == 1) {
                            dataValues = queryColumn(chartFields[i][0]);
                            // A data column whose row count differs from the date count is hidden
                            // instead of drawn, because the formatter and the entries both index
                            // by position.
                            if (dataValues.length == pointCount) {
                                charts[i].setVisibility(View.VISIBLE);
                                String chartLabel = chartFields[i][2];
                                if (!chartFields[i][3].isEmpty()) {
                                    chartLabel = c.getString(Integer.parseInt(chartFields[i][3]));
                                }
                                configureChart(i, labels, dataValues, chartLabel);
                            } else {
                                charts[i].setVisibility(View.GONE);
                            }
                        } else {
                            charts[i].setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // With no saved choices, the view falls back to Peso and % Grasa (indexes 0 and
                // 5).
                loadCharts(0, 5);
            }
            c.close();

        }
    }

    /**
     * Draws the two charts at the given indexes with their default labels, hiding either one whose
     * column length differs from the dates; it returns early with nothing drawn when there is no
     * database or PesoReg is empty.
     */
    private void loadCharts(int firstChart, int secondChart) {
        String[] labels = queryColumn("Fecha");
        if (labels == null) return;
        pointCount = labels.length;

        int[] chartNumbers = {firstChart, secondChart};

        if (pointCount <= 0) return;
        String fieldName;
        for (int i = 0; i < chartNumbers.length; i++) {
            fieldName = chartFields[chartNumbers[i]][0];
            String[] dataValues = queryColumn(fieldName);
            if (dataValues.length == pointCount) {
                charts[chartNumbers[i]].setVisibility(View.VISIBLE);
                configureChart(chartNumbers[i],  labels, dataValues, chartFields[chartNumbers[i]][2]);
            } else {
                charts[chartNumbers[i]].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Styles chart pos, labels its x axis with the dates and fills it. maxValue must come from the
     * queryColumn call for this same column, so callers read the data right before calling here.
     */
    private void configureChart(int pos, final String[] labels, String[] dataValues, String chartLabel) {
        charts[pos].setBackgroundColor(Color.WHITE);
        charts[pos].getDescription().setEnabled(false);
        charts[pos].setTouchEnabled(true);
        charts[pos].setOnChartValueSelectedListener(this);
        charts[pos].setDrawGridBackground(false);
        charts[pos].setDragEnabled(true);
        charts[pos].setScaleEnabled(true);
        charts[pos].setPinchZoom(true);

        XAxis x = charts[pos].getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        x.setLabelRotationAngle(45);
        // Forces one label per point so that each date appears.
        x.setLabelCount(pointCount, true);
        x.setTextSize(10);
        x.setTextColor(chartColors[pos][0]);
        x.setDrawGridLines(false);
        x.setGranularityEnabled(true);
        x.setGranularity(1f);
        // Maps an x value to its date by truncation, e.g. 2.0 gives labels[2]; anything below 0 or
        // from pointCount up shows the zero date.
        x.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float f) {
                int count = (int) f;
                String val;
                if (count < 0 || count >= pointCount) {
                    val = "00-00-0000";
                } else {
                    val = labels[count];
                }
                return val;
            }
        });

        YAxis y = charts[pos].getAxisLeft();
        charts[pos].getAxisRight().setEnabled(false);
        y.enableGridDashedLine(10f, 10f, 0f);
        // The top is the column maximum plus 20; the bottom at -5 keeps points at zero, such as
        // the padding point, above the lower edge.
        y.setAxisMaximum(maxValue);
        y.setAxisMinimum(-5f);
        fillChartData(charts[pos], pos, chartLabel, pointCount, dataValues);

        charts[pos].animateXY(2000, 2000);
        charts[pos].getLegend().setForm(Legend.LegendForm.LINE);
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Redraws the chart at the seek bar's progress, which must stay below chartCount.
        charts[progress].invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Returns every value of one PesoReg column as strings, ordered by Num, or null when there is
     * no database. It also sets maxValue from the column's MAX, so the latest call decides the
     * next chart's y range.
     */
    private String[] queryColumn(String fieldName) {
        Cursor c;
        if (database == null) {
            return null;
        }

        c = database.rawQuery("SELECT " + "PesoReg." + fieldName + " FROM " + "PesoReg ORDER BY PesoReg.Num", null);
        // Zero rows give an empty array, which loadCharts treats as nothing to draw.
        int pointCount = c.getCount();
        int rowCount = pointCount;
        // One row alone cannot form a line, so the array gets an extra slot: a single row of 70
        // gives {"0", "70"}, and for Fecha the first entry is the zero date.
        if (pointCount == 1){ pointCount++; }

        String[] dataValues = new String[pointCount];

        int i = 0;
        // a single record gets a leading default point so the line can be drawn
        if (rowCount == 1){
            if(fieldName.equals("Fecha")){
                dataValues[i] = "00-00-0000";
            }else{
                dataValues[i] = "0";
            }
            i = 1;
        }

        while (c.moveToNext()) {
            dataValues[i] = c.getString(0);
            i++;
        }
        c.close();
        c = database.rawQuery("SELECT MAX(" + "PesoReg." + fieldName + ") FROM " + "PesoReg", null);
        while (c.moveToNext()) {
            this.maxValue = c.getFloat(0);
        }
        // Headroom above the highest value: a maximum of 72.4 becomes 92.4 and then 92.
        maxValue = maxValue + 20.0f;
        maxValue = Math.round(maxValue);
        c.close();
        return dataValues;
    }

    /**
     * Builds one entry per point, with x equal to the index and y parsed from the string; every
     * value in the first count slots must parse as a float.
     */
    private void fillChartData(LineChart chart, int iColor, String chartLabel, int count, String[] dataValues) {
        ArrayList<Entry> values = new ArrayList<>();
        float dataValue;
        for (int i = 0; i < count; i++) {
            dataValue = Float.parseFloat(dataValues[i]);
            values.add(new Entry(i, dataValue));
        }

        LineDataSet dataSet;
        // A chart that already has data keeps its first data set, with its label and styling; only
        // the values are swapped and the chart is told to recompute. Otherwise a new styled set is
        // made with the label and the colors of index iColor.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            dataSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            dataSet.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            dataSet = new LineDataSet(values, chartLabel);

            dataSet.setDrawFilled(true);
            dataSet.setDrawCircles(false);
            dataSet.setLineWidth(.7f);
            dataSet.setCircleRadius(4f);
            dataSet.setCircleColor(Color.WHITE);
            dataSet.setHighLightColor(Color.rgb(244, 117, 117));
            dataSet.setColor(chartColors[iColor][0]);
            dataSet.setFillAlpha(100);
            dataSet.setDrawHorizontalHighlightIndicator(false);

            int sdk = Utils.getSDKInt();
            // set the drawable
            if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(androidx.core.content.ContextCompat.getDrawable(this, chartColors[iColor][1]));

            } else {
                dataSet.setFillColor(chartColors[iColor][0]);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet); // add the datasets
            // create a data object with the datasets

            LineData data = new LineData(dataSets);
            data.setValueTextSize(9f);
            // Per-point value labels are hidden, so only the line and the fill show.
            data.setDrawValues(false);
            // set data
            chart.setData(data);
        }
    }
}
