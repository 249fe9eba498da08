/*
 * Shows one food group, picked by the STR_SUGERENCIA extra, with the amount of each food's unit
 * that makes one portion. onCreate uses the same index to take the group's title and its food-type
 * codes. It then fills the list from loadFoods, which queries the shared RegisterChooser database
 * and formats each row as amount, unit and food name.
 */
package com.nortenix.integrapp.config

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import java.util.Locale

/**
 * Lists the foods of one food group (STR_SUGERENCIA: 0 animal, 1 cereals, 2 dairy, 3 fruit,
 * 4 vegetables, 5 sugars, 6 legumes, 7 fats) with the amount that makes one portion.
 */
class SuggestionActivity : Activity() {

    private val groupNames = arrayOf("Origen animal", "Cereales", "Lácteos", "Frutas", "Verduras",
        "Azúcares", "Leguminosas", "Grasas")
    /**
     * Rows line up with groupNames by index; each row holds the ID_TipoAlimento codes the query
     * accepts for that group.
     */
    private val groupTypes = arrayOf(arrayOf("6", "7", "8", "9"), arrayOf("3", "4"),
        arrayOf("10", "11", "12", "13"), arrayOf("2"), arrayOf("1"), arrayOf("16", "17"),
        arrayOf("5"), arrayOf("14", "15"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion)
        // A missing extra gives group 0; a value outside 0..7 throws when the arrays are indexed.
        val group = intent.getIntExtra("STR_SUGERENCIA", 0)
        findViewById<TextView>(R.id.txtSuggestion).text = groupNames[group]
        findViewById<ListView>(R.id.listAlims).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, loadFoods(groupTypes[group]))
    }

    private fun loadFoods(types: Array<String>): List<String> {
        val foods = ArrayList<String>()
        // With no open database the list stays empty.
        val db = RegisterChooser.database ?: return foods
        // One placeholder per type code, so two codes give "?,?" and the codes are bound as query
        // arguments.
        val marks = types.joinToString(",") { "?" }
        // HAVING COUNT = 1 keeps only foods with a single matching equivalent row among these
        // types, and the list follows the Importancia order.
        val cursor = db.rawQuery(
            "SELECT Alimento.Alimento, UnidadesIntegrapp.UnidadIntegrapp, Equivalente.EquivalenteUnidad " +
                "FROM Alimento, Equivalente, UnidadesIntegrapp " +
                "WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento and " +
                "UnidadesIntegrapp.ID_UnidadIntegrapp = Equivalente.ID_UnidadIntegrap and " +
                "Equivalente.ID_TipoAlimento IN ($marks) GROUP BY Equivalente.ID_Alimento " +
                "HAVING COUNT(Equivalente.ID_Alimento) = 1 ORDER BY Alimento.Importancia", types)
        while (cursor.moveToNext()) {
            // Amount is the reciprocal of the equivalent rounded to the nearest half, with 0.1 as
            // the floor. For example, 0.5 gives 2/0.5 = 4, shown as 2.0, and 5 gives 0.4, which
            // rounds to 0 and shows as 0.1.
            val amount = maxOf(Math.round(2 / cursor.getDouble(2)) / 2.0, 0.1)
            foods.add(String.format(Locale.US, "%.1f", amount) + " " + cursor.getString(1) + " - " + cursor.getString(0))
        }
        cursor.close()
        return foods
    }
}
