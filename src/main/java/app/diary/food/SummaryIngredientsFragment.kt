package app.diary.food

import android.content.ContentValues
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.config.DiaryUtils
import app.config.FontLoader
import app.diary.FoodEntry
import app.diary.ui.MealItemAdapter
import app.suggestion.PiecesFoodFragment
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser

/**
 * Fragment to display a food meal summary (ingredients for a new food)
 */
@Suppress("EmptyMethod")
class SummaryIngredientsFragment : Fragment() {

    private lateinit var backButton: Button
    private lateinit var saveButton: Button

    private lateinit var foodList: ListView
    private var adapter: MealItemAdapter? = null

    private lateinit var mealLabel: TextView
    private lateinit var noFoodText: TextView
    private lateinit var newFoodInput: EditText

    private var meal: String? = null
    private var date: String? = null

    private lateinit var addFoodButton: ImageView
    private lateinit var addLiquidButton: ImageView

    private val ingredients: MutableList<FoodEntry> = mutableListOf()

    /**
     * Called once the activity and the view are created. Here we do all the linking
     * between view and java objects needed for this activity and data for it like the adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = this.arguments
        // Both arguments are required: the fragment throws if it is created without a bundle. The
        // "Meal" and "Date" keys must match the ones the open functions put in the bundle.
        meal = bundle!!.getString("Meal")
        date = bundle.getString("Date")

        // Set meal label
        mealLabel = view!!.findViewById(R.id.lb_meal)
        // A missing argument shows up in the label as the text null.
        mealLabel.text = "$meal - $date"
        mealLabel.typeface = FontLoader.loadFont(activity!!.assets, "")

        newFoodInput = view!!.findViewById(R.id.et_new_food_ingredients)
        newFoodInput.typeface = FontLoader.loadFont(activity!!.assets, "")
        // Restores the name typed earlier, so it survives the trips to the search screens and
        // back.
        newFoodInput.setText(RegisterChooser.lastQuery)

        // Message shown when there are no ingredients
        noFoodText = view!!.findViewById(R.id.txtnoNewFood)
        noFoodText.typeface = FontLoader.loadFont(activity!!.assets, "")

        // Create adapter and show food list
        foodList = view!!.findViewById(R.id.list_food)
        // The adapter reads the shared register items from DiaryUtils, so ingredients added on
        // other screens appear in this list.
        adapter = activity?.let {
            MealItemAdapter(it, this, DiaryUtils.getRegisterItems())
        }

        adapter!!.setMealAndDate(meal, date)
        foodList.adapter = adapter
        foodList.itemsCanFocus = false
        foodList.choiceMode = ListView.CHOICE_MODE_SINGLE
        adapter!!.setItems(DiaryUtils.getRegisterItems())
        adapter!!.notifyDataSetChanged()

        // Open search food activity
        addFoodButton = view!!.findViewById(R.id.btn_add_food)
        addFoodButton.setOnClickListener {
            // Temporarily save the typed food name
            RegisterChooser.lastQuery = newFoodInput.text.toString()
            openFoodSearch(meal, date)
        }

        addLiquidButton = view!!.findViewById(R.id.btn_add_liquid)
        // The liquid button is hidden, so its listener runs only if the button is made visible
        // again.
        addLiquidButton.visibility = View.GONE
        addLiquidButton.setOnClickListener {
            // Temporarily save the typed food name
            RegisterChooser.lastQuery = newFoodInput.text.toString()
            openDiaryFood(meal, date)
        }

        // Go back to the food name screen
        backButton = view!!.findViewById(R.id.btn_back)
        backButton.typeface = FontLoader.loadFont(activity!!.assets, "")
        backButton.setOnClickListener {
            openIngredientName(meal, date)
        }

        // Insert meal
        saveButton = view!!.findViewById(R.id.btn_its_all)
        saveButton.text = "Guardar"
        saveButton.typeface = FontLoader.loadFont(activity!!.assets, "")
        saveButton.setOnClickListener {
            // Order matters: the name is read from the input before saveIngredients clears the
            // register items and lastQuery. The quantity screen gets -1 as Type and 0 as Quantity.
            if (validateIngredients()) {
                val name: String = newFoodInput.text.toString()
                saveIngredients(name)
                openFoodQuantity(meal, date, name, -1, 0)
            }
        }
    }

    /**
     * Writes one NewIngredientsFood row per register item, each tagged with newMealName. Three
     * items saved under "Salad" give three rows with NewMealName "Salad". An item added twice
     * gives two rows.
     */
    private fun saveIngredients(newMealName: String) {

        // Get database
        val db = RegisterChooser.database
        // Insert entry in the database for the meal being inserted
        if (db != null) {
            for (item in DiaryUtils.getRegisterItems()) {
                // Create content of an ingredient
                val values = ContentValues()
                values.put("NewMealName", newMealName)
                values.put("ID_Alimento", item.registerId)
                values.put("Cantidad", item.quantity)
                db.insert("NewIngredientsFood", null, values)
            }
        }
        // Clear the register items
        DiaryUtils.getRegisterItems().clear()
        // Reset food name
        RegisterChooser.lastQuery = ""
    }

    override fun onResume() {
        super.onResume()
        // Handle back button press
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                openIngredientName(meal, date)
                return@setOnKeyListener true
            }
            false
        }
    }

    // Function for opening the search activity window
    protected fun openFoodSearch(meal: String?, date: String?) {
        val activityFragment = activity!!
        val fm: FragmentManager = activityFragment.supportFragmentManager
        val ft = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment = IngredientChooserFragment()

        val bundle = Bundle()
        bundle.putString("Meal", meal)
        bundle.putString("Date", date)

        // First we add the data to the package and then run the object of the activity
        fragment.arguments = bundle
        try {
            fragment.retainInstance = true
            ft.replace(R.id.content_frame_b, fragment)
            ft.addToBackStack(null)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.commit()

        } catch (e : Exception){}
    }

    // Function for opening the food quantity window
    protected fun openFoodQuantity(meal: String?, date: String?,
                                   foodName: String?, foodType: Int, quantity: Int) {
        val activityFragment = activity!!
        val fm: FragmentManager = activityFragment.supportFragmentManager
        val ft = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment = PiecesFoodFragment()

        val bundle = Bundle()
        bundle.putString("Meal", meal)
        bundle.putString("Date", date)
        bundle.putString("Food", foodName)
        bundle.putInt("Type", foodType)
        bundle.putInt("Quantity", quantity)

        // First we add the data to the package and then run the object of the activity
        fragment.arguments = bundle
        try {
            fragment.retainInstance = true
            ft.replace(R.id.content_frame_b, fragment)
            ft.addToBackStack(null)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.commit()

        } catch (e : Exception){}
    }

    // Function for opening the liquid search activity window
    protected fun openDiaryFood(meal: String?, date: String?) {
        val activityFragment = activity!!
        val fm: FragmentManager = activityFragment.supportFragmentManager
        val ft = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment = IngredientChooserFragment2()

        val bundle = Bundle()
        bundle.putString("Meal", meal)
        bundle.putString("Date", date)

        // First we add the data to the package and then run the object of the activity
        fragment.arguments = bundle
        try {
            fragment.retainInstance = true
            ft.replace(R.id.content_frame_b, fragment)
            ft.addToBackStack(null)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.commit()

        } catch (e : Exception){}
    }

    // Function for opening the food name activity window
    protected fun openIngredientName(meal: String?, date: String?) {
        val activityFragment = activity!!
        val fm: FragmentManager = activityFragment.supportFragmentManager
        val ft = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment = SummaryIngredientsNameFragment()

        val bundle = Bundle()
        bundle.putString("Meal", meal)
        bundle.putString("Date", date)

        // First we add the data to the package and then run the object of the activity
        fragment.arguments = bundle
        try {
            fragment.retainInstance = true
            ft.replace(R.id.content_frame_b, fragment)
            ft.addToBackStack(null)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.commit()
        } catch (e : Exception){}
    }

    /**
     * This method only makes the message visible; it does not hide it again.
     */
    fun showNoFoodMessage() {
        // Set empty message if there are no registers
        noFoodText.visibility = View.VISIBLE
    }

    /**
     * Requires a non-empty name and at least two register items. Otherwise it shows a toast and
     * returns false. The name check is exact, so a name made only of spaces passes. With one
     * ingredient, the two-ingredient message is shown.
     */
    fun validateIngredients() : Boolean {
        var error = ""
        if(newFoodInput.text.toString() == "") {
            // There is no assigned name for the food
            error = "Por favor escriba el nombre del alimento."
        } else {
            if (DiaryUtils.getRegisterItems().isEmpty() || DiaryUtils.getRegisterItems().size < 2) {
                // There are no ingredients
                error = "Debe de agregar al menos dos ingredientes."
            } else {
                return true
            }
        }
        val toast = Toast.makeText(activity, error, Toast.LENGTH_LONG)
        toast.show()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.activity_summary_ingredients, container, false)
    }
}
