package com.pspdfkit.framework

/**
 * Class.cast throws ClassCastException when obj is not an instance of this class.
 */
inline fun <T : Any> Class<T>.castOrThrow(obj: Any): T = cast(obj)
    ?: throw IllegalStateException("Cannot cast ${obj.javaClass.name} to non-null${this.name}")
