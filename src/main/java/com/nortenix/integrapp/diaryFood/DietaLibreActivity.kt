/*
 * Shows the free-text description and optional link of one of seven free-diet slots stored in
 * shared preferences, plus a logo that opens a web page. onCreate binds the buttons and loads the
 * logo and page URL. Each diet button resets the highlights, marks itself with bok and loads slot
 * N−1 through loadDietaLibre. Until a diet button is tapped, the description and link button keep
 * whatever state the layout gives them. The select button only closes the activity.
 */
package com.nortenix.integrapp.diaryFood

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.nortenix.integrapp.R

class DietaLibreActivity : Activity() {

    /**
     * onCreate sets it to 1, and taps set it to the zero-based slot of the tapped button.
     */
    private var selectedDiet = 0
    /**
     * Read from "url" in loadLogoAndUrl; a tap on the logo opens it when it is not empty.
     */
    private var pageUrl: String? = ""
    /**
     * Link of the loaded slot. The link listener reads this field at tap time, so it always opens
     * the slot most recently loaded.
     */
    private var libreUrl = ""

    private lateinit var diet01Button: ImageButton
    private lateinit var diet02Button: ImageButton
    private lateinit var diet03Button: ImageButton
    private lateinit var diet04Button: ImageButton
    private lateinit var diet05Button: ImageButton
    private lateinit var diet06Button: ImageButton
    private lateinit var diet07Button: ImageButton

    private lateinit var selectButton: Button
    private lateinit var logoButton: ImageButton
    private lateinit var urlButton: ImageButton

    /**
     * Slot "2" reads the keys "DietaLibre2" and "urlDietaLibre2". A missing key gives empty text
     * and a hidden link button.
     */
    private fun loadDietaLibre(dietId: String) {
        val prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val descTextView = findViewById<TextView>(R.id.txtDietaLibre)
        libreUrl = ""
        descTextView.setText(prefs.getString("DietaLibre$dietId", ""))
        libreUrl = prefs.getString("urlDietaLibre$dietId", "")!!
        if (libreUrl == "") {
            urlButton.setVisibility(View.GONE)
        } else {
            urlButton.setVisibility(View.VISIBLE)
            // Setting the listener again on each load replaces the previous one.
            urlButton.setOnClickListener(View.OnClickListener { view: View? ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(libreUrl)
                    )
                )
            })
        }
    }

    /**
     * Puts back each button's own image so that only the tapped button ends up showing bok.
     */
    private fun resetDietButtons() {
        diet01Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b1))
        diet02Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b2))
        diet03Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b3))
        diet04Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b4))
        diet05Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b5))
        diet06Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b6))
        diet07Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.b7))
    }

    /**
     * Button N loads slot N−1, so this one loads "0".
     */
    private fun setDieta1(view: View?) {
        resetDietButtons()
        diet01Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
        this.selectedDiet = 0
        this.loadDietaLibre("0")
    }

    private fun setDieta2(view: View?) {
        this.resetDietButtons()
        diet02Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
        this.selectedDiet = 1
        this.loadDietaLibre("1")
    }

    private fun setDieta3(view: View?) {
        this.resetDietButtons()
        diet03Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
        this.selectedDiet = 2
        this.loadDietaLibre("2")
    }

    private fun setDieta4(view: View?) {
        this.resetDietButtons()
        diet04Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
        this.selectedDiet = 3
        this.loadDietaLibre("3")
    }

    private fun setDieta5(view: View?) {
        this.resetDietButtons()
        diet05Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
        this.selectedDiet = 4
        this.loadDietaLibre("4")
    }

    private fun setDieta6(view: View?) {
        this.resetDietButtons()
        diet06Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
        this.selectedDiet = 5
        this.loadDietaLibre("5")
    }

    private fun setDieta7(view: View?) {
        this.resetDietButtons()
        diet07Button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bok))
        this.selectedDiet = 6
        this.loadDietaLibre("6")
    }

    private fun loadLogoAndUrl() {
        val prefs = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        // The logo image is shown only when both "logo" and "image_data" are non-empty.
        val logo = prefs.getString("logo", "") + ""
        pageUrl = prefs.getString("url", "")
        if (logo != "") {
            val image = prefs.getString("image_data", "")
            if (!image.equals("", ignoreCase = true)) {
                // Malformed Base64 throws IllegalArgumentException. decodeByteArray returns null for
                // bytes that are not an image.
                val bytesBitmap = Base64.decode(image, Base64.DEFAULT)
                val bitmapImg = BitmapFactory.decodeByteArray(
                    bytesBitmap,
                    0,
                    bytesBitmap.size
                )
                // The logo keeps its layout image unless both keys are set.
                logoButton.setImageBitmap(bitmapImg)
            }
        }
    }

    /**
     * Only closes the activity; the free-diet screen saves nothing.
     */
    fun OnSelectDieta(view: View?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dieta_libre)

        this.selectedDiet = 1

        selectButton = findViewById<Button>(R.id.btnSelDieta)
        logoButton = findViewById<ImageButton>(R.id.btn_customize_plan1)
        urlButton = findViewById<ImageButton>(R.id.btn_url_dl)

        selectButton.setOnClickListener { view: View? -> this.OnSelectDieta(view) }

        diet01Button = findViewById<ImageButton>(R.id.dieta01)
        diet01Button.setOnClickListener { view: View? -> this.setDieta1(view) }

        diet02Button = findViewById<ImageButton>(R.id.dieta02)
        diet02Button.setOnClickListener { view: View? -> this.setDieta2(view) }

        diet03Button = findViewById<ImageButton>(R.id.dieta03)
        diet03Button.setOnClickListener { view: View? -> this.setDieta3(view) }

        diet04Button = findViewById<ImageButton>(R.id.dieta04)
        diet04Button.setOnClickListener { view: View? -> this.setDieta4(view) }

        diet05Button = findViewById<ImageButton>(R.id.dieta05)
        diet05Button.setOnClickListener { view: View? -> this.setDieta5(view) }

        diet06Button = findViewById<ImageButton>(R.id.dieta06)
        diet06Button.setOnClickListener { view: View? -> this.setDieta6(view) }

        diet07Button = findViewById<ImageButton>(R.id.dieta07)
        diet07Button.setOnClickListener { view: View? -> this.setDieta7(view) }

        // Runs before the logo listener is set; the listener checks pageUrl when tapped, so an
        // empty URL makes the tap do nothing.
        loadLogoAndUrl()
        logoButton.setOnClickListener {
            if (pageUrl!!.isNotEmpty()) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(pageUrl)
                    )
                )
            }
        }
    }
}
