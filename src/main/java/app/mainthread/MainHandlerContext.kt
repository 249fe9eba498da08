package app.mainthread

import android.os.Handler

/** Main-thread dispatcher backed by a handler. */
class MainHandlerContext(val handler: Handler) : MainDispatcher()
