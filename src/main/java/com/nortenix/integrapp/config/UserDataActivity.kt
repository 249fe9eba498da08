/*
 * Collects height, age, weight and gender on one form, checks them, stores them in the "Integra
 * Prefs" shared preferences and moves on to the next screen. The continue button runs
 * onUserContinue, which first calls validateInputs to fill the height, age, weight and gender
 * fields from the views. saveWeightData may run only after that, because checkWeightDrop and
 * saveWeight both read the weight field. checkWeightDrop compares the entered weight with the
 * first PesoReg row in RegisterChooser.database and may set a weight-loss flag, and saveWeight
 * then records the new weight with today's date. The profile fields are written only while the
 * firstTime key is missing.
 */
package com.nortenix.integrapp.config

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import notifications.DatePickerListener
import java.text.SimpleDateFormat
import java.util.Calendar

class UserDataActivity : AppCompatActivity() {

    /**
     * The id that onCreateDialog answers; a request with any other id gets null.
     */
    private var dialogId = 0

    private lateinit var dataBubble: TextView
    private lateinit var menRB: RadioButton
    private lateinit var womenRB: RadioButton
    private lateinit var heightET: EditText
    private lateinit var ageET: EditText
    private lateinit var weightET: EditText
    private lateinit var userContinueBt: Button

    /**
     * Initial date handed to the DatePickerDialog, whose month follows Calendar's zero-based
     * numbering.
     */
    private var day = 0
    private var month = 0
    private var year = 0

    private lateinit var height: String
    private lateinit var age: String
    private lateinit var weight: String
    /**
     *  Hombre || Mujer
     */
    private lateinit var gender: String
    /**
     * Date and weight text that checkWeightDrop reads from the first PesoReg row; they keep the
     * last values read between calls.
     */
    private var lastWeight: String? = ""
    private var lastDate: String? = ""

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        supportActionBar!!.hide()

        setContentView(R.layout.activity_user_data)

        dataBubble = findViewById<TextView>(R.id.dataBubble)

        menRB = findViewById<RadioButton>(R.id.radio_men)
        womenRB = findViewById<RadioButton>(R.id.radio_women)

        heightET = findViewById<EditText>(R.id.heigth_editText)

        weightET = findViewById<EditText>(R.id.weigth_editText)

        ageET = findViewById<EditText>(R.id.age_editText)

        userContinueBt = findViewById<Button>(R.id.btn_usr_data_ok)

    }


    /**
     * Builds the date picker when asked for dialogId, with a DatePickerListener receiving the
     * chosen date.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        if (id == dialogId) {
            val listener = DatePickerListener(this, false)
            return DatePickerDialog(this, listener, year, month, day)
        }
        return null
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.user_data, menu)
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
     * Returns true only when all three fields are non-empty, the age parses to an integer and the
     * weight parses to a float from 20 to 800. An age under 15 shows a notice toast but does not
     * fail validation.
     */
    private fun validateInputs(): Boolean {
        // Starts as the weight message, so a weight that is out of range or not numeric reports
        // this text unless an earlier check replaced it.
        var msg = "El peso debe de ser un valor válido"
        var isValid = true
        var weightOutOfLimits = false

        height = heightET.text.toString()
        age = ageET.text.toString()
        weight = weightET.text.toString()
        gender = if (menRB.isChecked) "Hombre" else "Mujer"

        // Each empty field sets the same message, and if any field is empty the numeric checks
        // below are skipped.
        if (height.isEmpty()) {
            msg = "Los campos no pueden ser vacíos o nulos"
            isValid = false
        }
        if (age.isEmpty()) {
            msg = "Los campos no pueden ser vacíos o nulos"
            isValid = false
        }
        if (weight.isEmpty()) {
            msg = "Los campos no pueden ser vacíos o nulos"
            isValid = false
        }


        if (isValid) {
            // Example: age "abc" with weight "70" fails with the age message, while age "12"
            // passes but shows the notice toast.
            val edadUsr = age.toIntOrNull()
            if (edadUsr == null) {
                msg = "La edad debe de ser un valor válido"
                isValid = false
            } else if (edadUsr < 15) {
                Toast.makeText(this, "Una adulto, debe cuidar tu alimentación.", Toast.LENGTH_LONG).show()
            }
            // The weight is parsed even when the age failed, so the age message wins when both are
            // bad. Example: weight "900" or "12,5" sets weightOutOfLimits and shows the weight
            // message.
            try {
                val weightValue = java.lang.Float.parseFloat(weight)
                if (weightValue < 20 || weightValue > 800) {
                    weightOutOfLimits = true
                }

            } catch (e: NumberFormatException) {
                isValid = false
                weightOutOfLimits = true
            }

        }



        // A range failure only sets weightOutOfLimits, so both flags must be checked here and in
        // the return.
        if (!isValid || weightOutOfLimits) {

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }

        return isValid && !weightOutOfLimits
    }


    /**
     * Nothing is saved unless validation passes; the weight is stored on every pass, the profile
     * fields only on the first.
     */
    fun onUserContinue(view: View) {

        if (validateInputs()) {
            this.saveWeightData()
            val settings = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
            val intent: Intent

            // firstTime is missing only until this branch writes it, so later runs go straight to
            // RegisterChooser and keep the first stored fechaNac, estatura and genero.
            if (!settings.contains("firstTime")) {
                val editor = settings.edit()
                editor.putString("firstTime", "1")
                // Guardar datos del usuario
                editor.putString("fechaNac", age)
                editor.putString("estatura", height)
                editor.putString("genero", gender)
                // Apply the edits!
                editor.commit()
                // commit writes synchronously before navigation. finish only schedules closing, so
                // the code after it still runs and this screen leaves the back stack.
                finish()
                intent = Intent(this@UserDataActivity, VideoHelpActivity::class.java)
                startActivity(intent)

            } else {
                finish()
                intent = Intent(this@UserDataActivity, RegisterChooser::class.java)
                startActivity(intent)
            }




        }

    }

    /**
     * Requires weight to hold numeric text, which validateInputs ensures.
     */
    fun saveWeightData() {
        checkWeightDrop()
        saveWeight()


    }

    // Flags a weight loss when the entered weight is below the first stored record
    private fun checkWeightDrop(): Unit? {


        val settings = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = settings.edit()

        // Cannot fail here because validateInputs already parsed the same text as a float.
        val enteredWeight = weight.toFloat()
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("dd-MM-yy")
        val today = dateFormat.format(cal.time)


        // Returns early without touching the flag when there is no database, the table is empty,
        // or the first row is dated today.
        val db = RegisterChooser.database ?: return Unit


        // Ascending ID order puts the lowest ID first. The loop reads one row and breaks, taking
        // column 2 as its date and column 3 as its weight.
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

        // Both dates use the dd-MM-yy pattern, so this is a plain text match on day, month and
        // two-digit year.
        if (today == lastDate) {
            return Unit
        }


        val storedWeight = java.lang.Float.parseFloat(lastWeight)


        // Example: first record 80 and entered 75 sets bajaPesoUsuario to true, while entered 85
        // leaves the key as it was, since it is never reset to false here.
        if (storedWeight > enteredWeight) {
            editor.putBoolean("bajaPesoUsuario", true)

            editor.commit()
            return Unit
        }

        return Unit
    }

    /**
     * Overwrites the single stored weight: peso keeps the text as typed, pesoNum is always 1, and
     * pesoFecha is today in dd-MM-yy.
     */
    private fun saveWeight() {
        val settings = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = settings.edit()
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("dd-MM-yy")
        val date = dateFormat.format(cal.time)

        editor.putString("peso", weight)
        editor.putInt("pesoNum", 1)
        editor.putString("pesoFecha", date)
        editor.commit()
    }

}
