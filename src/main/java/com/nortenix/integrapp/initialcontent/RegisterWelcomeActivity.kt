/*
 * Two-step welcome screen for registration. The first tap on the OK button switches the message
 * text. The second tap closes this screen and opens RegisterChooser with initReg set to 1.
 */
package com.nortenix.integrapp.initialcontent

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser

class RegisterWelcomeActivity : AppCompatActivity() {

    private var registerMsg: TextView? = null
    private lateinit var registerOk: Button
    /**
     * Counts taps on the OK button; it only ever moves from 0 to 1, because the second tap leaves
     * the screen.
     */
    private var countClick = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome1)
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }
        registerMsg = findViewById<TextView>(R.id.register_msg)
        registerOk = findViewById<Button>(R.id.register_ok)
        setTextRegisterMsg()
        registerOk.setOnClickListener { v: View? -> onHolaIntegra(v) }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.welcome, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId
        return when (id) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * With countClick at 0 it just advances the message; any later tap finishes and starts
     * RegisterChooser with the initReg extra.
     */
    fun onHolaIntegra(view: View?) {
        if (countClick > 0) {
            finish()
            val actRegister = Intent(this, RegisterChooser::class.java)
            val bundle = Bundle()
            bundle.putInt("initReg", 1)
            actRegister.putExtras(bundle)
            startActivity(actRegister)
        } else {
            countClick++
            setTextRegisterMsg()
        }
    }

    /**
     * Picks msg_vamos_comenzar before the first tap and msg_vamos_comenzar1 after it; registerMsg
     * must be bound first.
     */
    private fun setTextRegisterMsg() {
        val id: Int
        id = if (countClick == 0) {
            R.string.msg_vamos_comenzar
        } else {
            R.string.msg_vamos_comenzar1
        }
        registerMsg!!.text = getString(id)
    }
}
