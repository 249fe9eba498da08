/*
 * Shows, for one diary day, how many food-group portions and macronutrient grams were eaten
 * against daily targets, as eleven progress bars plus a calorie arc. onActivityCreated drives the
 * flow: the preferencias getter loads target portions into porcion, fillFoodGroups sums the day's
 * saved meals into series, loadUserSettings adds the macro targets and totals, and sobreDosis
 * turns each series/porcion pair into a bar. series, porcion[opcion] and progressBar share one
 * index order: 0 animal origin to 7 sugars, then 8 lipids, 9 carbohydrates, 10 proteins.
 * Unregistered users get ads and a plan button instead of the macro section, and back or the
 * return button swaps in MealDiaryFragment.
 */
package app.suggestion

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.config.ContentTables
import app.config.DiaryUtils
import app.config.FontLoader
import app.config.TypewriterAnimator
import app.diary.FoodEntry
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.nortenix.integrapp.MiNutriologo
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser
import com.marcinmoskala.arcseekbar.ArcSeekBar
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Everything is built in onActivityCreated, after the view from onCreateView exists, because the
 * setup methods read views through view!!.
 */
class GraphicsFragment : Fragment() {

    private var arcSeekBar: ArcSeekBar? = null
    private var message: String? = null
    private var date: String? = null
    /**
     * Set to true by fillFoodGroups when a database entry has a food type but no equivalents;
     * onActivityCreated then shows the txtnoNewFood label.
     */
    private var disabled = false
    private var boolCalorias = false
    private var blockDialog: Dialog? = null

    /**
     * Stays null until the load callback delivers an ad, and is reset to null if loading fails, so
     * showInterstitialAd can test it for readiness.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Selects the row of porcion and of the default table in preferencias; the shown code never
     * changes it from 0.
     */
    private var opcion = 0

    private var txtTitulo1: TextView? = null
    private var txtTitulo2: TextView? = null
    private var txt_calorias: TextView? = null
    private var txt_nofood: TextView? = null
    /**
     * Holds 8 + macros = 11 bars, filled by initializeProgressBars in the same index order as
     * series.
     */
    private lateinit var progressBar: Array<ProgressBar>
    private val macros = 3

    /**
     * Amounts eaten per slot; fillFoodGroups zeroes and refills slots 0 to 7, and loadUserSettings
     * writes slots 8 to 10 from aportesActuales.
     */
    private val series = floatArrayOf(1.6f, 4.5f, 10f, .5f, 1f, 1f, 1f, 1.5f, 0f, 0f, 0f)

    private var emptyPortions = FloatArray(0)

    // Es importante que todos los valores sean distintos de cero en caso de que se haga uso de la division (valores == 0 generan error)
    private var porcion = arrayOf(emptyPortions, emptyPortions)
    private val aportesActuales = IntArray(macros+1) //Calorías Hidratos Lipidos Proteinas
    /**
     * Daily targets read by loadUserSettings, in the same order as aportesActuales: calories, then
     * the carbohydrate, lipid and protein percentages.
     */
    private val aportesSugeridos = IntArray(macros+1)

    /**
     * Focus is requested so the root view receives key events; without it the back key would not
     * reach onBackKey.
     */
    override fun onStart() {
        super.onStart()
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener { view, keyCode, keyEvent ->
            val action = keyEvent.action
            onBackKey(view, keyCode, action)
        }
    }

    /**
     * Each bar shows eaten amount over twice the target, so 50 means the target was met and 100
     * means double. Example: 3 fruit portions eaten against a target of 6 gives 100 * 3 / 12 = 25.
     */
    private fun sobreDosis() {
        for (i in 0 until 8 + macros) {
            // The division relies on every porcion entry being nonzero; preferencias guards slots
            // 0 to 7 by raising zeros to 0.1.
            val progress = 100 * series[i] / (2 * porcion[opcion][i])
            progressBar[i].progress = progress.toInt()
        }
    }

    /**
     * All settings of this fragment live in the private "Integra Prefs" file; the default is
     * returned when the key is absent.
     */
    private fun getPreferenceFloat(key: String, defValue: Float): Float {
        return activity!!.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE).getFloat(key, defValue)
    }

    /**
     * A getter with side effects: every read reloads porcion, fills the target portions for the
     * opcion row, and may set message. It returns true only when at least one stored portion
     * differs from the default row.
     */
    private val preferencias: Boolean
        get() {
            // Must run before loadUserSettings, because that method writes slots 8 to 10 into the
            // porcion this line assigns.
            porcion = ContentTables.eqDiarias
            // Origen ANIMAL
            porcion[opcion][0] = getPreferenceFloat("confOrigenAnimal", (if (opcion != 0) 5 else 4).toFloat())
            // Verduras
            porcion[opcion][1] = getPreferenceFloat("confVerduras", (if (opcion != 0) 6 else 5).toFloat())
            // Frutas
            porcion[opcion][2] = getPreferenceFloat("confFruta", (if (opcion != 0) 6 else 4).toFloat())
            // Leguminosas
            porcion[opcion][3] = getPreferenceFloat("confLeguminosa", (if (opcion != 0) 1f else 0.5f))
            // Hidratos
            porcion[opcion][4] = getPreferenceFloat("confCereales", (if (opcion != 0) 7 else 6).toFloat())
            // Lacteos
            porcion[opcion][5] = getPreferenceFloat("confLacteos", 2f)
            // Grasas
            porcion[opcion][6] = getPreferenceFloat("confGrasas", 3f)
            // Azucares
            porcion[opcion][7] = getPreferenceFloat("confAzucares", (if (opcion != 0) 2 else 1).toFloat())
            val estandarOG = porcion[opcion][0]
            val estandarV = porcion[opcion][1]
            val estandarF = porcion[opcion][2]
            val estandarCA = porcion[opcion][4]
            val estandarAZ = porcion[opcion][7]
            // Row 0 repeats the defaults used above when opcion is 0, and row 1 those used
            // otherwise, so with no stored preferences every comparison below holds.
            val base = arrayOf(
                floatArrayOf(4.0f, 5.0f, 4.0f, 0.5f, 6.0f, 2.0f, 3.0f, 1.0f),
                floatArrayOf(5.0f, 6.0f, 6.0f, 1.0f, 7.0f, 2.0f, 3.0f, 2.0f)
            )
            // Exact float equality: a stored 4.0 for animal origin matches, but 4.5 makes the
            // result false and marks the portions as custom.
            val bRecomendadas = (estandarOG == base[opcion][0]
                    && estandarV == base[opcion][1]
                    && estandarF == base[opcion][2]
                    && porcion[opcion][3] == base[opcion][3] // Leguminosas
                    && estandarCA == base[opcion][4]
                    && porcion[opcion][5] == base[opcion][5] // Lácteos
                    && porcion[opcion][6] == base[opcion][6] // Grasas
                    && estandarAZ == base[opcion][7]) // Azucares
            // Evitar informacion nula para las divisiones
            for (i in 0..7) if (porcion[opcion][i] == 0f) porcion[opcion][i] = .1f
            // Custom portions change the second chart title to message; default portions leave the
            // layout title as it is.
            return if (!bRecomendadas) {
                message = "Porciones que comiste hoy"
                true
            } else false
        }

    /**
     * Used for entries whose food type is -1: the name is looked up with searchFoods, and each
     * found food's equivalents are scaled by that food's quantity and by weight before they reach
     * series.
     */
    private fun addNutrientsForFood(registro: FoodEntry, weight: Float) {
        val alimentos = FoodEntry.searchFoods(registro.foodName, weight)
        for (food in alimentos) {
            val equivalents = food.equivalents
            // Each key is a food type id and its list holds equivalent counts; ids outside 1 to 17
            // add nothing.
            for (typeId in equivalents.keys) {
                val list: List<Double> = equivalents[typeId]!!
                for (aDouble in list) {
                    // Ids map onto series slots: 1 vegetables, 2 fruit, 3 and 4 cereals, 5
                    // legumes, 6 to 9 animal origin, 10 to 13 dairy, 14 and 15 fats, 16 and 17
                    // sugars. Example: an equivalent of 0.5 with quantity 2 and weight 1.5 adds
                    // 1.5 to series[0] for id 7.
                    when (typeId) {
                        1 -> series[1] += (aDouble * food.quantity * weight).toFloat() // Verduras
                        2 -> series[2] += (aDouble * food.quantity * weight).toFloat() // Frutas
                        3 -> series[4] += (aDouble * food.quantity * weight).toFloat() // Cereales
                        4 -> series[4] += (aDouble * food.quantity * weight).toFloat() // Cereales
                        5 -> series[3] += (aDouble * food.quantity * weight).toFloat() // Leguminosas
                        6 -> series[0] += (aDouble * food.quantity * weight).toFloat() // Origen Animal
                        7 -> series[0] += (aDouble * food.quantity * weight).toFloat() // Origen Animal
                        8 -> series[0] += (aDouble * food.quantity * weight).toFloat() // Origen Animal
                        9 -> series[0] += (aDouble * food.quantity * weight).toFloat() // Origen Animal
                        10 -> series[5] += (aDouble * food.quantity * weight).toFloat() //Lacteos
                        11 -> series[5] += (aDouble * food.quantity * weight).toFloat() //Lacteos
                        12 -> series[5] += (aDouble * food.quantity * weight).toFloat() //Lacteos
                        13 -> series[5] += (aDouble * food.quantity * weight).toFloat() //Lacteos
                        14 -> series[6] += (aDouble * food.quantity * weight).toFloat() // Grasas
                        15 -> series[6] += (aDouble * food.quantity * weight).toFloat() // Grasas
                        16 -> series[7] += (aDouble * food.quantity * weight).toFloat()
                        17 -> series[7] += (aDouble * food.quantity * weight).toFloat()
                    }
                }
            }
        }
    }

    /**
     * Each food-group icon is raised before its container so both draw above overlapping views;
     * the bars are then bound last.
     */
    private fun addViews() {
        val oa = view!!.findViewById<CircleImageView>(R.id.profile_image)
        oa.bringToFront()
        val rlOA = view!!.findViewById<RelativeLayout>(R.id.viewOA)
        rlOA.bringToFront()

        val v = view!!.findViewById<CircleImageView>(R.id.profile_imagev)
        v.bringToFront()
        val rlV = view!!.findViewById<RelativeLayout>(R.id.viewVerdura)
        rlV.bringToFront()

        val f = view!!.findViewById<CircleImageView>(R.id.profile_imagef)
        f.bringToFront()
        val rlF = view!!.findViewById<RelativeLayout>(R.id.viewFruta)
        rlF.bringToFront()

        val leg = view!!.findViewById<CircleImageView>(R.id.profile_imageleg)
        leg.bringToFront()
        val rlL = view!!.findViewById<RelativeLayout>(R.id.viewLeguminosa)
        rlL.bringToFront()

        val ce = view!!.findViewById<CircleImageView>(R.id.profile_imagecer)
        ce.bringToFront()
        val rlC = view!!.findViewById<RelativeLayout>(R.id.viewCereales)
        rlC.bringToFront()

        val lac = view!!.findViewById<CircleImageView>(R.id.profile_imagelac)
        lac.bringToFront()
        val rlLac = view!!.findViewById<RelativeLayout>(R.id.viewLacteos)
        rlLac.bringToFront()

        val gras = view!!.findViewById<CircleImageView>(R.id.profile_imagegras)
        gras.bringToFront()
        val rlGras = view!!.findViewById<RelativeLayout>(R.id.viewGrasas)
        rlGras.bringToFront()

        val azu = view!!.findViewById<CircleImageView>(R.id.profile_imageazu)
        azu.bringToFront()
        val rlA = view!!.findViewById<RelativeLayout>(R.id.viewAzucar)
        rlA.bringToFront()

        val lip = view!!.findViewById<CircleImageView>(R.id.profile_imagelip)
        lip.bringToFront()
        val rlLip = view!!.findViewById<RelativeLayout>(R.id.viewLipidos)
        rlLip.bringToFront()

        val hc = view!!.findViewById<CircleImageView>(R.id.profile_imagehco)
        hc.bringToFront()
        val rlHco = view!!.findViewById<RelativeLayout>(R.id.viewHCO)
        rlHco.bringToFront()

        val prot = view!!.findViewById<CircleImageView>(R.id.profile_imagepro)
        prot.bringToFront()
        val rlProt = view!!.findViewById<RelativeLayout>(R.id.viewProt)
        rlProt.bringToFront()
        initializeProgressBars()
    }

    private fun initializeProgressBars() {
        // The array is created full size first so the eleven assignments below can fill it by
        // index; the index order must match series.
        progressBar = Array(8 + macros) { ProgressBar(view?.context) }
        progressBar[0] = view!!.findViewById<ProgressBar>(R.id.progressOA)
        progressBar[1] = view!!.findViewById<ProgressBar>(R.id.progressVerdura)
        progressBar[2] = view!!.findViewById<ProgressBar>(R.id.progressFruta)
        progressBar[3] = view!!.findViewById<ProgressBar>(R.id.progressLeguminosa)
        progressBar[4] = view!!.findViewById<ProgressBar>(R.id.progressCereales)
        progressBar[5] = view!!.findViewById<ProgressBar>(R.id.progressLacteos)
        progressBar[6] = view!!.findViewById<ProgressBar>(R.id.progressGrasas)
        progressBar[7] = view!!.findViewById<ProgressBar>(R.id.progressAzucar)
        progressBar[8] = view!!.findViewById<ProgressBar>(R.id.progressLipidos)
        progressBar[9] = view!!.findViewById<ProgressBar>(R.id.progressHCO)
        progressBar[10] = view!!.findViewById<ProgressBar>(R.id.progressProt)
    }

    /**
     * Loads an ad ahead of time so it can be shown immediately when the user returns to the
     * summary.
     */
    private fun loadInterstitialAd() {
        // Create the InterstitialAd and set the adUnitId.
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Loading is skipped when the fragment has no context, leaving interstitialAd null.
        context?.let { ctx ->
            InterstitialAd.load(
                ctx,
                ContentTables.adUnitId,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        this@GraphicsFragment.interstitialAd = null // Handle the error.
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) { // Store for use in the activity.
                        super.onAdLoaded(interstitialAd)
                        this@GraphicsFragment.interstitialAd = interstitialAd
                    }
                })
        }
    }

    /*Verifica los ajustes de la app*/
    private fun isIntegraActive(): Boolean {
        val activity = activity!!
        val settings = activity.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        // A missing key counts as active, so the block dialog only appears when the setting is
        // explicitly false.
        return settings.getBoolean("activeIntegra", true)
    }

    /* valida si hay usuario vinculado y es prueba o versión completa */
    private fun isUserRegistered(): Boolean {
        val context = context!!
        val settings = context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        // Both conditions must hold: the stored user must not be "NoEMAIL" and remainDays must be
        // positive, so a missing remainDays counts as not registered.
        return settings.getString("userIntegra", "") != "NoEMAIL" && settings.getInt("remainDays", 0) > 0
    }

    private fun showInterstitialAd() {
        // Showing needs both a loaded ad and an attached activity; otherwise nothing is shown.
        if (interstitialAd != null) {
            activity?.let { interstitialAd?.show(it) }
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    /**
     * Reached from the plan button, which is only visible to unregistered users.
     */
    private fun openNutriologist(v: View) {
        val mContext = view!!.context
        val intent = Intent(mContext, MiNutriologo::class.java)
        startActivity(intent)
    }

    /**
     * The summary transaction is started first, and the interstitial is then shown on top for
     * unregistered users.
     */
    private fun onReturnSummaryClick(date: String?, v: View) {
        openSummaryFragment(date)
        if (!isUserRegistered()) {
            showInterstitialAd()
        }
    }

    /**
     * Only the key release is handled, so the press and the release do not both open the summary;
     * the back key is consumed and the default back handling does not run.
     */
    private fun onBackKey(v: View, keyCode: Int, action: Int): Boolean {
        if (action == KeyEvent.ACTION_UP) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // handle back button's click listener
                    openSummaryFragment(date)
                    return true
                }
            }
        }
        // Other keys, and key presses, go on to the normal handlers.
        return false
    }

    /**
     * Must run after aportesActuales is filled from the arguments and after fillFoodGroups, since
     * that method zeroes slots 8 to 10 of series.
     */
    private fun loadUserSettings() {
        //Abrir los parámetros de los analisis y alimentos.
        val activity = activity!!
        val settings = activity.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
        //Parametros de comparación para las progress bar
        aportesSugeridos[0] = Integer.valueOf(settings.getString("kcal", "0"))
        aportesSugeridos[1] = Integer.valueOf(settings.getString("porHCO", "0"))
        aportesSugeridos[2] = Integer.valueOf(settings.getString("porLip", "0"))
        aportesSugeridos[3] = Integer.valueOf(settings.getString("porPro", "0"))

        // Macro targets become grams: kcal times percentage divided by 100 and by the kcal per
        // gram (9 for lipids, 4 for carbohydrates and protein). Example: 2000 kcal at 30 percent
        // lipids gives 60000 / 900 = 66.7 g.
        series[8] = aportesActuales[2].toFloat() //Lipidos
        porcion[opcion][8] = (aportesSugeridos[0] * aportesSugeridos[2]) / 900f //gramosDietaLipidos
        series[9] = aportesActuales[1].toFloat() //Hidratos
        // Example: 2000 kcal at 50 percent carbohydrates gives 100000 / 400 = 250 g.
        porcion[opcion][9] = (aportesSugeridos[0] * aportesSugeridos[1]) / 400f //gramosDietaK
        series[10] = aportesActuales[3].toFloat() //Proteinas
        porcion[opcion][10] = (aportesSugeridos[0] * aportesSugeridos[3]) / 400f //gramosDietaP
    }

    /**
     * offset picks the day inside each of the five meal lists of RegisterChooser; entries not from
     * the database are skipped.
     */
    private fun fillFoodGroups(offset: Int) {
        // Limpiar contenedores de informacion
        for (i in 0 until 8 + macros) series[i] = 0f

        for (index in 0 until 5) {
            for (entry in RegisterChooser.mealLists[index][offset]) {
                if (entry.isFromDatabase) {
                    val equivalents = entry.equivalents
                    // A typed entry with no equivalents cannot be charted, so the no-food label is
                    // shown later.
                    if (equivalents.size == 0 && entry.foodType != -1) disabled = true

                    // Type -1 entries are resolved by name through addNutrientsForFood; others use
                    // their own equivalents scaled by quantity, with the same id-to-slot mapping.
                    if (entry.foodType == -1) addNutrientsForFood(entry, entry.quantity) else {
                        equivalents.keys.forEach { equivalents[it]!!.forEach { aDouble ->
                            when (it) {
                                1 -> series[1] += (aDouble * entry.quantity).toFloat() // Verduras
                                2 -> series[2] += (aDouble * entry.quantity).toFloat() // Frutas
                                3 -> series[4] += (aDouble * entry.quantity).toFloat() // Cereales
                                4 -> series[4] += (aDouble * entry.quantity).toFloat() // Cereales
                                5 -> series[3] += (aDouble * entry.quantity).toFloat() // Leguminosas
                                6 -> series[0] += (aDouble * entry.quantity).toFloat() // Origen Animal
                                7 -> series[0] += (aDouble * entry.quantity).toFloat() // Origen Animal
                                8 -> series[0] += (aDouble * entry.quantity).toFloat() // Origen Animal
                                9 -> series[0] += (aDouble * entry.quantity).toFloat() // Origen Animal
                                10 -> series[5] += (aDouble * entry.quantity).toFloat() //Lacteos
                                11 -> series[5] += (aDouble * entry.quantity).toFloat() //Lacteos
                                12 -> series[5] += (aDouble * entry.quantity).toFloat() //Lacteos
                                13 -> series[5] += (aDouble * entry.quantity).toFloat() //Lacteos
                                14 -> series[6] += (aDouble * entry.quantity).toFloat() // Grasas
                                15 -> series[6] += (aDouble * entry.quantity).toFloat() // Grasas
                                16 -> series[7] += (aDouble * entry.quantity).toFloat()
                                17 -> series[7] += (aDouble * entry.quantity).toFloat()
                            }
                        } }
                    }
                }

            }
        }
    }

    /**
     * Shows a full-screen dialog that cannot be dismissed, while onActivityCreated returns early
     * and leaves the charts unset.
     */
    protected fun showBlockDialog() {
        blockDialog = Dialog(activity!!)
        blockDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        blockDialog!!.setCancelable(false)
        blockDialog!!.setContentView(R.layout.dialog_block)
        val popup = blockDialog!!.findViewById<TextView>(R.id.lb_help)
        popup.typeface = FontLoader.loadFont(activity!!.assets, "")
        val animator = TypewriterAnimator(popup)
        animator.animateText(resources.getString(R.string.btn_block_bubble))


        val lp = WindowManager.LayoutParams()
        val window = blockDialog!!.window!!
        lp.copyFrom(window.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT

        // The size is applied after show(), once the window holds the attributes copied above, so
        // the dialog fills the screen.
        blockDialog!!.show()
        blockDialog!!.window!!.attributes = lp
    }

    /**
     * Replaces this fragment in content_frame_b with a MealDiaryFragment for the same date, passed
     * under the "Date" key, and adds the change to the back stack as "SummaryMeal".
     */
    protected fun openSummaryFragment(date: String?) {
        val fm = fragmentManager

        val fragmentTransaction = fm!!.beginTransaction()
        if (fm.fragments != null) {
            fm.fragments.clear()
        }

        val diaryFragment: Fragment = MealDiaryFragment()
        val args = Bundle()
        args.putString("Date", date)
        diaryFragment.arguments = args
        // Añadir fragmento
        try {
            diaryFragment.setRetainInstance(true)
            fragmentTransaction.replace(R.id.content_frame_b, diaryFragment)
            fragmentTransaction.addToBackStack("SummaryMeal")
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTransaction.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * Steps run in a fixed order: portions, activity check, day totals, arguments, macro targets,
     * views, then bars.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read before anything else so porcion holds the day's targets and message is set before
        // the titles are filled.
        val customPortions = preferencias
        disabled = false

        //Verificar si el programa esta desactivado
        if (!isIntegraActive()) {
            // A blocked app stops setup here, so no date, bars, buttons or ad are prepared.
            showBlockDialog()
            return
        }

        // Inicializamos
        val args = arguments!!
        date = args.getString("Date") //Obtener fecha de consulta
        // An offset of -1 means the date has no day in the stored meal lists, and fillFoodGroups
        // is skipped.
        val offset = DiaryUtils.getDayOffset(date)
        if (offset != -1) fillFoodGroups(offset) // Esta función se encarga de llenar la grafica con respecto a todos los alimentos guardados x día

        // Daily totals come from the fragment arguments, not from the meal lists summed above.
        aportesActuales[0] = args.getInt("calorias")
        aportesActuales[1] = args.getInt("hidratos")
        aportesActuales[2] = args.getInt("lipidos")
        aportesActuales[3] = args.getInt("proteinas")

        loadUserSettings() // Obtiene valores para determinar requerimientos de hidratos proteinas y lipidos

        // Defaults to true when the caller does not pass "boolCal".
        boolCalorias = true
        if (args.containsKey("boolCal")) boolCalorias = args.getBoolean("boolCal")

        // Declarar los contenedores
        addViews() // Control de los circle image
        txtTitulo1 = view!!.findViewById<TextView>(R.id.txtTituloGrafica1)
        txtTitulo2 = view!!.findViewById<TextView>(R.id.txtTituloGrafica2)
        txt_nofood = view!!.findViewById<TextView>(R.id.txtnoNewFood)
        txt_nofood!!.setTypeface(FontLoader.loadFont(activity!!.assets, ""))
        // Only custom portions replace the second title with the text set by preferencias.
        if (customPortions) txtTitulo2!!.text = message

        txt_calorias = view!!.findViewById<TextView>(R.id.txt_calorias)
        arcSeekBar = view!!.findViewById<ArcSeekBar>(R.id.seekArc)
        val containerAM = view!!.findViewById<LinearLayout>(R.id.layout_macronutrientes)
        val btn_plan = view!!.findViewById<ImageButton>(R.id.btn_customize_plan1)

        // Unregistered users see the plan button instead of the macronutrient section; registered
        // users see the section and the calorie arc.
        if (!isUserRegistered()) {//Si es version prueba
            containerAM.visibility = View.GONE
            btn_plan.visibility = View.VISIBLE
        } else {//Si es usuario registrado
            btn_plan.visibility = View.GONE
            containerAM.visibility = View.VISIBLE
            if (aportesSugeridos[0] != 0) {
                // Integer division: 1500 of 2000 kcal gives 75; the surrounding check keeps a
                // target of zero from dividing.
                val progress = 100 * aportesActuales[0] / aportesSugeridos[0]
                arcSeekBar!!.progress = progress
                txt_calorias!!.text = "Calorias: 500/1000"
                txt_calorias!!.text = "Calorías: " + aportesActuales[0] + "/" + aportesSugeridos[0] //Calorias: CAL/TOTAL
            } else { //Evitar division entre cero
                arcSeekBar!!.progress = 0
                txt_calorias!!.text = "Calorías: 0/0" //Calorias: CAL/TOTAL
            }
        }
        btn_plan.setOnClickListener{v ->
            openNutriologist(v)
        }

        // Runs after addViews, since the bars must be bound before their progress is set.
        sobreDosis() // Controla y activa las progressBar
        // The label stays hidden unless fillFoodGroups met an entry it could not chart.
        if (disabled) txt_nofood!!.visibility = View.VISIBLE

        // Return to Summary Fragment
        val btn_return_summary = view!!.findViewById<Button>(R.id.btn_return_summary)
        btn_return_summary.setOnClickListener{ v ->
            onReturnSummaryClick(
                date,
                v
            )
        }

        // The ad is loaded last, and only for users who will be shown it on return.
        if (!isUserRegistered()) {//Si es version prueba
            loadInterstitialAd()
        }
    }

    /**
     * The inflated layout is not attached here; the fragment manager attaches it to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_graphics, container, false)
    }

}
