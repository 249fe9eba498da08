/*
 * Email entry screen for linking a user to a nutritionist. Continue hands the typed email to
 * SyncTask in "email" mode, and activateSubscription turns a day count into stored preferences. A
 * positive count opens UserNameActivity and anything else opens QuestionActivity, closing this
 * screen either way. The terms text opens a web page, and activity results are forwarded to a
 * Facebook CallbackManager.
 */
package com.nortenix.integrapp.initialcontent

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.data.SyncTask

import com.facebook.CallbackManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.nortenix.integrapp.QuestionActivity
import com.nortenix.integrapp.R
import com.nortenix.integrapp.config.UserNameActivity

import java.text.SimpleDateFormat
import java.util.Calendar

class CodeActivity : AppCompatActivity() {
    private lateinit var txtEmail: EditText
    private lateinit var btnTerms: TextView
    private lateinit var btnCode: Button
    private lateinit var callbackManager: CallbackManager
    private var startAdmob = 0
    private var diasActivacion = 0
    private lateinit var firebaseAuth: FirebaseAuth
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code)
        firebaseAuth = Firebase.auth
        supportActionBar!!.hide()

        callbackManager = CallbackManager.Factory.create()
        txtEmail = findViewById<EditText>(R.id.edit_email)
        btnCode = findViewById<Button>(R.id.btn_code)
        btnTerms = findViewById<TextView>(R.id.btn_terms)
        btnTerms.setOnClickListener {
            try {
                // ACTION_VIEW needs an app that can open web links; if there is none, the
                // exception is only logged.
                val termsUri = "https://www.app-vendor.example/privacy-terms/"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(termsUri))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e("ERROR", e.toString())
            }
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.code, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun onCodeContinue(v: View?) {
        sendEmailCode()
    }

    /**
     * With days > 0 it stores the email as the active user along with the dates. For example, days
     * = 30 saves fechaActivacion as today plus 30 days and fechaInstalacion as today, both as
     * yyyy-MM-dd. Zero or negative keeps the email under userIntegraNoCode instead.
     */
    fun activateSubscription(days: Int) {
        diasActivacion = days
        val sharedPrefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editTextEmail = txtEmail!!.text.toString()

        // firstV is set and userIntegra is removed before branching, so the non-positive branch
        // ends with no stored user; later puts on the same editor are saved by the branch's own
        // commit.
        val prefsEditor = sharedPrefs.edit()
        prefsEditor.putBoolean("firstV", true).commit()
        prefsEditor.remove("userIntegra").commit()
        if (days > 0) {
            Toast.makeText(this@CodeActivity, "Tu suscripción está pagada.", Toast.LENGTH_LONG).show()
            prefsEditor.putString("userIntegra", editTextEmail)
            prefsEditor.putBoolean("activeIntegra", true)
            val mydate = Calendar.getInstance()
            val mydate2 = Calendar.getInstance()
            mydate.add(Calendar.DATE, days)

            val formato = SimpleDateFormat("yyyy-MM-dd")
            val fechaAct = formato.format(mydate.time)
            val fechaIns = formato.format(mydate2.time)
            prefsEditor.putString("fechaActivacion", fechaAct)
            prefsEditor.putString("fechaInstalacion", fechaIns)
            prefsEditor.putInt("remainDays", 1)
            prefsEditor.putInt("numDias", days)
            prefsEditor.commit()
            goToUserName()
        } else {
            prefsEditor.putString("userIntegraNoCode", editTextEmail)
            prefsEditor.commit()
            initAdMob()
            startAdmob = 2
            Toast.makeText(this@CodeActivity, "Ese correo no está registrado con ningún nutriologo. Verifícalo o entra a la versión sin nutriólogo.", Toast.LENGTH_LONG).show()
            finish()
            startActivity(Intent(this@CodeActivity, QuestionActivity::class.java))
        }
    }

    private fun goToUserName() {
        finish()
        startActivity(Intent(this@CodeActivity, UserNameActivity::class.java))
    }

    private fun initAdMob() {
        Log.d("ADMOB", "initializeAdMob")

    }

    /**
     * Passes results on to the Facebook CallbackManager so that its registered callbacks receive
     * them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun sendEmailCode() {
        val settings = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val email = txtEmail.text.toString()
        // Only an empty string is rejected; spaces or a malformed address still go to SyncTask.
        if (email.length == 0) {
            Toast.makeText(this@CodeActivity, "Por favor, ingrese su correo electrónico", Toast.LENGTH_LONG).show()
        } else {
            // SyncTask receives this activity and the "email" mode, and the email goes in as the
            // execute argument.
            val syncTask = SyncTask(this@CodeActivity, null, "email")
            syncTask.execute(email)
        }
    }
}
