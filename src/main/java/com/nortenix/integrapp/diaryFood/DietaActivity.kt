/*
 * Shows the foods of one of seven diets, split into five meal tables, and in select mode assigns
 * the chosen diet to a day. onCreate reads the "selDieta" and "numDia" extras, binds the tables
 * and buttons, and fills the meal labels from preferences. restoreDayView then loads the diet
 * stored for the day, highlights its button and fills the tables through loadDayFoods. A tap on a
 * diet button goes through selectDiet, which moves the highlight, updates selectedDiet and reloads
 * the tables. The select button saves selectedDiet for the day, rebuilds that day's lists in
 * RegisterChooser.mealLists and closes; selectedDiet and dayIndex are the state these paths share.
 */
package com.nortenix.integrapp.diaryFood

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.config.DiaryUtils

import app.diary.FoodEntry

import com.nortenix.integrapp.R

class DietaActivity : Activity() {

    /**
     * Buttons one to seven stand for diet ids 1 to 7, and the one showing the bok image is the
     * current diet.
     */
    private lateinit var diet01Button: ImageButton
    private lateinit var diet02Button: ImageButton
    private lateinit var diet03Button: ImageButton
    private lateinit var diet04Button: ImageButton
    private lateinit var diet05Button: ImageButton
    private lateinit var diet06Button: ImageButton
    private lateinit var diet07Button: ImageButton
    /**
     * Nullable and only shown in select mode; its tap runs OnSelectDieta.
     */
    private var selectDietButton: Button? = null

    /**
     * Set from the "selDieta" extra; when false the activity only lets the user browse diets.
     */
    private var selectMode = false
    /**
     * Current diet id, 1 to 7 after restoreDayView or a tap; OnSelectDieta saves it and
     * syncFoodLists reads it.
     */
    private var selectedDiet = 0
    /**
     * Day from the "numDia" extra; it is part of the preference key "dietaDia" + dayIndex and the
     * second index into RegisterChooser.mealLists.
     */
    private var dayIndex = 0

    /**
     * Each table keeps a header row at index 0, and clearTable never removes it.
     */
    private lateinit var breakfastTable: TableLayout
    private lateinit var snack1Table: TableLayout
    private lateinit var lunchTable: TableLayout
    private lateinit var snack2Table: TableLayout
    private lateinit var dinnerTable: TableLayout

    /**
     * Saves the diet for the day, for example dayIndex 3 and selectedDiet 5 store 5 under
     * "dietaDia3". commit writes synchronously, so the value is stored before the lists are
     * rebuilt and the activity finishes.
     */
    fun OnSelectDieta(view: View) {
        val prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("dietaDia" + dayIndex, selectedDiet)
        editor.commit()
        syncFoodLists()
        finish()
    }

    // ------------------------------------------------------------------------
    //  Lifecycle
    // ------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dieta)

        // restoreDayView sets selectedDiet to the diet it shows; selectDiet changes it on a tap.
        selectedDiet = 1
        // With no extras the activity opens in browse mode on day 0.
        val extras = intent.extras
        selectMode = false
        dayIndex = 0

        if (extras != null) {
            selectMode = extras.getBoolean("selDieta")
            dayIndex = extras.getInt("numDia")
        }

        breakfastTable = findViewById<TableLayout>(R.id.tableDesayuno)
        snack1Table = findViewById<TableLayout>(R.id.tableBocadillo1)
        lunchTable = findViewById<TableLayout>(R.id.tableComida)
        snack2Table = findViewById<TableLayout>(R.id.tableBocadillo2)
        dinnerTable = findViewById<TableLayout>(R.id.tableCena)

        selectDietButton = findViewById<Button>(R.id.btnSelDieta)
        selectDietButton?.setOnClickListener { view -> OnSelectDieta(view) }

        diet01Button = findViewById(R.id.dieta01)
        diet01Button.setOnClickListener { view -> setDieta1(view) }

        diet02Button = findViewById(R.id.dieta02)
        diet02Button.setOnClickListener { view -> setDieta2(view) }

        diet03Button = findViewById(R.id.dieta03)
        diet03Button.setOnClickListener { view -> setDieta3(view) }

        diet04Button = findViewById(R.id.dieta04)
        diet04Button.setOnClickListener { view -> setDieta4(view) }

        diet05Button = findViewById(R.id.dieta05)
        diet05Button.setOnClickListener { view -> setDieta5(view) }

        diet06Button = findViewById(R.id.dieta06)
        diet06Button.setOnClickListener { view -> setDieta6(view) }

        diet07Button = findViewById<ImageButton>(R.id.dieta07)
        diet07Button.setOnClickListener { view -> setDieta7(view) }

        // GONE removes the button from the layout, so outside select mode nothing gets saved.
        if (!this.selectMode) {
            selectDietButton!!.setVisibility(View.GONE)
        }

        // Runs after every view is bound, because restoreDayView resets the button images and
        // fills the tables.
        loadMealLabels()
        restoreDayView()
    }

    // ------------------------------------------------------------------------
    //  Init helpers
    // ------------------------------------------------------------------------

    private fun loadMealLabels() {
        // Each label uses its stored text, or the default given here when the key is absent.
        val prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        (findViewById<TextView>(R.id.dietaDesayuno)).setText(prefs.getString("desayuno", "Desayuno"))
        (findViewById<TextView>(R.id.dietaBocadillo1)).setText(
            prefs.getString("bocadillo1", "Bocadillo")
        )
        (findViewById<TextView>(R.id.dietaComida)).setText(prefs.getString("comida", "Comida"))
        (findViewById<TextView>(R.id.dietaBocadillo2)).setText(
            prefs.getString("bocadillo2", "Bocadillo")
        )
        (findViewById<TextView>(R.id.dietaCena)).setText(prefs.getString("cena", "cena"))
    }

    private fun restoreDayView() {
        resetDietButtons()
        val prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        // A day with nothing stored defaults to diet 1.
        val dietId = prefs.getInt("dietaDia" + this.dayIndex, 1)
        // Values above 7 fall back to 1, for example a stored 9 loads diet 1.
        selectedDiet = if (dietId <= 7) dietId else 1
        loadDayFoods(selectedDiet.toString())

        // This branches on the raw stored value, so any value outside 2 to 7 highlights the first
        // button.
        val activeButton = when (dietId) {
            2 -> diet02Button
            3 -> diet03Button
            4 -> diet04Button
            5 -> diet05Button
            6 -> diet06Button
            7 -> diet07Button
            
            else -> diet01Button
        }
        activeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
    }

    // ------------------------------------------------------------------------
    //  Diet selection
    // ------------------------------------------------------------------------

    private fun resetDietButtons() {
        // Puts back each button's own image so that only the button marked afterwards shows bok.
        diet01Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b1))
        diet02Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b2))
        diet03Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b3))
        diet04Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b4))
        diet05Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b5))
        diet06Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b6))
        diet07Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b7))
    }

    /**
     * Resetting comes first because marking first would be undone by the reset. The tag string is
     * what loadDayFoods matches against IdDieta.
     */
    private fun selectDiet(dietId: Int, button: ImageButton, tag: String) {
        resetDietButtons()
        button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
        selectedDiet = dietId
        loadDayFoods(tag)
    }

    // ------------------------------------------------------------------------
    //  Listener shortcuts
    // ------------------------------------------------------------------------

    fun setDieta1(view: View) = selectDiet(1, diet01Button, "1")
    /**
     * The View parameter only makes these fit a click listener. Each one passes the same diet id
     * as a number and as a string.
     */
    fun setDieta2(view: View) = selectDiet(2, diet02Button, "2")
    fun setDieta3(view: View) = selectDiet(3, diet03Button, "3")
    fun setDieta4(view: View) = selectDiet(4, diet04Button, "4")
    fun setDieta5(view: View) = selectDiet(5, diet05Button, "5")
    fun setDieta6(view: View) = selectDiet(6, diet06Button, "6")
    fun setDieta7(view: View) = selectDiet(7, diet07Button, "7")

    // ------------------------------------------------------------------------
    //  Table helpers
    // ------------------------------------------------------------------------

    private fun loadDayFoods(dietId: String?) {
        // The tables are cleared before the null check, so with no database they show only their
        // headers.
        val db = RegisterChooser.database
        clearAllTables()
        if (db == null) return //Conexión fallo

        // Rows come back ordered by meal code, so each table receives its foods in query order.
        val query = "SELECT Alim, Cantidad, Unidad, Comida, PesoNeto, Equiv FROM IngDietaPac WHERE IdDieta = " + dietId + " ORDER BY Comida"
        val cursor = db.rawQuery(query,null)
        while (cursor.moveToNext()) {
            val comida = cursor.getInt(3) // Column 3: Comida (meal type)
            // Codes 1 to 4 pick a table, and any other code, 0 included, goes to breakfast.
            val targetTable = when (comida) {
                1 -> snack1Table  // Bocadillo 1
                2 -> lunchTable    // Comida (Lunch)
                3 -> snack2Table   // Bocadillo 2 (Snack)
                4 -> dinnerTable   // Cena (Dinner)
                else -> breakfastTable  // 0 = Breakfast (default)
            }
            val foodName = cursor.getString(0) // Column 0: Alim (food name)
            val quantity = cursor.getString(1) // Column 1: Cantidad
            val unit = cursor.getInt(2) // Column 2: Unidad (unit type)
            val pesoNeto = cursor.getString(4)
            val equiv = cursor.getString(5)

            addFoodRow(targetTable, foodName, quantity, unit, pesoNeto, equiv)
        }
        // Closed only after every row has been added.
        cursor.close()

    }

    /**
     * Builds one row with three cells (name, quantity with optional grams, unit label) and appends
     * it below the table's header.
     */
    private fun addFoodRow(
        targetTable: TableLayout,
        foodName: String,
        quantity: String,
        unit: Int,
        pesoNeto: String,
        equiv: String
    ) {
        // --- Table row ---
        val newRow = TableRow(this)

        // Add margins so we can se the border
        val border = 1
        val lp = TableLayout.LayoutParams(
            TableLayout.LayoutParams.MATCH_PARENT,
            TableLayout.LayoutParams.WRAP_CONTENT
        )
        // A 1-pixel left and right margin leaves the row_border0 background visible at the edges.
        lp.setMargins(border, 0, border, 0)

        newRow.setPadding(0, 0, 0, 0)
        newRow.setLayoutParams(lp)
        newRow.setBackgroundResource(R.drawable.row_border0)

        val quantityTextView = TextView(this)
        val unitTextView = TextView(this)
        val descTextView = TextView(this)

        quantityTextView.setLayoutParams(
            TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
        )
        // These 15 by 15 params are replaced when addView below installs TableRow params.
        unitTextView.setLayoutParams(
            ViewGroup.LayoutParams(
                15,
                15
            )
        )

        descTextView.setLayoutParams(
            TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
        )

        // Add padding for a looser look
        quantityTextView.setGravity(Gravity.CENTER)
        quantityTextView.setPadding(5, 10, 5, 11)
        quantityTextView.setBackgroundColor(Color.WHITE)
        quantityTextView.setTextColor(Color.parseColor("#1ABC9C"))
        quantityTextView.setTextSize(12f)
        // quantity must parse as a float or toFloat throws NumberFormatException.
        var formatted = DiaryUtils.formatFraction(quantity.toFloat())
        // Unit 15 shows no gram weight
        if (unit != 15) {
            val factor = equiv.toFloat()
            // Grams are quantity × equiv × pesoNeto, for example 0.5 × 1 × 120 = 60.0, shown as
            // "60.0 gr". String.format uses the device locale, so the decimal separator can
            // differ.
            val grams = quantity.toFloat() * factor * pesoNeto.toFloat()
            val gramsText = String.format("%.1f gr", grams)
            // The cell gets two lines: the formatted fraction, then the gram weight.
            formatted = SpannableStringBuilder().append(formatted.toString() + "\n" + gramsText)
        }

        quantityTextView.setText(formatted)
        unitTextView.setGravity(Gravity.CENTER)
        unitTextView.setPadding(5, 10, 5, 10)
        unitTextView.setBackgroundColor(Color.WHITE)
        unitTextView.setTextColor(Color.parseColor("#1ABC9C"))
        unitTextView.setTextSize(15f)
        unitTextView.text = DiaryUtils.getUnitLabel(unit)

        descTextView.setGravity(Gravity.LEFT)
        descTextView.setPadding(3, 10, 5, 10)
        descTextView.setBackgroundColor(Color.WHITE)
        descTextView.setTextColor(Color.parseColor("#1ABC9C"))
        descTextView.setTextSize(15f)

        descTextView.setText(foodName)

        // Weights 0.5, 0.2 and 0.3 share the row width because each width is 0.
        newRow.addView(descTextView, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f))
        newRow.addView(quantityTextView, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f))
        newRow.addView(unitTextView, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.3f))

        // To make it square
        unitTextView.layoutParams.height = 100
        unitTextView.layoutParams.width = 100

        // Add row to TableLayout
        targetTable.addView(newRow, lp)
    }

    private fun clearAllTables() {
        clearTable(breakfastTable)
        clearTable(snack1Table)
        clearTable(lunchTable)
        clearTable(snack2Table)
        clearTable(dinnerTable)
    }

    private fun clearTable(table: TableLayout) {
        // For example, four children remove the three rows starting at index 1.
        val childCount = table.getChildCount()
        if (childCount > 1)  // Keep the header row at index 0
            table.removeViews(1, childCount - 1)
    }

    // ------------------------------------------------------------------------
    //  Food list sync
    // ------------------------------------------------------------------------

    // Keeps only the flagged entries of each meal for this day and adds the
    // selected diet's foods that are not already listed by name.
    private fun syncFoodLists() {
        try {
            for (meal in 0 until 5) {
                // mealLists is indexed by meal (0 to 4, one per table) and then by day.
                val mealList = RegisterChooser.mealLists[meal][this.dayIndex]
                val dietEntries = FoodEntry.loadDietIngredients(meal, this.selectedDiet)

                // Walking backwards keeps removeAt from shifting entries that have not been
                // checked yet.
                var i = mealList.size - 1
                while (i >= 0) {
                    val entry = mealList[i]
                    if (!entry.isFromDatabase) mealList.removeAt(i)
                    i--
                }

                for (dietEntry in dietEntries) {
                    // Matching is by name, so an entry kept above blocks a diet entry with the
                    // same name.
                    if (!DiaryUtils.containsItemNamed(mealList, dietEntry.foodName)) mealList.add(dietEntry)
                }
            }
        } catch (error: NullPointerException) {
            error.printStackTrace()
        }
    }
}
