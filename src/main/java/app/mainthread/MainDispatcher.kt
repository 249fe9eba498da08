package app.mainthread

/** A dispatcher that runs work on the main thread. */
abstract class MainDispatcher
