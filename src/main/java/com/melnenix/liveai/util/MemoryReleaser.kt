package com.melnenix.liveai.util

import android.app.Activity
import com.bumptech.glide.Glide

object MemoryReleaser {

    /** Frees the image memory cache once a large image screen is done. */
    fun releaseMemory(activity: Activity) {
        Glide.get(activity).clearMemory()
    }
}
