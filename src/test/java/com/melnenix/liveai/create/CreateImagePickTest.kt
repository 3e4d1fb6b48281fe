/*
 * Follows a device photo from the image step to a square avatar. The picker queries DeviceImages,
 * a content provider registered under the MediaStore authority that returns the paths in its
 * shared list. The chosen file reaches the form as the imageFile extra, and the form opens the
 * crop screen for a result. Results move between screens only when the test passes them on with
 * receiveResult, and each next screen is built from the intent Robolectric recorded. Other tests
 * cover an image URL that cannot load and a denied media permission.
 */
package com.melnenix.liveai.create

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.common.activity.ImageSelectActivity
import com.melnenix.liveai.ui.activity.AiCreateActivity
import com.melnenix.liveai.ui.activity.AiCreateImageActivity
import com.melnenix.liveai.ui.activity.ImageCropActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The user's own photo as the character's image: picked from the device's images, then cropped to an avatar. */
class CreateImagePickTest : CreateTestBase() {

    /** The device's image store as the picker queries it: the paths in [images]. */
    class DeviceImages : ContentProvider() {
        override fun onCreate() = true
        /**
         * uri, projection, selection and sort are ignored: every query returns a one-column DATA
         * cursor with one row per path in images.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { images.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        /**
         * The list lives in the companion object, so it survives past each test and can be set
         * before the provider is built.
         */
        companion object { val images = mutableListOf<String>() }
    }

    private fun photoOnDevice(width: Int, height: Int): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // Writes a real PNG so the picker and the cropper have a decodable file.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Clearing first means the picker lists only this photo, whatever an earlier test added.
        DeviceImages.images.clear()
        DeviceImages.images.add(file.path)
        // Registers the provider under MediaStore.AUTHORITY so the picker's media query reaches
        // it.
        Robolectric.buildContentProvider(DeviceImages::class.java).create(MediaStore.AUTHORITY)
        return file
    }

    private fun openImageStep(): AiCreateImageActivity {
        val screen = Robolectric.buildActivity(AiCreateImageActivity::class.java).setup().get()
        // Five rows in the style list marks the image step as loaded.
        waitUntil { (screen.findViewById<RecyclerView>(R.id.rvStyleList).adapter?.itemCount ?: 0) == 5 }
        return screen
    }

    @Test
    fun picksAPhotoAndCropsItToASquareAvatar() {
        signIn("13900001351")
        // The photo is 300 by 200, so the crop's 200 by 200 output is a square as large as the
        // shorter side.
        val photo = photoOnDevice(300, 200)
        // With the permission already granted, tapping add goes straight to the picker, with no
        // explanation dialog or request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val screen = openImageStep()
        screen.findViewById<View>(R.id.flImageAdd).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ImageSelectActivity::class.java, pick.intent).setup().get()
        clickRow(picker.findViewById(R.id.rv_image_select_list), 0)
        // Robolectric does not deliver activity results by itself, so the picker's result is
        // handed back here.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivImageAdd).visibility)

        // the custom style takes the photo itself as the image
        clickRow(screen.findViewById(R.id.rvStyleList), 0)
        screen.findViewById<View>(R.id.llBtnGenerate).performClick()
        val toForm = shadowOf(screen).nextStartedActivity
        // The custom style passes the local file path and no URL.
        assertEquals(photo.path, toForm.getStringExtra("imageFile"))
        assertNull(toForm.getStringExtra("imageUrl"))

        val form = Robolectric.buildActivity(AiCreateActivity::class.java, toForm).setup().get()
        form.findViewById<View>(R.id.flBtnCrop).performClick()
        val crop = shadowOf(form).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(ImageCropActivity::class.java, crop.intent).setup().get()
        waitUntil { cropper.findViewById<ImageView>(R.id.ivImage).drawable != null }
        cropper.findViewById<View>(R.id.tvBtnConfirm).performClick()
        // The cropper reports its output file's path in the "file" extra.
        val out = File(shadowOf(cropper).resultIntent.getStringExtra("file")!!)
        // ImageIO reads the written file on the JVM side so its real pixel size can be measured.
        val size = javax.imageio.ImageIO.read(out)
        assertEquals(200 to 200, size.width to size.height)
        shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    }

    @Test
    fun anImageThatCannotBeLoadedIsNotCropped() {
        signIn("13900001352")
        val app = RuntimeEnvironment.getApplication()
        // /files/missing gives the cropper an image it cannot load.
        AiCreateActivity.startWithImage(app, "http://127.0.0.1:${server.port()}/files/missing", null, "男", "", "动漫")
        val form = Robolectric.buildActivity(AiCreateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        form.findViewById<View>(R.id.flBtnCrop).performClick()
        val crop = shadowOf(form).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(ImageCropActivity::class.java, crop.intent).setup().get()
        waitUntil { cropper.isFinishing }
        // The failure shows the not-supported toast and ends the cropper with RESULT_CANCELED.
        assertEquals(app.getString(R.string.image_crop_error_not_support), lastToast())
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(cropper).resultCode)
    }

    @Test
    fun aDeniedPermissionOpensNoPicker() {
        signIn("13900001353")
        val screen = openImageStep()
        screen.findViewById<View>(R.id.flImageAdd).performClick()
        // Without the permission, tapping add first shows an explanation dialog titled 相册权限使用说明.
        val hint = dialogWith(R.id.tv_title)
        assertTrue(texts(hint.window!!.decorView).contains("相册权限使用说明"))
        val asked = shadowOf(screen).lastRequestedPermission
        // Sends a denial back for the request the screen last made.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        advance(16)
        assertTrue(!hint.isShowing)
        // Drains every started intent; none may target the picker.
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivity }.none { it.component?.className == ImageSelectActivity::class.java.name })
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
