package app.diary.food

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.config.FontLoader
import app.suggestion.FoodChooserFragment2
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser

/**
 * Fragment that displays the intermediary screen for searching for
 * a food when the user want to insert a new food register.
 */
@Suppress("EmptyMethod")
class SummaryIngredientsNameFragment : Fragment() {

    private lateinit var nameInput: EditText
    private var meal: String? = null
    private var date: String? = null

    private lateinit var backButton: Button
    private lateinit var continueButton: Button

    /**
     * Called once the activity and the view are created. Here we do all the linking
     * between view and java objects needed for this activity and data for it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = this.arguments
        // Both arguments are required: the fragment throws if it is created without a bundle.
        meal = bundle!!.getString("Meal")
        date = bundle.getString("Date")

        // Set name input with the last typed name
        nameInput = view!!.findViewById(R.id.et_new_food_ingredients)
        nameInput.typeface = FontLoader.loadFont(activity!!.assets, "")
        // Prefills the name kept across screens. It is empty when the flow has just started or
        // after the back button cleared it.
        nameInput.setText(RegisterChooser.lastQuery)

        // Open automatically the keyboard
        Handler().postDelayed({
            if (RegisterChooser.lastQuery == null || RegisterChooser.lastQuery == ""
            ) {
                var motionEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0
                )
                nameInput.dispatchTouchEvent(motionEvent)
                motionEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0
                )
                nameInput.dispatchTouchEvent(motionEvent)
            }
        }, 100)

        // Return to one activity backwards
        backButton = view!!.findViewById(R.id.btn_return)
        backButton.typeface = FontLoader.loadFont(activity!!.assets, "")
        backButton.setOnClickListener {
            // Clearing lastQuery forgets the typed name. The hardware back key handled in onResume
            // does not clear it.
            RegisterChooser.lastQuery = ""
            openDiaryFood(meal, date)
        }

        // Continue to the food ingredients
        continueButton = view!!.findViewById(R.id.btn_continue)
        continueButton.typeface = FontLoader.loadFont(activity!!.assets, "")
        continueButton.setOnClickListener {
            if(validateName()) {
                // Stored so that SummaryIngredientsFragment fills its input from lastQuery.
                RegisterChooser.lastQuery = nameInput.text.toString()
                openSummaryIngredients(meal, date)
            }
        }
    }

    /**
     * Function to open the food ingredients activity
     */
    protected fun openSummaryIngredients(meal: String?, date: String?) {
        val activityFragment = activity!!
        val fm: FragmentManager = activityFragment.supportFragmentManager
        val ft = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment = SummaryIngredientsFragment()

        val bundle = Bundle()
        bundle.putString("Meal", meal)
        bundle.putString("Date", date)

        // First we add the data to the package and then run the object of the activity
        fragment.arguments = bundle
        try {
            fragment.retainInstance = true
            ft.replace(R.id.content_frame_b, fragment)
            // Among these transitions, only this one adds a named back-stack entry.
            ft.addToBackStack("SummaryIngredients")
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.commit()

        } catch (e: Exception) {
            Log.e("Error: ", e.toString())
        }
    }

    // Function for opening the food chooser window
    protected fun openDiaryFood(meal: String?, date: String?) {
        val activityFragment = activity!!
        val fm: FragmentManager = activityFragment.supportFragmentManager
        val ft = fm.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }
        val fragment = FoodChooserFragment2()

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

    // Checks that a name was written for the new food
    fun validateName() : Boolean {
        return if(nameInput.text.toString() == "") {
            // There is no assigned name for the food
            val toast = Toast.makeText(activity, "Por favor escriba el nombre del alimento.", Toast.LENGTH_LONG)
            toast.show()
            false
        } else {
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_summary_ingredients_name, container, false)
    }

    /*
     * Handle back button pressed
     */
    override fun onResume() {
        super.onResume()
        // The root view must be focusable and focused to receive the back key, which is consumed
        // on release and leads to the food chooser.
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                openDiaryFood(meal, date)
                return@setOnKeyListener true
            }
            false
        }
    }

}
