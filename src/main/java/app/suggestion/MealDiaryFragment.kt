/*
 * Shows a three-day meal diary with buttons for today, yesterday and two days ago, five meal slots
 * whose icons show whether that meal has entries from the database for the chosen day, and buttons
 * for graphs, a diet and a personal plan. onActivityCreated wires everything in order:
 * setupDayButtons shifts the per-day scores kept in the "Integra Prefs" preferences, loadLogo sets
 * the plan-button flags, and an optional "Date" argument preselects a day. Choosing a day sets
 * selectedDate and selectedDayIndex, which later taps pass to MealSummaryFragment,
 * LiquidGraphFragment, DietaActivity or the hosting RegisterChooser activity. Refreshing the icons
 * also awards a 10-point bonus once per day, when meal slots 0, 2 and 4 are all registered.
 */
package app.suggestion

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.config.DiaryUtils
import app.rating.ScoreDialog
import com.nortenix.integrapp.MiNutriologo
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.DietaActivity
import com.nortenix.integrapp.diaryFood.RegisterChooser
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The back key handler and openMealRegistration cast the host activity to RegisterChooser, so this
 * fragment only works inside that activity.
 */
class MealDiaryFragment : Fragment() {
    private lateinit var todayButton: Button
    private lateinit var yesterdayButton: Button
    private lateinit var oldestDayButton: Button
    private lateinit var recordImage1: ImageView
    private lateinit var recordImage2: ImageView
    private lateinit var recordImage3: ImageView
    private lateinit var recordImage4: ImageView
    private lateinit var recordImage5: ImageView
    private lateinit var mealLabel1: TextView
    private lateinit var mealLabel2: TextView
    private lateinit var mealLabel3: TextView
    private lateinit var mealLabel4: TextView
    private lateinit var mealLabel5: TextView
    private lateinit var graphButton: Button
    private lateinit var graphLandscapeButton: Button
    /**
     * Selected day in dd/MM/yyyy form, the format passed as "Date" to the summary and graph
     * screens; setupDayButtons first sets it to today.
     */
    private var selectedDate: String? = null
    /**
     * 0 for today, 1 for yesterday, 2 for two days ago; it is also the day column read from
     * RegisterChooser.mealLists and the "numDia" extra for DietaActivity.
     */
    private var selectedDayIndex: Int = 0
    private lateinit var customizePlanButton: ImageButton
    private lateinit var dietButton: Button
    private lateinit var helpDialog: Dialog
    /**
     * Current page of the portion help dialog; only 1 and 2 have their own page, and every other
     * value shows the meat page.
     */
    var helpStep = 0
    /**
     * Set by loadLogo; when true, a tap on the plan button opens webUrl in a view intent.
     */
    private var hasWebLink = false
    /**
     * Set by loadLogo; when true and hasWebLink is false, a tap on the plan button does nothing.
     */
    private var hasPlan = false
    private var webUrl: String = ""
    private var isDietLibre: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_alerts, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested so that the root view receives key events at all.
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        // Only the release of the back key is handled, so each press acts once; other keys return
        // false and pass through.
        view!!.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // back key: remove every fragment from the activity
                val fragmentManager = requireActivity().supportFragmentManager
                // Any host other than RegisterChooser makes this cast throw ClassCastException.
                val register = (requireActivity() as RegisterChooser)
                register.finalizaSincronizacion()
                fragmentManager.fragments ?: return@setOnKeyListener true
                // Each fragment, this one included, is removed in its own transaction; returning
                // true consumes the key so the activity's default back handling does not run.
                for (fragment in fragmentManager.fragments) {
                    requireActivity().supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The same "Integra Prefs" file is read again by rotateDayRecords, loadLogo and
        // markMealRegistered.
        val myPreferences = requireActivity().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor = myPreferences.edit()
        selectedDayIndex = 0
        mealLabel1 = requireView().findViewById(R.id.lbl_meal1)
        // Meal labels come from preferences keyed by meal name and fall back to fixed defaults
        // when no custom name was saved.
        mealLabel1.text = myPreferences.getString("desayuno", "Desayuno")
        mealLabel2 = requireView().findViewById(R.id.lbl_meal2)
        mealLabel2.text = myPreferences.getString("bocadillo1", "Bocadillo")
        mealLabel3 = requireView().findViewById(R.id.lbl_meal3)
        mealLabel3.text = myPreferences.getString("comida", "Comida")
        mealLabel4 = requireView().findViewById(R.id.lbl_meal4)
        mealLabel4.text = myPreferences.getString("bocadillo2", "Bocadillo")
        mealLabel5 = requireView().findViewById(R.id.lbl_meal5)
        mealLabel5.text = myPreferences.getString("cena", "Cena")

        recordImage1 = requireView().findViewById(R.id.btn_rec1)
        recordImage2 = requireView().findViewById(R.id.btn_rec2)
        recordImage3 = requireView().findViewById(R.id.btn_rec3)
        recordImage4 = requireView().findViewById(R.id.btn_rec4)
        recordImage5 = requireView().findViewById(R.id.btn_rec5)

        // initialize date logic
        setupDayButtons()

        // initialize graph buttons
        graphButton = requireView().findViewById(R.id.btn_ver_grafica)
        // setupDayButtons must already have run, since it assigns the day buttons and the first
        // selectedDate. Both graph buttons read selectedDate at tap time, so they follow the day
        // currently chosen.
        graphButton.setOnClickListener { openMealRegistration(selectedDate) }

        graphLandscapeButton = requireView().findViewById(R.id.btn_ver_grafica_l)
        graphLandscapeButton.setOnClickListener { openDayDetail(selectedDate) }

        customizePlanButton = requireView().findViewById(R.id.btn_customize_plan)
        dietButton = requireView().findViewById(R.id.ver_dieta)
        // loadLogo must come after customizePlanButton is assigned, because it may set that
        // button's image.
        loadLogo()

        // initialize plan button
        customizePlanButton.setOnClickListener {
            // The web link takes priority over the plan, and both take priority over opening
            // MiNutriologo.
            val intent = if (hasWebLink) {
                // webUrl was read from "url" in loadLogo, so it reflects the preferences as they
                // stood when the view was created.
                Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
            } else if (hasPlan) {
                // Returning from the lambda leaves the tap without any effect.
                return@setOnClickListener
            } else {
                Intent(requireActivity(), MiNutriologo::class.java)
            }
            startActivity(intent)
        }

        isDietLibre = myPreferences.getBoolean("isDietaLibre", false)
        // setDieta is read once here; the button is hidden only for 0 and shown for any other
        // value, negative ones included.
        val setDieta = myPreferences.getInt("setDieta", 0)
        if (setDieta == 0) {
            dietButton.visibility = View.GONE
        } else {
            dietButton.visibility = View.VISIBLE
        }

        // The listener captures this setDieta value but reads selectedDayIndex at each tap, so
        // DietaActivity receives whichever day is selected at that moment.
        dietButton.setOnClickListener {
            val intent: Intent
            if (setDieta == 0) {
                intent = Intent(requireActivity(), MiNutriologo::class.java)
            } else {
                intent = Intent(requireActivity(), DietaActivity::class.java)
                intent.putExtra("selDieta", true)
                intent.putExtra("numDia", selectedDayIndex)
            }
            startActivity(intent)
        }

        // attach listeners on meal slots
        recordImage1.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal1), 0) }
        // Every slot, by its image or its label, opens the meal summary with firstReg 0; the meal
        // is identified only by its title string.
        recordImage2.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal2),0) }
        recordImage3.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal3),0) }
        recordImage4.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal4),0) }
        recordImage5.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal5),0) }
        mealLabel1.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal1),0) }
        mealLabel2.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal2),0) }
        mealLabel3.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal3),0) }
        mealLabel4.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal4),0) }
        mealLabel5.setOnClickListener { showMealFragment(resources.getString(R.string.title_meal5),0) }

        // preselect the day passed in the arguments
        val registerArgs = arguments
        if (registerArgs != null) {
            // The argument is compared in dd/MM/yyyy form with today, then one day back, then two
            // days back. For example, on day D a "Date" of D-1 fails the first test, matches after
            // the calendar steps back once, and selects yesterday with selectedDayIndex 1.
            val preselectedDate = registerArgs.getCharSequence("Date", "").toString()
            val dataBaseF = SimpleDateFormat("dd/MM/yyyy")
            val calendarInstance = Calendar.getInstance()
            if (preselectedDate == dataBaseF.format(calendarInstance.time))
                selectToday(dataBaseF)
            calendarInstance.add(Calendar.DAY_OF_MONTH, -1)
            if (preselectedDate == dataBaseF.format(calendarInstance.time))
                selectYesterday(dataBaseF)
            calendarInstance.add(Calendar.DAY_OF_MONTH, -1)
            if (preselectedDate == dataBaseF.format(calendarInstance.time))
                selectOldestDay(dataBaseF)
        } else {
            // Without arguments the today selection from setupDayButtons stays, and only the icons
            // for day index 0 are refreshed.
            refreshRecordIcons(0)
        }

        // first visit: show the tutorial once
        if (!myPreferences.contains("tutorialFood")) {
            // The flag is committed before any help appears, so the tutorial runs only on the
            // first visit even if it is closed early.
            editor.putBoolean("tutorialFood", true)
            editor.commit()
            // A "NoEMAIL" user or a negative remainDays opens the first meal's summary with
            // firstReg 1; anyone else gets the portion help dialog. The default remainDays of 0
            // counts as having days left.
            if (myPreferences.getString("userIntegra", "") == "NoEMAIL" || myPreferences.getInt("remainDays", 0) < 0) {
                // user is not registered or has no days left
                showMealFragment(resources.getString(R.string.title_meal1), 1)
            } else {
                // user is registered
                showFoodSizeHelp()
            }
        }
    }

    private fun setupDayButtons() {
        // btn_today0 holds today, btn_today1 yesterday and btn_today2 two days ago.
        oldestDayButton = requireView().findViewById(R.id.btn_today2)
        yesterdayButton = requireView().findViewById(R.id.btn_today1)
        todayButton = requireView().findViewById(R.id.btn_today0)
        // Two formats are used: the day-name pattern for button text and stored preference dates,
        // and dd/MM/yyyy for selectedDate and fragment arguments. Both follow the default locale.
        val dayNumberF = SimpleDateFormat("EEEE\ndd MMM")
        val dataBaseF = SimpleDateFormat("dd/MM/yyyy")
        val calendarInstance = Calendar.getInstance()
        todayButton.text = dayNumberF.format(calendarInstance.time)
        calendarInstance.add(Calendar.DAY_OF_MONTH, -1)
        yesterdayButton.text = dayNumberF.format(calendarInstance.time)
        calendarInstance.add(Calendar.DAY_OF_MONTH, -1)
        oldestDayButton.text = dayNumberF.format(calendarInstance.time)
        val todayLabel = todayButton.text.toString()
        val yesterdayLabel = yesterdayButton.text.toString()
        val oldestLabel = oldestDayButton.text.toString()
        // The button labels, not dd/MM/yyyy dates, become the stored "today00", "today10" and
        // "today20" values, so rotation compares button text with text saved on an earlier run.
        rotateDayRecords(todayLabel, yesterdayLabel, oldestLabel)
        todayButton.background = resources.getDrawable(R.drawable.button_selected_date_background)
        yesterdayButton.background = resources.getDrawable(R.drawable.button_date_background)
        oldestDayButton.background = resources.getDrawable(R.drawable.button_date_background)
        todayButton.setTextColor(Color.parseColor("#FFFFFF"))
        // A fresh Calendar is needed because calendarInstance was moved back two days above.
        selectedDate = dataBaseF.format(Calendar.getInstance().time)

        oldestDayButton.setOnClickListener { selectOldestDay(dataBaseF) }
        yesterdayButton.setOnClickListener { selectYesterday(dataBaseF) }
        todayButton.setOnClickListener { selectToday(dataBaseF) }
    }

    /**
     * Shifts the scores and display flags stored for today, yesterday and the day before
     * when the dates saved in preferences no longer match the given dates,
     * and resets today's score when today's saved date differs.
     */
    private fun rotateDayRecords(todayDate: String, yesterdayDate: String, oldestDate: String) {
        val myPreferences = requireContext().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor = myPreferences.edit()
        val dateScore = DiaryUtils.getDayScoreField()

        // The string template turns a missing key into the text "null", which never equals a day
        // label. On a first run both shift conditions are therefore false, and only slot 0 is
        // reset.
        val preferenceToday00Date  = "${myPreferences.getString("today00", null)}"
        val preferenceToday10Date  = "${myPreferences.getString("today10", null)}"
        val preferenceToday20Date  = "${myPreferences.getString("today20", null)}"

        val scoreToday = myPreferences.getInt(dateScore, 0)
        // This writes 0 only when the stored value is already 0 or missing, so the key exists
        // afterwards and no score changes.
        if (scoreToday == 0) {
            editor.putInt(dateScore, 0)
        }
        // The yesterday slot moves into the two-days-ago slot only when the saved date for that
        // slot equals the two-days-ago label.
        if (preferenceToday20Date != oldestDate && preferenceToday10Date == oldestDate) {
            // Worked case: a run on day D stored today00=D and today10=D-1. When the diary is
            // opened on D+1, today10 equals the new two-days-ago label, so slot 1 moves to slot 2,
            // the next block moves slot 0 to slot 1, and the last block clears slot 0. If two or
            // more days have passed, neither shift matches and only slot 0 is reset.
            val score1 = myPreferences.getInt("scoreToday1", 0)
            val display1 = myPreferences.getBoolean("displayToday1", false)
            editor.putString("today20", oldestDate)
            editor.putInt("scoreToday2", score1)
            editor.putBoolean("displayToday2", display1)
        }
        // Reads go to myPreferences, which queued edits do not change before commit, so both shift
        // blocks see the old values regardless of their order.
        if (preferenceToday10Date != yesterdayDate && preferenceToday00Date == yesterdayDate) {
            val score0 = myPreferences.getInt("scoreToday0", 0)
            val display0 = myPreferences.getBoolean("displayToday0", false)
            editor.putString("today10", yesterdayDate)
            editor.putInt("scoreToday1", score0)
            editor.putBoolean("displayToday1", display0)
        }
        if (preferenceToday00Date != todayDate) {
            editor.putString("today00", todayDate)
            editor.putInt("scoreToday0", 0)
            editor.putBoolean("displayToday0", false)
        }
        // commit writes synchronously, so the rotated values are in place before
        // markMealRegistered reads them during icon refresh.
        editor.commit()
    }

    /**
     * The plan button has three outcomes. With a logo and stored image data, it shows that image
     * and opens "url". With a logo but no image, or with no logo for a registered user with days
     * left, hasPlan is set and a tap does nothing. Otherwise the tap opens MiNutriologo.
     */
    private fun loadLogo() {
        val myPreferences = requireActivity().getSharedPreferences("Integra Prefs",Context.MODE_PRIVATE)
        val imageLogo = myPreferences.getString("logo", "").toString()
        webUrl = myPreferences.getString("url", "").toString()
        // An empty "logo" means no custom logo, so the plan state depends on registration:
        // "NoEMAIL" or a negative remainDays leaves both flags false.
        if (imageLogo == "") {
            hasWebLink = false
            if (myPreferences.getString("userIntegra", "") == "NoEMAIL" ||
                myPreferences.getInt("remainDays", 0) < 0) {
                hasPlan = false
            } else {
                customizePlanButton.setImageResource(R.drawable.plan_personalizado_blanco)
                hasPlan = true
            }
        } else {
            hasPlan = true
            val encodedImage = myPreferences.getString("image_data", "")
            // The comparison ignores case; any non-empty value is Base64-decoded with DEFAULT
            // flags and shown as the button's bitmap.
            if (!encodedImage.equals("", true)){
                val decodedString: ByteArray = Base64.decode(encodedImage, Base64.DEFAULT)
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and that
                // result is set on the button as it is.
                val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                customizePlanButton.setImageBitmap(decodedByte)
                hasWebLink = true
            } else {
                hasWebLink = false
            }

        }
    }

    /**
     * Records that meal slot recordIndex has entries for the day slot named by indexAsString ("0",
     * "1" or "2"). Slot 0 sets bit 1, slot 2 sets bit 2 and slot 4 sets bit 4, and slots 1 and 3
     * change nothing. For example, slots 0 and 2 give 3, and adding slot 4 gives 7, which triggers
     * the award.
     */
    private fun markMealRegistered(indexAsString: String, recordIndex: Int) {
        val myPreferences = requireActivity().getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor = myPreferences.edit()
        val dateScore = DiaryUtils.getDayScoreField()
        var todayScore = myPreferences.getInt("scoreToday$indexAsString", 0)
        val scoreToday = myPreferences.getInt(dateScore, 0)
        val displayToday = myPreferences.getBoolean("displayToday$indexAsString", false)
        val scoreTotal = myPreferences.getInt("scoreTotal", 0)
        // A day whose award was already given returns here, so repeated icon refreshes never add
        // points twice.
        if (displayToday)
            return
        when (recordIndex) {
            0 -> todayScore = todayScore or 1
            2 -> todayScore = todayScore or 2
            4 -> todayScore = todayScore or 4
        }
        editor.putInt("scoreToday$indexAsString", todayScore)
        if (todayScore == 7 && !displayToday) {
            // The 10 points go to the field named by DiaryUtils.getDayScoreField() and to
            // "scoreTotal", whichever day slot earned them.
            editor.putInt(dateScore, scoreToday + 10)
            editor.putBoolean("displayToday$indexAsString", true)
            editor.putInt("scoreTotal", scoreTotal + 10)
            val scoreDialog = ScoreDialog()
            scoreDialog.showScore(requireActivity(), 1, "Registraste 3\ncomidas hoy", 10)
        }
        // The commit runs even without an award, so the updated bit mask persists between
        // refreshes.
        editor.commit()
    }

    /**
     * Replaces content_frame_b with a MealSummaryFragment for the given meal title and
     * selectedDate. firstReg is 0 for slot taps and 1 on the first-visit path for unregistered
     * users.
     */
    protected fun showMealFragment(meal: String?, firstReg: Int) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        @Suppress("SenselessComparison")
        if (fragmentManager.fragments != null)
            fragmentManager.fragments.clear()
        val currentFragment: Fragment = MealSummaryFragment()
        val args = Bundle()
        args.putString("Meal", meal)
        args.putString("Date", selectedDate)
        args.putInt("firstReg", firstReg)
        currentFragment.arguments = args
        try {
            currentFragment.setRetainInstance(true)
            transaction.replace(R.id.content_frame_b, currentFragment)
            // Named back-stack entry, so popping the stack restores the previous content of
            // content_frame_b.
            transaction.addToBackStack("SummaryMeal")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.commit()
        } catch (e: java.lang.Exception) {
        }

    }

    /**
     * Hands the date to the hosting RegisterChooser, calling getAlimentos with 1 and then
     * showGraphic.
     */
    protected fun openMealRegistration(date: String?) {
        (requireActivity() as RegisterChooser).getAlimentos(1, date)
        (requireActivity() as RegisterChooser).showGraphic(date)
    }

    /**
     * Uses the same replacement pattern as showMealFragment, but with LiquidGraphFragment, only
     * the "Date" argument and an unnamed back-stack entry.
     */
    protected fun openDayDetail(date: String?) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        @Suppress("SenselessComparison")
        if (fragmentManager.fragments != null)
            fragmentManager.fragments.clear()

        val currentFragment: Fragment = LiquidGraphFragment()
        val args = Bundle()
        args.putString("Date", date)
        currentFragment.arguments = args
        try {
            currentFragment.setRetainInstance(true)
            transaction.replace(R.id.content_frame_b, currentFragment)
            transaction.addToBackStack(null)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.commit()
        } catch (e: java.lang.Exception) {
        }
    }

    // Select Today
    fun selectToday(dataBaseF: SimpleDateFormat) {
        // Each selector resets all three buttons, so exactly one shows the selected background,
        // and the text stays white on every button.
        yesterdayButton.background = resources.getDrawable(R.drawable.button_date_background)
        yesterdayButton.setTextColor(Color.parseColor("#FFFFFF"))
        oldestDayButton.background = resources.getDrawable(R.drawable.button_date_background)
        oldestDayButton.setTextColor(Color.parseColor("#FFFFFF"))
        todayButton.background = resources.getDrawable(R.drawable.button_selected_date_background)
        todayButton.setTextColor(Color.parseColor("#FFFFFF"))
        // The date is recomputed from the current clock on each tap, not taken from the button
        // label.
        selectedDate = dataBaseF.format(Calendar.getInstance().time)
        selectedDayIndex = 0
        // The same index picks the day column in refreshRecordIcons and the "numDia" extra for the
        // diet screen.
        refreshRecordIcons(0)
    }

    // Yesterday
    fun selectYesterday(dataBaseF: SimpleDateFormat) {
        todayButton.background = resources.getDrawable(R.drawable.button_date_background)
        todayButton.setTextColor(Color.parseColor("#FFFFFF"))
        oldestDayButton.background = resources.getDrawable(R.drawable.button_date_background)
        oldestDayButton.setTextColor(Color.parseColor("#FFFFFF"))
        yesterdayButton.background = resources.getDrawable(R.drawable.button_selected_date_background)
        yesterdayButton.setTextColor(Color.parseColor("#FFFFFF"))
        val calendar = Calendar.getInstance()
        // One day back matches the yesterday label from setupDayButtons as long as the date has
        // not changed since the view was created.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        selectedDate = dataBaseF.format(calendar.time)
        selectedDayIndex = 1
        refreshRecordIcons(1)
    }

    // Two Days Ago
    fun selectOldestDay(dataBaseF: SimpleDateFormat) {
        todayButton.background = resources.getDrawable(R.drawable.button_date_background)
        todayButton.setTextColor(Color.parseColor("#FFFFFF"))
        yesterdayButton.background = resources.getDrawable(R.drawable.button_date_background)
        yesterdayButton.setTextColor(Color.parseColor("#FFFFFF"))
        oldestDayButton.background = resources.getDrawable(R.drawable.button_selected_date_background)
        oldestDayButton.setTextColor(Color.parseColor("#FFFFFF"))
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, -2)
        // Two days back gives selectedDayIndex 2, the oldest column in RegisterChooser.mealLists.
        selectedDate = dataBaseF.format(calendar.time)
        selectedDayIndex = 2
        refreshRecordIcons(2)
    }

    // shows the portion example of the current help step (meat for any step other than 1 and 2)
    private fun showHelpPortion(title: TextView, food: ImageView) {
        // The meat pair is the default, step 1 swaps in the rice pair, and step 2 swaps in the
        // butter and spoon pair.
        var image = R.drawable.carne_baraja
        var text = R.string.por1_carne
        when (helpStep) {
            1 -> {
                text = R.string.por1_arroz
                image = R.drawable.arroz_taza
            }
            2 -> {
                text = R.string.por1_mantequilla
                image = R.drawable.aceite_cuchara
            }
        }
        title.setText(text)
        food.setImageResource(image)
    }

    /**
     * Shows a full-screen dialog that cannot be cancelled, so only its return and continue buttons
     * can close it; both page through the portion examples by changing helpStep.
     */
    private fun showFoodSizeHelp() {
        helpDialog = Dialog(requireActivity())
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        helpDialog.setCancelable(false)
        helpDialog.setContentView(R.layout.activity_food_size_help)
        val title = helpDialog.findViewById<TextView>(R.id.por_title1)
        val food = helpDialog.findViewById<ImageView>(R.id.imgLeft)

        showHelpPortion(title, food)

        val returnButton = helpDialog.findViewById<Button>(R.id.btn_return)
        returnButton.setOnClickListener {
            // At step 0 the return button dismisses the dialog, then decrements the step and
            // redraws.
            if (helpStep == 0) {
                helpDialog.dismiss()
            }
            helpStep = helpStep - 1
            showHelpPortion(title, food)
        }

        val continueButton = helpDialog.findViewById<Button>(R.id.btn_continue)
        continueButton.setOnClickListener {
            // Continue moves from 0 to 1 to 2 and dismisses on step 2 or later, after which the
            // step keeps incrementing.
            if (helpStep >= 2) {
                helpDialog.dismiss()
            }
            helpStep = helpStep + 1
            showHelpPortion(title, food)
        }

        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(helpDialog.window!!.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
        // The layout parameters are applied after show(), once the window exists on screen, so the
        // dialog fills the screen in both directions.
        helpDialog.show()
        helpDialog.window!!.attributes = wmlp
    }

    /**
     * For each of the five meal slots, checks RegisterChooser.mealLists for the given day and
     * shows ico_rverificar when the slot has entries or ico_reditar when it does not. Each
     * registered slot is also reported to markMealRegistered.
     */
    private fun refreshRecordIcons(dayIndex: Int) {
        var icon: Int
        for (index in 0..4) {
            var isRegistered = false
            // mealLists is indexed by meal slot first and day index second; an index outside its
            // bounds throws.
            val listMeal = RegisterChooser.mealLists[index][dayIndex]
            // isRegistered becomes true when at least one entry has isFromDatabase set; an empty
            // list leaves it false.
            listMeal.indices
                    .filter { listMeal[it].isFromDatabase }
                    .forEach { isRegistered = true }
            if (isRegistered) {
                icon = R.drawable.ico_rverificar
                // This runs on every day selection, so just viewing a day can complete its
                // three-meal mask and award that day's bonus.
                markMealRegistered(dayIndex.toString(),index)
            } else {
                icon = R.drawable.ico_reditar
            }
            when (index) {
                0 -> recordImage1.setImageDrawable(resources.getDrawable(icon))
                1 -> recordImage2.setImageDrawable(resources.getDrawable(icon))
                2 -> recordImage3.setImageDrawable(resources.getDrawable(icon))
                3 -> recordImage4.setImageDrawable(resources.getDrawable(icon))
                4 -> recordImage5.setImageDrawable(resources.getDrawable(icon))
            }
        }
    }
}
