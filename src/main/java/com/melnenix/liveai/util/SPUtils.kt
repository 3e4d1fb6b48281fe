/*
 * Wraps one SharedPreferences file with typed put and get calls, where the runtime type of the
 * value or default picks the matching preferences method. The file is opened lazily through
 * SharedPrefsInitializer on first use, and getInstance keeps one process-wide instance.
 */
package com.melnenix.liveai.util

import android.content.Context
import android.content.SharedPreferences

class SPUtils(context: Context, spName: String = "default_sp") {
    val sharedPref: SharedPreferences by lazy(SharedPrefsInitializer(context, spName))

    companion object {
        @Volatile
        private var instance: SPUtils? = null

        fun getInstance(context: Context, spName: String = "default_sp"): SPUtils {
            // Double-checked locking on the volatile field builds the instance once. The first
            // caller's context and spName are kept, so a later call with a different spName still
            // gets the first file.
            return instance ?: synchronized(this) {
                instance ?: SPUtils(context, spName).also { instance = it }
            }
        }
    }

    fun put(key: String, value: Any?) {
        // A value of any type not listed, such as Double, matches no branch and nothing is
        // written.
        when (value) {
            is String -> sharedPref.edit().putString(key, value).apply()
            is Int -> sharedPref.edit().putInt(key, value).apply()
            is Long -> sharedPref.edit().putLong(key, value).apply()
            is Float -> sharedPref.edit().putFloat(key, value).apply()
            is Boolean -> sharedPref.edit().putBoolean(key, value).apply()
            null -> sharedPref.edit().remove(key).apply()
        }
    }

    fun <T> get(key: String, defaultValue: T): T {
        // The default's type picks the getter, e.g. get("n", 0) reads with getInt. A default of
        // any other type is returned without reading.
        return when (defaultValue) {
            is String -> sharedPref.getString(key, defaultValue) as T
            is Int -> sharedPref.getInt(key, defaultValue) as T
            is Long -> sharedPref.getLong(key, defaultValue) as T
            is Float -> sharedPref.getFloat(key, defaultValue) as T
            is Boolean -> sharedPref.getBoolean(key, defaultValue) as T
            else -> defaultValue
        }
    }

    fun remove(key: String) {
        sharedPref.edit().remove(key).apply()
    }

    fun clear() {
        sharedPref.edit().clear().apply()
    }

    fun containsKey(key: String): Boolean {
        return sharedPref.contains(key)
    }
}
