/*
 * Checks that the generated R ids equal the numbers AppResources gives for one layout and one
 * string. It then reads that string and inflates that layout from the packaged resources under a
 * plain Application, so no app startup runs.
 */
package com.melnenix.liveai

import android.app.Application
import android.view.LayoutInflater
import app.res.AppResources
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The resource pipeline: ids pinned to AppResources' numbers, and the packaged APK read by Robolectric. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcePipelineTest {

    @Test
    fun packagedResourcesKeepTheStatedIdsAndInflate() {
        assertEquals(AppResources.LayoutRes.chat_inspiration_item, R.layout.chat_inspiration_item)
        assertEquals(AppResources.StringRes.app_name, R.string.app_name)

        // Resolving the text and inflating the layout shows that the packaged resource table holds
        // these entries under those ids.
        val context = RuntimeEnvironment.getApplication()
        assertTrue(context.getString(R.string.app_name).isNotEmpty())
        assertNotNull(LayoutInflater.from(context).inflate(R.layout.chat_inspiration_item, null))
    }
}
