/*
 * Records an achieved goal and shows the week's score table. When opened for the first time with
 * extras, it adds one to today's score key and to "scoreTotal", clears the app's notifications and
 * shows a score dialog. On every creation it then reads the seven weekday score keys from "Integra
 * Prefs", shows each one and shows their sum as the weekly score.
 */
package com.nortenix.integrapp.config

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import app.config.DiaryUtils
import app.rating.ScoreDialog
import com.nortenix.integrapp.R

/**
 * Score counter activity: counts the goals achieved each day and shows the daily and weekly scores.
 */
class RecompensaActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recompensa)


        val bundle = intent.extras

        // Each first onCreate with any extras (not a recreation) counts as one achieved goal. It
        // adds 1 to today's score and 1 to "scoreTotal", and both start at 0 when missing.
        if (bundle != null && savedInstanceState == null) {// New goal achieved

            val mPrefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
            val editor = mPrefs.edit()

            // The day key comes from DiaryUtils. This activity only increments it, and the weekly
            // view below reads the fixed weekday keys.
            val dayScoreKey = DiaryUtils.getDayScoreField()
            val scoreOfDay = mPrefs.getInt(dayScoreKey, 0)
            val scoreTotal = mPrefs.getInt("scoreTotal", 0)
            editor.putInt(dayScoreKey, scoreOfDay + 1)
            // "scoreTotal" only ever grows here, while the weekly figure is recomputed from the
            // weekday keys, so the two can differ.
            editor.putInt("scoreTotal", scoreTotal + 1)
            editor.commit()

            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes every notification this app has posted, not only the one that led here.
            notificationManager.cancelAll()
            val scoreMessage = "Lo hiciste, ¡muy bien!"
            ScoreDialog().showScore(this, 0, scoreMessage, 1)


        }

        val mDisplayMonday = findViewById<TextView>(R.id.recompensa_lunes)
        val mDisplayTuesday = findViewById<TextView>(R.id.recompensa_martes)
        val mDisplayWednesday = findViewById<TextView>(R.id.recompensa_miercoles)
        val mDisplayThursday = findViewById<TextView>(R.id.recompensa_jueves)
        val mDisplayFriday = findViewById<TextView>(R.id.recompensa_viernes)
        val mDisplaySaturday = findViewById<TextView>(R.id.recompensa_sabado)
        val mDisplaySunday = findViewById<TextView>(R.id.recompensa_domingo)
        val mWeekScore = findViewById<TextView>(R.id.recompensa_semanal)

        // Read after the commit above, so a just-recorded goal already appears in the table.
        val mPrefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)

        val scorelunes = mPrefs.getInt("scoreLunes", 0)
        mDisplayMonday.text = scorelunes.toString() + ""

        val scoremartes = mPrefs.getInt("scoreMartes", 0)
        mDisplayTuesday.text = scoremartes.toString() + ""

        val scoremiercoles = mPrefs.getInt("scoreMiercoles", 0)
        mDisplayWednesday.text = scoremiercoles.toString() + ""

        val scorejueves = mPrefs.getInt("scoreJueves", 0)
        mDisplayThursday.text = scorejueves.toString() + ""

        val scoreviernes = mPrefs.getInt("scoreViernes", 0)
        mDisplayFriday.text = scoreviernes.toString() + ""

        val scoresabado = mPrefs.getInt("scoreSabado", 0)
        mDisplaySaturday.text = scoresabado.toString() + ""

        val scoredomingo = mPrefs.getInt("scoreDomingo", 0)
        mDisplaySunday.text = scoredomingo.toString() + ""

        // Missing keys count as 0. For example, weekday scores 2, 0, 1, 0, 0, 0, 3 show a weekly
        // score of 6.
        mWeekScore.text = (scorelunes + scoremartes + scoremiercoles + scorejueves + scoreviernes + scoresabado + scoredomingo).toString() + ""


    }


    companion object

}
