/*
 * Shows a help screen with a video button and a way into the app. The button opens a fixed web
 * link through ACTION_VIEW, and onUsarApp starts RegisterWelcomeActivity.
 */
package com.nortenix.integrapp.config

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import com.nortenix.integrapp.R
import com.nortenix.integrapp.initialcontent.RegisterWelcomeActivity

class VideoHelpActivity : AppCompatActivity() {

    private lateinit var youtubeBt: ImageButton

    fun goToURL(view: View) {
        val uri = Uri.parse("https://youtu.be/mu8V-GH4jBE")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_help)

        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }


        youtubeBt = findViewById<ImageButton>(R.id.video_youtube)
        youtubeBt.setOnClickListener {
            goToURL(it)
        }
    }

    /**
     * This screen is not finished, so it stays on the back stack under RegisterWelcomeActivity.
     */
    fun onUsarApp(view: View) {
        val intent = Intent(this@VideoHelpActivity, RegisterWelcomeActivity::class.java)
        startActivity(intent)
    }


}
