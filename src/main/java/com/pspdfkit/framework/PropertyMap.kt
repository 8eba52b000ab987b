/*
 * Holds configuration values in a HashMap keyed by PropertyKey identity; put returns the map for
 * chaining and replaces any earlier value, and reads give null or defaultValue when a key is
 * absent.
 */
package com.pspdfkit.framework

import java.util.HashMap

class PropertyMap {

    private val values = HashMap<PropertyKey<*>, Any>()

    fun <T> put(key: PropertyKey<T>, value: T): PropertyMap {
        values[key] = value as Any
        return this
    }

    fun <T> getOrDefault(key: PropertyKey<T>, defaultValue: T): T {
        return values[key]?.let { PropertyKey.unwrap<T>(it) } ?: return defaultValue
    }

    fun <T : Any> get(key: PropertyKey<T>): T? {
        return values[key]?.let { PropertyKey.unwrap(it) }
    }
}
