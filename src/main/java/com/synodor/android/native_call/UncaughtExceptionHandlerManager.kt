package com.synodor.android.native_call

/**
 * Puts handlers in front of the default uncaught-exception handler. Each registered handler runs
 * first, then the handler that was in place before, so the crash still goes its usual way.
 */
class UncaughtExceptionHandlerManager : Thread.UncaughtExceptionHandler {

    private val originalHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
    private val handlers = mutableListOf<Thread.UncaughtExceptionHandler>()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun registerHandler(handler: Thread.UncaughtExceptionHandler) {
        handlers.add(handler)
    }

    /** Puts back the handler found at construction. */
    fun unregister() {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) {
            Thread.setDefaultUncaughtExceptionHandler(originalHandler)
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        for (handler in handlers) {
            try {
                handler.uncaughtException(t, e)
            } catch (ignored: Throwable) {
            }
        }
        originalHandler?.uncaughtException(t, e)
    }
}
