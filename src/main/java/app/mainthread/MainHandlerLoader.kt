package app.mainthread

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException

/**
 * Holds the main-thread dispatcher built on an asynchronous handler, or null when it cannot be created.
 */
object MainHandlerLoader {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any failure here, including a missing createAsync method, leaves this null instead of
     * failing class initialization.
     */
    @JvmField
    val mainDispatcher: MainDispatcher? = try {
        MainHandlerContext(createHandler(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
        null
    }

    // Handler.createAsync is looked up by reflection
    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // createAsync is static, so invoke takes null as its receiver.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        return Handler(looper)
    }
}
