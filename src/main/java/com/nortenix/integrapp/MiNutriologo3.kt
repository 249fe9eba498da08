/*
 * Shows a typed-out welcome message and, on request, fetches the nutritionist list from the server
 * and presents it in a full-screen dialog. onAdelante starts LoadNutriologistsTask. The task shows
 * a non-cancelable progress dialog, downloads and parses a JSON array off the main thread, then
 * maps each object to a Nutritionist on the main thread and hands the list to showNutriologists.
 * loadingDialog is shared between the task and the activity, and it is dismissed either by
 * showNutriologists or by the task's error branch.
 */
package com.nortenix.integrapp

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.config.ContentTables
import app.config.FontLoader
import app.config.TypewriterAnimator
import app.data.WebClient
import app.diary.Nutritionist
import app.diary.ui.NutritionistAdapter
import com.nortenix.integrapp.config.SuscribeActivity
import org.json.JSONArray
import org.json.JSONObject

class MiNutriologo3 : Activity() {
    private lateinit var welcomeText: TextView
    private lateinit var typewriter: TypewriterAnimator
    /**
     * It is created in onPreExecute and must exist before showNutriologists runs, which dismisses
     * it with a non-null assertion.
     */
    private var loadingDialog: ProgressDialog ?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mi_nutriologo3)
        welcomeText = findViewById(R.id.welcome)
        welcomeText.setTypeface(FontLoader.loadFont(assets, ""))
        typewriter = TypewriterAnimator(welcomeText)
        typewriter.animateText(resources.getString(R.string.msg_nutr3))
        findViewById<View>(R.id.btn_code0).setOnClickListener { v -> onSuscrbirse(v) }
    }

    /**
     * Each tap starts a new task with its own progress dialog.
     */
    fun onAdelante(view: View?) {
        LoadNutriologistsTask(this).execute()
    }

    inner class LoadNutriologistsTask(private val context: Activity) :
        AsyncTask<String?, Void?, JSONArray?>() {
        /**
         * Any network or parse error is printed and turned into null, which sends onPostExecute
         * down its error branch.
         */
        override fun doInBackground(vararg params: String?): JSONArray? {
            return try {
                val response = WebClient.fetchText(ContentTables.baseUrl + "/mobile/nutriologos")
                WebClient.toJsonArray(response)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun onPreExecute() {
            loadingDialog = ProgressDialog(context)
            loadingDialog?.setMessage("Cargando nutriólogos")
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
        }

        /**
         * A null result fails at the non-null assertion, and a missing "Nombre", "Apellido",
         * "Entidad" or "Telefono" key in any element also throws. Either way the whole list is
         * discarded, and the catch only dismisses the progress dialog.
         */
        override fun onPostExecute(result: JSONArray?) {
            try {
                val nutritionists = ArrayList<Nutritionist>()
                val size = result!!.length()
                for (i in 0 until size) {
                    val n = Nutritionist()
                    val profile = result[i] as JSONObject
                    n.firstName = profile.getString("Nombre")
                    n.lastName = profile.getString("Apellido")
                    n.entity = profile.getString("Entidad")
                    n.phone = profile.getString("Telefono")
                    nutritionists.add(n)
                }
                (context as MiNutriologo3).showNutriologists(nutritionists)
            } catch (e: Exception) {
                e.printStackTrace()
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * The list dialog cannot be cancelled by Back or by an outside touch, so its back button is
     * the only way to close it.
     */
    fun showNutriologists(nutris: List<Nutritionist?>?) {
        val customDialog = Dialog(this)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setCancelable(false)
        customDialog.setContentView(R.layout.dialog_nutriologo)
        val backBtn = customDialog.findViewById<Button>(R.id.btn_back)
        // This closes only the list dialog, and the activity stays open.
        backBtn.setOnClickListener { v -> customDialog.dismiss() }
        val nutriContainer = customDialog.findViewById<ListView>(R.id.list_nutriologist)
        nutriContainer.adapter = NutritionistAdapter(this, nutris)
        val lp = WindowManager.LayoutParams()
        val dialogWindow = customDialog.window
        lp.copyFrom(dialogWindow!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        // After a successful parse the loading dialog is dismissed here; a failure dismisses it in
        // onPostExecute.
        loadingDialog!!.dismiss()
        customDialog.show()
        // The copied window attributes, with MATCH_PARENT width and height, are applied after
        // show(), which makes the dialog fill the screen.
        customDialog.window!!.attributes = lp
    }

    /**
     * This screen is finished after SuscribeActivity starts, so Back from the subscription screen
     * does not return here.
     */
    fun onSuscrbirse(v: View?) {
        val intent = Intent(this, SuscribeActivity::class.java)
        startActivity(intent)
        finish()
    }
}
