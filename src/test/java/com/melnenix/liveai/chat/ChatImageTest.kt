/*
 * Tests sending a picture from the chat's input menu. pickPhoto writes a green PNG to the cache,
 * grants the media permission, taps the menu item and hands the picker's result back with that
 * path. sendWhenUploaded waits for the upload mask to hide before tapping send. The tests check
 * the reply text, the Room row's type and status, and the preview screen opened from the image
 * bubble. With the image quota and candy set on the stub server, they also check the confirm
 * dialog that spends candy while the message ends failed with its status button shown.
 */
package com.melnenix.liveai.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.melnenix.liveai.common.activity.ImagePreviewActivity
import com.melnenix.liveai.common.activity.ImageSelectActivity
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Sending a picture from the input menu, alone or with text, the quota offer, and the preview. */
class ChatImageTest : ChatTestBase() {

    private val opening = "你好呀，今天想聊点什么书？"

    /** Picks a photo through the input menu's "发送图片", as the picker hands it back. */
    private fun pickPhoto(): File {
        val photo = File(app.cacheDir, "chat-photo.png")
        // A real 120 by 80 encoded image, so decoding and upload have actual bytes to work on.
        photo.outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Granted up front, so no permission request stands between the menu tap and the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        waitUntil { bubbles().any { it.contains(opening) } }
        click(R.id.ivBtnInputMore)
        clickText(dialog(), "发送图片")
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ImageSelectActivity::class.java.name, pick.intent.component?.className)
        // Robolectric starts no real picker, so the result is delivered by hand under the
        // imageList extra.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("imageList", arrayListOf(photo.path)))
        return photo
    }

    /** Waits for the picked photo's upload to end, then sends. */
    private fun sendWhenUploaded() {
        waitUntil { activity.findViewById<View>(R.id.tvInputImageProgressMask).visibility == View.GONE }
        click(R.id.ivBtnSend)
    }

    @Test
    fun anImageAloneIsSentAnsweredAndOpensInThePreview() {
        openChat("13900090041")
        val photo = pickPhoto()
        sendWhenUploaded()
        waitUntil { bubbles().last().contains("你发来的图片我仔细看了看。") }
        waitUntil { rows().any { it.type == MessageType.IMAGE && it.status == MessageStatus.SENT && it.msgId.isNotEmpty() } }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flInputImage).visibility)

        // bubble(-2) is the user's image message, just above the reply.
        bubble(-2).findViewById<View>(R.id.ivContentImage).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, open.component?.className)
        assertEquals(listOf(photo.path), open.getStringArrayListExtra("images"))
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, open).setup().get()
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0.
        val pages = preview.findViewById<ViewPager2>(R.id.vp_image_preview_pager).getChildAt(0) as RecyclerView
        // The image loads off the main thread, so frames are advanced until the page's ImageView
        // has a drawable.
        waitUntil { advance(16); (pages.getChildAt(0) as? ImageView)?.drawable != null }
        pages.getChildAt(0).performClick()
        // A tap on the page closes the preview.
        assertTrue(preview.isFinishing)
    }

    @Test
    fun anImageWithTextGoesOutAsOneMessage() {
        openChat("13900090042")
        pickPhoto()
        type("这是我的猫")
        sendWhenUploaded()
        waitUntil { bubbles().last().contains("还有你说的“这是我的猫”") }
        waitUntil { rows().any { it.type == MessageType.IMAGE_AND_TEXT && it.status == MessageStatus.SENT && it.msgId.isNotEmpty() } }
        assertTrue(bubbles()[bubbles().size - 2].contains("这是我的猫"))
    }

    @Test
    fun noImageSendsLeftOffersMoreForCandy() {
        openChat("13900090043")
        // Both are set after the chat opens, so this send meets an empty free image quota with 500
        // candy to pay from.
        server.setImageSendQuota(account, 0)
        server.setCandy(account, 500)
        pickPhoto()
        sendWhenUploaded()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && texts(dialog()).any { it.startsWith("图片发送免费额度已用完") } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        // Confirming spends candy on the server. The image row still ends FAILED in Room, and its
        // status button shows on the last bubble.
        waitUntil { server.candy(account) < 500 }
        waitUntil { rows().any { it.type == MessageType.IMAGE && it.status == MessageStatus.FAILED } }
        waitUntil { bubble(-1).findViewById<View>(R.id.ivBtnMessageStatus).visibility == View.VISIBLE }
    }
}
