/*
 * Supplies the pages of a welcome ViewPager, one per string in messageIds, each inflated from
 * itemadapter with that message as its text. While building a page, it also sets the host
 * activity's btnContinuar and the page's logo, making both visible only on the msg_exitos page.
 * Because of this, the context must be the Activity that contains btnContinuar.
 */
package app.diary.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.nortenix.integrapp.R

class WelcomePagerAdapter(private val context: Context?) : PagerAdapter() {
    /**
     * The list order is the page order: position 0 shows msg_welcome0 and position 3 shows
     * msg_exitos.
     */
    private var messageIds = arrayListOf(
        R.string.msg_welcome0,
        R.string.msg_welcome,
        R.string.msg_integrapp,
        R.string.msg_exitos
    )

    private var inflater: LayoutInflater? = null

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Eliminar la vista del ViewPager
        (container as ViewPager).removeView(item as View)
    }

    /**
     * Numero de mensajes que indica cuantas paginas tendrá el ViewPager.
     */
    override fun getCount(): Int = messageIds.size

    /**
     * Pages are told apart by comparing their resolved text with the strings, not by position. A
     * page whose text equals msg_welcome0 gets 44sp text, and every other page gets 20sp.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inicializar LayoutInflater
        inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?

        // Inflar el itemadapter.xml para instanciar el ImageView y los TextView
        val itemView = inflater?.inflate(R.layout.itemadapter, null)
        val texto = itemView?.findViewById<TextView>(R.id.text_view_adapter)

        val message = context!!.getString(messageIds[position])
        texto?.text = message

        (container as ViewPager).addView(itemView, 0)
        val continuar = (context as Activity).findViewById<View>(R.id.btnContinuar)
        val logo = itemView?.findViewById<View>(R.id.image_view_adapter)

        // Cambiar tamaño del texto según el mensaje
        if (message == context.getString(R.string.msg_welcome0)) {
            texto?.setTextSize(44f)
        } else {
            texto?.setTextSize(20f)
        }

        // Mostrar u ocultar elementos según el mensaje
        if (message == context.getString(R.string.msg_exitos)) {
            continuar.visibility = View.VISIBLE
            logo!!.visibility = View.VISIBLE
        } else {
            continuar.visibility = View.GONE
            logo!!.visibility = View.INVISIBLE
        }

        return itemView!!
    }

    /**
     * instantiateItem returns the page view itself as its key, so a view matches only its own key.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }
}
