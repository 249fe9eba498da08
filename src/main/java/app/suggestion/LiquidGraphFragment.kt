/*
 * Draws a daily liquid-intake chart for the date passed in the "Date" argument: twelve rows, each
 * holding eight glass images plus an end marker. When the activity is created, onActivityCreated
 * first checks a shared preference. It then sums the day's liquid quantities from the meal lists
 * into liquidLevels. Next it picks a drawable for each glass from that level and the row's entry
 * in ContentTables.liquidFactors, and attaches the images to the twelve rows of the inflated
 * layout. The Back key, the return button and the block dialog all lead to openSummary, which
 * swaps in MealDiaryFragment for the same date.
 */
package app.suggestion

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import app.config.ContentTables
import app.config.DiaryUtils
import app.config.FontLoader
import app.config.TypewriterAnimator

import app.diary.FoodEntry

import com.nortenix.integrapp.MiNutriologo
import com.nortenix.integrapp.R
import com.nortenix.integrapp.diaryFood.RegisterChooser

@Suppress("DEPRECATION")
class LiquidGraphFragment : Fragment() {

    /**
     * One row per liquid category: a liquid code from 1 to 12 adds to row code minus 1 in
     * liquidLevels.
     */
    private val rowCount = 12
    /**
     * Glass slots per row; each row also holds one extra view at index glassesPerRow for the end
     * marker, so per-row arrays have glassesPerRow + 1 entries.
     */
    private val glassesPerRow = 8
    private var date: String? = null
    private lateinit var blockDialog: Dialog

    /**
     * Liquid amount per row, counted in glasses; empty until computeLiquidLevels sizes it to
     * rowCount, and updateGlassImages reads one entry per row.
     */
    private var liquidLevels: FloatArray = FloatArray(0)
    /**
     * Indexed [row][glass]; createGlassViews builds these views and updateGlassImages sets their
     * drawables before buildGlassLayouts adds them to rows.
     */
    private lateinit var vasoImages: Array<Array<ImageView?>>
    private lateinit var linearLayouts: Array<LinearLayout?>

    private fun buildGlassLayouts() {
        // Every view in a row shares this 99 dp height, while the eight glasses split the row
        // width equally by weight.
        val heightPx = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 99f, resources.displayMetrics)
            .toInt()
        val paramsLine = LinearLayout.LayoutParams(2, heightPx)
        val paramsGlass = LinearLayout.LayoutParams(0, heightPx, 1f / glassesPerRow)
        @Suppress("UNUSED_VARIABLE")
        val paramsQuarter = LinearLayout.LayoutParams(0, heightPx / 6, 1f / glassesPerRow)
        // Must run after linearLayouts holds the rows found in the inflated layout, or the images
        // land in the detached layouts made by createGlassViews.
        for (row in 0 until rowCount) {
            for (g in 0..glassesPerRow) {
                linearLayouts[row]!!.apply {
                    // The ninth view gets the 2 px wide line params, and each glass gets a 1/8
                    // weight.
                    addView(vasoImages[row][g], if (g < glassesPerRow) paramsGlass else paramsLine)
                }
            }
        }
    }

    /**
     * Expands a composite entry into its sub-foods with FoodEntry.searchFoods, then adds each
     * sub-food's liquid share scaled by how much was eaten.
     */
    private fun accumulateLiquid(food: FoodEntry, eaten: Float) {
        for (sub in FoodEntry.searchFoods(food.foodName, eaten)) {
            // Liquid code n adds to row n - 1; code 0 and codes outside 1 to 12 add nothing. For
            // example, a sub-food with liquid 3 and quantity 0.5, eaten 2, adds 1.0 to
            // liquidLevels[2].
            when (sub.liquid) {
                0 -> Unit
                1 -> liquidLevels[0] += sub.quantity * eaten
                2 -> liquidLevels[1] += sub.quantity * eaten
                3 -> liquidLevels[2] += sub.quantity * eaten
                4 -> liquidLevels[3] += sub.quantity * eaten
                5 -> liquidLevels[4] += sub.quantity * eaten
                6 -> liquidLevels[5] += sub.quantity * eaten
                7 -> liquidLevels[6] += sub.quantity * eaten
                8 -> liquidLevels[7] += sub.quantity * eaten
                9 -> liquidLevels[8] += sub.quantity * eaten
                10 -> liquidLevels[9] += sub.quantity * eaten
                11 -> liquidLevels[10] += sub.quantity * eaten
                12 -> liquidLevels[11] += sub.quantity * eaten
            }
        }
    }

    /**
     * Replaces both arrays on every call; the LinearLayouts made here are overwritten in
     * onActivityCreated by the rows from the layout.
     */
    private fun createGlassViews(rows: Int) {
        vasoImages = Array(rows) { Array<ImageView?>(glassesPerRow + 1) { ImageView(view?.context) } }
        linearLayouts = arrayOfNulls(rows)
        for (row in 0 until rows) linearLayouts[row] = LinearLayout(view?.context)
    }

    private fun updateGlassImages() {
        createGlassViews(rowCount)
        for (row in 0 until rowCount) {
            for (g in 0..glassesPerRow) {
                if (vasoImages[row][g] == null) {
                    vasoImages[row][g] = ImageView(activity)
                }
                vasoImages[row][g]!!.scaleType = ImageView.ScaleType.FIT_XY
                // full counts the completely filled glasses, and hasFraction marks a partly filled
                // one, which is drawn half-full at index full.
                val full = liquidLevels[row].toInt()
                var hasFraction = liquidLevels[row] - full > 0
                when {
                    // With level 2.5 and factor 2: glass 0 is blue, glass 1 is the blue star (the
                    // target), and glass 2 is half red because it lies past the target. Glasses 3
                    // to 7 are empty.
                    g < glassesPerRow && g.toFloat() < liquidLevels[row] -> {
                        if (hasFraction && g == full) {
                            vasoImages[row][g]!!.setImageResource(R.drawable.vasomedioazul)
                        } else {
                            vasoImages[row][g]!!.setImageResource(R.drawable.vasoazul)
                        }
                        // These checks run after the plain image is set, so they override it: the
                        // target glass gets a star and filled glasses beyond it turn red.
                        if (g.toFloat() == ContentTables.liquidFactors[row] - 1f) {
                            vasoImages[row][g]!!.setImageResource(if (hasFraction && g == full) R.drawable.vasomedioazulestrella else R.drawable.vasoazulestrella)
                        }
                        if (g.toFloat() > ContentTables.liquidFactors[row] - 1f) {
                            vasoImages[row][g]!!.setImageResource(if (hasFraction && g == full) R.drawable.vasomediorojo else R.drawable.vasorojo)
                        }
                    }
                    // Unfilled glasses are grey up to the target, which is a grey star, and empty
                    // beyond it.
                    g < glassesPerRow -> {
                        vasoImages[row][g]!!.setImageResource(R.drawable.vasogris)
                        if (g.toFloat() == ContentTables.liquidFactors[row] - 1f) {
                            vasoImages[row][g]!!.setImageResource(R.drawable.vasogrisestrella)
                        }
                        if (g.toFloat() > ContentTables.liquidFactors[row] - 1f) {
                            vasoImages[row][g]!!.setImageResource(R.drawable.vasovacio)
                        }
                    }
                    else -> vasoImages[row][g]!!.setImageResource(R.drawable.graphend1)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The same date string is passed back to MealDiaryFragment by openSummary.
        date = arguments!!.getString("Date")

        // The preference defaults to true, so the dialog only appears once "activeIntegra" has
        // been stored as false; the chart is then never built.
        if (!isIntegraActive()) {
            showBlockDialog()
            return
        }

        // An offset of -1 skips summing, leaving liquidLevels as it was.
        val idx = DiaryUtils.getDayOffset(date)
        if (idx != -1) {
            computeLiquidLevels(idx)
        }

        // Images are chosen before the rows are looked up, because createGlassViews also resets
        // linearLayouts, which the next loop then overwrites.
        updateGlassImages()

        val ids = intArrayOf(
            R.id.graphLiqNum1, R.id.graphLiqNum2, R.id.graphLiqNum3, R.id.graphLiqNum4,
            R.id.graphLiqNum5, R.id.graphLiqNum6, R.id.graphLiqNum7, R.id.graphLiqNum8,
            R.id.graphLiqNum9, R.id.graphLiqNum10, R.id.graphLiqNum11, R.id.graphLiqNum12
        )
        for (i in ids.indices) linearLayouts[i] = view!!.findViewById<LinearLayout>(ids[i])

        buildGlassLayouts()

        val btnReturn = view!!.findViewById<Button>(R.id.btn_return_summary)
        btnReturn.setOnClickListener { openSummary(date) }
    }

    override fun onResume() {
        super.onResume()
        // The root view must hold focus to receive key events through this listener.
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener { v, keyCode, event -> onBackKey(v, keyCode, event) }
    }

    private fun onBackKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up event is handled, so one Back press opens the summary once rather than
        // on both down and up.
        if (event.action != KeyEvent.ACTION_UP) return false
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                openSummary(date)
                true
            }
            else -> false
        }
    }

    /**
     * Starts every row at zero and then walks the five meal lists for the given day.
     */
    private fun computeLiquidLevels(dayIdx: Int) {
        liquidLevels = FloatArray(rowCount) { 0f }
        for (meal in 0 until 5) {
            for (entry in RegisterChooser.mealLists[meal][dayIdx]) {
                when {
                    // Entries with foodType -1 are expanded into sub-foods, with the entry's own
                    // quantity as the amount eaten.
                    entry.foodType == -1 -> accumulateLiquid(entry, entry.quantity)
                    // Other entries count only when they come from the database and have a liquid
                    // code; their quantity is added unscaled.
                    entry.liquid != 0 && entry.isFromDatabase -> {
                        when (entry.liquid) {
                            1 -> liquidLevels[0] += entry.quantity
                            2 -> liquidLevels[1] += entry.quantity
                            3 -> liquidLevels[2] += entry.quantity
                            4 -> liquidLevels[3] += entry.quantity
                            5 -> liquidLevels[4] += entry.quantity
                            6 -> liquidLevels[5] += entry.quantity
                            7 -> liquidLevels[6] += entry.quantity
                            8 -> liquidLevels[7] += entry.quantity
                            9 -> liquidLevels[8] += entry.quantity
                            10 -> liquidLevels[9] += entry.quantity
                            11 -> liquidLevels[10] += entry.quantity
                            12 -> liquidLevels[11] += entry.quantity
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the key has never been written.
     */
    private fun isIntegraActive(): Boolean =
        activity!!
            .getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE)
            .getBoolean("activeIntegra", true)

    /**
     * The settings item is consumed without any action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_settings) true else super.onOptionsItemSelected(item)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the FragmentManager attaches the returned view itself.
        return inflater.inflate(R.layout.activity_liquidos_graph, container, false)
    }

    /**
     * Shows a full-screen dialog that cannot be cancelled. Its only exits are the nutritionist
     * screen and the back button, which returns to the summary.
     */
    protected fun showBlockDialog() {
        blockDialog = Dialog(activity!!)
        blockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        blockDialog.setCancelable(false)
        blockDialog.setContentView(R.layout.dialog_block)

        val blockText = blockDialog.findViewById<TextView>(R.id.lb_help)
        blockText.typeface = FontLoader.loadFont(activity!!.assets, "")
        val anim = TypewriterAnimator(blockText)
        val helpText = resources.getString(R.string.btn_block_bubble)
        anim.animateText(helpText)

        val btnNutritionist = blockDialog.findViewById<Button>(R.id.btn_ok_h)
        btnNutritionist.visibility = View.VISIBLE
        btnNutritionist.text = "Mi nutriólogo!"
        val hostActivity: FragmentActivity? = activity
        // The activity is captured here, when the dialog is built, rather than when the button is
        // pressed.
        btnNutritionist.setOnClickListener { startActivity(Intent(hostActivity, MiNutriologo::class.java)) }

        val btnCancel = blockDialog.findViewById<Button>(R.id.btn_back)
        btnCancel.visibility = View.VISIBLE
        btnCancel.text = "Atras"
        // Dismisses the dialog before navigating, so it does not stay over the summary.
        btnCancel.setOnClickListener { blockDialog.dismiss(); openSummary(date) }

        // The current window attributes are copied, then widened to MATCH_PARENT and applied after
        // show() so the dialog fills the screen.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(blockDialog.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        blockDialog.show()
        blockDialog.window!!.attributes = layoutParams
    }

    protected fun openSummary(date: String?) {
        val manager: FragmentManager = activity!!.supportFragmentManager
        val ft: FragmentTransaction = manager.beginTransaction()
        if (manager.getFragments() != null) {
            manager.getFragments().clear()
        }

        val fragment: Fragment = MealDiaryFragment()
        val bundle = Bundle()
        bundle.putString("Date", date)
        fragment.arguments = bundle

        // Any exception thrown while building or committing the transaction is ignored, so
        // navigation then does nothing and no error is raised.
        try {
            fragment.setRetainInstance(true)
            ft.replace(R.id.content_frame_b, fragment)
            ft.addToBackStack("SummaryMeal")
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.commit()
        } catch (_: Exception) {
        }
    }
}
