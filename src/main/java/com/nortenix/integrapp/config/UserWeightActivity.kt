/*
 * Asks only for the current weight, checks it, records it in the "Integra Prefs" preferences and
 * continues to the next screen. onUserContinue runs validateWeight, which fills the weight field
 * that checkWeightDrop and saveWeight then read. checkWeightDrop may set bajaPesoUsuario by
 * comparing against the first PesoReg row of RegisterChooser.database, and saveWeight then stores
 * the new weight and today's date. The next screen depends on whether the starting intent carried
 * extras.
 */
package com.nortenix.integrapp.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import app.config.FontLoader
import java.text.SimpleDateFormat
import java.util.Calendar

class UserWeightActivity : Activity() {

    /**
     * Stays null when the intent has no extras. Any extras bundle makes it non-null, because
     * getInt returns 0 when "Inicio" is absent.
     */
    private var startMode: Int? = null

    private var lastWeight: String? = ""
    private var lastDate: String? = ""
    private lateinit var dataBubble: TextView
    private lateinit var weightET: EditText
    private lateinit var userContinueBt: Button
    private lateinit var weight: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_weight)

        val extras = intent.extras
        if (extras != null) {

            startMode = extras.getInt("Inicio")
        }
        dataBubble = findViewById<TextView>(R.id.dataBubble)
        val typeface = FontLoader.loadFont(assets, "")
        dataBubble.typeface = typeface


        weightET = findViewById<EditText>(R.id.weigth_editText)
        weightET.typeface = FontLoader.loadFont(assets, "")


        userContinueBt = findViewById<Button>(R.id.btn_usr_data_ok)
        userContinueBt.typeface = FontLoader.loadFont(assets, "")

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.user_weight, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId


        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }


    /**
     * Empty input gets its own message, while non-numeric text or a value outside 20 to 800, e.g.
     * "15" or "abc", gets the default weight message.
     */
    fun validateWeight(): Boolean {
        var isValid = true
        var msg = "El peso debe de ser un valor válido"
        weight = weightET.text.toString()

        if (weight.isEmpty()) {
            msg = "Debe ser un peso válido."
            isValid = false
        } else {
            try {
                val weightValue = java.lang.Float.parseFloat(weight)
                if (weightValue < 20 || weightValue > 800) {
                    isValid = false
                }

            } catch (e: NumberFormatException) {
                isValid = false
            }

        }

        if (!isValid) {

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }

        return isValid
    }


    fun onUserContinue(view: View) {
        if (validateWeight()) {

            checkWeightDrop()
            saveWeight()

            finish()
            val intent: Intent?
            if (startMode == null) {
                intent = Intent(this@UserWeightActivity, RegisterChooser::class.java)
                startActivity(intent)
            } else {
                intent = Intent(this@UserWeightActivity, VideoHelpActivity::class.java)
                startActivity(intent)
            }

        }

    }


    // Flags a weight loss when the entered weight is below the first stored record
    private fun checkWeightDrop(): Unit? {


        val settings = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = settings.edit()

        // Cannot fail because validateWeight already accepted this text as a float.
        val enteredWeight = weight.toFloat()
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("dd-MM-yy")
        val today = dateFormat.format(cal.time)


        val db = RegisterChooser.database ?: return Unit


        // Reads only the first row in ascending ID order, taking column 2 as its dd-MM-yy date and
        // column 3 as its weight. Returns early when there is no database, no row, or that row is
        // dated today.
        val cursor = db.rawQuery("SELECT * FROM PesoReg ORDER BY PesoReg.ID_PesoReg", null)
        if (cursor.count <= 0) {
            cursor.close()
            return Unit
        }
        while (cursor.moveToNext()) {

            lastDate = cursor.getString(2)
            lastWeight = cursor.getString(3)


            break
        }
        cursor.close()

        if (today == lastDate) {
            return Unit
        }


        val storedWeight = java.lang.Float.parseFloat(lastWeight)


        // Example: first record 80 and entered 75 sets bajaPesoUsuario to true; the flag is never
        // cleared here.
        if (storedWeight > enteredWeight) {
            editor.putBoolean("bajaPesoUsuario", true)

            editor.commit()
            return Unit
        }

        return Unit
    }

    private fun saveWeight() {
        val settings = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = settings.edit()
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("dd-MM-yy")
        val date = dateFormat.format(cal.time)

        // Replaces the one stored weight rather than adding to a history: pesoNum is always 1 and
        // pesoFecha is today.
        editor.putString("peso", weight)
        editor.putInt("pesoNum", 1)
        editor.putString("pesoFecha", date)
        editor.commit()
    }

}
