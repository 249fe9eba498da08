/*
 * Shows the registered email, read from "Integra Prefs", in a text view that uses the app font,
 * and closes when onOk is called. showRegisteredEmail picks the message and then attaches a
 * TypewriterAnimator to the text view.
 */
package com.nortenix.integrapp.config

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.nortenix.integrapp.R
import app.config.FontLoader
import app.config.TypewriterAnimator

class CorreoActivity : Activity() {


    companion object {

    }

    private lateinit var commentHelper: TypewriterAnimator
    private lateinit var commentText: TextView
    private lateinit var codeButton: Button

    private fun showRegisteredEmail() {
        val settings = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val email = settings.getString("userIntegra", "")

        val msgCorreo: String
        // "NoEMAIL" is the marker QuestionActivity stores. In that case the address comes from
        // "userIntegraNoCode" with an inactive notice. Otherwise "userIntegra" itself is shown, or
        // an empty string if it is missing.
        if (email == "NoEMAIL") {
            msgCorreo = "Tu Correo Registrado: " + settings.getString("userIntegraNoCode", "") + ".\nNo esta activo. Suscríbete!!"

        } else {

            msgCorreo = "Tu Correo Registrado es: $email"
        }
        this.commentText.text = msgCorreo
        // The animator is created only after the text is set, and it is given the view that
        // already holds the message.
        this.commentHelper = TypewriterAnimator(this.commentText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correo)

        this.commentText = findViewById(R.id.comment1)
        this.commentText.typeface = FontLoader.loadFont(assets, "")

        this.codeButton = findViewById(R.id.btn_code1)
        this.codeButton.typeface = FontLoader.loadFont(assets, "")

        this.showRegisteredEmail()

    }

    /**
     * The public (View) signature matches what a layout's android:onClick needs.
     */
    fun onOk(view: View) {
        finish()
    }
}
