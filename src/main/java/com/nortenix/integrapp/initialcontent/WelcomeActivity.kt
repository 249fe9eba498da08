/*
 * Shows a paged welcome screen and, each time it is created, writes default feature flags to the
 * "Integra Prefs" preferences and registers three daily repeating broadcasts: AlarmReceiver at
 * 08:30, AlarmReceiverOn at 08:00 and AlarmReceiverOff at 22:50. The continue button closes this
 * screen and opens QuestionActivity. Every preference and scheduling method reads the context
 * field, so it must be set first: onCreate sets it to the activity itself, and the one-argument
 * constructor sets it for callers outside the activity lifecycle. Each alarm uses its own request
 * code (0, 11, 12), so calling a scheduler again replaces that alarm rather than adding a second
 * one.
 */
package com.nortenix.integrapp.initialcontent

import app.diary.ui.WelcomePagerAdapter
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.nortenix.integrapp.QuestionActivity
import com.nortenix.integrapp.R
import com.nortenix.listeners.AlarmReceiver
import com.nortenix.listeners.AlarmReceiverOff
import com.nortenix.listeners.AlarmReceiverOn
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import java.util.Calendar

class WelcomeActivity : AppCompatActivity {

    private lateinit var pagerAdapter: WelcomePagerAdapter
    private lateinit var viewPager: ViewPager
    /**
     * Read from the "Inicio" extra and defaults to 0 when there are no extras.
     */
    private var startIndex: Int = 0
    private lateinit var dotsIndicator: WormDotsIndicator
    private lateinit var continueButton: TextView
    /**
     * Lateinit, so calling any preference or scheduling method before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context


    constructor() : super()
    /**
     * Lets a broadcast receiver build this class with its own Context just to call a scheduling
     * method, without onCreate ever running.
     */
    constructor(context: Context) : super() {
        this.context = context
    }

    /**
     * Returns null only when "consejo" has never been written; scheduleReminderAlarm relies on
     * that to seed the first text.
     */
    private fun getConsejo(): String? {
        return context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
            .getString("consejo", null)
    }

    /**
     * Runs on every onCreate, so any of these flags changed elsewhere are reset to these values
     * each time the screen opens; commit writes synchronously before scheduling starts.
     */
    private fun saveDefaultPreferences() {
        val prefs: SharedPreferences =
            context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putBoolean("appHabitos", true)
        editor.putBoolean("appMedidas", true)
        editor.putBoolean("appRecompensas", true)
        editor.putBoolean("appPlannutricional", true)
        editor.putBoolean("appComida", true)
        editor.putBoolean("appPagos", false)
        editor.putString("appPagosUrl", "")
        editor.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // The !! throws if the theme provides no action bar.
        supportActionBar!!.hide()

        // Must come before the scheduling calls below, which all read context.
        context = this

        val extras = intent.extras
        startIndex = 0
        if (extras != null) {
            // getInt returns 0 when the extras exist but lack the key.
            startIndex = intent.extras!!.getInt("Inicio")
        }
        continueButton = findViewById(R.id.btnContinuar)

        pagerAdapter = WelcomePagerAdapter(this)
        viewPager = findViewById(R.id.viewPager)
        dotsIndicator = findViewById(R.id.dot3)
        viewPager.adapter = pagerAdapter
        dotsIndicator.setViewPager(viewPager)

        continueButton.setOnClickListener {
            // Finishing first keeps the welcome screen off the back stack, so back from the
            // questions does not return here.
            finish()
            val questions = Intent(this, QuestionActivity::class.java)
            startActivity(questions)
        }

        saveDefaultPreferences()
        scheduleReminderAlarm()
        scheduleAlarmOn()
        scheduleAlarmOff()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.welcome, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The settings item is consumed with no action.
            R.id.action_settings -> return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resets "idConsejo" to 0 and "evaluacion" to false together with the new text, so the three
     * values start over as a set.
     */
    protected fun setConsejo(consejo: String) {
        val prefs: SharedPreferences =
            context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString("consejo", consejo)
        editor.putInt("idConsejo", 0)
        editor.putBoolean("evaluacion", false)
        editor.commit()
    }

    /**
     * Seconds and milliseconds are left at the current values, so the first trigger keeps them;
     * for example, run at 09:00:17, 08:30 has passed and the first trigger is tomorrow at
     * 08:30:17. Inexact repeating lets the system shift each trigger.
     */
    fun scheduleReminderAlarm() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 30)

        // Strictly greater, so a time equal to now stays today; any later time moves one day
        // ahead.
        if (System.currentTimeMillis() - calendar.timeInMillis > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // Seeds the default text only on first run, so a stored text is never overwritten here.
        if (getConsejo() == null) {
            setConsejo("\u00a1Felicitaciones! Ya has dado el primer paso, junto a tu nutri\u00f3log@ tu meta es ya una realidad.")
        }

        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        // Android 12 and later require an explicit mutability flag; FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing matching PendingIntent.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, flag)
        // The safe cast yields null instead of throwing, and the ?. call below then skips
        // scheduling.
        val manager =
            context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

        manager?.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
    }

    /**
     * 22:50 with seconds and milliseconds cleared; run at 23:00, the first trigger is tomorrow at
     * 22:50. Unlike the other two schedulers, this one uses a hard cast.
     */
    fun scheduleAlarmOff() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 22)
        calendar.set(Calendar.MINUTE, 50)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        if (System.currentTimeMillis() - calendar.timeInMillis > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        val alarmIntent = Intent(context, AlarmReceiverOff::class.java)
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getBroadcast(context, 12, alarmIntent, flag)

        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        manager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
    }

    /**
     * Same pattern at exactly 08:00 under request code 11; run at 07:59 it fires today, at 08:01
     * tomorrow.
     */
    fun scheduleAlarmOn() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        if (System.currentTimeMillis() - calendar.timeInMillis > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        val alarmIntent = Intent(context, AlarmReceiverOn::class.java)
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getBroadcast(context, 11, alarmIntent, flag)
        val manager =
            context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

        manager?.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
    }

}
