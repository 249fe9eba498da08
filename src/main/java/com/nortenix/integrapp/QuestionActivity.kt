/*
 * Asks whether the user comes through a nutritionist. The first button opens CodeActivity. The
 * second marks the app active with no email, stores install and activation dates, and opens
 * UserNameActivity. Both paths call finish before starting the next screen, so this one leaves the
 * back stack.
 */
package com.nortenix.integrapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.nortenix.integrapp.config.UserNameActivity
import com.nortenix.integrapp.initialcontent.CodeActivity
import java.text.SimpleDateFormat
import java.util.Calendar

class QuestionActivity : AppCompatActivity() {

    private lateinit var nutriButton: Button
    private lateinit var noNutriButton: Button

    private fun onNutriClick(activity: QuestionActivity, view: View) {

        activity.finish()

        val intent = Intent(activity, CodeActivity::class.java)
        activity.startActivity(intent)

    }

    private fun onNoNutriClick(activity: QuestionActivity, view: View) {

        activity.saveActivationAndOpenUserName()

    }

    /**
     * finish and startActivity only schedule work, so the preference writes below still run and
     * are committed synchronously by commit. The "NoEMAIL" value is the marker that
     * ConfGraphActivity and CorreoActivity check.
     */
    private fun saveActivationAndOpenUserName() {

        finish()

        val intent = Intent(this, UserNameActivity::class.java)
        startActivity(intent)

        val settings = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString("userIntegra", "NoEMAIL")
        editor.putBoolean("activeIntegra", true)

        val ca = Calendar.getInstance()
        val cal = Calendar.getInstance()

        // Only ca is moved, so the activation date is the install date plus 365 days, both
        // formatted as yyyy-MM-dd.
        ca.add(Calendar.DATE, 365)
        val lDate = cal.time
        val lDate1 = ca.time

        val format1 = SimpleDateFormat("yyyy-MM-dd")
        editor.putString("fechaActivacion", format1.format(lDate1))
        editor.putString("fechaInstalacion", format1.format(lDate))
        editor.putInt("numDias", 0)
        editor.commit()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.hide()

        nutriButton=findViewById(R.id.btn_nutri)
        noNutriButton=findViewById(R.id.btn_nonutri)

        nutriButton.setOnClickListener{ view -> onNutriClick(this, view) }
        noNutriButton.setOnClickListener{ view -> onNoNutriClick(this, view) }
    }

}
