/*
 * Asks for the user's name, stores it in the "Integra Prefs" preferences and picks the next
 * screen. onUserContinue rejects an empty name. Otherwise saveUserName writes the name and resets
 * bajaPeso and scoreTotal, and hasValidAccount then chooses RegisterChooser or UserDataActivity
 * from the stored userIntegra and remainDays.
 */
package com.nortenix.integrapp.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import app.config.FontLoader

class UserNameActivity : Activity() {

    private lateinit var dataBubble: TextView
    private lateinit var usernameET: EditText
    private lateinit var userContinueBt: Button
    private lateinit var userName: String

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_name)

        dataBubble = findViewById<TextView>(R.id.dataBubble)
        val bubbleFont = FontLoader.loadFont(assets, "")
        dataBubble.typeface = bubbleFont


        usernameET = findViewById<EditText>(R.id.username_editText)
        userContinueBt = findViewById<Button>(R.id.btn_usr_data_ok)
        // On the keyboard's done action the bubble switches to the second name prompt; returning
        // false leaves the default handling of that action in place.
        usernameET.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE)
                dataBubble.setText(R.string.msg_nombre2)
            false
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.user_name, menu)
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
     * An empty name shows a toast and keeps this screen open; otherwise the name is saved before
     * this screen is closed and replaced.
     */
    fun onUserContinue(view: View) {
        userName = usernameET.text.toString()
        if (userName.isEmpty()) {
            Toast.makeText(this, "Por favor, ingresa tu nombre", Toast.LENGTH_LONG).show()
            return
        }
        saveUserName()
        finish()


        //Si tiene cuenta
        val returnUserValue = hasValidAccount()
        if (returnUserValue) {
            val intent = Intent(this@UserNameActivity, RegisterChooser::class.java)
            startActivity(intent)
        } else { //Si no tiene cuenta
            val intent = Intent(this@UserNameActivity, UserDataActivity::class.java)
            startActivity(intent)

        }

    }

    /**
     * Mode 0 is MODE_PRIVATE. Returns true only when userIntegra differs from "NoEMAIL" and
     * remainDays is positive; with no stored remainDays it reads 0, so the result is false and the
     * user goes to UserDataActivity.
     */
    private fun hasValidAccount(): Boolean {
        var returnUserValue = false
        val settings = getSharedPreferences("Integra Prefs", 0)
        val currentUserName = settings.getString("userIntegra", "")
        val remainDays = settings.getInt("remainDays", 0)
        if (currentUserName != "NoEMAIL" && remainDays > 0)
            returnUserValue = true
        return returnUserValue
    }

    /**
     * Runs on every continue, so bajaPeso goes back to false and scoreTotal to 0 each time a name
     * is entered.
     */
    private fun saveUserName() {
        val settings = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor = settings.edit()
        // Guardar bool para la primera vez que entra al sistema
        editor.putString("nombre", userName)
        editor.putBoolean("bajaPeso", false)
        editor.putInt("scoreTotal", 0)
        // Apply the edits!
        editor.commit()
    }
}
