/*
 * Shows the user's subscription state and lets them submit an email to subscribe or renew.
 * onCreate binds the views and calls updateView, which reads "Integra Prefs" through computeStatus
 * and fills in the text for an active or expired account. The send button either hands the email
 * to SyncTask under "suscripcion" or, for an active account, moves on to RegisterChooser. activate
 * records a successful activation in the same preferences and opens RegisterChooser.
 */
package com.nortenix.integrapp.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.config.FontLoader
import app.config.TypewriterAnimator
import app.data.SyncTask
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import java.text.SimpleDateFormat
import java.util.Calendar

class SuscribeActivity : Activity() {
    private var commentView: TextView? = null
    private var emailField: EditText? = null
    private var sendButton: Button? = null
    private var statusHelper: TypewriterAnimator? = null
    private var selectedDays: Int = 0
    private var userEmail: String? = null
    private var remainingDays: Int = 0
    /**
     * Last result of computeStatus; submitEmail branches on it, so updateView must run first.
     */
    private var subscriptionStatus: Int = 0

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suscribe)
        commentView = findViewById(R.id.comment0)
        commentView!!.setTypeface(FontLoader.loadFont(assets, ""))
        emailField = findViewById(R.id.edit_email0)
        emailField!!.setTypeface(FontLoader.loadFont(assets, ""))
        sendButton = findViewById(R.id.btn_code0)
        sendButton!!.setTypeface(FontLoader.loadFont(assets, ""))
        sendButton!!.setOnClickListener { v -> onSendClicked(this@SuscribeActivity, v) }
        updateView()
    }

    /**
     * Loads remainingDays and userEmail as a side effect; computeStatus ignores the returned
     * "fechaActivacion" value.
     */
    private fun loadPreferences(): String? {
        val prefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        remainingDays = prefs.getInt("remainDays", 0)
        userEmail = prefs.getString("userIntegra", "")
        return prefs.getString("fechaActivacion", null)
    }

    // 0: no account, 1: expired, 2: active
    private fun computeStatus(): Int {
        loadPreferences()
        if (userEmail == "NoEMAIL") return 0
        return if (remainingDays <= 0) 1 else 2
    }

    private fun onSendClicked(screen: SuscribeActivity, v: View) {
        screen.submitEmail()
    }

    /**
     * Status 0 sets nothing and leaves the layout's own texts. Statuses 1 and 2 put the stored
     * email in the field and start the typewriter effect on the message.
     */
    private fun updateView() {
        subscriptionStatus = computeStatus()
        if (subscriptionStatus == 2) {
            val message = "Tu aplicación esta activa. \nTe quedan: " + remainingDays + " días"
            sendButton!!.setText("OK")
            emailField!!.setText(userEmail)
            commentView!!.setText(message)
            statusHelper = TypewriterAnimator(commentView!!)
        } else if (subscriptionStatus == 1) {
            sendButton!!.setText("OK")
            emailField!!.setText(userEmail)
            commentView!!.setText("Tu aplicación ha caducado! No pierdas tu avance. Suscríbete al programa saludable en: www.healthyapp.example")
            statusHelper = TypewriterAnimator(commentView!!)
        }
    }

    /**
     * Statuses 0 and 1 need a non-empty email before the sync starts; status 2 needs no input and
     * just moves on.
     */
    fun submitEmail() {
        if (subscriptionStatus <= 1) {
            val email = emailField!!.getText().toString()
            if (email.isEmpty()) {
                val toast = Toast.makeText(this, "Por favor, ingrese su correo electrónico", Toast.LENGTH_LONG)
                toast.show()
                return
            }
            SyncTask(this, null, "suscripcion").execute(email)
        } else {
            val intent = Intent(this, RegisterChooser::class.java)
            finish()
            startActivity(intent)
        }
    }

    /**
     * For days > 0, stores the typed email, an activation flag, the date that many days from today
     * as yyyy-MM-dd, remainDays of 1 and numDias of days, then opens RegisterChooser. With 1
     * stored, both computeStatus and ScheduleFood's subscription check treat the account as
     * active. For days ≤ 0, only selectedDays changes.
     */
    fun activate(days: Int) {
        selectedDays = days
        val prefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val email = emailField!!.getText().toString()
        if (days > 0) {
            val toast = Toast.makeText(this, "¡Felicidades! Disfruta Monitor Nutricional.", Toast.LENGTH_LONG)
            toast.show()
            val editor = prefs.edit()
            editor.putString("userIntegra", email)
            editor.putBoolean("activeIntegra", true)
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, days)
            val format = SimpleDateFormat("yyyy-MM-dd")
            val activationDate = format.format(cal.getTime())
            editor.putString("fechaActivacion", activationDate)
            editor.putInt("remainDays", 1)
            editor.putInt("numDias", days)
            // commit() writes synchronously, so the values are saved before the next screen reads
            // them.
            editor.commit()
            val intent = Intent(this, RegisterChooser::class.java)
            finish()
            startActivity(intent)
        }
    }

    companion object {
    }
}
