/*
 * Binds each food entry of a meal to a row of add_food_item, and picks the row's color, icon and
 * label from ContentTables according to the entry's equivalents map. Tapping a row's name opens
 * IngredientChooserFragment, and tapping its quantity opens PiecesChooserFragment, both in
 * content_frame_b. Each of these gets the meal and date set through setMealAndDate plus the row
 * position. The delete icon asks for confirmation and then removes the entry from the list that
 * DiaryUtils.getRegisterItems() returns.
 */
package app.diary.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import app.config.ContentTables
import app.config.DiaryUtils
import app.config.FontLoader
import app.diary.FoodEntry
import app.diary.food.IngredientChooserFragment
import app.diary.food.PiecesChooserFragment
import app.diary.food.SummaryIngredientsFragment
import com.nortenix.integrapp.R

/**
 * Lists the food entries of one meal. Tapping a row opens a chooser fragment for that entry, and
 * deleting goes through DiaryUtils.getRegisterItems().
 */
class MealItemAdapter(private val activity: Activity, private val summaryFragment: SummaryIngredientsFragment, private var items: List<FoodEntry>) : BaseAdapter() {
    private val selectedIds = mutableListOf<Int>()
    /**
     * Meal and date stay null until setMealAndDate runs. The click handlers read them only when a
     * row is tapped, so a later call also affects rows already on screen.
     */
    var meal:String?=null
        private set
    var date:String?=null
        private set


    fun setMealAndDate(meal:String?, date:String?) {
        this.meal = meal
        this.date = date
    }

    /**
     * Swaps in a new list without notifying the view, so the caller must follow up with
     * notifyDataSetChanged, as ConfirmDeleteListener does.
     */
    fun setItems(listFood:List<FoodEntry>) {
        items = listFood
    }
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The id is just the position, so after a deletion the same id names a different entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every bind resets the listeners, texts and most visibilities of a possibly recycled row, so
     * the position captured by the click handlers is the one this row now shows.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.add_food_item, null)
        val item = items[position]

        view.findViewById<ImageView>(R.id.img_del).setOnClickListener {
            showDeleteDialog(position)
        }

        val map = item.getEquivalentsMap()
        // -1: several food groups, -2: no food group
        val groupIndex = if (map.size == 1) {
            // With exactly one key, the key picks the table index. For example, key 5 gives 3,
            // keys 3 or 4 give 4, keys 6 to 9 give 0, and any key below 1 or above 17 gives 8.
            val key = map.keys.first()
            when (key) {
                1 -> 1
                2 -> 2
                in 3..4 -> 4
                5 -> 3
                in 6..9 -> 0
                in 10..13 -> 5
                in 14..15 -> 6
                in 16..17 -> 7
                else -> 8
            }
        } else if (map.size > 1) -1 else -2

        // Ocultar elementos
        view.findViewById<View>(R.id.txt_chkdel).visibility = View.GONE
        view.findViewById<View>(R.id.img_interch).visibility = View.GONE
        view.findViewById<View>(R.id.txt_interch).visibility = View.GONE

        val linearAlimento = view.findViewById<LinearLayout>(R.id.linear_txt_alimento)
        val txtAlimento = view.findViewById<TextView>(R.id.txt_alimento)
        txtAlimento.setTypeface(FontLoader.loadFont(activity.assets, ""))
        txtAlimento.text = item.foodName.toString()
        txtAlimento.background = ContextCompat.getDrawable(view.context, R.color.white)

        // Caso especial si groupIndex es inválido
        if (groupIndex == -2) {
            // An entry with an empty equivalents map only triggers the fragment's no-food message.
            // The row's color, icon and label are not set on this path.
            summaryFragment.showNoFoodMessage()
        } else if (groupIndex != -1) {
            // Caso normal con groupIndex válido
            linearAlimento.setBackgroundColor(ContextCompat.getColor(view.context, ContentTables.foodGroupColors[if (groupIndex == 8) 9 else groupIndex]))

            // Index 8 takes its color from entry 9 of foodGroupColors, and it hides the icon and
            // clears the label instead of reading foodGroupIcons and foodGroupNames.
            if (groupIndex == 8) {
                view.findViewById<ImageView>(R.id.img_alimento_item).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.txt_alim_item).text = ""
            } else {
                view.findViewById<ImageView>(R.id.img_alimento_item).setImageDrawable(view.resources.getDrawable(ContentTables.foodGroupIcons[groupIndex]))
                view.findViewById<ImageView>(R.id.img_alimento_item).visibility = View.VISIBLE

                val txtAlim = view.findViewById<TextView>(R.id.txt_alim_item)
                txtAlim.text = ContentTables.foodGroupNames[groupIndex]
            }
        } else {
            // groupIndex == -1, comida compuesta
            linearAlimento.setBackgroundColor(ContextCompat.getColor(view.context, R.color.comida_color))
            // Entries spanning several groups get a fixed color, the comida drawable and the label
            // "Comida".
            view.findViewById<ImageView>(R.id.img_alimento_item).setImageDrawable(view.resources.getDrawable(R.drawable.comida))
            view.findViewById<ImageView>(R.id.img_alimento_item).visibility = View.VISIBLE
            val txtAlim = view.findViewById<TextView>(R.id.txt_alim_item)
            txtAlim.text = "Comida"
        }

        txtAlimento.setOnClickListener {
            openAddFood(meal, date, position)
        }

        val txtCantidad = view.findViewById<TextView>(R.id.txt_cantidad)
        txtCantidad.setTypeface(FontLoader.loadFont(activity.assets, ""))
        txtCantidad.text = item.quantity.toString()
        // Reads the entry from items again at click time, so a list swapped in by setItems is what
        // gets passed on.
        txtCantidad.setOnClickListener {
            openFoodDetail(meal,date,items[position].foodName, items[position].foodType, items[position].quantity,position, items[position].registerId, items[position].liquid)
        }

        val imgType = view.findViewById<ImageView>(R.id.img_type)
        // The unit icon comes from the entry's foodType. txt_type is hidden, so only the icon
        // shows the unit.
        val icon = activity.resources.getDrawable(DiaryUtils.getUnitDrawable(item.foodType))
        imgType.visibility = View.VISIBLE
        imgType.setImageDrawable(icon)
        view.findViewById<TextView>(R.id.txt_type).visibility = View.GONE

        return view
    }

    /**
     * Replaces whatever occupies content_frame_b with a new IngredientChooserFragment and puts the
     * transaction on the back stack, so Back returns to the previous screen. "Modify" carries the
     * row position. The activity!! throws if summaryFragment is not attached to an activity.
     */
    protected fun openAddFood(meal: String?, date: String?, modify: Int) {
        val fm = summaryFragment.activity!!.supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val chooserFragment = IngredientChooserFragment()

        val bundle = Bundle()
        bundle.putString("Meal", meal)
        bundle.putString("Date", date)
        bundle.putInt("Modify", modify)

        chooserFragment.setArguments(bundle)
        try {
            chooserFragment.setRetainInstance(true)
            fragmentTransaction.replace(R.id.content_frame_b, chooserFragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTransaction.commit()
        } catch (e: Exception) {
            // An exception while setting up or committing the transaction is only logged.
            Log.i("Select Total: ", e.toString())
        }
    }

    /**
     * Follows the same steps as openAddFood, but opens PiecesChooserFragment with the entry's
     * name, unit type, quantity, register id under "IdFood" and liquid value. Any exception during
     * the transaction is ignored.
     */
    protected fun openFoodDetail(
        meal: String?,
        date: String?,
        foodName: String?,
        foodType: Int,
        quantity: Float,
        modify: Int,
        idFood: Long,
        liquid: Int
    ) {
        val fm = summaryFragment.activity!!.supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val piecesFragment = PiecesChooserFragment()

        val bundle = Bundle()
        bundle.putString("Meal", meal)
        bundle.putString("Date", date)
        bundle.putString("Food", foodName)
        bundle.putInt("Type", foodType)
        bundle.putLong("IdFood", idFood)
        bundle.putFloat("Quantity", quantity)
        bundle.putInt("Modify", modify)
        bundle.putInt("Liquid", liquid)

        piecesFragment.setArguments(bundle)
        try {
            piecesFragment.setRetainInstance(true)
            fragmentTransaction.replace(R.id.content_frame_b, piecesFragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTransaction.commit()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Only Aceptar changes data, through ConfirmDeleteListener for this position. Cancelar only
     * cancels the dialog.
     */
    protected fun showDeleteDialog(position: Int) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Eliminar alimento")
        builder.setMessage("¿Desea eliminar este alimento?")
        builder.setPositiveButton("Aceptar", ConfirmDeleteListener(position, this))
        builder.setNegativeButton("Cancelar", CancelDeleteListener())
        builder.show()
    }

    /**
     * The position indexes the list returned by getRegisterItems(), so it must match the
     * adapter's order, and removeAt throws if it is out of range. After removal the list is
     * fetched again and handed to the adapter.
     */
    class ConfirmDeleteListener(val position: Int, val adapter: MealItemAdapter) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            val listFood = DiaryUtils.getRegisterItems()
            listFood.removeAt(position)
            val updatedList = DiaryUtils.getRegisterItems()
            adapter.setItems(updatedList)
            // Makes the list call getCount and getView again, so every row and its captured
            // position match the shortened list.
            adapter.notifyDataSetChanged()
        }
    }

    class CancelDeleteListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }


}
