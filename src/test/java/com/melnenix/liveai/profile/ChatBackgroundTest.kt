/*
 * Checks the chat background flow, which starts from the side panel. The test writes a real PNG to
 * the cache directory so the picker result can be decoded. It opens the chat with its panel, taps
 * the background setting, and taps slot 1 in the dialog, which starts the image picker. The picked
 * path goes to ImageCropActivity. Its result file is handed back to the chat and shown in the
 * slot. Choosing that slot and confirming saves the path in the database, and the chat loads it
 * behind the messages.
 */
package com.melnenix.liveai.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.common.activity.ImageSelectActivity
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.ui.activity.ImageCropActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The side panel's chat background: a picked and cropped picture becomes the chat's background. */
class ChatBackgroundTest : ProfileTestBase() {

    @Test
    fun setsAPickedAndCroppedPictureAsTheChatBackground() {
        signIn("13800001241")
        // The permission is granted before the tap, so the picker starts at once and no permission
        // prompt appears.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val photo = File(app.cacheDir, "bg.png")
        // The file is a 90 by 160 red bitmap, saved as a PNG at full quality. It is a real image,
        // so both the crop screen and Glide can decode it.
        Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        val (chat, panel) = openPanel("1005")

        panel.findViewById<View>(R.id.sbChatBgSetting).performClick()
        val dialog = dialogWith(R.id.rvList)
        val slots = dialog.findViewById<RecyclerView>(R.id.rvList)
        // Slot 1 has no picture yet, and tapping it starts the image picker for a result.
        slot(slots, 1).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(ImageSelectActivity::class.java.name, pick.intent.component?.className)
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("imageList", arrayListOf(photo.path)))
        // openForResult returns the crop activity together with the request that started it.
        // finishInto later needs both.
        val (cropper, crop) = openForResult(chat, ImageCropActivity::class.java)
        waitUntil { cropper.findViewById<ImageView>(R.id.ivImage).drawable != null }
        cropper.findViewById<View>(R.id.tvBtnConfirm).performClick()
        // On confirm, the crop screen puts the cropped file's path under "file" in its result.
        val cropped = shadowOf(cropper).resultIntent.getStringExtra("file")!!
        // The crop result is delivered back to the chat, which places the picture in slot 1.
        finishInto(chat, cropper, crop)

        // The slot's image becomes visible only once the cropped picture is in it.
        waitUntil { slot(slots, 1).findViewById<View>(R.id.ivImage).visibility == View.VISIBLE }
        // The slot is tapped again, this time to select the picture before confirming.
        slot(slots, 1).performClick()
        dialog.findViewById<View>(R.id.tvBtnConfirm).performClick()
        waitUntil { lastToast() == "设置成功" }
        var saved: String? = null
        // The toast may come before the database write ends, so the read is asked again until it finds it.
        waitUntil { DbHelper.getChatBg("1005") { saved = it }; saved != null }
        assertEquals(cropped, saved)
        // The chat's background view has to load a model whose text contains the cropped path.
        waitUntil { shown(chat.findViewById(R.id.ivChatBg))?.contains(cropped) == true }
    }

    /** The row of [slots] at [position], scrolled into view as a user would. */
    private fun slot(slots: RecyclerView, position: Int): View {
        // A row has a view holder only after it has been laid out. The test scrolls to it and
        // moves time forward on every round until the holder exists.
        waitUntil {
            slots.scrollToPosition(position)
            advance(16)
            slots.findViewHolderForAdapterPosition(position) != null
        }
        return slots.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The model of the image Glide last loaded into [view]. */
    private fun shown(view: View): String? =
        view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)?.toString()
}
