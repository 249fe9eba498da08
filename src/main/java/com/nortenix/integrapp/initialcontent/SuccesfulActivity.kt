/*
 * Success screen that types a welcome message with TypewriterAnimator beside an avatar image. Each
 * tap on the continue button increments countClick and redraws the message and avatar. The second
 * tap also finishes this screen and opens RegisterDiaryFood. A saved avatar is decoded from Base64
 * preferences, and otherwise a bundled drawable is shown.
 */
package com.nortenix.integrapp.initialcontent

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.config.FontLoader
import app.config.TypewriterAnimator

import com.nortenix.integrapp.R
import com.nortenix.integrapp.config.RegisterDiaryFood

class SuccesfulActivity : AppCompatActivity() {
    private var msgWelcome: TextView? = null
    private var button: Button? = null
    /**
     * 0 shows the success message; 1 or more shows the start message; 2 triggers the move on.
     */
    private var countClick = 0
    private var avatarImage: ImageView? = null
    private lateinit var typeWriter: TypewriterAnimator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_succesful)
        msgWelcome = findViewById<TextView>(R.id.welcome)

        msgWelcome!!.typeface = FontLoader.loadFont(assets, "")
        typeWriter = TypewriterAnimator(msgWelcome!!)

        button = findViewById<Button>(R.id.btn_hola)
        button!!.typeface = FontLoader.loadFont(assets, "")
        avatarImage = findViewById<ImageView>(R.id.integraImg1)
        supportActionBar!!.hide()
        // Must run after msgWelcome, typeWriter, button and avatarImage are set, because
        // setTextWelcome uses all four.
        setTextWelcome()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.welcome, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The second tap still redraws the text before leaving, so the animation starts just as the
     * activity finishes.
     */
    fun onHolaIntegra(view: View?) {
        countClick++
        setTextWelcome()
        if (countClick >= 2) {
            finish()
            startActivity(Intent(this, RegisterDiaryFood::class.java))
        }
    }

    /**
     * When an "avatar" preference exists, image_avatar is decoded from Base64 into a bitmap, and
     * imageRes is ignored. If that image string is empty, the view is left as it was.
     */
    private fun showAvatar(imageRes: Int) {
        val sharedPrefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val avatar = sharedPrefs.getString("avatar", "")
        if ("" + avatar != "") {
            val imageData = sharedPrefs.getString("image_avatar", "")
            if (!imageData.equals("", ignoreCase = true)) {
                val decoded = Base64.decode(imageData, Base64.DEFAULT)
                val photo = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
                avatarImage!!.setImageBitmap(photo)
            }
        } else {
            avatarImage!!.setImageResource(imageRes)
        }
    }

    /**
     * Count 0 pairs msg_exitos with the alegre drawable; any higher count pairs msg_vamos_comenzar
     * with integra. The button label is reset to the continue text each time.
     */
    private fun setTextWelcome() {
        val id: Int
        id = if (countClick == 0) {
            showAvatar(R.drawable.alegre)
            R.string.msg_exitos
        } else {
            showAvatar(R.drawable.integra)
            R.string.msg_vamos_comenzar
        }
        val message = resources.getString(id)
        typeWriter.animateText(message)
        button!!.setText(R.string.btn_msg_continuar)
    }
}
