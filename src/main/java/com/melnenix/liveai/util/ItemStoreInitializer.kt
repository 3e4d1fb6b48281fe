/*
 * Supplies the factory that ItemStore's lazy singleton calls to build itself.
 */
package com.melnenix.liveai.util

object ItemStoreInitializer : () -> ItemStore {
    override fun invoke(): ItemStore {
        return ItemStore()
    }
}
