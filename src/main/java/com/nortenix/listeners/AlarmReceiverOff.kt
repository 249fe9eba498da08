/*
 * Stops the medication reminders each night and restores its own nightly alarm after a reboot. The
 * 22:50 alarm from WelcomeActivity.scheduleAlarmOff arrives with no action and cancels the five
 * AlarmReceiverMed slots. A boot-completed broadcast instead re-registers that nightly alarm,
 * because the system clears alarms when the device restarts.
 */
package com.nortenix.listeners

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.nortenix.integrapp.initialcontent.WelcomeActivity

class AlarmReceiverOff : BroadcastReceiver() {

    private lateinit var context: Context

    /**
     * Rebuilds the PendingIntents that AlarmReceiverOn creates, with the same class and request
     * codes 800 to 804, so cancel matches them. Extras do not count when matching, so the integer
     * "textMed" does not matter.
     */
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

    override fun onReceive(context: Context, intent: Intent) {

        this.context = context

        when {
            // The Intent built in scheduleAlarmOff sets no action, so this branch handles the
            // nightly alarm.
            intent.action == null -> {
                cancelMedAlarms()
            }
            intent.action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = true) -> {
                // Uses the one-argument constructor so scheduleAlarmOff has a context without
                // onCreate.
                val welcomeActivity = WelcomeActivity(context)
                welcomeActivity.scheduleAlarmOff()
            }
        }

    }

}
