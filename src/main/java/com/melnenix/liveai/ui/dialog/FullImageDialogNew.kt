/*
 * Shows a bottom-sheet dialog that requests AI-generated images from a prompt, style, sex and
 * optional source image, lists the results horizontally and hands the chosen image URL to a
 * listener. Builder drives the flow: it restores saved draft images into ImageAdapter and starts a
 * request when shown with an empty list. It then moves the views between loading, failure and
 * result states through updateState, keyed by the shared progress counter (-1 failed, 0–99
 * loading, 100 or more finished). A list footer mirrors these states once images exist, so later
 * generations append to the list instead of replacing it, and the list is saved back as a draft on
 * dismiss.
 */
package com.melnenix.liveai.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseDialog as DialogView
import base.BottomSheetDialogView
import app.ui.helper.ClickThrottler
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.hjq.http.request.PostRequest
import com.hjq.shape.layout.ShapeFrameLayout
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.common.activity.ImagePreviewActivity
import com.melnenix.liveai.http.api.PhotoToPhotoApi
import com.melnenix.liveai.http.api.TextToPhotoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.dialog.FullImageDialog.ImageInfo
import com.melnenix.liveai.util.ToastUtils
import com.melnenix.liveai.widget.HorizontalScrollSlideView
import com.melnenix.widget.layout.WrapRecyclerView
import exception.ServerErrorException
import image.ImageLoader
import app.media.ImageFileHelper
import java.io.File

/**
 * Holds no state of its own; it only groups the listener contract, the dialog builder and the
 * image adapter.
 */
class FullImageDialogNew {

    /**
     * Callbacks fire from onClick after the dialog is dismissed; onClose has an empty default so
     * implementers may override only onConfirm.
     */
    interface Listener {

        /**
         * text is the image URL of the selected item, or null when nothing is selected.
         */
        fun onConfirm(dialog: DialogView?, text: String?)

        fun onClose(dialog: DialogView?) {}
    }

    class Builder(context: Context) : DialogView.Builder<Builder>(context) {

        /**
         * The full-size loading and failure views in the dialog layout are used while the list is
         * empty; the item* fields further down are their counterparts inside the list footer once
         * images exist.
         */
        private val loadingContainer: LinearLayout? by lazy { findViewById(R.id.llLoading) }

        private val loadingProgressView: TextView? by lazy { findViewById(R.id.tvLoadingProgress) }

        private val failContainer: LinearLayout? by lazy { findViewById(R.id.llBtnFail) }

        private val failTipView: TextView? by lazy { findViewById(R.id.tvFailTip) }

        private val failRebuildView: TextView? by lazy { findViewById(R.id.tvFailTipRebuild) }

        private val listView: WrapRecyclerView? by lazy { findViewById(R.id.rvList) }

        private val confirmButton: TextView? by lazy { findViewById(R.id.tvBtnConfirm) }
        private val slideView: HorizontalScrollSlideView? by lazy { findViewById(R.id.hssvList) }
        /**
         * Footer view added in init; the nullable fields after it are looked up inside it rather
         * than bound by the adapter.
         */
        private var itemView: View? = null
        private var emptyItemView: LinearLayout? = null
        private var emptyTipImageView: ImageView? = null
        private var emptyTipTextView: TextView? = null
        private var itemLoadingContainer: LinearLayout? = null
        private var itemLoadingProgress: TextView? = null
        private var failItemView: LinearLayout? = null
        private var failItemTipView: TextView? = null
        private var failItemRebuildView: TextView? = null
        private var listener: Listener? = null
        private var autoRetry: Boolean = true
        /**
         * Blocks startAutoRequest from starting a second run while set; cleared on failure or when
         * an appended result arrives.
         */
        private var autoRequest: Boolean = false
        private var requestFinished: Boolean = false
        private var prompt: String? = ""
        private var sex: String? = ""
        private var paintingStyle: String? = ""
        /**
         * A non-empty value switches startRequest to the image-to-image API; setImageFile fills it
         * with a base64 data URI.
         */
        private var imageData: String? = ""
        private val imageAdapter = ImageAdapter(context)
        /**
         * Shared with the delayed ticks in updateState: -1 means failed, 100 or more means
         * finished, anything else is the shown loading percentage.
         */
        private var progress: Int = 0
        /**
         * Set in onHttpFail when the error is a ServerErrorException; chooses which retry hint the
         * failure views show.
         */
        private var customUploadHint: Boolean = false

        init {
            setContentView(R.layout.full_image_dialog_new)
            // Only generates automatically when no draft images were restored, so reopening with
            // drafts starts no new request.
            addOnShowListener(object : DialogView.OnShowListener {
                override fun onShow(dialog: DialogView?) {
                    if (!hasItems()) {
                        startRequest()
                    }
                }
            })
            // Persists the current list, including newly generated images, so the next builder
            // restores them in init.
            addOnDismissListener(object : DialogView.OnDismissListener {
                override fun onDismiss(dialog: DialogView?) {
                    SaveDataHelper.setDraftCreateAiImages(imageAdapter.getData())
                }
            })
            // llBtnFail is the full-size failure container; tapping it retries through onClick.
            setOnClickListener(R.id.ivBtnClose, R.id.tvBtnConfirm, R.id.llBtnFail)
            listView?.adapter = imageAdapter
            listView?.isNestedScrollingEnabled = false
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            listView?.layoutManager = layoutManager
            // Sets max 1 and single mode, so tapping another image replaces the current choice.
            imageAdapter.resetSelection()
            //初始禁用 等待生图后再可用
            confirmButton?.isEnabled = false
            // Restored drafts show the list at once with the first image selected and confirm
            // enabled.
            val haveList = SaveDataHelper.getDraftCreateAiImages()
            if (!haveList.isNullOrEmpty()) {
                imageAdapter.setData(haveList.toMutableList())
                imageAdapter.selectPositions(0)
                confirmButton?.isEnabled = true
                loadingContainer?.visibility = View.GONE
                failContainer?.visibility = View.GONE
                listView?.visibility = View.VISIBLE
            }
            // Footer is added after any draft data is set, and its child views are kept in fields
            // for updateState and setLoadingState.
            itemView = listView?.addFooterView(R.layout.full_image_dialog_item)
            emptyItemView = itemView?.findViewById(R.id.llEmpty)
            emptyTipImageView = itemView?.findViewById(R.id.ivEmptyTip)
            emptyTipTextView = itemView?.findViewById(R.id.tvEmptyTip)

            itemLoadingContainer = itemView?.findViewById(R.id.llLoading)
            itemLoadingProgress = itemView?.findViewById(R.id.tvLoadingProgress)
            failItemView = itemView?.findViewById(R.id.llBtnFail)
            failItemTipView = itemView?.findViewById(R.id.tvFailTip)
            failItemRebuildView = itemView?.findViewById(R.id.tvFailTipRebuild)
            // Forwards the footer's failure tap to onClick with the full-size failure container,
            // so it passes the same throttle check and reaches the retry branch.
            failItemView?.setOnClickListener {
                failContainer?.let { onClick(it) }
            }

            // The same footer view is added seven times and the list goes to the slide view as its
            // slide targets.
            val dataList = mutableListOf<View>()
            dataList.add(itemView!!)
            dataList.add(itemView!!)
            dataList.add(itemView!!)
            dataList.add(itemView!!)
            dataList.add(itemView!!)
            dataList.add(itemView!!)
            dataList.add(itemView!!)
            // With no images yet the list stays hidden and the full-size loading or failure views
            // take its place.
            if (!hasItems()) listView?.visibility = View.GONE
            slideView?.setSlideViews(dataList)
            // Reaching the slide end only shows a toast.
            slideView?.setOnSlideEndListener {
                ToastUtils.toast("底部")
            }
        }

        /**
         * 更新状态
         */
        @SuppressLint("SetTextI18n")
        fun updateState(
            isSuccess: Boolean? = false,
            errMsg: String? = null
        ) {
            // -1 is set only by the request callbacks; this branch returns without scheduling a
            // tick, and any tick already queued returns because progress is negative.
            if (progress == -1) {
                when {
                    hasItems() -> {
                        // 生图失败
                        if (!errMsg.isNullOrEmpty()) {
                            // errMsg comes only from onHttpFail; for an empty result the tip keeps
                            // its previous text.
                            failItemTipView?.text = "生图失败：$errMsg"
                        }
                        // A ServerErrorException switches the hint to custom upload instead of
                        // regenerate.
                        if (customUploadHint) {
                            failItemRebuildView?.text = "可通过自定义上传图片"
                        } else {
                            failItemRebuildView?.text = "点击重新生成"
                        }
                        // 失败后隐藏加载和空状态
                        itemLoadingContainer?.visibility = View.GONE
                        emptyItemView?.visibility = View.GONE
                        // 显示失败界面
                        failItemView?.visibility = View.VISIBLE
                    }
                    else -> {
                        // Same failure handling as above, but on the full-size views because no
                        // image exists yet.
                        if (!errMsg.isNullOrEmpty()) {
                            failTipView?.text = "生图失败：$errMsg"
                        }
                        if (customUploadHint) {
                            failRebuildView?.text = "可通过自定义上传图片"
                        } else {
                            failRebuildView?.text = "点击重新生成"
                        }
                        // 隐藏加载
                        loadingContainer?.visibility = View.GONE
                        // Hide list
                        listView?.visibility = View.GONE
                        // 显示失败
                        failContainer?.visibility = View.VISIBLE
                    }
                }
                return
            }
            // Reached from onHttpSuccess with progress 100, or when the tick chain counts up to
            // 100 by itself, 100 ticks of 200 ms, about 20 seconds after start.
            if (progress >= 100) {
                // 生图成功
                if (hasItems()) {
                    // 成功生图后隐藏加载和失败界面
                    itemLoadingContainer?.visibility = View.GONE
                    failItemView?.visibility = View.GONE
                    // 显示空状态
                    emptyItemView?.visibility = View.VISIBLE
                } else {
                    // 隐藏整个加载容器
                    loadingContainer?.visibility = View.GONE
                    // 隐藏失败
                    failContainer?.visibility = View.GONE
                    // The list is revealed only when isSuccess is true; onHttpStart passes the
                    // default false, so a tick chain reaching 100 on its own hides the loading
                    // view without showing the list.
                    if (isSuccess == true) {
                        listView?.visibility = View.VISIBLE
                    }
                }
                //重置生图百分比
                loadingProgressView?.text = "0%"

                return
            }
            // 显示生图loading状态 开始记录百分比
            // 每次更新百分比200毫秒
            postDelayed({
                // A callback may have set progress to -1 or 100 while this tick was queued, so
                // each tick rechecks and stops without rescheduling.
                if (progress < 0) return@postDelayed
                if (progress >= 100) return@postDelayed
                if (hasItems()) {
                    // 显示加载状态
                    itemLoadingProgress?.text = "${progress}%"
                    emptyItemView?.visibility = View.GONE
                    failItemView?.visibility = View.GONE
                    itemLoadingContainer?.visibility =
                        View.VISIBLE
                } else {
                    // 显示加载状态
                    loadingProgressView?.text = "${progress}%"
                    listView?.visibility = View.GONE
                    failContainer?.visibility = View.GONE
                    loadingContainer?.visibility =
                        View.VISIBLE
                }
                // Advances one percent and reschedules: starting at 0 the ticks show 0% up to 99%,
                // then the call after the last tick takes the finished branch.
                progress++
                updateState(isSuccess)
            }, 200)
        }

        override fun createDialog(context: Context, themeId: Int): DialogView {
            val dialog = BottomSheetDialogView(context, themeId)
            val params = dialog.getBehavior()
            // Peek height is screen height divided by 1.3 and truncated, e.g. 2400 px gives 1846
            // px.
            params.setPeekHeight((getResources().displayMetrics.heightPixels / 1.3).toInt())
            return dialog
        }

        /**
         * Keeps the image of the last entry the map iteration yields; single mode keeps at most
         * one entry, and the result is null when nothing is selected or the entry is not an
         * ImageInfo.
         */
        fun getSelectedUrl(): String? {
            var url: String? = null
            for ((_, value) in imageAdapter.getSelectedItems()) {
                url = (value as? ImageInfo)?.image
            }
            return url
        }

        /**
         * Blocked taps are dropped before any branch runs.
         */
        override fun onClick(view: View) {
            if (ClickThrottler.isViewBlocked(view)) {
                return
            }
            when (view.id) {
                R.id.ivBtnClose -> {
                    // Dismisses before notifying, so the listener receives the dialog after
                    // dismissal.
                    dismiss()
                    listener?.onClose(getDialog())
                }

                R.id.tvBtnConfirm -> {
                    dismiss()
                    listener?.onConfirm(getDialog(), getSelectedUrl())
                }

                R.id.llBtnFail -> {
                    // Starts a new request with the current prompt fields.
                    startRequest()
                }
            }
        }

        private fun startRequest() {
            // 开始记录百分比
            // 发送POST请求
            val request: PostRequest = EasyHttp.post(getDialog())
            // Text-only requests use TextToPhotoApi; a source image switches to PhotoToPhotoApi
            // with the same fields plus the image, and both responses are parsed as
            // TextToPhotoApi.Bean.
            val api: IRequestApi
            if (imageData.isNullOrEmpty()) {
                api = TextToPhotoApi().apply {
                    setPrompt(prompt)
                    setPaintingStyle(paintingStyle)
                    setSex(sex)
                }
            } else {
                api = PhotoToPhotoApi().apply {
                    setPrompt(prompt)
                    setPaintingStyle(paintingStyle)
                    setSex(sex)
                    setImage(imageData)
                }
            }
            request.api(api).request(object :
                OnHttpListener<HttpData<TextToPhotoApi.Bean>> {
                override fun onHttpStart(api: IRequestApi) {
                    // Restarts the percentage at 0 and begins a tick chain with isSuccess false.
                    progress = 0
                    updateState()
                }

                override fun onHttpSuccess(result: HttpData<TextToPhotoApi.Bean>) {
                    // An unsuccessful response or an empty URL list counts as failure with the
                    // regenerate hint, not the custom upload hint.
                    if (!result.isRequestSuccess() || result.getData()?.imageUrls.isNullOrEmpty()) {
                        customUploadHint = false
                        autoRequest = false
                        progress = -1
                        updateState()
                        return
                    }
                    if (result.isRequestSuccess()) {
                        if (!result.getData()?.imageUrls.isNullOrEmpty()) {
                            progress = 100
                            // updateState runs before the item is added, so hasItems still
                            // reflects the list before this result: the first result reveals the
                            // full-size list, later ones reset the footer to its empty view.
                            updateState(true)
                            if (!hasItems()) {
                                // Only the first returned URL is kept; type 0 makes the adapter
                                // bind it as an image.
                                val dataList = mutableListOf<ImageInfo>()
                                dataList.add(
                                    ImageInfo(
                                        0,
                                        result.getData()?.imageUrls?.get(0) ?: ""
                                    )
                                )
                                imageAdapter.setData(dataList)
                                imageAdapter.selectPositions(0)
                                confirmButton?.isEnabled = true
                            } else {
                                // Appends rather than replaces, so the existing selection stays as
                                // it was.
                                imageAdapter.addItem(
                                    ImageInfo(
                                        0,
                                        result.getData()?.imageUrls?.get(0) ?: ""
                                    )
                                )
                                // Ends the auto run so startAutoRequest can start another, then
                                // swaps the footer from loading back to empty.
                                autoRequest = false
                                setLoadingState(false)
                            }
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // Only a ServerErrorException offers the custom upload hint; any other failure
                    // offers regenerate.
                    customUploadHint = throwable is ServerErrorException
                    autoRequest = false
                    progress = -1
                    updateState(errMsg = throwable.message)
                }

                override fun onHttpEnd(api: IRequestApi) {
                }
            })
        }

        /**
         * 是否有生图过
         */
        private fun hasItems(): Boolean {
            // Every state decision picks footer views or full-size views from this count, which
            // includes restored drafts.
            if (imageAdapter.getCount() > 0) {
                return true
            }
            return false
        }

        fun startAutoRequest() {
            // Ignored while a previous auto run is still marked active; shows the footer loading
            // view before the request callbacks take over.
            if (autoRequest) {
                return
            }
            autoRequest = true
            // Reset here but read nowhere in the dialog code shown.
            requestFinished = false
            setLoadingState(true)
            startRequest()
        }

        /**
         * Toggles only the footer views; the full-size containers are untouched.
         */
        private fun setLoadingState(isLoading: Boolean) {
            if (isLoading) {
                emptyItemView?.visibility = View.GONE
                itemLoadingContainer?.visibility = View.VISIBLE
            } else {
                itemLoadingContainer?.visibility = View.GONE
                emptyItemView?.visibility = View.VISIBLE
            }
        }

        fun setImageFile(file: File?): Builder {
            // A null or missing file leaves any earlier imageData unchanged; an existing file
            // becomes a JPEG base64 data URI, which makes startRequest use PhotoToPhotoApi.
            if (file != null && ImageFileHelper.isExistingFile(file)) {
                setImageData("data:image/jpeg;base64," + ImageFileHelper.readFileAsBase64(file))
            }
            return this
        }

        /**
         * Each setter returns the builder for chaining, and the value is read at the next
         * startRequest.
         */
        fun setImageData(imageData: String?): Builder {
            this.imageData = imageData
            return this
        }

        fun setListener(listener: Listener?): Builder {
            this.listener = listener
            return this
        }

        fun setPaintingStyle(paintingStyle: String?): Builder {
            this.paintingStyle = paintingStyle
            return this
        }

        fun setSex(sex: String?): Builder {
            this.sex = sex
            return this
        }

        fun setPrompt(text: String?): Builder {
            this.prompt = text
            return this
        }
    }

    /**
     * Holds the generated ImageInfo items and tracks selection by adapter position.
     */
    class ImageAdapter(context: Context) :
        BaseListAdapter<ImageInfo>(context) {

        private var selectMode = 1 // 1:单选 其他:多选
        private var maxSelectCount = Int.MAX_VALUE
        /**
         * Maps position to item; only this class changes it, and getSelectedUrl reads it directly.
         */
        private val selectedItems = HashMap<Int, Any>()

        /**
         * Adds to the selection without clearing earlier entries or checking maxSelectCount, then
         * redraws all rows.
         */
        fun selectPositions(vararg selected: Int) {
            for (position in selected) {
                selectedItems[position] = getItem(position)
            }
            notifyDataSetChanged()
        }

        fun getSelectedItems(): HashMap<Int, Any> {
            return selectedItems
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return ImageViewHolder()
        }

        private fun setMaxSelectCount(maxSelectCount: Int) {
            this.maxSelectCount = maxSelectCount
        }

        private fun setSelectMode(selectMode: Int) {
            this.selectMode = selectMode
        }

        fun isSingleSelect(): Boolean {
            // True only when both max 1 and mode 1 hold, the state resetSelection sets.
            return maxSelectCount == 1 && selectMode == 1
        }

        fun getSelectMode(): Int {
            return selectMode
        }

        fun resetSelection() {
            setMaxSelectCount(1)
            setSelectMode(1)
        }

        inner class ImageViewHolder :
            BaseListAdapter<ImageInfo>.BaseViewHolder(R.layout.full_image_dialog_item) {
            private val parentLayout: ShapeFrameLayout? by lazy { findViewById(R.id.sflParent) }
            private val imageView: ImageView? by lazy { findViewById(R.id.ivImage) }
            private val ivMaskView: ImageView? by lazy { findViewById(R.id.ivMaskView) }
            private val ivBtnDetails: ImageView? by lazy { findViewById(R.id.ivBtnDetails) }
            private val emptyItemView: LinearLayout? by lazy { findViewById(R.id.llEmpty) }
            private val emptyTipImageView: ImageView? by lazy { findViewById(R.id.ivEmptyTip) }

            private val emptyTipTextView: TextView? by lazy { findViewById(R.id.tvEmptyTip) }
            private val itemLoadingContainer: LinearLayout? by lazy { findViewById(R.id.llLoading) }

            @SuppressLint("NotifyDataSetChanged")
            override fun onBindView(position: Int) {
                // Type 1 marks an entry that only hides the details button and loads no image;
                // other types load the URL with the dp_12 corner radius and show the details
                // button.
                val data = getItem(position) as ImageInfo
                if (data.type == 1) {
                    ivBtnDetails?.visibility = View.GONE
                } else {
                    emptyItemView?.visibility = View.GONE
                    ImageLoader.loadRoundImage(
                        context,
                        imageView,
                        data.image,
                        context.resources.getDimensionPixelSize(R.dimen.dp_12)
                    )
                    ivBtnDetails?.visibility = View.VISIBLE
                    imageView?.visibility = View.VISIBLE
                }

                // The mask view is what marks an item as selected.
                if (selectedItems.containsKey(position)) {
                    ivMaskView?.visibility = View.VISIBLE
                } else {
                    ivMaskView?.visibility = View.GONE
                }
                ivBtnDetails?.setOnClickListener {
                    // The details button opens a full preview of this item's image.
                    ImagePreviewActivity.start(context, data.image)
                }

                val background =
                    parentLayout?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.white))
                background?.intoBackground()
                // Example with max 1: tapping the selected item does nothing; tapping another
                // clears the map and redraws all rows, so the size check passes (0 < 1) and the
                // new position is added.
                parentLayout?.setOnClickListener {
                    if (selectedItems.containsKey(position)) {
                        if (isSingleSelect()) {
                            return@setOnClickListener
                        } else {
                            // 多选模式取消选择
                            selectedItems.remove(position)
                        }
                    } else {
                        // 单选模式：清除之前选择
                        if (maxSelectCount == 1) {
                            selectedItems.clear()
                            notifyDataSetChanged()
                        }
                        // Reached in multi-select when the map is full, e.g. max 3 with 3
                        // selected: shows the formatted hint and leaves the selection unchanged.
                        if (selectedItems.size >= maxSelectCount) {
                            val hintTemplate = getString(R.string.select_max_hint)
                            val hint = String.format(hintTemplate, maxSelectCount)
                            Toaster.show(hint)
                            return@setOnClickListener
                        }
                        // 选择新项
                        selectedItems[position] = getItem(position)
                    }
                    // 通知UI更新
                    notifyItemChanged(position)
                }
            }
        }
    }
}
