/*
 * Asks the user for a daily time to log food, preset to 21:00, and sets a repeating reminder.
 * Pressing continue stores the chosen time as "hour:minute" in the "registerDiary" preference,
 * schedules a daily inexact alarm for AlarmRecieverDiary, and then opens RegisterWelcomeActivity.
 * The TimePicker is the single source of the chosen hour and minute for both saving and
 * scheduling.
 */
package com.nortenix.integrapp.config

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker
import app.config.FontLoader
import app.config.TypewriterAnimator
import com.nortenix.integrapp.R
import com.nortenix.integrapp.initialcontent.RegisterWelcomeActivity
import com.nortenix.listeners.AlarmRecieverDiary
import java.util.Calendar

class RegisterDiaryFood: androidx.appcompat.app.AppCompatActivity() {

    private lateinit var titleView: TextView
    private lateinit var hourAlertHelper: TypewriterAnimator
    private lateinit var timePicker: TimePicker
    private  var context: Context ?= null

    private fun saveDiaryTime(hour: Int, minute: Int) {
        val prefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Values are not zero-padded, so 21:05 is stored as "21:5".
        editor.putString("registerDiary", "${timePicker.hour}:${timePicker.minute}")

        editor.commit()
        scheduleDiaryAlarm(hour, minute)
    }

    /**
     * Daily reminder at the saved time; a time already past today first fires tomorrow.
     */
    private fun scheduleDiaryAlarm(hour: Int, minute: Int) {
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = hour
        cal[Calendar.MINUTE] = minute
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        // A time already passed today moves to tomorrow. For example, choosing 21:00 at 22:00
        // first fires tomorrow at 21:00. An exactly equal time stays today.
        if (System.currentTimeMillis() - cal.timeInMillis > 0) cal.add(Calendar.DATE, 1)
        val intent = Intent(this, AlarmRecieverDiary::class.java)
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        // The fixed request code 20 with FLAG_UPDATE_CURRENT identifies the same PendingIntent, so
        // picking a new time replaces the previous repeating alarm.
        val pendingIntent = PendingIntent.getBroadcast(this, 20, intent, flag)
        val am = getSystemService(ALARM_SERVICE) as AlarmManager
        // The system may shift inexact repeating alarms to batch them, so the reminder fires near
        // the chosen time and then roughly every day.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
    }


    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_hour_alert)

        supportActionBar!!.hide()

        context = this

        val font = FontLoader.loadFont(assets, "")

        // Show texts slowed down (simulated typewriter effect)
        titleView = findViewById<TextView>(R.id.title_set_time)
        titleView.setTypeface(font)
        hourAlertHelper = TypewriterAnimator(titleView)
        hourAlertHelper.animateText(resources.getString(R.string.msg_hour_alert))

        timePicker = findViewById<TimePicker>(R.id.alert_hour)
        // Preset shown before the user picks a time.
        timePicker.setHour(21)
        timePicker.setMinute(0)

        findViewById<Button>(R.id.btn_hour_continue).setOnClickListener { v->
            continueToWelcome()
        }
    }


    /**
     * Saves the chosen time and opens the welcome screen.
     */
    fun continueToWelcome() {

        // This screen is not finished, so it remains on the back stack under the welcome screen.
        saveDiaryTime(timePicker.hour, timePicker.minute)
        val intent = Intent(this, RegisterWelcomeActivity::class.java)
        startActivity(intent)
    }
}
