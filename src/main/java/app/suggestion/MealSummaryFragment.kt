/*
 * Shows the foods logged for one meal on one date and sends the user on to other diary screens.
 * onCreateView inflates the layout. onActivityCreated then reads the Meal, Date and firstReg
 * arguments and keeps meal and date in fields. It binds the label, list and buttons and fills the
 * adapter from DiaryUtils. Every navigation method replaces this fragment in content_frame_b with
 * a new fragment and adds the change to the back stack. onResume's back-key handler reads the
 * fields set in onActivityCreated.
 */
package app.suggestion

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.config.DiaryUtils
import app.diary.FoodEntry
import app.diary.ui.MealFoodAdapter
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser

class MealSummaryFragment : Fragment() {
    private var mealLabel: TextView? = null
    private var noNewFoodText: TextView? = null
    private var foodListView: ListView? = null
    private var foodAdapter: MealFoodAdapter? = null
    private var addFoodButton: Button? = null
    private var addLiquidButton: Button? = null
    private var backButton: Button? = null
    private var addAllButton: Button? =null
    private val foodItems: MutableList<FoodEntry> = ArrayList()
    private var mealName : String? = null
    private var dateText : String? = null

    /**
     * Maps the meal argument to its key in the "Integra Prefs" store and returns the stored
     * display name, or the fallback if none is stored. For example, "Bocadillo 2" reads
     * "bocadillo2" and falls back to "Bocadillo". A null or unknown meal reads the breakfast key.
     */
    private fun getSavedMealName(meal: String?): String {
        val prefs: SharedPreferences = requireContext().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        return when (meal) {
            "Cena" -> prefs.getString("cena", "cena")
            "Desayuno" -> prefs.getString("desayuno", "Desayuno")
            "Bocadillo 1" -> prefs.getString("bocadillo1", "Bocadillo")
            "Bocadillo 2" -> prefs.getString("bocadillo2", "Bocadillo")
            "Comida" -> prefs.getString("comida", "Comida")
            else -> prefs.getString("desayuno", "Desayuno")
        }.toString()
    }

    override fun onResume() {
        super.onResume()
        // The root view must be focusable in touch mode and hold focus, or the key listener never
        // receives the back key.
        requireView().apply {
            isFocusableInTouchMode = true
            requestFocus()
            // Only ACTION_UP is matched, so one press runs the navigation once instead of on both
            // down and up. Returning true consumes the key so the default back handling does not
            // also run.
            setOnKeyListener{ _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Uses the fields because this listener runs after onActivityCreated has
                    // stored the arguments in them.
                    openAllFoodsScreen(mealName,dateText)
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Opens FoodChooserFragment2 with Meal and Date. Because of the back stack entry, a back press
     * returns here. Any exception from building or committing the transaction is swallowed, so a
     * failed navigation just leaves this screen shown.
     */
    protected fun openAddFoodScreen(meal: String?, date: String?) {
        var fm = requireActivity().supportFragmentManager
        var fragmentTran = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment: Fragment = FoodChooserFragment2()
        fragment.arguments = Bundle().also {
            it.putString("Meal", meal)
            it.putString("Date", date)
        }
        try {
            fragment.setRetainInstance(true)
            fragmentTran.replace(R.id.content_frame_b, fragment)
            fragmentTran.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTran.commit()
        } catch (ignored: java.lang.Exception) {
        }
    }
    /**
     * The host activity must be a RegisterChooser. The plain cast throws for any other host. Data
     * is fetched and the graph requested before the summary fragment replaces this one.
     */
    fun openDaySummary(date: String?)
    {
        (activity as RegisterChooser).getAlimentos(2,date)
        (activity as RegisterChooser).showGraphic(date)
        val fm = requireActivity().supportFragmentManager
        val transaction = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment: Fragment = GraphicsFragment()
        fragment.arguments = Bundle().also {
            it.putString("Date",date)
        }
        try {
            fragment.setRetainInstance(true)
            transaction.replace(R.id.content_frame_b, fragment)
            transaction.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.commit()
        } catch (ignored: Exception) {
        }
    }
    /**
     * Same transaction pattern as the add-food screen, but it opens FoodChooserFragment instead of
     * FoodChooserFragment2.
     */
    protected fun openAddLiquidScreen(meal: String?, date: String?) {
        var fm = requireActivity().supportFragmentManager
        var fragmentTran = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment: Fragment = FoodChooserFragment()
        fragment.arguments = Bundle().also {
            it.putString("Meal", meal)
            it.putString("Date", date)
        }
        try {
            fragment.setRetainInstance(true)
            fragmentTran.replace(R.id.content_frame_b, fragment)
            fragmentTran.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTran.commit()
        } catch (ignored: java.lang.Exception) {
        }
    }
    /**
     * Reached from the back button and the back key. It pushes a new MealDiaryFragment with isAll
     * set to true instead of popping the back stack, so each back press adds another back stack
     * entry.
     */
    protected fun openAllFoodsScreen(meal: String?, date: String?) {
        var fm = requireActivity().supportFragmentManager
        var fragmentTran = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment: Fragment = MealDiaryFragment()
        fragment.arguments = Bundle().also {
            it.putString("Meal", meal)
            it.putString("Date", date)
            it.putBoolean("isAll",true)
        }
        try {
            fragment.setRetainInstance(true)
            fragmentTran.replace(R.id.content_frame_b, fragment)
            fragmentTran.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTran.commit()
        } catch (ignored: java.lang.Exception) {
        }
    }
        /**
         * Throws if called before onActivityCreated has bound noNewFoodText.
         */
        fun showNoNewFoodText() {
            noNewFoodText!!.visibility = View.VISIBLE
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments. A missing
        // firstReg reads as 0.
        val arguments: Bundle = requireArguments()
        val meal: String? = arguments.getString("Meal")
        val date: String? = arguments.getString("Date")
        val firstReg: Int = arguments.getInt("firstReg")
        mealName = meal
        dateText = date

        val savedMealName: String? = this.getSavedMealName(meal)
        this.mealLabel = requireView().findViewById(R.id.lb_meal)
        // Two-line label: the saved meal name, then the date. A null date shows as the text
        // "null".
        mealLabel!!.text = """
            ${savedMealName}
            ${date}
            """.trimIndent()
        noNewFoodText = requireView().findViewById(R.id.txtnoNewFood)
        foodListView = requireView().findViewById(R.id.list_food)

        val host = activity
        // The adapter is built only while attached to an activity. If it is null, the !! on the
        // next use throws.
        this.foodAdapter =
            if (host != null)
                MealFoodAdapter(
                    host,
                    this,
                    DiaryUtils.getItemsFor(meal, date)
                )
            else
                null
        this.foodAdapter!!.setMealAndDate(meal, date)

        foodListView!!.adapter = foodAdapter

        // The rows take no focus, so list clicks reach the ListView and single-choice selection
        // can work.
        foodListView!!.itemsCanFocus = false
        foodListView!!.choiceMode = ListView.CHOICE_MODE_SINGLE
        // The list is fetched again here, and notifyDataSetChanged makes the ListView redraw with
        // it.
        foodAdapter!!.setFoodList(
            DiaryUtils.getItemsFor(meal, date)
        )
        foodAdapter!!.notifyDataSetChanged()



        addFoodButton = requireView().findViewById(R.id.btn_add_food)
        addFoodButton!!.setOnClickListener {
            openAddFoodScreen(meal, date)
        }

        addLiquidButton = requireView().findViewById(R.id.btn_add_liquid)
        addLiquidButton!!.setOnClickListener {
            openAddLiquidScreen(meal, date)
        }

        backButton = requireView().findViewById(R.id.btn_back)
        backButton!!.setOnClickListener {
            openAllFoodsScreen(meal, date)
        }

        addAllButton = requireView().findViewById(R.id.btn_its_all)
        addAllButton!!.setOnClickListener {
            openDaySummary(date)
        }

        // When firstReg is 1, the add-food screen opens at once, after all listeners have been
        // wired.
        if(firstReg==1){
            openAddFoodScreen(meal, date)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_summary_meal, container, false)
    }
}
