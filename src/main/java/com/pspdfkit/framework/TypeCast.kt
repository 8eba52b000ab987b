/*
 * Casts obj to type through Class.cast, which throws ClassCastException on mismatch.
 */
package com.pspdfkit.framework

inline fun <T : Any> castOrThrow(type: Class<T>, obj: Any): T = type.cast(obj)
    ?: throw IllegalStateException("Cannot cast ${obj.javaClass.name} to non-null${type.name}")
