package com.pspdfkit.framework

import android.content.Context
import android.content.SharedPreferences
import com.pspdfkit.framework.utilities.ignoreDiskReadsStrictMode

class PreferenceStore(context: Context, name: String) {
    /**
     * The SharedPreferences instance is fetched once per store and reused by every accessor.
     * MODE_PRIVATE keeps the file to this app.
     */
    private val preferences: SharedPreferences =
        // Reading preferences triggers a disk read, so we'll temporarily ignore StrictMode here.
        ignoreDiskReadsStrictMode { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    /**
     * @return Raw preferences for this store.
     */
    fun getPreferences(): SharedPreferences {
        return preferences
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // Reading preferences triggers a disk read, so we'll temporarily ignore StrictMode here.
        return ignoreDiskReadsStrictMode { preferences.getBoolean(key, defaultValue) }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        // Reading preferences triggers a disk read, so we'll temporarily ignore StrictMode here.
        return ignoreDiskReadsStrictMode { preferences.getInt(key, defaultValue) }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        // Reading preferences triggers a disk read, so we'll temporarily ignore StrictMode here.
        return ignoreDiskReadsStrictMode { preferences.getFloat(key, defaultValue) }
    }

    fun getString(key: String, defaultValue: String?): String? {
        // Reading preferences triggers a disk read, so we'll temporarily ignore StrictMode here.
        return ignoreDiskReadsStrictMode { preferences.getString(key, defaultValue) }
    }

    /**
     * @return Raw preferences editor for this store.
     */
    fun edit(): SharedPreferences.Editor {
        // Changes take effect only after apply() or commit() on the returned editor.
        return preferences.edit()
    }

    /**
     * @return Returns a map containing a list of pairs key/value representing the preferences.
     */
    fun getAll(): Map<String, *> {
        return preferences.all
    }

    operator fun contains(key: String): Boolean {
        // Enables `key in store`. Unlike the getters, it does not relax StrictMode.
        return preferences.contains(key)
    }
}
