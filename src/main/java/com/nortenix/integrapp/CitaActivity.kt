/*
 * Shows an appointment reminder built from stored preferences and lets the user confirm or decline
 * it by opening a prefilled chat message, or go back to RegisterChooser. onCreate binds the views
 * and click listeners, loads the stored avatar and composes the reminder text. Every handler
 * rereads the same "Integra Prefs" file, so each one uses whatever values were saved most
 * recently.
 */
package com.nortenix.integrapp

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.config.FontLoader
import com.nortenix.integrapp.diaryFood.RegisterChooser

class CitaActivity : Activity() {
    private lateinit var reminderText: TextView
    private lateinit var avatarImage: ImageView
    private lateinit var okButton: Button
    private lateinit var noButton: Button
    private lateinit var returnButton: Button

    override fun onCreate(savedBundle: Bundle?) {
        super.onCreate(savedBundle)
        setContentView(R.layout.activity_cita)
        val preferences = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        reminderText = findViewById(R.id.citaRecordatorio)
        avatarImage = findViewById(R.id.integraImg1)
        okButton = findViewById(R.id.btn_cita_ok)
        noButton = findViewById(R.id.btn_cita_no)
        returnButton = findViewById(R.id.btn_cita_return)
        okButton.setOnClickListener { citaOk(it) }
        noButton.setOnClickListener { citaNo(it) }
        returnButton.setOnClickListener { openMainScreen(it) }
        loadAvatar()
        // A missing "miNut" or "MedicalHour" value reads as the empty default, so the sentence is
        // still built; for example, "X" and "10:00" give "<first message> X, a las 10:00. <second
        // message>".
        reminderText.setText(
            resources.getString(R.string.msg_citaRecordatorio) + " " + preferences.getString(
                "miNut",
                ""
            ) + ", a las " + preferences.getString(
                "MedicalHour",
                ""
            ) + ". " + resources.getString(R.string.msg_citaRecordatorio1)
        )
        reminderText.setTypeface(FontLoader.loadFont(assets, ""))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.cita, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings item is reported as handled without doing anything, and every other item
        // goes to the default handling.
        return if (item.itemId == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * The new RegisterChooser screen is started without finishing this one, so Back returns here.
     */
    fun openMainScreen(v: View?) {
        val i = Intent(this, RegisterChooser::class.java)
        startActivity(i)
    }

    /**
     * The image is replaced only when the "avatar" flag is non-empty and "image_avatar" holds a
     * non-empty Base64 string; otherwise the layout's own picture stays.
     */
    private fun loadAvatar() {
        val pref = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        if (pref.getString("avatar", "").toString() != "") {
            val avatarBase64 = pref.getString("image_avatar", "")
            if (!avatarBase64.equals("", true)) {
                val imageBytes = Base64.decode(avatarBase64, Base64.DEFAULT)
                val decodedImg =
                    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                avatarImage.setImageBitmap(decodedImg)
            }
        }
    }

    /**
     * The URL joins the stored phone, a fixed "will not attend" text and the stored name, then
     * goes to whatever app handles ACTION_VIEW for it.
     */
    fun citaNo(v: View?) {
        val preferences = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val phone = preferences.getString("phone", "")
        val url = "https://api.whatsapp.com/send?phone=" + phone +
                "&text=" + "Hola! Mañana no podré asistir a mi consulta. " + preferences.getString("nombre", "")
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(webIntent)
    }

    /**
     * This is the same as citaNo except for the fixed text, which confirms attendance instead of
     * declining.
     */
    fun citaOk(v: View?) {
        val preferences = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val phone = preferences.getString("phone", "")
        val url = "https://api.whatsapp.com/send?phone=" + phone +
                "&text=" + "Hola! Mañana asistiré a mi consulta. " + preferences.getString("nombre", "")
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(webIntent)
    }
}
