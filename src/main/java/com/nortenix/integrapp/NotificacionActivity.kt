/*
 * Shows a notice text passed in the launching intent next to a stored avatar image, and turns the
 * screen's single button into a link to a WhatsApp chat. onCreate binds the views, reads the
 * intent extra, and calls loadAvatar before setting the text and the click handler. loadAvatar and
 * openWhatsApp each read their values from the "Integra Prefs" shared preferences when they run.
 */
package com.nortenix.integrapp

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.config.FontLoader

class NotificacionActivity : AppCompatActivity() {

    private lateinit var adviceText: TextView
    private lateinit var emotionImage: ImageView
    private lateinit var thanksButton: Button
    private var message: String? = null

    private fun onMoreInfoClick(activity: NotificacionActivity, view: View) {
        activity.openWhatsApp()
    }

    private fun openWhatsApp() {
        val settings = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val phone = settings.getString("phone", "")
        // If no "phone" entry is stored, the empty default is used and the URL ends in an empty
        // "phone=" parameter.
        val url = "https://api.whatsapp.com/send?phone=$phone"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun loadAvatar() {
        val settings = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        // The avatar is drawn only when both "avatar" and "image_avatar" hold non-empty strings;
        // otherwise the image from the layout stays.
        if (settings.getString("avatar", "") != "") {
            val encodedString = settings.getString("image_avatar", "")
            if (!encodedString.equals("", true)) {
                // Base64.decode throws IllegalArgumentException if the stored string is not valid
                // Base64.
                val imageAsBytes = Base64.decode(encodedString, Base64.DEFAULT)
                val bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
                emotionImage.setImageBitmap(bmp)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consejos)
        val extras = intent.extras
        if (extras != null) {
            // The notice text comes in the "textMed" extra that AlarmReceiverNtf hands on.
            this.message = extras.getString("textMed")
        }
        adviceText = findViewById(R.id.dafne_consejo)
        adviceText.typeface = FontLoader.loadFont(assets, "")
        emotionImage = findViewById(R.id.dafne_emocion)
        thanksButton = findViewById(R.id.btn_cnsj_gracias)
        // This must run after emotionImage is assigned, or the lateinit access throws.
        loadAvatar()
        adviceText.text = message
        // The layout's button label is replaced here, so the button opens the chat instead of
        // closing the screen.
        thanksButton.text = "Más información"
        thanksButton.setOnClickListener { view -> onMoreInfoClick(this, view) }
    }
}
