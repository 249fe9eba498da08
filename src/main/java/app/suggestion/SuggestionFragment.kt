/*
 * Shows food equivalents for one diary entry. Setup reads the suggestion type, meal, date, entry
 * position and unit from the arguments, queries the database for foods of that type, scales each
 * food's amount to the chosen entry's quantity, and lists the results with a search filter.
 * onActivityCreated binds the views and fetches the entry, then calls updateHeader before
 * loadItems, because updateHeader sets selectedIds, which loadItems reads. Pressing back replaces
 * this fragment with a meal summary for the same meal and date.
 */
package app.suggestion

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.diary.FoodEntry
import app.diary.FoodItem
import app.diary.FoodListAdapter
import app.config.DiaryUtils
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import java.util.Locale

class SuggestionFragment : Fragment() {

    /**
     * Picks the header icon and title. As text, it is also the food type id that rows must match
     * in loadItems. Codes with no branch of their own fall to the else branch.
     */
    private var suggestionType: Int = 0
    private var meal: String? = null
    private var date: String? = null
    /**
     * Index into DiaryUtils.getItemsFor(meal, date); the same index is used again in loadItems and
     * passed on to the adapter.
     */
    private var position: Int = 0
    private lateinit var portion: FoodEntry
    private var unit: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_suggestion, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val args = requireArguments()
        suggestionType = args.getInt("STR_SUGERENCIA")
        meal = args.getString("INTRCHG_MEAL")
        date = args.getString("INTRCHG_DATE")
        position = args.getInt("INTRCHG_POS")
        unit = args.getString("STR_UNIDAD")

        titleIcon = requireView().findViewById(R.id.titleSuggestion)
        titleText = requireView().findViewById(R.id.txtSuggestion)
        portionText = requireView().findViewById(R.id.txt_porcion)
        listView = requireView().findViewById(R.id.listAlims)
        searchText = requireView().findViewById(R.id.srchText)

        // Must exist before loadItems adds to it and before the adapter is built over it.
        items = ArrayList()
        // position must be a valid index into the entries for this meal and date, or this line
        // throws.
        portion = DiaryUtils.getItemsFor(meal, date)[position]

        // Order matters: selectedIds is lateinit and only updateHeader assigns it, so calling
        // loadItems first would throw UninitializedPropertyAccessException.
        updateHeader()
        loadItems()

        val adapter =
            FoodListAdapter(
                context,
                requireActivity().supportFragmentManager,
                portion,
                meal,
                date,
                position,
                android.R.layout.simple_list_item_1,
                items,
            )

        listView.adapter = adapter
        // Each edit in the search box re-filters the adapter through SearchTextWatcher.
        searchText.addTextChangedListener(SearchTextWatcher(adapter))
    }

    /**
     * Joins foods, their equivalents and units. With no saved list it covers all foods; otherwise
     * only the listed food ids. HAVING COUNT = 1 keeps only foods that have exactly one equivalent
     * row. Results are ordered by Alimento.Importancia.
     */
    private fun loadItems() {
        val sharedPrefs = requireContext().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        var query =
            "SELECT Alimento.Alimento, UnidadesIntegrapp.UnidadIntegrapp, " +
                "Equivalente.EquivalenteUnidad, Equivalente.ID_TipoAlimento, " +
                "Alimento.ID_Alimento, Equivalente.ID_UnidadIntegrap, Alimento.Liquido " +
                "FROM Alimento, Equivalente, UnidadesIntegrapp " +
                "WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento and " +
                "UnidadesIntegrapp.ID_UnidadIntegrapp = Equivalente.ID_UnidadIntegrap "
        val intolerances = sharedPrefs.getString("intechange", "")
        // With no open database it returns early and the list stays empty.
        val db = RegisterChooser.database ?: return

        if (intolerances == "") {
            query += " GROUP BY Equivalente.ID_Alimento " +
                "HAVING COUNT(Equivalente.ID_Alimento) = 1 ORDER BY Alimento.Importancia"
        } else {
            var highIds: String? = ""
            for (intolerance in intolerances!!.split(",")) {
                if (intolerance.toInt() > 5000) highIds += "$intolerance,"
            }
            // The stored preference string goes verbatim into the IN clause, so it must be a
            // comma-separated list of ids.
            query =
                query +
                " and Alimento.ID_Alimento in (" +
                intolerances +
                ")GROUP BY Equivalente.ID_Alimento " +
                "HAVING COUNT(Equivalente.ID_Alimento) = 1 ORDER BY Alimento.Importancia"
        }

        val cursor = db.rawQuery(query, null)
        // Stays 1.0 unless the entry has exactly one equivalent type. In that case it becomes the
        // last value in that type's list.
        var quantity = 1.0
        val entry = DiaryUtils.getItemsFor(meal, date)[position]

        if (entry.equivalents.size == 1) {
            for (typeId in entry.equivalents.keys) {
                for (equivalence in entry.equivalents[typeId]!!) {
                    quantity = equivalence.toDouble()
                }
            }
        }

        // Worked example: entry.quantity 2 and quantity 1.5 give calcEquiv 3. A row whose
        // equivalent is 0.5 then gives 6, which roundToFraction rounds and which is shown as
        // "6.0". Locale.US keeps the decimal point as a dot on any device locale.
        while (cursor.moveToNext()) {
            // Column 3 is Equivalente.ID_TipoAlimento, compared as text with the single code in
            // selectedIds.
            if (selectedIds.contains(cursor.getString(3))) {
                val equivalent = cursor.getString(2).toDouble()
                val calcEquiv = entry.quantity * quantity
                val amount =
                    DiaryUtils.roundToFraction(calcEquiv / equivalent)
                // Columns follow the SELECT order: 1 is the unit name, 0 the food name, 4 the food
                // id, 5 the unit id and 6 the liquid flag.
                addItem(
                    String.format(Locale.US, "%.1f", amount.toDouble()),
                    cursor.getString(1),
                    cursor.getString(0),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                )
            }
        }
        cursor.close()
    }

    /**
     * Sets the icon, the title and selectedIds, then writes the sentence stating which portion the
     * listed foods equal, for example "2.0 taza de Arroz equivalen a:".
     */
    private fun updateHeader() {
        val context = requireContext()
        val iconRes =
            when (suggestionType) {
                1 -> R.drawable.pngverdura
                2 -> R.drawable.pngfruta
                3, 4 -> R.drawable.pngcereales
                5 -> R.drawable.pngleguminosa
                10,
                11,
                12,
                13,
                -> R.drawable.pnglacteos
                14, 15 -> R.drawable.pnggrasa
                16, 17 -> R.drawable.pngazucar
                18 -> R.drawable.pngalcohol
                19 -> R.drawable.pnglibre
                else -> R.drawable.pngoa
            }
        titleIcon.background = ContextCompat.getDrawable(context, iconRes)
        updateTitle()
        // A one-element list holding the type code, so the loadItems check matches only rows of
        // this exact type.
        selectedIds = listOf(suggestionType.toString())
        portionText.text =
            portion.quantity.toString() +
            " " +
            unit +
            " de " +
            portion.foodName +
            " equivalen a:"
    }

    /**
     * Uses the same code grouping as the icon switch in updateHeader; the two when blocks must
     * change together.
     */
    private fun updateTitle() {
        val label =
            when (suggestionType) {
                1 -> "Verdura"
                2 -> "Fruta"
                3, 4 -> "Cereales y Tubérculos"
                5 -> "Leguminosas"
                10,
                11,
                12,
                13,
                -> "Lácteos"
                14, 15 -> "Grasas"
                16, 17 -> "Azúcares"
                18 -> "Bebidas Alcohólicas"
                19 -> "Alimentos Libres"
                else -> "Origen Animal"
            }
        titleText.text = label
    }

    override fun onResume() {
        super.onResume()
        // The root view must be focusable and focused to receive key events, which is how the back
        // key reaches handleBackKey.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { view: View, keyCode: Int, event: KeyEvent ->
            handleBackKey(view, keyCode, event)
        }
    }

    private fun handleBackKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Reacting only to ACTION_UP makes one press navigate once. Returning true consumes the
        // event, so the default back handling does not also run.
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            openSummary(meal, 0)
            return true
        }
        return false
    }

    /**
     * firstReg is passed on to the summary. The back key always passes 0.
     */
    protected fun openSummary(meal: String?, firstReg: Int) {
        // Builds a MealSummaryFragment with Meal, Date and firstReg arguments, puts it in
        // content_frame_b in place of this fragment, and records the change on the back stack as
        // "SummaryMeal".
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        manager.fragments?.clear()
        val summary = MealSummaryFragment()
        val bundle = Bundle()
        bundle.putString("Meal", meal)
        bundle.putString("Date", date)
        bundle.putInt("firstReg", firstReg)
        summary.arguments = bundle
        // Any exception here, such as committing after the activity has saved its state, is
        // discarded, and the screen stays as it is.
        try {
            summary.retainInstance = true
            transaction.replace(R.id.content_frame_b, summary)
            transaction.addToBackStack("SummaryMeal")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.commit()
        } catch (ignored: Exception) {}
    }

    /**
     * The parameter order differs from the FoodItem constructor's order of name, equivalence, unit
     * and ids; this call maps between the two.
     */
    private fun addItem(
        equivalence: String,
        unit: String,
        foodName: String,
        foodId: Int,
        unitId: Int,
        liquid: Int,
    ) {
        items.add(FoodItem(foodName, equivalence, unit, foodId, unitId, liquid))
    }

    /**
     * Assigned only in updateHeader.
     */
    private lateinit var selectedIds: List<String>
    private lateinit var items: ArrayList<FoodItem>

    /**
     * Bound in onActivityCreated; using any of these earlier throws.
     */
    private lateinit var titleIcon: ImageView
    private lateinit var titleText: TextView
    private lateinit var portionText: TextView
    private lateinit var listView: ListView
    private lateinit var searchText: EditText

    /**
     * Sends each text change to the adapter's filter; the before and after callbacks do nothing.
     */
    class SearchTextWatcher(private val adapter: FoodListAdapter) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            adapter.filter.filter(charSequence)
        }
        override fun afterTextChanged(editable: Editable) {}
    }
}
