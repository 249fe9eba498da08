/*
 * Lets the user pick a medical appointment date, saves it and sets a one-time reminder alarm for
 * 12:10 on the day before. The fields year, month and day start at today and are opened in a date
 * picker dialog; setDate overwrites them. On continue, onUserContinue writes them to the
 * "Medical0" preference as "year-month-day", and scheduleAppointmentAlarm reads that preference
 * back to build the alarm time. If scheduling is refused, the earlier saved value is restored and
 * the screen stays open. Otherwise the screen finishes and opens the next one, which depends on
 * whether it was launched with extras.
 */
package com.nortenix.integrapp.config

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import com.nortenix.listeners.AlarmReceiverCita
import notifications.DatePickerListener
import app.config.FontLoader
import java.util.Calendar

class MedicalAppointment : androidx.appcompat.app.AppCompatActivity() {

    private lateinit var dataBubbleView: TextView
    private lateinit var dateLabelView: TextView
    private lateinit var dateEditView: TextView
    private lateinit var okButton: Button

    private lateinit var calendar: Calendar
    /**
     * Candidate date. month is zero-based as in Calendar.MONTH, and it is stored and read back
     * unchanged, so a value of 2 means March.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    /**
     * Same id is passed to showDialog and checked in onCreateDialog, so the picker is built only
     * for this request.
     */
    private val dialogId = 0

    /**
     * Stays null unless the launch intent carries extras. getInt returns 0 for a missing "Inicio"
     * key, so any extras bundle makes it non-null.
     */
    private var inicio : Int ?= null
    private var context : Context?=null


    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_appointment)
        context = this
        val bundle = intent.extras
        if (bundle != null) {
            inicio = bundle.getInt("Inicio")
        }
        supportActionBar!!.hide()

        dataBubbleView = findViewById<TextView>(R.id.dataBubble)
        dataBubbleView.setTypeface(FontLoader.loadFont(assets, ""))

        dateLabelView = findViewById<TextView>(R.id.date_label)
        dateLabelView.setTypeface(FontLoader.loadFont(assets, ""))

        dateEditView = findViewById<TextView>(R.id.date_editText)
        dateEditView.setTypeface(FontLoader.loadFont(assets, ""))

        okButton = findViewById<Button>(R.id.btn_usr_data_ok)
        okButton.setTypeface(FontLoader.loadFont(assets, ""))


        okButton.setOnClickListener { onUserContinue(it) }



        // Defaults the date to today, so continuing without touching the picker saves and
        // schedules today.
        calendar = Calendar.getInstance()
        day = calendar.get(Calendar.DAY_OF_MONTH)
        month = calendar.get(Calendar.MONTH)
        year = calendar.get(Calendar.YEAR)

        dateEditView.setOnClickListener {
            // The platform calls onCreateDialog only the first time and then reuses that dialog,
            // so later openings do not reset it to the current fields.
            showDialog(dialogId)
        }


    }

    /**
     * Create dialog for UI datepicker
     */
    override fun onCreateDialog(id: Int): Dialog? {
        if (id == dialogId) {
            val listener = DatePickerListener(this, true)
            return DatePickerDialog(this, listener, year, month, day)
        }
        return null
    }

    /**
     * Returns null when no appointment has been saved. Relies on context being set in onCreate.
     */
    private fun getSavedDate() : String ? {
        val prefs = context!!.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        return prefs.getString("Medical0", null)

    }


    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.medical_appointment, menu)
        return true
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId


        // The settings item is consumed with no action; other items go to the default handling.
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    fun onUserContinue(v: View?) {

        // The date is saved before scheduling because scheduleAppointmentAlarm reads it back from
        // preferences, not from these fields. A refused date puts the earlier one back and keeps
        // this screen open.
        val savedDate = getSavedDate()
        saveDate(year, month, day)

        // With an empty date field, scheduling is skipped entirely and the date written just above
        // stays saved.
        if(dateEditView.getText().toString().length!= 0)
        if (!scheduleAppointmentAlarm()) {
            // If there was no earlier date, putString with null removes "Medical0" instead of
            // restoring a value.
            getSharedPreferences("Integra Prefs", MODE_PRIVATE).edit().putString("Medical0", savedDate).commit()
            return
        }


        finish()
        val i : Intent
        // No launch extras lead to RegisterChooser. Otherwise the user goes to UserWeightActivity
        // and the "Inicio" flag is passed along.
        if (inicio==null) i = Intent(this, RegisterChooser::class.java)
        else{
            i = Intent(this, UserWeightActivity::class.java)
            i.putExtra("Inicio", 1)
        }
        startActivity(i)

    }


    /**
     * commit writes before returning, so getSavedDate sees the new value at once.
     */
    protected fun saveDate(year: Int, month: Int, day: Int) {
        val prefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("Medical0", "$year-$month-$day")
        editor.commit()
    }

    fun scheduleAppointmentAlarm(): Boolean {
        // Returns false without scheduling when no date was ever saved. The split expects the
        // "year-month-day" form from saveDate.
        val appointmentDate = getSavedDate()?:return false
        val dateParts = appointmentDate.split("-").toTypedArray()
        val calendar = Calendar.getInstance()
        val nowCal = Calendar.getInstance()
        calendar[Calendar.YEAR] = dateParts[0].toInt()
        calendar[Calendar.MONTH] = dateParts[1].toInt()
        calendar[Calendar.DAY_OF_MONTH] = dateParts[2].toInt()
        // The alarm fires at 12:10 on the day before the appointment. For example, "Y-4-20" gives
        // 12:10 on day 19 of month index 4. For day 1, add rolls back to the last day of the
        // previous month.
        calendar[Calendar.HOUR_OF_DAY] = 12
        calendar[Calendar.MINUTE] = 10
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar.add( Calendar.DAY_OF_MONTH, -1)
        Log.e("citaDAta", calendar.toString())
        // If that moment has already passed, including an appointment tomorrow picked after 12:10
        // today, only the toast is shown, no alarm is set and false is returned.
        if(calendar.compareTo(nowCal) <= 0){
            Toast.makeText( context ,"Selecionar una fecha válida",Toast.LENGTH_LONG).show()
            return false
        }else{
            val alarmReceiverIntent = Intent(context, AlarmReceiverCita::class.java)
            // Android 12 and later require a mutability flag on PendingIntents, and FLAG_IMMUTABLE
            // is added there.
            var pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntentFlags = pendingIntentFlags or PendingIntent.FLAG_IMMUTABLE
            }
            val alarmPendingIntent =
                PendingIntent.getBroadcast(context, 790, alarmReceiverIntent, pendingIntentFlags)
            // If the service cast yields null, no alarm is set but the method still returns true.
            val alarmManager = context!!.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // setAndAllowWhileIdle lets the alarm fire even while the device is idle in Doze,
            // though delivery time may be deferred slightly.
            alarmManager?.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                alarmPendingIntent
            )

        }
        return true

    }




    /**
     * Stores the given date.
     */
    fun setDate(day: Int, month: Int, year: Int) {
        // Arguments come in day, month, year order. month should be zero-based to match what
        // saveDate stores and scheduleAppointmentAlarm reads.
        this.day = day
        this.month = month
        this.year = year
    }


    companion object

}
