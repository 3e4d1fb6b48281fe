/*
 * Builds the preferences for SPUtils' lazy property. It opens the named private file through the
 * application context rather than the passed context.
 */
package com.melnenix.liveai.util

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsInitializer(private val context: Context, private val spName: String) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return context.applicationContext.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }
}
