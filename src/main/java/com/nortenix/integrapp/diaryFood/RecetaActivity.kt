/*
 * Shows one recipe, named by the "alimento" extra. It fills a table with ingredient rows from two
 * queries on the database shared by RegisterChooser, then loads the instructions and an image for
 * the recipe id taken from the last ingredient row read. The first query reads NewAlimento foods
 * and the second reads Alimento foods with their Equivalente data. Only rows from the second query
 * get a swap button. That button opens SuggestionFragment2 in fragmentHolder and passes the row's
 * values together with the recipe name, meal, date and pos.
 */
package com.nortenix.integrapp.diaryFood

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import app.config.DiaryUtils
import app.data.ImageLoadTask
import app.suggestion.SuggestionFragment2

import com.nortenix.integrapp.R

class RecetaActivity : AppCompatActivity() {
    /**
     * Recipe id copied from ni.ID_NewMezclaFood while ingredient rows are read; it stays 0 until
     * loadIngredients finds one.
     */
    private var idReceta = 0
    private var listTableLayout: TableLayout? = null
    /**
     * Taken from RegisterChooser.database in loadIngredients; if that is null, both loaders return
     * without touching the views.
     */
    private var database: SQLiteDatabase? = null
    private var nameMezcla: String? = null
    private var tiempo: String? = null
    private var nameMeal: String? = null
    /**
     * Set to "0" only when the intent has extras, and passed unchanged to the suggestion fragment.
     */
    private var pos: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_receta)

        // Without extras, nameMezcla, nameMeal, tiempo and pos all stay null. The title then shows
        // nothing, and the ingredient queries bind the text "null" because toString() is called on
        // the null name.
        var bundle = intent.extras
        if (bundle != null) {
            nameMezcla = bundle.getString("alimento")
            nameMeal = bundle.getString("meal")
            tiempo = bundle.getString("date")
            pos = "0"
        }
        var nombreMezcla = findViewById<TextView>(R.id.id_nameMezcla)
        nombreMezcla.text = nameMezcla
        listTableLayout = findViewById<TableLayout>(R.id.tableList)
        // Order matters: loadIngredients assigns database and idReceta, which loadInstructions reads,
        // so swapping these leaves the instructions empty.
        loadIngredients()
        loadInstructions()
    }

    private fun loadInstructions() {

        if (database == null) {
            return
        }
        // idReceta is an Int, so only digits reach the SQL text. It stays 0 when the recipe has no
        // ingredient rows.
        val c = database!!.rawQuery("SELECT IdFile, Instrucciones FROM NewMezclaFood WHERE ID_NewMezclaFood = $idReceta", null)
        // These "" defaults remain when no row matches, for example when idReceta is still 0. The
        // instructions text is then blank and loadImage returns early.
        var detalle = ""
        var imageRef = ""
        // If several rows match, the values from the last one are kept.
        while (c.moveToNext()) {
            detalle = c.getString(1)
            imageRef = c.getString(0)
        }
        val instrucciones = findViewById<TextView>(R.id.id_txtInst)
        instrucciones.text = detalle
        loadImage(imageRef)
    }

    private fun loadIngredients() {
        database = RegisterChooser.database
        if (database == null) {
            return
        }

        // NEW MEAL FOOD
        val c: Cursor = database!!.rawQuery(
                "SELECT ni.NewMealName, ni.Cantidad, ni.ID_Alimento, na.NewAlimento, na.ID_UnidadIntegrap, na.ID_AlimDB, ni.ID_NewMezclaFood FROM NewIngredientsFood as ni, NewAlimento as na WHERE ni.ID_Alimento = na.ID_AlimDB AND ni.NewMealName = ?", arrayOf(nameMezcla.toString()))

        // First pass: foods from NewAlimento, joined on ID_AlimDB. They are added with group -1
        // and no equivalence data, so these rows never show a swap button.
        while (c.moveToNext()) {
            val nombreAlim = c.getString(3)
            val cantidad = c.getFloat(1)
            val idUnidad = c.getInt(4)

            addIngredientRow(nombreAlim, cantidad, DiaryUtils.getUnitLabel(idUnidad), -1, -1, 0f, -1)
            // Both loops overwrite idReceta, so the last row read decides which instructions load.
            idReceta = c.getInt(6)
        }

        // Second pass: catalogue foods joined with Equivalente. A food with several Equivalente
        // rows appears once per row. Columns 6 and 9 are both e.ID_UnidadIntegrap, so idUnidad and
        // unidadInt always hold the same value.
        val d: Cursor = database!!.rawQuery(
                "SELECT ni.NewMealName, ni.Cantidad, ni.ID_Alimento,  a.Alimento, a.ID_Alimento, e.ID_Alimento, e.ID_UnidadIntegrap, ni.ID_NewMezclaFood, e.ID_TipoAlimento, e.ID_UnidadIntegrap, e.EquivalenteUnidad, ni.ID_NewIngredients FROM NewIngredientsFood as ni, Alimento as a, Equivalente as e WHERE a.ID_Alimento = ni.ID_Alimento AND a.ID_Alimento = e.ID_Alimento AND ni.NewMealName = ?", arrayOf(nameMezcla.toString()))
        while (d.moveToNext()) {
            // Logs the food name and ingredient id, using the recipe name as the tag; nothing is
            // logged when nameMezcla is null.
            nameMezcla?.let { Log.e(it, "${d.getString(3)} - ${d.getInt(11)}") }
            val nombreAlim = d.getString(3)
            val cantidad = d.getFloat(1)
            val idUnidad = d.getInt(6)

            val tipoAlim = d.getInt(8)
            val unidadInt = d.getInt(9)
            val eqUnidad = d.getFloat(10)
            // This is ni.ID_NewIngredients, the ingredient row id, which showSuggestions later
            // sends as STR_IDALIMENTO.
            val idIngrediente = d.getInt(11)
            addIngredientRow(nombreAlim, cantidad, DiaryUtils.getUnitLabel(idUnidad), tipoAlim, unidadInt, eqUnidad, idIngrediente)
            idReceta = d.getInt(7)
        }
    }

    private fun loadImage(idFile: String) {
        // An empty id means there was no matching recipe row or IdFile was empty, so the view
        // keeps what the layout gives it.
        if (idFile == "") {
            return
        }
        val imageView = findViewById<ImageView>(R.id.id_imageView)
        // The stored id is put as is into a Google Drive download URL, which ImageLoadTask gets
        // together with the target view.
        val fileUrl = "https://drive.google.com/uc?id=$idFile"
        ImageLoadTask(imageView).execute(fileUrl)
    }

    override fun onBackPressed() {

        super.onBackPressed()

    }

    fun onRegresar(view: View?) {
        finish()
        onBackPressed()
    }

    /**
     * AlimentoGpo == -1 means the row has no exchange group. That hides the swap button, and
     * showSuggestions ignores the row.
     */
    private fun addIngredientRow(alimento: String, cantidad: Float, eq: String, AlimentoGpo: Int, unidadInt: Int, eqUnidad: Float, idIngrediente: Int) {
        // Builds one row of three teal text cells plus a swap button and appends it to
        // listTableLayout, so onCreate must set that table before any loader runs.
        val tableRow = TableRow(this)
        val tableParams = TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT)
        tableParams.setMargins(1, 0, 1, 0)
        tableRow.setPadding(0, 0, 0, 0) // Dejar 0 a los padding
        tableRow.layoutParams = tableParams

        // Creamos las celdas de la fila
        val quantityTextView = TextView(this)
        val unitTextView = TextView(this)
        val nameTextView = TextView(this)
        val btnList = ImageButton(this)

        // Definimos el ancho de cada celda
        quantityTextView.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
        unitTextView.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
        nameTextView.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
        btnList.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)

        // Definimos el estilo a cada celda
        quantityTextView.gravity = Gravity.CENTER
        quantityTextView.setPadding(5, 10, 5, 10)
        quantityTextView.setBackgroundColor(Color.parseColor("#1ABC9C"))
        quantityTextView.setTextColor(Color.parseColor("#FFFFFF"))
        quantityTextView.textSize = 11f
        // Shows one decimal in the default locale: 2f becomes "2.0" and 0.5f becomes "0.5", and
        // some locales print a comma instead of a point.
        quantityTextView.text = String.format("%.1f", cantidad)
        unitTextView.gravity = Gravity.CENTER
        unitTextView.setPadding(5, 10, 5, 10)
        unitTextView.setBackgroundColor(Color.parseColor("#1ABC9C"))
        unitTextView.setTextColor(Color.parseColor("#FFFFFF"))
        unitTextView.textSize = 12f
        unitTextView.text = eq
        nameTextView.gravity = Gravity.LEFT
        nameTextView.setPadding(3, 10, 5, 10)
        nameTextView.setBackgroundColor(Color.parseColor("#1ABC9C"))
        nameTextView.setTextColor(Color.parseColor("#FFFFFF"))
        nameTextView.textSize = 12f
        nameTextView.text = alimento

        btnList.setImageResource(R.drawable.intercambiom)
        btnList.setBackgroundColor(Color.TRANSPARENT)
        if (AlimentoGpo == -1) {
            btnList.visibility = View.GONE
        } else {
            btnList.visibility = View.VISIBLE
        }
        // The lambda captures this row's arguments, so each button opens suggestions for its own
        // ingredient.
        btnList.setOnClickListener {
            showSuggestions(AlimentoGpo, unidadInt, alimento, cantidad, eqUnidad, idIngrediente)
        }

        // Añadimos las celdas a la fila
        tableRow.addView(quantityTextView, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f))
        // Width 0 with weights 0.1/0.3/0.5/0.1 (quantityTextView included) splits the row into
        // 10% quantity, 30% unit, 50% name and 10% button.
        tableRow.addView(unitTextView, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.3f))
        tableRow.addView(nameTextView, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f))
        tableRow.addView(btnList, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.1f))

        listTableLayout!!.addView(tableRow, tableParams)
    }

    protected fun showSuggestions(AlimentoGpo: Int, unidadInt: Int, alimento: String, cant: Float, eqUnidad: Float, idIngrediente: Int) {
        // First-pass rows cannot reach this point because their button is gone; the guard still
        // stops any call made with group -1.
        if (AlimentoGpo == -1) {
            return
        }
        val suggestionFragment: Fragment = SuggestionFragment2()
        val arguments = Bundle()
        arguments.putString("STR_MEZCLA", nameMezcla)
        arguments.putInt("STR_SUGERENCIA", AlimentoGpo)
        arguments.putString("STR_ALIMENTO", alimento)
        // Carries the ingredient row id, not ni.ID_Alimento.
        arguments.putInt("STR_IDALIMENTO", idIngrediente)
        arguments.putFloat("STR_CANTIDAD", cant)
        arguments.putFloat("STR_EQ", eqUnidad)
        // unidadInt holds e.ID_UnidadIntegrap for this row, so the label matches the unit shown
        // in the row.
        arguments.putString("STR_UNIDAD", DiaryUtils.getUnitLabel(unidadInt))
        arguments.putString("meal", nameMeal)
        arguments.putString("date", tiempo)
        arguments.putString("pos", pos)
        suggestionFragment.arguments = arguments
        // replace swaps out whatever is in fragmentHolder, and addToBackStack lets Back pop the
        // fragment and return to the recipe instead of closing the activity.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentHolder, suggestionFragment)
                .addToBackStack(null)
                .commit()
    }
}
