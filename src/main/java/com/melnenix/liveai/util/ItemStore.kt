/*
 * Holds one shared, mutable, untyped item list behind a lazily created single instance.
 */
package com.melnenix.liveai.util

class ItemStore {
    companion object {
        @get:JvmName("instanceLazy") private val instance by lazy(ItemStoreInitializer)
        fun getInstance(): ItemStore {
            return instance
        }
    }


    var items: List<Any>? = null
}
