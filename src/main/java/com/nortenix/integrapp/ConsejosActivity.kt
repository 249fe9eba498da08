/*
 * Shows one advice entry from the local Consejo table, with a background chosen by its scenario
 * and an avatar chosen by its emotion, and puts some entries behind a rewarded video for
 * non-subscribers. onCreate reads the stored advice index. It then either renders the advice or,
 * for even indexes above 1, shows a prompt with video and no-video buttons. The rewarded ad loads
 * in the background, and its dismiss callback reads rewardEarned, set by the reward listener, to
 * decide between rendering the advice and saving the previous index before closing. The index and
 * the last advice text carry over between visits through "Integra Prefs".
 */
package com.nortenix.integrapp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.config.ContentTables
import app.config.TypewriterAnimator
import app.data.FoodDbHelper
import app.diary.Advice
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.nortenix.integrapp.diaryFood.RegisterChooser

@SuppressLint("NewApi")
class ConsejosActivity : Activity() {
    private lateinit var typewriter: TypewriterAnimator
    private lateinit var adviceText: TextView
    private lateinit var emotionImage: ImageView
    private lateinit var adviceLayout: LinearLayout
    private lateinit var videoButton: Button
    private lateinit var noVideoButton: Button
    private lateinit var thanksButton: Button
    /**
     * This is the index of the advice row to show. It starts at 1 and is then replaced by the
     * stored "idConsejo" value, which resets to 1 when it is above 115.
     */
    private var adviceId = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * It is set by the reward listener and cleared on each ad impression, and it is read only when
     * the ad is dismissed.
     */
    private var rewardEarned = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consejos)
        // Subscribers skip the ad SDK entirely, with no initialization and no ad load.
        val rewardedVideo = isSubscribed()
        if (!rewardedVideo) {
            MobileAds.initialize(this)
        }
        adviceId = 1
        adviceText = findViewById(R.id.dafne_consejo)
        emotionImage = findViewById(R.id.dafne_emocion)
        adviceLayout = findViewById(R.id.back_consejo)
        videoButton = findViewById(R.id.btn_cnsj_video)
        noVideoButton = findViewById(R.id.btn_cnsj_no_video)
        thanksButton = findViewById(R.id.btn_cnsj_gracias)
        typewriter = TypewriterAnimator(adviceText)
        // This must run after the default of 1 is set, because it only overwrites adviceId when a
        // stored value exists.
        clampAdviceId()
        // Subscribers, and indexes of 1 or less or odd indexes, see the advice directly. For
        // example, a stored 4 shows the video prompt while 5 shows advice 5.
        if (rewardedVideo || adviceId <= 1 || adviceId % 2 != 0) {
            try {
                renderAdviceView()
            } catch (e: Exception) {
                e.printStackTrace()
                println(e.message)
            }
        } else {
            // The prompt takes the advice text's place and relabels the thanks button with
            // cnsj_comprar; the advice itself is rendered only after a rewarded video.
            typewriter!!.animateText(resources.getText(R.string.cnsj_angy))
            videoButton.visibility = View.VISIBLE
            noVideoButton.visibility = View.VISIBLE
            thanksButton.setText(R.string.cnsj_comprar)
        }
        if (!rewardedVideo) {
            loadRewardedAd()
        }
    }

    // A subscriber has a registered e-mail and remaining subscription days
    private fun isSubscribed(): Boolean {
        val pref = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        // A missing "remainDays" reads as 0, so such a user never counts as subscribed.
        return pref.getString("userIntegra", "") != "NoEMAIL" && pref.getInt("remainDays", 0) > 0
    }

    /**
     * Scenario and emotion are 1-based in the table. For example, scenario 3 uses placeIcons[2],
     * and emotion 2 looks up the drawable named by moodNames[1][1].
     */
    private fun renderAdviceView() {
        val advice: Advice? = queryAdvice(adviceId)
        // queryAdvice returns null when no row matches, which throws here; both callers catch the
        // exception, leaving the view without advice.
        val scenarioIndex = advice!!.scenario - 1
        // A scenario outside 1..8 falls back to R.drawable.alberca.
        val placeBackground = if (scenarioIndex >= 0 && scenarioIndex < 8) ContentTables.placeIcons[scenarioIndex] else R.drawable.alberca
        adviceLayout.setBackground(ContextCompat.getDrawable(this, placeBackground))
        val moodIndex = advice.emotion - 1
        // An emotion outside 1..5, or a name getIdentifier cannot resolve, gives 0, which
        // setAvatar treats as "no drawable".
        val avatar = if (moodIndex >= 0 && moodIndex < 5) getResources().getIdentifier(
            ContentTables.moodNames[moodIndex][1],
            "drawable", getPackageName()
        ) else 0
        setAvatar(avatar)
        adviceText.setText(advice.text)
    }

    /**
     * A stored avatar image takes precedence over the emotion drawable; with the flag set but no
     * image, or with no drawable (0), the view keeps its previous content.
     */
    private fun setAvatar(avatar: Int) {
        val pref = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        if (pref.getString("avatar", "").toString() != "") {
            val avatarBase64 = pref.getString("image_avatar", "")
            if (!avatarBase64.equals("", true)) {
                val imageBytes = Base64.decode(avatarBase64, Base64.DEFAULT)
                val decodedImg =
                    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                emotionImage.setImageBitmap(decodedImg)
            }
        } else if (avatar != 0) {
            emotionImage.setImageDrawable(ContextCompat.getDrawable(this, avatar))
        }
    }

    /**
     * A new helper opens the database for each call, and the cursor and helper are closed in
     * finally, so every lookup stands alone. Only the first matching row is read, and null means
     * no row has that ID_Consejo. The columns arrive as strings and are converted, so a
     * non-numeric ID, Emocion or Escenario throws NumberFormatException.
     */
    private fun queryAdvice(id: Int): Advice? {
        var advice: Advice? = null
        val dbHelper = FoodDbHelper(this, "DBAlimentos", null, 21)
        val db = dbHelper.writableDatabase
        val cursor: Cursor = db.rawQuery(
            "SELECT Consejo.ID_Consejo, Consejo.Consejo, Consejo.Emocion, Consejo.Escenario " +
                    "FROM Consejo WHERE Consejo.ID_Consejo = " + id, null
        )

        try {
            if (cursor.moveToNext()) {
                advice = Advice()
                advice.setId(cursor.getString(0).toLong())
                advice.text = cursor.getString(1)
                advice.emotion = cursor.getString(2).toInt()
                advice.scenario = cursor.getString(3).toInt()
                Log.e("getConsejoDB", cursor.toString())
            }
        } finally {
            cursor.close()
            dbHelper.close()
        }
        return advice
    }

    fun onNoVideo(v: View?) {
        saveAndFinishAdvice()
        finish()
    }

    /**
     * The stored index steps back to the previous, odd entry, so the next visit shows it directly;
     * for example, a gated 4 saves 3 along with the text of advice 3. When that row is missing or
     * has no text, the old "consejo" value is kept. commit writes synchronously before the screen
     * closes.
     */
    private fun saveAndFinishAdvice() {
        val editor = getSharedPreferences("Integra Prefs", MODE_PRIVATE).edit()
        editor.putInt("idConsejo", adviceId - 1)
        val advice: Advice? = queryAdvice(adviceId - 1)
        if (advice != null && advice.text != null) editor.putString("consejo", advice.text)
        editor.commit()
        finish()
    }

    /**
     * Values above 115 wrap to 1 (116 becomes 1), while 0 or negative values pass through
     * unchanged.
     */
    private fun clampAdviceId() {
        val pref = getSharedPreferences("Integra Prefs", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        if (pref.contains("idConsejo")) {
            adviceId = pref.getInt("idConsejo", 1)
            if (adviceId > 115) adviceId = 1
        }
    }

    /**
     * The video plays only for a non-subscriber on a gated index, and only once the ad has loaded;
     * otherwise the tap does nothing.
     */
    fun onVideo(v: View?) {
        val subscription = isSubscribed()
        if (!subscription) {
            if (adviceId > 1 && adviceId % 2 == 0) showRewardedVideo()
        }
    }

    /**
     * The next screen still starts after finish(), because finish only schedules this activity to
     * close.
     */
    fun onGracias(v: View?) {
        finish()
        val subscription = isSubscribed()
        if (!subscription) {
            // Gated ids send non-subscribers to MiNutriologo; every other case returns to the
            // chooser.
            if (adviceId > 1 && adviceId % 2 == 0) {
                val intent = Intent(this, MiNutriologo::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, RegisterChooser::class.java)
                startActivity(intent)
            }
        } else {
            val intent = Intent(this, RegisterChooser::class.java)
            startActivity(intent)
        }
    }

    /**
     * A loaded ad is stored and given its full-screen callback straight away but is not shown;
     * showing waits for onVideo. After a load failure the field stays null, so the video button
     * does nothing.
     */
    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // Ad successfully loaded.
                    this@ConsejosActivity.rewardedAd = rewardedAd
                    showRewardedAd()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Ad failed to load.
                    Log.e("onAdFailedToLoad", loadAdError.message)
                    this@ConsejosActivity.rewardedAd = null
                }
            })
    }

    private fun showRewardedAd() {
        val rewardedAd: RewardedAd?
        rewardedAd = this.rewardedAd
        if (rewardedAd != null) {
            rewardedAd!!.setFullScreenContentCallback(
                object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.e("videFullScreen", "Ad was clicked.")
                    }

                    // If the user closed the ad without a reward, the previous index is saved and
                    // the screen closes. If a reward was earned, the gated advice is rendered and
                    // the prompt buttons are hidden.
                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.e("videFullScreen", "Despedida")
                        val rewardedEarned = rewardEarned
                        if (!rewardedEarned) saveAndFinishAdvice() else {
                            try {
                                renderAdviceView()
                                videoButton.setVisibility(View.GONE)
                                noVideoButton.setVisibility(View.GONE)
                                thanksButton.setText(getString(R.string.cnsj_gracias))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        rewardEarned = false
                        Log.e("videFullScreen", "Ad recorded an impression.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.e("videFullScreen", "Ad showed fullscreen content.")
                    }
                })
        }
    }

    /**
     * The reward is logged with its amount and type, and the flag set here decides the branch
     * taken in onAdDismissedFullScreenContent.
     */
    private fun onUserEarnedReward(reward: RewardItem) {
        rewardEarned = true
        Log.e(
            "loadRewardedVideo", "User earn - amount: " + reward.getAmount()
                    + " -  type: " + reward.getType()
        )
    }

    private fun showRewardedVideo() {
        var rewardedAd: RewardedAd? = null
        rewardedAd = this.rewardedAd
        if (rewardedAd != null) {
            rewardedAd!!.show(
                this,
                OnUserEarnedRewardListener { rewardItem -> // Handle the reward.
                    onUserEarnedReward(rewardItem)
                })
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.consejos, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object
}
