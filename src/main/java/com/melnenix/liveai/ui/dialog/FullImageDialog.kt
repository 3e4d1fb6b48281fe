/*
 * Shows a bottom-sheet dialog that asks a server to generate an AI image from text, style and sex,
 * or from those plus a source image, and lets the user pick one generated image to hand back
 * through ResultListener. Builder drives the flow: its constructor restores draft images, adds a
 * header cell and, when the list is still empty, fires the first request, while scrolling to the
 * end fires further requests that append images. During a request, progress counts up on a 200 ms
 * timer and is drawn either in the dialog's own status views (empty list) or in the header cell
 * (list has images), as chosen by isLoadingVisible. ImageAdapter holds the images and a
 * position-keyed selection map that getSelectedImage reads.
 */
package com.melnenix.liveai.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.hjq.shape.layout.ShapeFrameLayout
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.common.activity.ImagePreviewActivity
import com.melnenix.liveai.http.api.PhotoToPhotoApi
import com.melnenix.liveai.http.api.TextToPhotoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.widget.layout.WrapRecyclerView
import exception.ServerErrorException
import image.ImageLoader
import app.media.ImageFileHelper
import app.ui.helper.ClickThrottler
import base.BaseDialog
import base.BottomSheetDialogView
import java.io.File

/**
 *    desc   : 弹窗
 */
class FullImageDialog {

    /**
     * Collects the request inputs through chained setters and owns the request, progress and
     * selection state of one dialog instance.
     */
    class Builder(context: Context) :
        BaseDialog.Builder<Builder>(context) {

        /**
         * Empty-state view inside the header cell; it is shown again by showLoadingLayout(false)
         * and by updateState once progress reaches 100 while images are present.
         */
        private  var emptyLayout: LinearLayout?=null
        /**
         * Dialog-level status views, used only while the adapter is empty; the item* fields below
         * hold the same ids taken from the header cell and are used once images exist.
         */
        private val loadingLayout: LinearLayout? by lazy { findViewById<LinearLayout?>(R.id.llLoading) }
        private val loadingProgressText: TextView? by lazy { findViewById<TextView?>(R.id.tvLoadingProgress) }
        private  var emptyTipImage: ImageView?=null
        private  var emptyTipText: TextView?=null
        private val failLayout: LinearLayout? by lazy { findViewById<LinearLayout?>(R.id.llBtnFail) }
        private val failTipText: TextView? by lazy { findViewById<TextView?>(R.id.tvFailTip) }
        private val rebuildTipText: TextView? by lazy { findViewById<TextView?>(R.id.tvFailTipRebuild) }
        private val recyclerView: WrapRecyclerView? by lazy { findViewById<WrapRecyclerView?>(R.id.rvList) }
        private val confirmButton: TextView? by lazy { findViewById<TextView?>(R.id.tvBtnConfirm) }

        /**
         * Header cell views, filled in the constructor after addHeaderView; they stay null if the
         * RecyclerView is absent from the layout.
         */
        private var itemView: View? = null
        private var itemLoadingLayout: LinearLayout? = null
        private var itemLoadingProgress: TextView? = null
        private var itemFailLayout: LinearLayout? = null
        private var itemFailTip: TextView? = null
        private var itemRebuildTip: TextView? = null

        /**
         * Put into single-select mode by reset() in the constructor, so item taps keep at most one
         * entry in its selection map.
         */
        private val adapter: ImageAdapter = ImageAdapter(context)
        /**
         * Set when the last item becomes visible during a scroll and cleared by startRequest, so
         * each further request needs the user to reach the end again.
         */
        private var canLoadMore = false
        private var requesting = false  // 是否正在请求中
        /**
         * -1 marks a failed request, 0 to 99 a running animation and 100 or more a finished one;
         * updateProgress and updateState read it to decide whether the 200 ms timer keeps going.
         */
        private var progress = 0 // 进度条进度
        /**
         * Taken from the last failure: true only when the throwable was a ServerErrorException,
         * which switches the retry hint to the custom-upload wording.
         */
        private var uploadAllowed = false
        /**
         * Lets the scroll listener drop its first onScrolled call, so the first callback after the
         * listener is added cannot start a request.
         */
        private var skipNextScroll = true
        private var text: String? = ""
        private var paintingStyle: String? = ""
        private var sex: String? = ""
        /**
         * Null or empty selects the text-to-photo API in sendRequest; any other value is sent as
         * the source image to the photo-to-photo API.
         */
        private var image: String? = ""
        /**
         * Notified on close and confirm in onClick; when null, both buttons only dismiss.
         */
        private var listener: ResultListener? = null

        init {
            setContentView(R.layout.full_image_dialog)
            setOnClickListener(R.id.ivBtnClose, R.id.tvBtnConfirm, R.id.llBtnFail)

            recyclerView?.adapter = adapter

            recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            // 单选
            adapter.reset()
            // 不可点击
            confirmButton?.setEnabled(false)



            // 如果草稿箱中有 就选择之前的图片
            SaveDataHelper.getDraftCreateAiImages()?.let {
                // A non-empty draft fills the adapter before the posted check below runs, so that
                // check sees the items and sends no request.
                if (it.isNotEmpty()) {
                    adapter.setData(it.toList())
                    // Preselects the first draft image so confirm returns it without a tap.
                    adapter.selectPositions(0)
                    // 可点击
                    confirmButton?.setEnabled(true)

                    // 隐藏加载与失败布局，显示图片列表
                    loadingLayout?.setVisibility(View.GONE)
                    failLayout?.setVisibility(View.GONE)
                    recyclerView?.setVisibility(View.VISIBLE)
                }
            }

            // 添加头部
            val headerView = recyclerView?.addHeaderView<View>(R.layout.full_image_dialog_item);
            // The header is inflated from the same item layout the adapter uses, so it carries its
            // own empty, loading and fail views; these are the ones updateState drives once images
            // exist.
            itemView = headerView
            emptyLayout = headerView?.findViewById<LinearLayout?>(R.id.llEmpty)
            emptyTipImage = headerView?.findViewById<ImageView?>(R.id.ivEmptyTip)
            emptyTipText = headerView?.findViewById<TextView?>(R.id.tvEmptyTip)
            itemLoadingLayout = headerView?.findViewById<LinearLayout?>(R.id.llLoading)
            itemLoadingProgress = headerView?.findViewById<TextView?>(R.id.tvLoadingProgress)
            itemFailLayout = headerView?.findViewById<LinearLayout?>(R.id.llBtnFail)
            itemFailTip = headerView?.findViewById<TextView?>(R.id.tvFailTip)
            itemRebuildTip = headerView?.findViewById<TextView?>(R.id.tvFailTipRebuild)


            // A tap on the header's fail view is forwarded as a click on the dialog-level fail
            // view, so it passes the same throttle and reaches the onClick branch that calls
            // sendRequest.
            itemFailLayout?.setOnClickListener { failLayout?.let { onClick(it) } }


            // Posting defers the check to a later main-thread turn, after the chained setters
            // called right after construction have filled text, style, sex and image.
            recyclerView?.post {
                // 如果还没有图片，则发起请求
                if (!isLoadingVisible())
                    // Only with an empty list is a new generation started when the dialog is
                    // shown.
                    sendRequest()
            }
            // Stores the current adapter items as the draft that the constructor restores the next
            // time a dialog is built.
            setOnConfirmListener(object : BaseDialog.OnConfirmListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    SaveDataHelper.setDraftCreateAiImages(adapter.items)
                }
            })

            // 设置加载更多监听
            recyclerView?.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // 忽略第一次滚动回调
                    if (skipNextScroll) {
                        skipNextScroll = false
                        return
                    }

                    // 标记是否能往下滑动了
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Once the last adapter position has been visible, the flag stays set until
                    // startRequest clears it.
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1) {
                        canLoadMore = true
                    }
                    // True only for movement toward the end: dx > 0 in this horizontal list, so
                    // scrolling back toward the start never triggers a load.
                    val scrollDistance = if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) dx > 0 else dy > 0
                    // All four conditions must hold: no room left to the right, end reached,
                    // moving forward and no request started by startRequest still running.
                    if (!this@Builder.recyclerView!!.canScrollHorizontally(1)  // 判断是否滑动到最底部
                        && canLoadMore                  // 是否能往滑动
                        && scrollDistance               // 判断是否能滚动
                        && !requesting                    // 当前不在加载状态
                    ) {
                        // 如果频繁调用可能会导致 RecyclerView 数据错乱，所以这里要限制调用频率
                        if (ClickThrottler.isTagBlocked(
                                "FullImageDialog_onScrolled",
                                500L
                            )
                        ) {
                            return
                        }
                        // Marks the request as running and shows the header spinner before
                        // sending, so further scroll events are turned away by the requesting
                        // check.
                        startRequest()
                    }
                }
            })

            // 减弱边缘拖拽效果
            recyclerView?.setEdgeEffectFactory(EdgeEffectFactory())
        }

        /**
         * One timer tick: shows the current percentage in whichever status views apply, advances
         * progress by one and lets updateState schedule the next tick. Ticks queued before a
         * success (progress 100) or a failure (-1) end at the two guards below.
         */
        @SuppressLint("SetTextI18n")
        private fun updateProgress(isSuccess: Boolean?) {
            if (progress < 0) return
            if (progress >= 100) return
            // 容器可见性
            if (isLoadingVisible()) {
                itemLoadingProgress?.text = progress.toString() + "%"
                emptyLayout?.visibility = View.GONE
                itemFailLayout?.visibility = View.GONE
                itemLoadingLayout?.visibility = View.VISIBLE
            } else {
                loadingProgressText?.text = progress.toString() + "%"
                recyclerView?.visibility = View.GONE
                failLayout?.visibility = View.GONE
                loadingLayout?.visibility = View.VISIBLE
            }
            // At 200 ms per tick, counting from 0 reaches 100 after about 100 ticks, roughly 20
            // seconds, if no response arrives first.
            progress++
            updateState(isSuccess)
        }

        /**
         * True when the adapter holds at least one image; every status-view choice in this class
         * switches on it between header cell and dialog-level views.
         */
        private fun isLoadingVisible(): Boolean
        {
            return adapter.getCount() > 0
        }

        override fun createDialog(context: Context, themeId: Int): BaseDialog {
            // 可拖动展开的弹窗
            val dialog: BottomSheetDialogView = BottomSheetDialogView(context, themeId)
            // Caps the sheet at the screen height divided by 1.3, for example 2400 px tall gives a
            // 1846 px limit.
            dialog.getBehavior().setMaxHeight((resources.displayMetrics.heightPixels / 1.3).toInt())
            return dialog
        }

        override fun onClick(view: View) {
            // 检查按钮是否被点击过
            if (ClickThrottler.isViewBlocked(view)) {
                return
            }
            when (view.getId()) {
                R.id.ivBtnClose -> {                     // 关闭弹窗
                    dismiss()
                    listener?.onCancel(dialog)
                }

                // Retry sends directly rather than through startRequest, so requesting and
                // canLoadMore are left as they are.
                R.id.llBtnFail -> this.sendRequest()

                R.id.tvBtnConfirm -> {
                    dismiss()
                    // Dismisses first, then hands the chosen image URL, or null when nothing is
                    // selected, to the listener.
                    listener?.onConfirm(dialog, this.getSelectedImage())
                }
            }
        }

        fun setText(text: String?): Builder
        {
            this.text = text
            return this
        }

        fun setPaintingStyle(paintingStyle: String?): Builder
        {
            this.paintingStyle = paintingStyle
            return this
        }

        fun setSex(sex: String?): Builder
        {
            this.sex = sex
            return this
        }

        fun setImage(image: String?): Builder
        {
            this.image = image
            return this
        }

        /**
         * Only an existing file changes the image: its bytes are read as Base64 and wrapped in a
         * JPEG data URI; a null or missing file keeps any earlier value.
         */
        fun setImageFile(image: File?): Builder
        {
            if (image!= null && ImageFileHelper.isExistingFile(image)) {
                setImage("data:image/jpeg;base64," + ImageFileHelper.readFileAsBase64(image))
            }
            return this
        }

        public fun setListener(listener: ResultListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Load-more entry point for the scroll listener; the requesting guard makes a second call
         * return while a request started here is still running.
         */
        private fun startRequest()
        {
            if (requesting)
                return;

            this.requesting = true
            this.canLoadMore = false

            this.showLoadingLayout(true)
            this.sendRequest()
        }

        /**
         * Renders the state held in progress: -1 shows a fail view with errMsg and a retry hint,
         * 100 or more hides the spinners, and any other value schedules the next updateProgress
         * tick in 200 ms. isSuccess is passed along the tick chain unchanged, so ticks started
         * from onHttpStart carry false.
         */
        @SuppressLint("SetTextI18n")
        fun updateState(
            isSuccess: Boolean? = false,
            errMsg: String? = null
        )
        {
            if (progress == -1) {
                // 有图片时在头部显示重试与自定义上传
                val isLoadingVisible = this.isLoadingVisible()
                if (isLoadingVisible) {
                    // A null or empty errMsg keeps whatever fail text the view already shows, as
                    // in the empty-result case from onHttpSuccess.
                    if (!errMsg.isNullOrEmpty()) itemFailTip?.text = "生图失败：$errMsg"

                    // 如果允许自定义添加照片，则显示自定义上传图片的提示
                    if (uploadAllowed) {
                        itemRebuildTip?.text = "可通过自定义上传图片"
                    } else {
                        itemRebuildTip?.text = "点击重新生成"
                    }

                    itemLoadingLayout?.visibility = View.GONE
                    emptyLayout?.visibility = View.GONE
                    itemFailLayout?.visibility = View.VISIBLE
                } else {
                    // 显示重试按钮
                    if (!errMsg.isNullOrEmpty()) failTipText?.text = "生图失败：$errMsg"

                    // 如果允许自定义添加照片，则显示自定义上传图片的提示
                    if (uploadAllowed) {
                        rebuildTipText?.text = "可通过自定义上传图片"
                    } else {
                        rebuildTipText?.text = "点击重新生成"
                    }

                    loadingLayout?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE

                    // With an empty list the fail view takes the place of both the spinner and the
                    // list.
                    failLayout?.visibility = View.VISIBLE
                }

                return
            }

            // Reached when success sets progress to 100 or when the timer counts up to 100; only
            // isSuccess true reveals the list, so a timer finish with an empty list leaves both
            // status views hidden.
            if (progress >= 100) {
                if (this.isLoadingVisible()) {
                    itemLoadingLayout?.visibility = View.GONE
                    itemFailLayout?.visibility = View.GONE

                    emptyLayout?.visibility = View.VISIBLE
                } else {
                    loadingLayout?.visibility = View.GONE

                    failLayout?.visibility = View.GONE
                    if (isSuccess == true)
                    {
                        recyclerView?.visibility = View.VISIBLE
                    }
                }
                // Only the dialog-level text is reset; the header's percentage is overwritten by
                // the next tick.
                loadingProgressText?.text = "0%"     // 重置进度条
                return
            }

            // Self-scheduling loop: updateProgress calls back here after each increment until
            // progress leaves 0..99.
            postDelayed(java.lang.Runnable { updateProgress(isSuccess) }, 200L)

        }

        /**
         * Switches only the header cell between its spinner and its empty view; the dialog-level
         * views are untouched.
         */
        private fun showLoadingLayout(isShowLoading: Boolean) {
            if (isShowLoading) {
                emptyLayout?.setVisibility(View.GONE)
                itemLoadingLayout?.setVisibility(View.VISIBLE)
            } else {
                itemLoadingLayout?.setVisibility(View.GONE)
                emptyLayout?.setVisibility(View.VISIBLE)
            }
        }

        /**
         * Reads the image of the last value in the selection map; null when nothing is selected,
         * and with several entries the choice follows HashMap iteration order.
         */
        fun getSelectedImage(): String? = adapter.getSelectedMap().values.map { it as? ImageInfo }.map { it?.image }.lastOrNull()

        /**
         * Builds and sends one generation request through EasyHttp, bound to the dialog. Its
         * callbacks set progress and requesting and leave all view switching to updateState.
         */
        private fun sendRequest()
        {
            val request = EasyHttp.post(getDialog())
            val api: IRequestApi
            // No source image means a text-only request; both request kinds share text, style and
            // sex.
            if (image.isNullOrEmpty()) {
                val textApi = TextToPhotoApi()
                api = textApi
                textApi.setText(text)
                textApi.setPaintingStyle(paintingStyle)
                textApi.setSex(sex)
            } else {
                val photoApi = PhotoToPhotoApi()
                api = photoApi
                photoApi.setText(text)
                photoApi.setPaintingStyle(paintingStyle)
                photoApi.setSex(sex)
                photoApi.setImage(image)
            }

            request.api(api)
            request.request(object :
                    OnHttpListener<HttpData<TextToPhotoApi.Bean>> {
                    override fun onHttpFail(throwable: Throwable) {
                        // Decides which retry hint wording updateState shows.
                        uploadAllowed = throwable is ServerErrorException
                        requesting = false
                        // -1 makes any queued timer tick return early and selects the fail branch
                        // of updateState.
                        progress = -1
                        updateState(errMsg = throwable.message)
                    }

                    override fun onHttpStart(api: IRequestApi) {
                        // 进度条
                        progress = 0

                        // Schedules the first tick with isSuccess false, which every following
                        // tick inherits.
                        updateState()
                    }

                    override fun onHttpSuccess(result: HttpData<TextToPhotoApi.Bean>) {
                        // A server-side failure or a success without any URL counts as a failure,
                        // but no errMsg is passed, so the fail view keeps its previous text.
                        if (!result.isRequestSuccess() || result.getData()?.imageUrls?.isNotEmpty() != true)
                        {
                            requesting = false
                            progress = -1
                            updateState()
                            return
                        }
                        if (result.isRequestSuccess()) // 请求接口成功
                        {
                            if (result.getData()?.imageUrls?.isNotEmpty() == true) // 返回了图片
                            {
                                // Stops the timer: queued ticks return early and updateState takes
                                // the finished branch.
                                progress = 100

                                // Called before the adapter is filled, so on a first load
                                // isLoadingVisible is still false and the dialog-level branch
                                // reveals the list.
                                updateState(true)

                                if (isLoadingVisible().not()) // 初始的情况下
                                {
                                    // Only imageUrls[0] is used; a null first entry becomes an
                                    // empty string. The new image is selected and confirm is
                                    // enabled.
                                    adapter.setData(mutableListOf(ImageInfo(0, result.getData()?.imageUrls?.get(0) ?: "", false)))
                                    adapter.selectPositions(0)
                                    // 可点击
                                    confirmButton?.setEnabled(true)
                                } else
                                {
                                    // Later images are appended unselected, and the header goes
                                    // back from its spinner to its empty view.
                                    adapter.addItem(ImageInfo(0, result.getData()?.imageUrls?.get(0) ?: ""))
                                    requesting = false
                                    showLoadingLayout(false)
                                }

                            }
                        }

                    }

                    override fun onHttpEnd(api: IRequestApi) {

                    }
                })
        }

        /**
         * Edge-glow pulls respond to only 30% of the drag, for example a pull of 0.1 is passed on
         * as 0.03.
         */
        private class EdgeEffectFactory : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(recyclerView: RecyclerView, direction: Int): EdgeEffect {
                return ScaledEdgeEffect(recyclerView.context)
            }
            private class ScaledEdgeEffect(context: android.content.Context) : EdgeEffect(context) {
                override fun onPull(deltaDistance: Float, displacement: Float) {
                    super.onPull(deltaDistance * 0.3f, displacement)
                }
            }
        }
    }

    /**
     * One list entry; in bind, type 1 hides the preview button, while any other type loads image
     * as a picture.
     */
    data class ImageInfo(
                    var type: Int = 0,
                    var image: String = "",
                    var isLoading: Boolean = false)
    {
        override fun toString(): String
        {
            return "Info(type=$type, image=$image, isLoading=$isLoading)"
        }
    }


    /**
     * Selection is a map from adapter position to the item at that position, filled by
     * selectPositions or by taps in the view holder; maxCount and mode decide whether a tap
     * replaces, adds to, or is refused by the selection.
     */
    class ImageAdapter(context: Context) :
        BaseListAdapter<ImageInfo>(context) {

        private var mode:Int = 1
        private var maxCount:Int = Int.MAX_VALUE
        private val selectedMap: HashMap<Int, Any?> = HashMap<Int, Any?>()

        /**
         * Adds each position to the selection without clearing earlier entries, then redraws every
         * item.
         */
        fun selectPositions(vararg positions: Int)
        {
            positions.map { it -> selectedMap[it] = getItem(it) }
            notifyDataSetChanged()
        }

        fun getSelectedMap(): HashMap<Int, Any?> = selectedMap

        fun setMaxCount(count: Int)
        {
            maxCount = count
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return ImageViewHolder()
        }

        fun setMode(mode: Int)
        {
            this.mode = mode
        }

        /**
         * Single select needs both a limit of one and mode 1; in that mode a tap on the selected
         * item does not unselect it.
         */
        fun isSingleSelect(): Boolean = maxCount == 1 && mode == 1

        fun getMode(): Int = mode

        /**
         * Puts the adapter into single-select mode: limit one, mode 1.
         */
        fun reset()
        {
            setMaxCount(1)
            setMode(1)
        }

        /**
         * Uses the same layout as the dialog's header cell.
         */
        inner class ImageViewHolder : BaseViewHolder(R.layout.full_image_dialog_item) {

            // 父布局
            private val parentLayout: ShapeFrameLayout? by lazy { findViewById<ShapeFrameLayout?>(R.id.sflParent) }

            // 图标
            private val imageView: ImageView? by lazy { findViewById<ImageView?>(R.id.ivImage) }

            // 选中遮罩
            private val maskView: ImageView? by lazy { findViewById<ImageView?>(R.id.ivMaskView) }

            // 查看效果图
            private val detailsButton: ImageView? by lazy { findViewById<ImageView?>(R.id.ivBtnDetails) }

            private val emptyLayout: LinearLayout? by lazy { findViewById<LinearLayout?>(R.id.llEmpty) }

            private val emptyTipImage: ImageView? by lazy { findViewById<ImageView?>(R.id.ivEmptyTip) }
            private val emptyTipText: TextView? by lazy { findViewById<TextView?>(R.id.tvEmptyTip) }

            private val loadingLayout: LinearLayout? by lazy { findViewById<LinearLayout?>(R.id.llLoading) }

            /**
             * Shows the picture and preview button for normal items, redraws the selection mask
             * from selectedMap and wires the preview and select taps for this position.
             */
            @SuppressLint("NotifyDataSetChanged")
            override fun bind(position: Int) {

                val info = getItem(position)
                // Type 1 loads no picture and only hides the preview button.
                if (info.type == 1)
                {
                    detailsButton?.visibility = View.GONE
                } else
                {
                    emptyLayout?.visibility = View.GONE
                    // 加载图片
                    ImageLoader.loadRoundedImage(context,imageView, info.image, context.resources.getDimensionPixelSize(R.dimen.dp_12))
                    detailsButton?.visibility = View.VISIBLE
                    imageView?.visibility = View.VISIBLE
                }

                // 根据当前选择的数据来设置状态
                if (selectedMap.containsKey(position))
                {
                    maskView?.visibility = View.VISIBLE
                } else
                {
                    maskView?.visibility = View.GONE
                }

                detailsButton?.setOnClickListener{
                    ImagePreviewActivity.start(context, info.image)
                }

                // The background is set to white on every bind, since RecyclerView reuses holders.
                parentLayout?.getShapeDrawableBuilder()?.setSolidColor(ContextCompat.getColor(context, R.color.white))?.intoBackground()

                parentLayout?.setOnClickListener {
                    if (selectedMap.containsKey(position))
                    { // 如果是单选模式 则不取消选中
                        if (isSingleSelect())
                            return@setOnClickListener

                        selectedMap.remove(position)
                    } else
                    {
                        // With a limit of one, tapping another item replaces the selection: the
                        // map is cleared and every item redrawn, so the size check below then
                        // passes (0 < 1).
                        if (maxCount == 1)
                        {
                            selectedMap.clear()
                            notifyDataSetChanged()
                        }
                        // With a larger limit, for example maxCount 3 with 3 selected, a fourth
                        // tap shows the limit toast and changes nothing.
                        if (selectedMap.size >= maxCount)
                        {
                            Toaster.show(String.format(getString(R.string.select_max_hint), maxCount))
                            return@setOnClickListener
                        }
                        selectedMap.put(position, getItem(position))
                    }
                    // 刷新 Item 避免整个 Adapter 刷新
                    notifyItemChanged(position)
                }


            }

        }
    }

    /**
     * Results of the dialog: onConfirm gets the selected image, which may be null; onCancel is
     * optional and by default does nothing.
     */
    interface ResultListener {
        fun onConfirm(dialog: BaseDialog?, result: String?)
        fun onCancel(dialog: BaseDialog?) {}
    }
}
