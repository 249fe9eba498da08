/*
 * Rebuilds the medication reminders from four comma-separated preference strings whenever it
 * receives a broadcast. It is the target of the 08:00 daily alarm set by WelcomeActivity, and its
 * slots are cleared again at 22:50 by AlarmReceiverOff. The strings are parallel lists, where
 * index i in each describes medication i. Each medication gets a repeating AlarmReceiverMed
 * broadcast under request code 800 + i, starting at its time of day and repeating every "medCada"
 * hours.
 */
package com.nortenix.listeners

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.util.Calendar

class AlarmReceiverOn : BroadcastReceiver() {

    private lateinit var context: Context

    /**
     * Cancels slots 800 to 804 first, so removed medications in those slots stop even when the
     * lists are now shorter or empty.
     */
    private fun scheduleMedAlarms() {
        cancelMedAlarms()
        val prefs = context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val recreateMedText = prefs.getString("medText", "")
        val recreateFechas = prefs.getString("medFecha", "")
        val recreateHoras = prefs.getString("medHora", "")
        val recreateCada = prefs.getString("medCada", "")

        // An empty "medFecha" means no medications, so the method returns after cancelling.
        if (recreateFechas == "") {
            return
        }

        // "medText" and "medCada" need at least as many entries as "medFecha". Missing "medHora"
        // entries fall back to the defaults below.
        val medTextArray = recreateMedText!!.split(",").toTypedArray()
        val fechasArray = recreateFechas!!.split(",").toTypedArray()
        val horasArray = recreateHoras!!.split(",").toTypedArray()
        val cadaArray = recreateCada!!.split(",").toTypedArray()

        // The count comes only from "medFecha"; for example, "a,b" gives two medications.
        val numMeds = fechasArray.size

        for (i in 0 until numMeds) {

            val bundle = Bundle()
            bundle.putInt("nMed", i)
            bundle.putString("textMed", medTextArray[i])

            val calendar: Calendar = Calendar.getInstance()
            // Default interval of 8 hours and default time of 08:00, used when the stored values
            // do not parse.
            var horasMed = 8
            var horaMed = 8

            try {
                // "14:30" gives 14; an unparsable value keeps 8.
                horaMed =
                    Integer.valueOf(horasArray[i].split(":").toTypedArray()[0])
            } catch (e: NumberFormatException) {
            } catch (e: ArrayIndexOutOfBoundsException) {
            }

            var minutosMed = 0
            try {
                // "14:30" gives 30; "14" alone has no index 1, so minutes stay 0.
                minutosMed =
                    Integer.valueOf(horasArray[i].split(":").toTypedArray()[1])
            } catch (e: NumberFormatException) {
            } catch (e: ArrayIndexOutOfBoundsException) {
            }

            try {
                // Integer.valueOf does not trim, so " 6" fails and keeps the 8-hour default.
                horasMed = Integer.valueOf(cadaArray[i])
            } catch (e: NumberFormatException) {
            }

            // horasMed is in hours. For example, 8 gives 28,800,000 ms. The product is an Int, so
            // values above 596 overflow before widening.
            val interval: Long = (horasMed * 60 * 60 * 1000).toLong()

            // Calendar.getInstance starts from today's date, so this sets today's dose time before
            // it is moved forward.
            calendar.set(Calendar.HOUR_OF_DAY, horaMed)
            calendar.set(Calendar.MINUTE, minutosMed)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            // Move the first dose forward by the interval until it is in the future
            val currentTimeMillis = System.currentTimeMillis()
            // Steps by horasMed hours until the time is in the future. Starting from 08:00 every 6
            // hours, at 15:00 it lands on 20:00. With no interval (0) it steps by a day.
            while (currentTimeMillis - calendar.timeInMillis > 0) {
                calendar.add(Calendar.HOUR, if (horasMed > 0) horasMed else 24)
            }

            val alarmIntent = Intent(context, AlarmReceiverMed::class.java).apply { putExtras(bundle) }
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
            // Request codes line up with cancelMedAlarms, which covers only 800 to 804.
            val pendingIntent =
                PendingIntent.getBroadcast(context, i + 800, alarmIntent, flag)
            val manager =
                context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // If no AlarmManager is returned, this medication is silently skipped and the loop
            // goes on.
            manager?.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                interval,
                pendingIntent
            )
        }
    }

    private fun cancelMedAlarms() {
        for (i in 0..4) {
            val bundle = Bundle()
            bundle.putInt("nMed", i)
            bundle.putInt("textMed", i)
            val alarmIntent =
                Intent(context, AlarmReceiverMed::class.java).apply {
                    putExtras(bundle)
                }
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
            val pendingIntent =
                PendingIntent.getBroadcast(context, 800 + i, alarmIntent, flag)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Every received broadcast, whatever its action, cancels and rebuilds all the slots.
     */
    override fun onReceive(context: Context, intent: Intent) {

        this.context = context
        scheduleMedAlarms()
    }

}
