/*
 * A fragment that lists foods of one category, with the portion of each that equals the food and
 * amount passed in its arguments. onCreate copies the arguments into fields, and onActivityCreated
 * binds the views and then calls showSuggestion before loadFoods. That order is required, because
 * showSuggestion sets typeIds and loadFoods reads it. The loaded items back an
 * IngredientListAdapter, and typing in the search box filters that adapter.
 */
package app.suggestion

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.config.DiaryUtils
import app.diary.FoodEntry
import app.diary.FoodItem
import app.diary.IngredientListAdapter
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import java.util.Locale

class SuggestionFragment2 : Fragment() {
    private lateinit var iconImage: ImageView
    private lateinit var suggestionText: TextView
    private lateinit var portionText: TextView
    private lateinit var listView: ListView
    private lateinit var searchText: EditText
    private lateinit var items: ArrayList<FoodItem>
    private lateinit var portion: FoodEntry
    private lateinit var typeIds: List<String>

    private var category: Int = 0
    private var foodName: String? = null
    private var foodId: Int = 1
    private var quantity: Float = 1.0f
    private var equivalence: Float = 1.0f
    private var unit: String? = null
    private var mixture: String? = null
    private var meal: String? = null
    private var position: String? = null
    private var date: String? = null

    /**
     * Takes quantity first but passes name first to FoodItem, so callers must keep this argument
     * order.
     */
    private fun addItem(qty: String, measure: String, name: String, foodId: Int, unitId: Int, liquido: Int) {
        items.add(FoodItem(name, qty, measure, foodId, unitId, liquido))
    }

    /**
     * Queries only when the "intechange" preference is the empty string, which is also its default
     * when unset. If there is no database, it returns and items stays empty.
     */
    private fun loadFoods() {
        val prefs = context!!.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val intechange = prefs.getString("intechange", "")

        val db = RegisterChooser.database ?: return

        // query by group
        if (intechange == "") {
            // Joins each food to its equivalence row and unit name. The GROUP BY with HAVING COUNT
            // = 1 keeps only foods that have exactly one equivalence row, ordered by Importancia.
            val cursor = db.rawQuery(
                "SELECT Alimento.Alimento, UnidadesIntegrapp.UnidadIntegrapp, " +
                    "Equivalente.EquivalenteUnidad, Equivalente.ID_TipoAlimento, " +
                    "Alimento.ID_Alimento, Equivalente.ID_UnidadIntegrap, Alimento.Liquido " +
                    "FROM Alimento, Equivalente, UnidadesIntegrapp " +
                    "WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento " +
                    "and UnidadesIntegrapp.ID_UnidadIntegrapp = Equivalente.ID_UnidadIntegrap  " +
                    "GROUP BY Equivalente.ID_Alimento HAVING COUNT(Equivalente.ID_Alimento) = 1 " +
                    "ORDER BY Alimento.Importancia", null
            )

            while (cursor.moveToNext()) {
                // typeIds holds only the category as a string, so this keeps the rows whose column
                // 3 type id equals the category.
                if (typeIds.contains(cursor.getString(3))) {
                    val eqUnidad = cursor.getString(2).toDouble()
                    // Example: equivalence 2, quantity 1.5 and EquivalenteUnidad 0.5 give 3.0 /
                    // 0.5 = 6.0. That value goes through roundToFraction and is then formatted
                    // with one decimal; Locale.US keeps the decimal separator a dot.
                    val porcion = equivalence * quantity / eqUnidad
                    val roundedPorcion = DiaryUtils.roundToFraction(porcion)
                    val porUnidad = String.format(Locale.US, "%.1f", roundedPorcion.toDouble())
                    val unidad = cursor.getString(1)
                    val alimento = cursor.getString(0)
                    val idAlimento = cursor.getInt(4)
                    val idUnidadIntegrap = cursor.getInt(5)
                    val liquido = cursor.getInt(6)
                    addItem(porUnidad, unidad, alimento, idAlimento, idUnidadIntegrap, liquido)
                }
            }
            cursor.close()
        }
    }

    private fun setCategoryTitle() {
        // Groups several category codes under one title. Any code not listed, including 0 and 6 to
        // 9, falls through to "Origen Animal".
        suggestionText.text = when (category) {
            1 -> "Verdura"
            2 -> "Fruta"
            3, 4 -> "Cereales y Tubérculos"
            5 -> "Leguminosas"
            10, 11, 12, 13 -> "Lácteos"
            14, 15 -> "Grasas"
            16, 17 -> "Azúcares"
            18 -> "Bebidas Alcohólicas"
            19 -> "Alimentos Libres"
            else -> "Origen Animal"
        }
    }

    private fun showSuggestion() {
        // Uses the same code grouping as setCategoryTitle, so both must change together when
        // categories change.
        val imageRes = when (category) {
            1 -> R.drawable.pngverdura
            2 -> R.drawable.pngfruta
            3, 4 -> R.drawable.pngcereales
            5 -> R.drawable.pngleguminosa
            10, 11, 12, 13 -> R.drawable.pnglacteos
            14, 15 -> R.drawable.pnggrasa
            16, 17 -> R.drawable.pngazucar
            18 -> R.drawable.pngalcohol
            19 -> R.drawable.pnglibre
            else -> R.drawable.pngoa // origen animal
        }

        iconImage.background = ContextCompat.getDrawable(context!!, imageRes)
        setCategoryTitle()
        // loadFoods depends on this value; calling loadFoods first would throw because typeIds is
        // still uninitialized.
        typeIds = listOf(category.toString())
        // Example: quantity 1.5, unit "taza" and food "Arroz" give "1.5 taza de Arroz equivalen
        // a:". A null unit or name prints as "null".
        portionText.text = "$quantity $unit de $foodName equivalen a:"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        iconImage = view!!.findViewById<ImageView>(R.id.titleSuggestion)
        suggestionText = view!!.findViewById<TextView>(R.id.txtSuggestion)
        portionText = view!!.findViewById<TextView>(R.id.txt_porcion)
        listView = view!!.findViewById<ListView>(R.id.listAlims)
        searchText = view!!.findViewById<EditText>(R.id.srchText)
        items = ArrayList()
        portion = FoodEntry(foodName, quantity, -1f, 0f, category, 0)

        showSuggestion()
        loadFoods()

        // position must have come in the "pos" argument as a numeric string; otherwise the !! or
        // toInt throws here.
        val adapter = IngredientListAdapter(
            context, activity!!.supportFragmentManager, portion, mixture, foodId, position!!.toInt(),
            android.R.layout.simple_list_item_1, items, meal, date
        )
        listView.adapter = adapter
        // Every text change in the search box is sent to the adapter's filter.
        searchText.addTextChangedListener(FilterTextWatcher(adapter))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A key missing from a present bundle gives 0 rather than the field default. For
            // example, a missing "STR_CANTIDAD" makes quantity 0, and every computed portion
            // becomes 0.
            category = it.getInt("STR_SUGERENCIA")
            foodName = it.getString("STR_ALIMENTO")
            quantity = it.getFloat("STR_CANTIDAD")
            unit = it.getString("STR_UNIDAD")
            mixture = it.getString("STR_MEZCLA")
            foodId = it.getInt("STR_IDALIMENTO")
            meal = it.getString("meal")
            position = it.getString("pos")
            date = it.getString("date")
            equivalence = it.getFloat("STR_EQ")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_suggestion, container, false)
    }

    /**
     * A nested class that holds only the adapter. It filters on each onTextChanged call, and the
     * other two callbacks do nothing.
     */
    class FilterTextWatcher(private val adapter: IngredientListAdapter) : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            adapter.filter.filter(s)
        }
    }
}
