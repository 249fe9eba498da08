/*
 * Records that the user completed a reminded habit. onCreate adds one to today's score and to the
 * total score, cancels all of the app's notifications, and counts the habit named by the "meal"
 * extra through recordHabit. It then shows a score dialog and the habit's picture. All counters
 * live in "Integra Prefs".
 */
package com.nortenix.integrapp

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.rating.ScoreDialog
import app.config.DiaryUtils

class RecordatorioActivity : Activity() {

    /**
     * Indexes 5 and 6 share a picture, and any other index, including the -1 used when there are
     * no extras, falls back to the picture for 0.
     */
    private fun getHabitDrawable(indexHabito: Int): Int {
        return  when (indexHabito) {
            0 -> R.drawable.con4_habito
            1 -> R.drawable.con3_habito
            2 -> R.drawable.con1_habito
            3 -> R.drawable.con5_habito
            4 -> R.drawable.con2_habito
            5, 6 -> R.drawable.con6_habito
            else -> R.drawable.con4_habito
        }
    }

    /**
     * Counts the habit in "habito<index>" up to the limit "numHabito", which defaults to 3. With
     * limit 3, the first three calls store 1, 2 and 3 and return false. The fourth call resets the
     * count to 0, raises the limit to 10, and returns true. Once the limit is 10 or more, the next
     * reset raises it to 10000. "setRate" is rewritten on every call, so it is true only right
     * after a reset.
     */
    private fun recordHabit(indexHabito: Int): Boolean {

        var rateDue = false
        val prefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        var numHabito = prefs.getInt("habito$indexHabito", 0)

        val maxRepetitions = prefs.getInt("numHabito", 3)
        if (numHabito < maxRepetitions) {
            numHabito += 1
            editor.putInt("habito$indexHabito", numHabito)

        } else {
            editor.putInt("habito$indexHabito", 0)
            when {
                maxRepetitions >= 10 -> editor.putInt("numHabito", 10000)
                else -> editor.putInt("numHabito", 10)
            }

            rateDue = true
        }

        editor.putBoolean("setRate", rateDue)
        editor.commit()
        return rateDue
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recordatorio)

        val prefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        val day = DiaryUtils.getDayScoreField()
        // The key comes from DiaryUtils, so every day keeps its own counter, and each opening of
        // this screen adds one to it.
        val dayScore: Int = prefs.getInt(day, 0) + 1
        editor.putInt(day, dayScore)
        val newScoreTotal = prefs.getInt("scoreTotal", 0) + 1
        editor.putInt("scoreTotal", newScoreTotal)
        editor.commit()

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has posted, not only the reminder that
        // opened this screen.
        notificationManager.cancelAll()

        var meal = -1
        val extras = intent.extras
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing, so meal stays -1 only when the
            // intent has no extras at all.
            meal = extras.getInt("meal")
        }
        this.recordHabit(meal)

        val score = ScoreDialog()
        val message = "Lo hiciste, ¡muy bien!"
        score.showScore(this@RecordatorioActivity, 0, message, 1)

        val image = findViewById<ImageView>(R.id.imgRecordatorio)
        image.setImageDrawable(ContextCompat.getDrawable(this@RecordatorioActivity, getHabitDrawable(meal)))

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.recordatorio, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
