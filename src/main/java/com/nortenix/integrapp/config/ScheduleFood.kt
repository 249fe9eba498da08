/*
 * Lets the user set a daily reminder time for each of six meal slots and switch each reminder on
 * or off. Per-slot state lives in the "Integra Prefs" shared preferences as "hour<n>", an "H:M"
 * string, and "check<n>", a boolean. onCreate loads that state into mealChecked and the button
 * labels. Each later change writes it back, then arms or cancels an AlarmManager broadcast to
 * AlarmRecieverRec keyed by request code 10 + slot. Without premium, turning on a new slot stops
 * once three are on, and leaving the screen is blocked when four or more are on.
 */
package com.nortenix.integrapp.config

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.config.DiaryUtils
import com.nortenix.integrapp.MiNutriologo
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import com.nortenix.integrapp.initialcontent.SuccesfulActivity
import com.nortenix.listeners.AlarmRecieverRec
import java.util.Calendar

class ScheduleFood : AppCompatActivity() {

    /**
     * Time-picker dialog for the slot being edited; handleHourConfirm reads the picker from it, so
     * it must be the one last shown by showHourDialog.
     */
    private var dialog: Dialog? = null
    private var backButton: ImageView? = null
    /**
     * Stays null unless the launching intent carried extras; then it holds the "Inicio" int, or 0
     * when that key is absent, and finishAndNavigate picks its target only by whether it is null.
     */
    private var startValue: Int? = null

    /**
     * Set in onCreate; the preference and alarm helpers dereference it with !!, so they must not
     * run before onCreate.
     */
    private var context: Context? = null

    private val recButtons = arrayOfNulls<Button>(6)
    private val checkViews = arrayOfNulls<ImageView>(6)
    /**
     * Holds 1 for a slot whose reminder is on and 0 otherwise; it mirrors the "check<n>"
     * preferences and drives both the icons and the premium count.
     */
    private val mealChecked = IntArray(6)
    private val mealIndices = intArrayOf(0, 1, 2, 3, 4, 5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        supportActionBar!!.hide()
        context = this
        val extras = intent.extras
        if (extras != null) {
            startValue = extras.getInt("Inicio")
        }
        recButtons[0] = findViewById(R.id.btn_rec1)
        recButtons[1] = findViewById(R.id.btn_rec2)
        recButtons[2] = findViewById(R.id.btn_rec3)
        recButtons[3] = findViewById(R.id.btn_rec4)
        recButtons[4] = findViewById(R.id.btn_rec5)
        recButtons[5] = findViewById(R.id.btn_rec6)
        checkViews[0] = findViewById(R.id.btn_a1)
        checkViews[1] = findViewById(R.id.btn_a2)
        checkViews[2] = findViewById(R.id.btn_a3)
        checkViews[3] = findViewById(R.id.btn_a4)
        checkViews[4] = findViewById(R.id.btn_a5)
        checkViews[5] = findViewById(R.id.btn_a6)
        backButton = findViewById(R.id.btnback)
        backButton!!.setOnClickListener { handleBack(this) }
        // Labels and flags are loaded before the listeners are attached, so the first
        // refreshCheckImages already shows the saved state.
        loadHours()
        refreshCheckImages()
        // Each lambda captures its own slot index i, so every button and icon acts only on its own
        // slot.
        for (i in mealIndices) {
            recButtons[i]!!.setOnClickListener { handleMealClick(this, i) }
            checkViews[i]!!.setOnClickListener { handleCheckClick(this, i) }
        }
        findViewById<Button>(R.id.btn_return_alert).setOnClickListener { handleReturnClick(this) }
        if (!isSubscribed) {
            onNoSubscription()
        }
    }

    /**
     * True only when the stored email is not "NoEMAIL" and more than zero days remain; hasPremium
     * differs only in also accepting zero days left.
     */
    private val isSubscribed: Boolean get() {
        val prefs = context!!.getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val email = prefs.getString("userIntegra", "")
        val daysLeft = prefs.getInt("remainDays", 0)
        return email != "NoEMAIL" && daysLeft > 0
    }

    private fun hasPremium(): Boolean {
        val prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val email = prefs.getString("userIntegra", "")
        val daysLeft = prefs.getInt("remainDays", 0)
        return email != "NoEMAIL" && daysLeft >= 0
    }

    private fun onSubscriptionEnded() {

    }

    private fun onNoSubscription() {

    }

    /**
     * Shows the upsell toast and opens MiNutriologo; every caller returns right after it, so the
     * blocked change is never applied.
     */
    private fun showPremiumMessage() {
        val toast = Toast.makeText(this, "Desbloquea todos los recordatorios con la App Premium. Aquí!", Toast.LENGTH_SHORT)
        toast.show()
        startActivity(Intent(this, MiNutriologo::class.java))
    }

    private fun handleBack(screen: ScheduleFood) {
        screen.onBackPressed()
    }

    private fun handleMealClick(screen: ScheduleFood, meal: Int) {
        screen.showHourDialog(meal)
    }

    /**
     * Toggles a slot only once it has a saved hour. Turning a slot on is refused when three slots
     * are already on and there is no premium; e.g. with slots 0, 1 and 2 on, tapping slot 4 counts
     * 3 > 2 and shows the premium message. Turning a slot off clears the flag and the preference
     * and cancels its alarm.
     */
    private fun handleCheckClick(screen: ScheduleFood, meal: Int) {
        if (screen.getHour(meal) != null) {
            if (screen.mealChecked[meal] == 0) {
                var active = 0
                for (k in 0..5) {
                    if (screen.mealChecked[k] == 1) active++
                }
                if (active > 2 && !screen.hasPremium()) {
                    screen.showPremiumMessage()
                    return
                }
                // Turning a slot back on re-arms the alarm at the stored hour.
                screen.mealChecked[meal] = 1
                screen.saveCheckState(meal, true)
                val stored = screen.getHour(meal)!!.split(":")
                screen.scheduleRepeatingAlarm(stored[0].toInt(), stored[1].toInt(), meal)
            } else {
                screen.mealChecked[meal] = 0
                screen.saveCheckState(meal, false)
                screen.cancelAlarm(meal)
            }
        } else {
            Toast.makeText(screen, "Por favor establesca una hora para el recordatorio.", Toast.LENGTH_LONG).show()
        }
        // Runs on every path, including the refused and no-hour cases, where it just redraws the
        // unchanged state.
        screen.refreshCheckImages()
    }

    private fun handleReturnClick(screen: ScheduleFood) {
        screen.finishAndNavigate()
    }

    /**
     * The count is taken before the dialog opens, so even changing the time of a slot that is
     * already on is refused when three are active without premium.
     */
    protected fun showHourDialog(meal: Int) {
        // Without premium, no more than three reminders may be active
        var active = 0
        for (k in 0..5) {
            if (mealChecked[k] == 1) active++
        }
        if (active > 2 && !hasPremium()) {
            showPremiumMessage()
            return
        }

        // Each call builds a fresh Dialog and replaces the field, which the confirm handler then
        // reads.
        dialog = Dialog(this, R.style.Theme_AppCompat_Translucent)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.fragment_hour_alert)

        val title = dialog!!.findViewById<TextView>(R.id.title_set_time)
        title.text = """
            ¿A qué hora, quieres
            que te recuerde: ${DiaryUtils.getHabitLabel(meal)}?
            """.trimIndent()

        dialog!!.findViewById<Button>(R.id.btn_hour_continue).setOnClickListener {
            handleHourConfirm(this, meal) }

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog!!.window!!.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.show()
        dialog!!.window!!.attributes = lp
    }

    /**
     * Saves the picked time and the on flag, relabels the slot button, arms the alarm and closes
     * the dialog. Label example: 13:05 gives AM_PM 1, so "PM", and HOUR 1; minute 5 is ≤ 9 and
     * gets a leading zero, producing "1 : 05", a tab and "PM". 00:30 has HOUR 0, so it shows "12 :
     * 30" AM.
     */
    private fun handleHourConfirm(screen: ScheduleFood, meal: Int) {
        val picker = screen.dialog!!.findViewById<TimePicker>(R.id.alert_hour)
        val hour = picker.currentHour
        val minute = picker.currentMinute
        screen.saveHour(meal, hour, minute)
        screen.saveCheckState(meal, true)
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = hour
        cal[Calendar.MINUTE] = minute
        val amPm = if (cal[Calendar.AM_PM] == 0) "AM" else "PM"
        val hourStr = if (cal[Calendar.HOUR] != 0) "" + cal[Calendar.HOUR] else "12"
        val minStr = if (cal[Calendar.MINUTE] <= 9) "0" else ""
        screen.recButtons[meal]!!.text = hourStr + " : " + minStr + cal[Calendar.MINUTE] + "\t" + amPm
        screen.scheduleAlarm(picker, meal)
        screen.mealChecked[meal] = 1
        screen.refreshCheckImages()
        screen.dialog!!.dismiss()
    }

    protected fun saveCheckState(meal: Int, checked: Boolean) {
        val prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("check$meal", checked)
        editor.commit()
    }

    protected fun saveHour(meal: Int, hour: Int, minute: Int) {
        val prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = prefs.edit()
        // Stored without padding, e.g. 8:05 becomes "8:5"; readers split it on ":" and parse both
        // parts back to ints.
        editor.putString("hour$meal", "$hour:$minute")
        editor.commit()
    }

    protected fun scheduleAlarm(picker: TimePicker, meal: Int) {
        val hour = picker.currentHour
        val minute = picker.currentMinute
        scheduleRepeatingAlarm(hour, minute, meal)
    }

    /**
     * Rebuilds the same broadcast intent and request code 10 + meal used when scheduling.
     * PendingIntent matching ignores extras, so the request code is what singles out this slot's
     * alarm.
     */
    private fun cancelAlarm(meal: Int) {
        val bundle = Bundle()
        bundle.putInt("meal", meal)
        val intent = Intent(this, AlarmRecieverRec::class.java)
        intent.putExtras(bundle)
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getBroadcast(this, 10 + meal, intent, flag)
        val am = getSystemService(ALARM_SERVICE) as AlarmManager
        am.cancel(pendingIntent)
    }

    /**
     * Reads each slot's flag into mealChecked. For slots with a saved hour, it formats the button
     * label the same way as handleHourConfirm; slots without an hour keep their layout text.
     */
    private fun loadHours() {
        for (i in 0..5) {
            mealChecked[i] = isChecked(i)
            val hour = getHour(i)
            if (hour != null) {
                val cal = Calendar.getInstance()
                cal[Calendar.HOUR_OF_DAY] = hour.split(":").toTypedArray()[0].toInt()
                cal[Calendar.MINUTE] = hour.split(":").toTypedArray()[1].toInt()
                val amPm = if (cal[Calendar.AM_PM] == 0) "AM" else "PM"
                val hourStr = if (cal[Calendar.HOUR] != 0) "" + cal[Calendar.HOUR] else "12"
                val minStr = if (cal[Calendar.MINUTE] <= 9) "0" else ""
                recButtons[i]!!.text = hourStr + " : " + minStr + cal[Calendar.MINUTE] + "\t" + amPm
            }
        }
    }

    private fun refreshCheckImages() {
        for (i in mealIndices) {
            checkViews[i]!!.setImageResource(if (mealChecked[i] == 0) R.drawable.boton_desactivado else R.drawable.boton_activado)
        }
    }

    /**
     * Targets today at the given time with seconds and milliseconds zeroed, and moves to tomorrow
     * if that moment has passed. E.g. at 14:00 a request for 8:30 gives a positive difference, so
     * the first trigger is 8:30 the next day. Reusing request code 10 + meal with
     * FLAG_UPDATE_CURRENT means rescheduling a slot replaces its earlier alarm.
     */
    private fun scheduleRepeatingAlarm(hour: Int, minute: Int, meal: Int) {
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = hour
        cal[Calendar.MINUTE] = minute
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val dif = System.currentTimeMillis() - cal.timeInMillis
        if (dif > 0) cal.add(Calendar.DATE, 1)
        val bundle = Bundle()
        bundle.putInt("meal", meal)
        val intent = Intent(context, AlarmRecieverRec::class.java)
        intent.putExtras(bundle)
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getBroadcast(context, 10 + meal, intent, flag)
        val am = context!!.getSystemService(ALARM_SERVICE) as AlarmManager
        // The inexact daily repeat lets the system shift delivery to batch it with other alarms.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
    }

    /**
     * Returns the flag as 0 or 1 to fit the int array mealChecked.
     */
    private fun isChecked(meal: Int): Int {
        val prefs = context!!.getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val checked = prefs.getBoolean("check$meal", false)
        return if (checked) 1 else 0
    }

    private fun getHour(meal: Int): String? {
        val prefs = context!!.getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        return prefs.getString("hour$meal", null)
    }

    /**
     * Counts the active slots and blocks leaving only at four or more, one above the limit for
     * turning slots on. Otherwise it finishes and opens RegisterChooser when startValue is null,
     * else SuccesfulActivity.
     */
    protected fun finishAndNavigate() {
        var active = 0
        for (k in 0..5) {
            if (mealChecked[k] == 1) active++
        }
        if (active > 3 && !hasPremium()) {
            showPremiumMessage()
            return
        }
        finish()
        val target = if (startValue == null) RegisterChooser::class.java else SuccesfulActivity::class.java
        startActivity(Intent(this, target))
        if (!isSubscribed) {
            onSubscriptionEnded()
        }
    }
}
