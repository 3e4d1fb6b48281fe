/*
 * Lets the user pick a chat background for one target id from a horizontal two-item list, and
 * saves the choice through DbHelper. ChatBgSettingDialog builds the list in withImage after
 * reading the stored path asynchronously, then reacts to taps. Tapping a placeholder or a replace
 * button runs image selection and then cropping, tapping a filled item moves the selection, and
 * confirm saves. ChatBgAdapter keeps the item strings plus the stored path, so its holder can mark
 * the current item. Call withId before withImage, because withImage looks up the stored path by
 * targetId.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.BaseDialog
import base.BaseRecyclerAdapter
import com.hjq.permissions.XXPermissions
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.app.BaseListAdapter2
import com.melnenix.liveai.common.activity.ImagePreviewActivity
import com.melnenix.liveai.common.activity.ImageSelectActivity
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.ui.activity.ImageCropActivity
import com.melnenix.liveai.util.ToastUtils
import config.ConfigManager
import image.ImageLoader
import manager.ActivityStack
import app.media.ImageFileHelper
import java.io.File

/**
 * Only groups the dialog builder and its adapter; it holds no state.
 */
class ChatBgSettings {
    /**
     * Item 0 is always the image given to withImage; item 1 is the stored custom background or an
     * empty-string placeholder.
     */
    class ChatBgSettingDialog(context: Context,) : BaseDialog.Builder<ChatBgSettingDialog>(context), BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnChildClickListener {
        /**
         * The default image; confirm compares the selection against it.
         */
        private var savedImage = ""
        private var selectedImage = ""
        private val adapter: ChatBgAdapter
        private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rvList) }
        /**
         * Key for both reading and saving the background; empty until withId runs.
         */
        private var targetId = ""

        init {
            setContentView(R.layout.chat_bg_setting_dialog)
            setOnClickListener(R.id.tvBtnConfirm)

            // Details and replace buttons inside an item go to onChildClick; taps on the item
            // itself go to onItemClick.
            adapter = ChatBgAdapter(this.context)
            adapter.setItemClickListener(this)
            adapter.setChildClickListener(R.id.ivBtnDetails, this)
            adapter.setChildClickListener(R.id.ivBtnReplace, this)
            // The view lookup may return null, and then the adapter and horizontal layout are not
            // attached.
            recyclerView?.apply {
                setAdapter(this@ChatBgSettingDialog.adapter)
                setLayoutManager(LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false))
            }
        }

        fun withImage(image: String): ChatBgSettingDialog {
            // The list is filled inside the callback, so the adapter has no items until DbHelper
            // answers. Example: default "bg0" plus a stored "/x/a.jpg" that exists, with
            // permission granted, gives ["bg0", "/x/a.jpg"] with item 1 selected.
            DbHelper.getChatBg(targetId) {
                savedImage = image
                selectedImage = it ?: ""
                val items = mutableListOf<String>()
                items.add(image)
                // The stored path is shown only if its file exists and the top activity holds
                // READ_MEDIA_IMAGES; otherwise the slot stays a placeholder.
                if(ImageFileHelper.isExistingFilePath(selectedImage) && XXPermissions.isGranted(ActivityStack.getInstance().topActivity(), "android.permission.READ_MEDIA_IMAGES")) {
                    items.add(selectedImage)
                }else{
                    // An empty string marks the slot that opens the image picker when tapped.
                    items.add("")
                }
                // Set before the data so holders can compare each item with the stored path as
                // they bind.
                adapter.setCurrentImage(selectedImage)
                adapter.setData(items)
                adapter.refresh()
                // This depends only on the stored path, so a stored path whose file is gone still
                // selects index 1, which then holds the placeholder.
                if(selectedImage.length >0) {
                    adapter.setSelected(1)
                }else{
                    adapter.setSelected(0)
                }
            }
            return this
        }

        /**
         * Returns the builder for chaining; call it before withImage.
         */
        fun withId(id: String): ChatBgSettingDialog {
            this.targetId = id
            return this
        }

        override fun onClick(view: View) {
            if (view.id == R.id.tvBtnConfirm) {
                // Reads whatever item is selected at confirm time, including a freshly cropped
                // path that was never saved.
                val selImage = adapter.getItem(adapter.selectHelper.getLastSelectedPosition())
                // An empty selection is the placeholder, so the dialog closes without saving.
                if(selImage.isEmpty()){
                    dismiss()
                }else {
                    // Choosing the default image stores an empty background
                    val image = if (selImage == savedImage) {
                        ""
                    } else {
                        selImage
                    }
                    // The dialog closes whether or not the save worked; the toast and the config
                    // update run only on success.
                    DbHelper.saveChatBg(targetId, image) { saved ->
                        dismiss()
                        if (!saved) return@saveChatBg
                        ToastUtils.toast("设置成功")
                        // Stores targetId, not the image path, in the config's chatBg field.
                        ConfigManager.getInstance().getConfig().chatBg = targetId
                    }
                }
            }
        }

        /**
         * Only item 1 can be empty, so this branch starts picking for the placeholder slot; a
         * filled item hands its position to the selection helper along with the item count.
         */
        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            if (adapter.getItem(position).isEmpty()) {
                pickImage(position)
            }else{
                adapter.updateItem(position, adapter.getItem(position), adapter.itemCount)
            }
        }

        /**
         * Details opens a preview of the item's path; replace uses the same pick-and-crop flow as
         * the placeholder.
         */
        override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
            if (childView?.id == R.id.ivBtnDetails) {
                ImagePreviewActivity.start(context, adapter.getItem(position))
            } else if (childView?.id == R.id.ivBtnReplace) {
                pickImage(position)
            }
        }

        /**
         * The cropped image replaces the item at index. Nothing happens when the hosting activity
         * is not a BaseActivity.
         */
        private fun pickImage(index:Int) {
            (getActivity() as? BaseActivity)?.let { activity ->
                ImageSelectActivity.start(activity, 1, object :
                    ImageSelectActivity.ImageSelectListener {
                    // The picker is asked for one image, so only the first entry is cropped.
                    override fun onSelected(data: List<String>) {
                        ImageCropActivity.start(
                            activity, null, File(data[0]), null, object : ImageCropActivity.CropListener {
                                override fun onCropDetails(details: String) {
                                }

                                override fun onCropSuccess(fileUri: Uri, fileName: String, file: File?) {
                                    // The cropped file's path overwrites the string at index;
                                    // nothing is saved until confirm.
                                    adapter.setItem(index, file?.path.toString())
                                }
                            }
                        )
                    }
                })
            }
        }
    }

    /**
     * Each item is a path string; an empty string draws as a hidden placeholder.
     */
    class ChatBgAdapter(context: Context) : BaseListAdapter2<String>(context) {
        /**
         * Stored path from withImage, compared with items to decide which one shows the current
         * label.
         */
        private var currentImage = ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatBgItemHolder {
            return ChatBgItemHolder()
        }

        fun updateItem(position: Int, item: String, selectedIndex: Int) {
            selectHelper.toggleItem(position, item, selectedIndex)
        }

        fun setCurrentImage(image: String) {
            this.currentImage = image
        }

        /**
         * Views are looked up lazily and may be null, so every visibility change is null-safe.
         */
        inner class ChatBgItemHolder :
            BaseListAdapter<String>.BaseViewHolder(R.layout.chat_bg_setting_dialog_item) {

            private val imageView: ImageView? by lazy { findViewById<ImageView>(R.id.ivImage) }
            private val maskView: ImageView? by lazy { findViewById<ImageView>(R.id.ivMaskView) }
            private val detailsButton: ImageView? by lazy { findViewById<ImageView>(R.id.ivBtnDetails) }
            private val replaceButton: ImageView? by lazy { findViewById<ImageView>(R.id.ivBtnReplace) }
            private val currentBgText: TextView? by lazy { findViewById<TextView>(R.id.tvCurrentBg) }
            private val defaultText: TextView? by lazy { findViewById<TextView>(R.id.tvDefault) }
            private val bodyLayout: RelativeLayout? by lazy { findViewById<RelativeLayout>(R.id.rlBody) }

            override fun bind(position: Int) {
                val item = getItem(position)
                // The default item never gets a details button.
                if (position == 0) {
                    detailsButton?.visibility = View.GONE
                } else {
                    detailsButton?.visibility = View.VISIBLE
                }

                // Without a stored custom image the default item is marked as current
                if(currentImage.isEmpty()){
                    if(position != 0){
                        currentBgText?.visibility = View.GONE
                    }else{
                        currentBgText?.visibility = View.VISIBLE
                    }
                }else{
                    // With a stored path, the label goes only on a non-default, non-empty item
                    // equal to it; a replaced item loses the label once redrawn, because its new
                    // path no longer matches.
                    if(position == 0 ){
                        currentBgText?.visibility = View.GONE
                    }else if(item.isEmpty()){
                        currentBgText?.visibility = View.GONE
                    }else{
                        if(currentImage == item){
                            currentBgText?.visibility = View.VISIBLE
                        }else{
                            currentBgText?.visibility = View.GONE
                        }
                    }
                }
                // A placeholder hides the image, mask and body.
                if(item.isEmpty()){
                    imageView?.visibility = View.GONE
                    maskView?.visibility = View.GONE
                    bodyLayout?.visibility = View.GONE
                }else {
                    // Loads the path into the image view with a size read from R.dimen.dp_12.
                    ImageLoader.load(context, imageView, item, context.resources.getDimensionPixelSize(R.dimen.dp_12))
                    imageView?.visibility = View.VISIBLE

                    // The mask marks the selected item.
                    if (isSelectedPosition(position)) {
                        maskView?.visibility = View.VISIBLE
                    } else {
                        maskView?.visibility = View.GONE
                    }
                    bodyLayout?.visibility = View.VISIBLE
                    // The default item shows its label instead of a replace button, so item 0
                    // cannot be replaced.
                    if (position == 0) {
                        defaultText?.visibility = View.VISIBLE
                        replaceButton?.visibility = View.GONE
                    } else {
                        defaultText?.visibility = View.GONE
                        replaceButton?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
