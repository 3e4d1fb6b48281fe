/*
 * Lets the user pick up to maxSelect images from those MediaStore reports and returns their file
 * paths to the caller. start first requests the read permission: READ_MEDIA_IMAGES from API 33 on,
 * READ_EXTERNAL_STORAGE before that. It can show an explanation dialog while the request is
 * pending, then launches this screen for a result and turns that result into onSelected or
 * onCancel. Inside the screen, initData queries MediaStore once and fills a three-column grid. A
 * tap either finishes at once (single pick) or toggles the shared selected list, which the holders
 * read to draw their checkboxes. finishWith puts the chosen paths under the same extra key that
 * start reads back.
 */
package com.melnenix.liveai.common.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.ImageFileHelper
import base.BaseActivity
import base.BaseRecyclerAdapter
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.ui.dialog.NotificationPermissionDialog
import com.melnenix.liveai.widget.StatusLayout
import com.zhike.naitangai.R
import image.ImageLoader
import java.io.File

/**
 * Lists the device's images (MediaStore, newest first) in a grid and hands back the paths of the
 * chosen files. With one to pick, a tap returns at once; with more, the taps check images and the
 * floating button returns them.
 */
class ImageSelectActivity : AppActivity(), BaseRecyclerAdapter.ItemClickListener {

    companion object {
        private const val INTENT_KEY_IN_MAX_SELECT = "maxSelect"
        private const val INTENT_KEY_OUT_IMAGE_LIST = "imageList"

        /**
         * Asks for the media permission first; a non-empty hint is shown while the system prompt
         * is up. A denial reports a cancel.
         */
        fun start(activity: BaseActivity, maxSelect: Int = 1, listener: ImageSelectListener?, hint: String? = null) {
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE
            var hintDialog: NotificationPermissionDialog.NotificationPermissionDialogBuilder? = null
            // The hint dialog appears only while the permission is still missing, so when it is
            // already granted the picker opens with no dialog.
            if (!hint.isNullOrEmpty() && !XXPermissions.isGranted(activity, permission)) {
                hintDialog = NotificationPermissionDialog.NotificationPermissionDialogBuilder(activity)
                    .setTitle("相册权限使用说明")
                    .setContent(hint)
                hintDialog.show()
            }
            XXPermissions.with(activity).permission(permission).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    hintDialog?.dismiss()
                    // When only part of the request is granted, the picker does not open and the
                    // listener is not called.
                    if (!allGranted) return
                    val intent = Intent(activity, ImageSelectActivity::class.java)
                        .putExtra(INTENT_KEY_IN_MAX_SELECT, maxSelect)
                    activity.startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            val images = data?.getStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST)
                            // A screen closed without a result, for example by back, has no data
                            // and so reaches onCancel. An empty list also reaches onCancel.
                            if (resultCode == RESULT_OK && !images.isNullOrEmpty()) listener?.onSelected(images)
                            else listener?.onCancel()
                        }
                    })
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    hintDialog?.dismiss()
                    listener?.onCancel()
                }
            })
        }
    }

    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_image_select_hint) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_image_select_list) }
    private val confirmView: TextView? by lazy { findViewById(R.id.fab_image_select_floating) }

    private var maxSelect = 1
    private val adapter: ImageSelectAdapter by lazy { ImageSelectAdapter() }
    /** Checked paths in the order they were checked. */
    private val selected = ArrayList<String>()

    override fun getLayoutId() = R.layout.image_select_activity

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initView() {
        // A missing, zero or negative count becomes 1, which is single-pick mode.
        maxSelect = intent.getIntExtra(INTENT_KEY_IN_MAX_SELECT, 1).coerceAtLeast(1)
        setOnClickListener(R.id.ivBtnBack, R.id.fab_image_select_floating)
        adapter.setOnItemClickListener(this)
        recyclerView?.layoutManager = GridLayoutManager(this, 3)
        recyclerView?.adapter = adapter
        // The confirm button only shows in multi-pick mode, because in single-pick mode a tap
        // returns at once.
        confirmView?.visibility = if (maxSelect > 1) View.VISIBLE else View.GONE
    }

    override fun initData() {
        val images = queryImages()
        adapter.setData(images)
        // An empty result, including one after a failed query, shows the status layout's empty
        // state.
        if (images.isEmpty()) showEmpty() else showComplete()
    }

    /** Paths of the readable images MediaStore knows, newest first. */
    private fun queryImages(): List<String> {
        val images = ArrayList<String>()
        try {
            // Reads only the DATA column (the file path), only for rows whose SIZE is above zero,
            // ordered by DATE_MODIFIED descending.
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.MediaColumns.DATA),
                MediaStore.MediaColumns.SIZE + " > 0",
                null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
            )?.use { cursor ->
                val column = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                while (cursor.moveToNext()) {
                    val path = cursor.getString(column)
                    // Each path is added only if ImageFileHelper.isExistingFilePath accepts it.
                    if (ImageFileHelper.isExistingFilePath(path)) images.add(path)
                }
            }
        } catch (e: RuntimeException) {
            // A failed query, such as a SecurityException (a RuntimeException), shows a toast and
            // returns whatever was collected instead of crashing.
            toast(R.string.image_select_error)
        }
        return images
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val path = adapter.getItem(position)
        // In single-pick mode the tapped path is returned at once and selected is never touched.
        if (maxSelect == 1) {
            finishWith(arrayListOf(path))
            return
        }
        // A tap on a checked image unchecks it, and a tap on an unchecked one is refused at the
        // limit. For example, with maxSelect 3 and three checked, a fourth tap only shows the
        // toast and changes nothing.
        if (selected.contains(path)) {
            selected.remove(path)
        } else if (selected.size >= maxSelect) {
            toast(getString(R.string.image_select_max_hint, maxSelect))
            return
        } else {
            selected.add(path)
        }
        // Only the tapped cell is rebound, which redraws its checkbox from selected.
        adapter.notifyItemChanged(position)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBtnBack -> finish()
            R.id.fab_image_select_floating -> {
                // The result gets a copy of selected, not the activity's own list.
                if (selected.isEmpty()) toast(R.string.image_select_title) else finishWith(ArrayList(selected))
            }
        }
    }

    private fun finishWith(images: ArrayList<String>) {
        // The paths go under INTENT_KEY_OUT_IMAGE_LIST, the key that the callback in start reads.
        setResult(RESULT_OK, Intent().putStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST, images))
        finish()
    }

    private inner class ImageSelectAdapter : BaseListAdapter<String>(this@ImageSelectActivity) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = ImageHolder()

        inner class ImageHolder : BaseViewHolder(R.layout.image_select_item) {
            private val imageView: ImageView? by lazy { findViewById(R.id.iv_image_select_image) }
            private val checkLayout: View? by lazy { findViewById(R.id.fl_image_select_check) }
            private val checkBox: CheckBox? by lazy { findViewById(R.id.cb_image_select_check) }

            override fun bind(position: Int) {
                val path = getItem(position)
                ImageLoader.load(context, imageView, File(path))
                checkLayout?.visibility = if (maxSelect > 1) View.VISIBLE else View.GONE
                // The checked state is read from selected on every bind, so recycled cells never
                // keep a stale check.
                checkBox?.isChecked = selected.contains(path)
            }
        }
    }

    /** onCancel has an empty default. */
    interface ImageSelectListener {
        fun onSelected(data: List<String>)
        fun onCancel() {}
    }
}
