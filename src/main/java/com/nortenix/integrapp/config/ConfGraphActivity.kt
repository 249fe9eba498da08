/*
 * Shows eight food-group portion values read from "Integra Prefs". Each field and its label share
 * one colour per group. Handlers with a View parameter open SuggestionActivity with a group number
 * in "STR_SUGERENCIA". onCreate binds the views first, then fills the values and finally calls
 * showNoEmailWarning, which needs planNoPersonalText to be bound. The OK button closes the screen.
 */
package com.nortenix.integrapp.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.nortenix.integrapp.R
import app.config.FontLoader

class ConfGraphActivity : Activity() {

    /**
     * Each of the eight fields shows one group's portion value, filled once in onCreate.
     */
    private lateinit var animalOriginEdit: EditText
    private lateinit var vegetablesEdit: EditText
    private lateinit var fruitEdit: EditText
    private lateinit var legumesEdit: EditText
    private lateinit var cerealsEdit: EditText
    private lateinit var dairyEdit: EditText
    private lateinit var fatsEdit: EditText
    private lateinit var sugarsEdit: EditText

    private lateinit var planNoPersonalText: TextView

    private fun closeScreen() {
        this.finish()
    }

    /**
     * Values below 0.2 are shown as 0. For example, 0.1 gives 0.0 and 0.2 stays 0.2, and negatives
     * also become 0. getFloat throws ClassCastException if the key holds a non-float value.
     */
    private fun getFloatPref(setting: String, defVal: Float): Float {
        val prefs = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)

        var value = prefs.getFloat(setting, defVal)
        if (value < 0.2f) value = 0f;

        return value
    }

    private fun onCloseClick(activity: ConfGraphActivity, view: View) {
        activity.closeScreen()
    }

    /**
     * Only ever makes the notice visible. When the user has an email, the visibility from the
     * layout is left unchanged.
     */
    private fun showNoEmailWarning() {

        val settings = getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        val email = settings.getString("userIntegra", "")
        if (email == "NoEMAIL") {
            this.planNoPersonalText.visibility = View.VISIBLE
        }

    }

    /**
     * These handlers have the public (View) signature that a layout's android:onClick needs. The
     * group numbers are 0 for animal, 1 for cereals, 2 for dairy, 3 for fruit, 4 for vegetables, 5
     * for sugars, 6 for legumes and 7 for fats.
     */
    fun onAnimal(view: View) {
        val intent = Intent(this, SuggestionActivity::class.java)
        intent.putExtra("STR_SUGERENCIA", 0)
        startActivity(intent)
    }

    fun onAzucar(view: View) {
        val intent = Intent(this, SuggestionActivity::class.java)
        intent.putExtra("STR_SUGERENCIA", 5)
        startActivity(intent)
    }

    fun onCereales(view: View) {
        val intent = Intent(this, SuggestionActivity::class.java)
        intent.putExtra("STR_SUGERENCIA", 1)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_conf_graph)

        this.animalOriginEdit = findViewById<EditText>(R.id.confOrigenAnimal)
        this.vegetablesEdit = findViewById<EditText>(R.id.confVerduras)
        this.fruitEdit = findViewById<EditText>(R.id.confFruta)
        this.legumesEdit = findViewById<EditText>(R.id.confLeguminosa)
        this.cerealsEdit = findViewById<EditText>(R.id.confCereales)
        this.dairyEdit = findViewById<EditText>(R.id.confLacteos)
        this.fatsEdit = findViewById<EditText>(R.id.confGrasas)
        this.sugarsEdit = findViewById<EditText>(R.id.confAzucares)

        this.planNoPersonalText = findViewById<TextView>(R.id.txt_plan_no_personal)

        val font = FontLoader.loadFont(getAssets(), "")
        this.planNoPersonalText.setTypeface(font)

        // Each hex colour is repeated for the matching label below, so changing a group's colour
        // means changing both lines.
        this.animalOriginEdit.setTextColor(Color.parseColor("#FF3075"))
        this.vegetablesEdit.setTextColor(Color.parseColor("#1ACE8B"))
        this.fruitEdit.setTextColor(Color.parseColor("#7FE04F"))
        this.legumesEdit.setTextColor(Color.parseColor("#C86943"))
        this.cerealsEdit.setTextColor(Color.parseColor("#FFDC6C"))
        this.dairyEdit.setTextColor(Color.parseColor("#ED4E6A"))
        this.fatsEdit.setTextColor(Color.parseColor("#FFC577"))
        this.sugarsEdit.setTextColor(Color.parseColor("#E87FFF"))

        val mAnimal = findViewById<TextView>(R.id.txt_animal)
        mAnimal.setTextColor(Color.parseColor("#FF3075"))
        val mVerdura = findViewById<TextView>(R.id.txt_verdura)
        mVerdura.setTextColor(Color.parseColor("#1ACE8B"))
        val mFruta = findViewById<TextView>(R.id.txt_fruta)
        mFruta.setTextColor(Color.parseColor("#7FE04F"))
        val mLeguminosa = findViewById<TextView>(R.id.txt_leguminosa)
        mLeguminosa.setTextColor(Color.parseColor("#C86943"))
        val mCereales = findViewById<TextView>(R.id.txt_cereales)
        mCereales.setTextColor(Color.parseColor("#FFDC6C"))
        val mLacteos = findViewById<TextView>(R.id.txt_lacteos)
        mLacteos.setTextColor(Color.parseColor("#ED4E6A"))
        val mGrasas = findViewById<TextView>(R.id.txt_grasas)
        mGrasas.setTextColor(Color.parseColor("#FFC577"))
        val mAzucares = findViewById<TextView>(R.id.txt_azucares)
        mAzucares.setTextColor(Color.parseColor("#E87FFF"))

        // String concatenation uses Kotlin's float text, so a stored 4 shows as "4.0". The second
        // argument is the default used when no value has been stored.
        this.animalOriginEdit.setText("" + getFloatPref("confOrigenAnimal", 4f))
        this.vegetablesEdit.setText("" + getFloatPref("confVerduras", 5f))
        this.fruitEdit.setText("" + getFloatPref("confFruta", 4f))
        this.legumesEdit.setText("" + getFloatPref("confLeguminosa", .5f))
        this.cerealsEdit.setText("" + getFloatPref("confCereales", 6f))
        this.dairyEdit.setText("" + getFloatPref("confLacteos", 2f))
        this.fatsEdit.setText("" + getFloatPref("confGrasas", 3f))
        this.sugarsEdit.setText("" + getFloatPref("confAzucares", 1f))

        val okButton = findViewById<Button>(R.id.btn_return_alert)

        okButton.setOnClickListener{ view -> this.onCloseClick(this, view) }

        showNoEmailWarning()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.conf_graph, menu)
        return true
    }

    /**
     * Opens the suggestions for group 3.
     */
    fun onFruta(view: View) {
        val intent = Intent(this, SuggestionActivity::class.java)
        intent.putExtra("STR_SUGERENCIA", 3)
        startActivity(intent)
    }

    /**
     * Opens the suggestions for group 7.
     */
    fun onGrasa(view: View) {
        val intent = Intent(this, SuggestionActivity::class.java)
        intent.putExtra("STR_SUGERENCIA", 7)
        startActivity(intent)
    }

    /**
     * Opens the suggestions for group 2.
     */
    fun onLacteos(view: View) {
        val intent = Intent(this, SuggestionActivity::class.java)
        intent.putExtra("STR_SUGERENCIA", 2)
        startActivity(intent)
    }

    /**
     * Opens the suggestions for group 6.
     */
    fun onLeguminosa(view: View) {
        val intent = Intent(this, SuggestionActivity::class.java)
        intent.putExtra("STR_SUGERENCIA", 6)
        startActivity(intent)
    }

    /**
     * The settings item is marked as handled but does nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the suggestions for group 4.
     */
    fun onVerdura(view: View) {
        val intent = Intent(this, SuggestionActivity::class.java)
        intent.putExtra("STR_SUGERENCIA", 4)
        startActivity(intent)
    }

}
