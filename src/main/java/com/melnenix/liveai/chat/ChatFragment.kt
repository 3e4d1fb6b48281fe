/*
 * Drives one chat conversation screen: it shows the message list, takes text or image input, and
 * turns taps, menu picks and dialog confirmations into ChatContract actions for ChatViewModel. The
 * conversation id and header data come from the fragment arguments. initView builds the ViewModel
 * over a ChatRepository and wires the adapters and listeners; initData then dispatches the first
 * refresh and fills the header. UI state comes back through ObserveViewModelCoroutine, which uses
 * the internal members here to update the list, refresh layout and upload state. A share mode
 * switches the header and input bar and blocks list events until it is left.
 */
package com.melnenix.liveai.chat

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audio.AudioPlayerManager
import base.BaseDialog
import com.hjq.permissions.XXPermissions
import com.hjq.shape.layout.ShapeFrameLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.TitleBarFragment
import com.melnenix.liveai.chat.adapter.ChatAdapter
import com.melnenix.liveai.chat.popup.ChatMessagePopupWindow
import com.melnenix.liveai.common.activity.ImagePreviewActivity
import com.melnenix.liveai.common.activity.ImageSelectActivity
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.ReportActivity
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.ui.activity.ShareAiActivity
import com.melnenix.liveai.ui.activity.ShareForwardActivity
import com.melnenix.liveai.ui.activity.TeenModeActivity
import com.melnenix.liveai.ui.activity.UserIdentitySettingsActivity
import com.melnenix.liveai.ui.adapter.InspirationAdapter
import com.melnenix.liveai.ui.dialog.ChatInputMoreMenuDialog
import com.melnenix.liveai.ui.dialog.ChatRebuildDialog
import com.melnenix.liveai.ui.dialog.ChatRewriteDialog
import com.melnenix.liveai.ui.dialog.CommonDetailsDialog
import com.melnenix.liveai.ui.dialog.InputDialog
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.ui.dialogfragment.ChatMoreRightSlideDialogFragment
import com.melnenix.liveai.ui.fragment.HomeFragment
import com.melnenix.liveai.util.ClipboardHelper
import com.melnenix.liveai.util.ItemStore
import com.melnenix.liveai.util.WindowInsetsUtil
import com.melnenix.liveai.widget.ProgressMaskView
import com.melnenix.liveai.widget.TouchableRecyclerView
import common.CommonViewModel
import eightbitlab.com.blurview.BlurView
import app.chat.event.ChatEvent
import extensions.getScreenSize
import extensions.parseIntOrDefault
import app.ui.helper.ClickThrottler
import app.ui.helper.KeyboardWatcher
import app.ui.helper.ReviewPromptHelper
import image.ImageLoader
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import manager.ActivityStack
import app.media.ImageFileHelper
import app.chat.ChatMessage
import androidx.lifecycle.Observer
import skeleton.SkeletonScreen as LoadingSkeleton
import skeleton.SkeletonHelper as SkeletonBinder
import widgethelper.FeedbackHelper
import widgethelper.RecyclerViewHelper

/**
 * Registers itself with KeyboardWatcher so that keyboard open and close events can toggle the
 * input blur, the bottom navigation and the list offset.
 */
class ChatFragment : TitleBarFragment<AppActivity>(),
    KeyboardWatcher.KeyboardListener {

    companion object {

        /**
         * Argument keys. Every value is stored as a String, including the flags and counts, and is
         * read back by the getters below on each access.
         */
        private const val INTENT_KEY_IN_ID = "chat_id"
        private const val INTENT_KEY_IN_IMAGE_BG = "image_bg"
        private const val INTENT_KEY_IN_IMAGE_HEAD = "image_head"
        private const val INTENT_KEY_IN_IS_FOLLOW = "is_follow"
        private const val INTENT_KEY_IN_IS_FROM_CHAT_ACTIVITY = "is_from_chat_activity"
        private const val INTENT_KEY_IN_MEMORY_PERM_BOUGHT = "memory_perm_bought"
        private const val INTENT_KEY_IN_MEMORY_PERM_STATUS = "memory_perm_status"
        private const val INTENT_KEY_IN_NAME = "nickname"
        private const val INTENT_KEY_IN_NUM_MESSAGE = "message_num"

        /**
         * Builds the fragment for use outside the chat activity. It delegates with an empty
         * from-chat-activity flag, so isFromChatActivity is false and the back button stays
         * hidden.
         */
        fun newInstance(
            chatId: String?,
            nickname: String?,
            numMessage: String?,
            imageBg: String?,
            imageHead: String?,
            isFollow: String?,
            memoryPermBought: String?,
            memoryPermStatus: String?,
        ): ChatFragment {
            return newInstanceFromChatActivity(
                chatId,
                nickname,
                numMessage,
                imageBg,
                imageHead,
                isFollow,
                memoryPermBought,
                memoryPermStatus,
                ""
            )
        }

        /**
         * Packs every value into the arguments Bundle under the keys above. Null values are stored
         * as null and fall back in the readers: for example, conversationId becomes "" when it is
         * passed to the ViewModel.
         */
        fun newInstanceFromChatActivity(
            chatId: String?,
            nickname: String?,
            numMessage: String?,
            imageBg: String?,
            imageHead: String?,
            isFollow: String?,
            memoryPermBought: String?,
            memoryPermStatus: String?,
            isFromChatActivity: String?
        ): ChatFragment {
            return ChatFragment().apply {
                arguments = Bundle().apply {
                    putString(INTENT_KEY_IN_ID, chatId)
                    putString(INTENT_KEY_IN_NAME, nickname)
                    putString(INTENT_KEY_IN_NUM_MESSAGE, numMessage)
                    putString(INTENT_KEY_IN_IMAGE_BG, imageBg)
                    putString(INTENT_KEY_IN_IMAGE_HEAD, imageHead)
                    putString(INTENT_KEY_IN_IS_FOLLOW, isFollow)
                    putString(INTENT_KEY_IN_MEMORY_PERM_BOUGHT, memoryPermBought)
                    putString(INTENT_KEY_IN_MEMORY_PERM_STATUS, memoryPermStatus)
                    putString(INTENT_KEY_IN_IS_FROM_CHAT_ACTIVITY, isFromChatActivity)
                }
            }
        }
    }

    /**
     * Read from the arguments on each access rather than cached. Callers substitute "" when it is
     * null.
     */
    internal val conversationId: String?
        get() = getString(INTENT_KEY_IN_ID)

    /**
     * Assigned in initView. initData, the click handlers and the observers all dispatch through
     * it, so none of them may run before initView.
     */
    internal lateinit var viewModel: ChatViewModel

    /**
     * Copied from the arguments in initData and only forwarded to the right-slide "more" dialog.
     */
    private var memoryPermBought: String? = null
    private var memoryPermStatus: String? = null

    private val nickname: String?
        get() = getString(INTENT_KEY_IN_NAME)

    internal lateinit var adapter: ChatAdapter

    internal lateinit var adapterChatInspiration: InspirationAdapter

    internal var chatRebuildDialog: ChatRebuildDialog.Builder? = null

    private var skeletonScreen: LoadingSkeleton? = null

    private val imageBg: String?
        get() = getString(INTENT_KEY_IN_IMAGE_BG)

    private val imageHead: String?
        get() = getString(INTENT_KEY_IN_IMAGE_HEAD)

    /**
     * Created only when a context is available in initView. Each successful send calls
     * countMessage on it.
     */
    private var reviewMessageCounter: ReviewPromptHelper? = null

    /**
     * True only when the stored flag is exactly "1". A null or empty flag, as passed by
     * newInstance, gives false.
     */
    private val isFromChatActivity: Boolean
        get() = getString(INTENT_KEY_IN_IS_FROM_CHAT_ACTIVITY).equals("1")


    // region 视图
    private val rlParent by lazy { findViewById<RelativeLayout>(R.id.rlParent) }

    private val ivChatBg by lazy { findViewById<AppCompatImageView>(R.id.ivChatBg) }

    private val sflLayoutInputBottom by lazy { findViewById<ShapeFrameLayout>(R.id.sflLayoutInputBottom) }

    private val ivAvatar by lazy { findViewById<ImageView>(R.id.ivAvatar) }

    private val tvName by lazy { findViewById<TextView>(R.id.tvName) }

    private val tvMessageNum by lazy { findViewById<TextView>(R.id.tvMessageNum) }

    private val rlTitle by lazy { findViewById<RelativeLayout>(R.id.rlTitle) }

    private val ivBtnFollow by lazy { findViewById<ImageView>(R.id.ivBtnFollow) }

    private val rlTitleShare by lazy { findViewById<RelativeLayout>(R.id.rlTitleShare) }

    private val ivBtnBack by lazy { findViewById<ImageView>(R.id.ivBtnBack) }

    /**
     * Internal so that the ViewModel observer can finish or toggle refreshing from outside this
     * class.
     */
    internal val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.rlRefresh) }

    private val rvChatMessages by lazy { findViewById<TouchableRecyclerView>(R.id.rvChatMessages) }

    private val blurViewInput by lazy { findViewById<BlurView>(R.id.blurViewInput) }

    internal val flInputImage by lazy { findViewById<FrameLayout>(R.id.flInputImage) }

    private val ivInputImage by lazy { findViewById<ImageView>(R.id.ivInputImage) }

    private val pmvInputImageProgressMask by lazy { findViewById<ProgressMaskView>(R.id.pmvInputImageProgressMask) }

    private val tvInputImageProgressMask by lazy { findViewById<TextView>(R.id.tvInputImageProgressMask) }

    private val ivBtnInputImageClose by lazy { findViewById<TextView>(R.id.ivBtnInputImageClose) }

    private val edtInput by lazy { findViewById<EditText>(R.id.edtInput) }

    private val ivBtnVoice by lazy { findViewById<ImageView>(R.id.ivBtnVoice) }

    private val ivBtnInspiration by lazy { findViewById<ImageView>(R.id.ivBtnInspiration) }

    private val ivBtnInputMore by lazy { findViewById<ImageView>(R.id.ivBtnInputMore) }

    private val ivBtnSend by lazy { findViewById<ImageView>(R.id.ivBtnSend) }

    private val flChatMessages by lazy { findViewById<FrameLayout>(R.id.flChatMessages) }

    internal val rvInspirationList by lazy { findViewById<RecyclerView>(R.id.rvInspirationList) }

    private val llLayoutInput by lazy { findViewById<LinearLayout>(R.id.llLayoutInput) }

    private val tvBtnShare by lazy { findViewById<TextView>(R.id.tvBtnShare) }


    // endregion 视图

    // region Fragment 通信

    private val eventBus by lazy {
        (parentFragment as? HomeFragment)?.eventBus
    }

    // endregion Fragment 通信

    // region 公共观察者

    private val commonViewModel = CommonViewModel()

    /**
     * Reacts to background-change broadcasts only when the emitted id equals this conversation's
     * id. In that case it reloads the background through setChatBgImageView.
     */
    private val commonIsChangeChatAiBgImageObserver = Observer<String> {
        if (it == conversationId) {
            setChatBgImageView()
        }
    }

    // endregion

    private var inputImagePath: String? = ""

    /**
     * Set from outside this class once an upload finishes. toSend treats an empty value as "upload
     * not finished", and clearInputImage resets it.
     */
    internal var inputImageUrl: String? = ""

    /**
     * Drives the progress mask. -1 means stopped, values of 100 or more hide the mask, and
     * anything else keeps the simulated ticker running.
     */
    private var uploadProgress = 0

    // region Fragment 初始化

    override fun getLayoutId(): Int = R.layout.chat_fragment

    /**
     * Sets up click targets and the keyboard listener, then builds the ViewModel before setupViews
     * and observeViewModel. Both of those use viewModel, so this order must hold.
     */
    override fun initView() {
        setOnClickListener(
            R.id.ivBtnBack, R.id.srlTitle, R.id.ivBtnFollow, R.id.ivBtnChatMore,
            R.id.rlTitleShare, R.id.ivBtnSend, R.id.ivBtnVoice, R.id.ivBtnInputMore,
            R.id.ivBtnInspiration, R.id.ivBtnInputImageClose, R.id.tvBtnShare
        )
        setKeyboardEnableMode(16, 2)
        // The keyboard listener is attached after 500 ms, and only if the fragment still has an
        // attached activity at that point.
        postDelayed({
            attachActivity?.let { KeyboardWatcher.with(it).setListener(this) }
        }, 500)

        val repository = ChatRepository(DbHelper.getDatabase())
        // Each fragment gets its own ViewModel bound to this conversation id, with "" when the
        // argument is missing.
        viewModel = ChatViewModel(this, repository, conversationId ?: "")
        context?.let { cxt ->
            reviewMessageCounter = ReviewPromptHelper(cxt)
        }
        setupViews()
        observeViewModel()
        addCommonObserver()
        RecyclerViewHelper.adjustOffset(rvChatMessages)

    }

    /**
     * Wires the message adapter, the list, the pull-to-refresh layout, the input watcher and the
     * inspiration list with its item and child buttons.
     */
    private fun setupViews() {
        // 初始化 RecyclerView
        adapter = ChatAdapter()
        adapter.eventListener = setEventListener@{ event ->
            if (rlTitleShare?.visibility == View.VISIBLE) return@setEventListener
            when (event) {
                is ChatEvent.TipsClick -> handleTipsClick(event)
                is ChatEvent.IntroductionClick -> handleIntroductionClick(event)
                is ChatEvent.TextClick -> handleTextClick(event)
                is ChatEvent.ShowItemPopMenu -> handleShowItemPopMenu(event)
                is ChatEvent.ImageClick -> handleImageClick(event)
                is ChatEvent.BlankEvent -> handleShareForward(event)
                is ChatEvent.EmptyEvent -> handleContinueChatClick(event)
                is ChatEvent.OnAudioClicked -> handleOnAudioClicked(event)
                is ChatEvent.RetryMessageClick -> handleRetryMessageClick(event)
                else -> {}
            }
        }
        rvChatMessages?.apply {
            adapter = this@ChatFragment.adapter
            layoutManager = LinearLayoutManager(context).apply {
                // Lays the list out from the bottom, so a short conversation sits next to the
                // input bar the way a chat does.
                stackFromEnd = true
            }
            // With no item animator, list updates are applied without change animations.
            itemAnimator = null
            // A mutable boolean that starts as true and is shared by reference with
            // ScrollListener, so that the listener can keep it updated across scroll callbacks.
            val isAtBottom = Ref.BooleanRef()
            isAtBottom.element = true
            addOnScrollListener(ScrollListener(isAtBottom, this, this@ChatFragment))
            // Any touch on the message list hides the keyboard, the inspiration list and the input
            // blur.
            setTouchListener(object : TouchableRecyclerView.OnTouchListener {
                override fun dispatchTouchEvent(ev: MotionEvent) {
                    hideKeyboard(activity?.currentFocus)
                    setShowRvInspirationListView(false)
                    setBlurViewInputView(false)
                }
            })
        }

        refreshLayout?.apply {
            setEnableLoadMore(true)
            setNoMoreData(false)
            setEnableOverScrollDrag(true)
            setEnableLoadMoreWhenContentNotFull(true)
            // Pulling down asks the ViewModel for older messages of this conversation.
            setOnRefreshListener {
                viewModel.loadMoreMessages(conversationId ?: "")
            }
            // Pulling up does not load data. It closes both indicators straight away and opens the
            // role details screen, or the teen-mode dialog if that mode is on.
            setOnLoadMoreListener {
                finishRefresh()
                finishLoadMore()
                toRoleDetailsActivity()
            }
        }

        // 输入框监听
        edtInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Chooses the visible buttons from the draft. With an image path or uploaded URL, both
            // send and more are shown. Without an image, trimmed-empty text shows only more, and
            // any other text shows only send. For example, "  " shows more, while "hi" shows send.
            override fun afterTextChanged(s: Editable?) {
                if (inputImagePath.isNullOrEmpty()) {
                    if (inputImageUrl.isNullOrEmpty()) {
                        val inputBeforeText: String = s?.toString()?.trim() ?: ""
                        if (inputBeforeText.isEmpty()) {
                            setShowIvBtnSend(false)
                            setShowIvBtnMore(true)
                        } else {
                            setShowIvBtnMore(false)
                            setShowIvBtnSend(true)
                        }
                    } else {
                        setShowIvBtnSend(true)
                        setShowIvBtnMore(true)
                    }
                } else {
                    setShowIvBtnSend(true)
                    setShowIvBtnMore(true)
                }
                // Caps the draft at 1000 characters. Pasting 1200 characters keeps the first 1000
                // and puts the cursor at the end. The setText call fires this watcher again, but
                // at length 1000 the cap does not trigger, so it does not loop.
                s?.let {
                    val maxLength = 1000
                    if (it.length > maxLength) {
                        edtInput?.let { editText ->
                            editText.setText(it.subSequence(0, maxLength))
                            editText.setSelection(maxLength)
                        }
                    }
                }
            }
        })

        // 初始化灵感列表
        adapterChatInspiration = InspirationAdapter(attachActivity!!)
        // Tapping a non-empty inspiration closes the keyboard, the list and the blur, then sends
        // that text right away as a SendText action.
        adapterChatInspiration.setOnItemClickListener { recyclerView, itemView, position ->
            val inputBeforeText: String = adapterChatInspiration.getItem(position) ?: ""
            if (!inputBeforeText.isNullOrEmpty()) {
                hideKeyboard(activity?.currentFocus)
                setShowRvInspirationListView(false)
                setBlurViewInputView(false)
                viewModel.dispatchIntent(
                    ChatContract.ChatAction.SendText(
                        conversationId ?: "", adapterChatInspiration.getItem(position) ?: ""
                    )
                )
            }
        }
        // The write button copies the inspiration into the input box instead of sending it, so the
        // text watcher then shows the send button.
        adapterChatInspiration.setOnChildClickListener(
            R.id.ivBtnWrite
        ) { recyclerView, childView, position ->
            edtInput?.let {
                it.setText(adapterChatInspiration.getItem(position))
            }
        }
        // The details button shows the full inspiration text in a details dialog.
        adapterChatInspiration.setOnChildClickListener(
            R.id.ivBtnDetails
        ) { recyclerView, childView, position ->
            CommonDetailsDialog.CommonDetailsBuilder(attachActivity!!)
                .setContent(adapterChatInspiration.getItem(position)).show()
        }
        rvInspirationList?.adapter = adapterChatInspiration
    }

    /**
     * Requests the first message refresh, loads the avatar and background, and fills the name and
     * message count, using "0" when the count is absent. It also shows the back button only for
     * the chat-activity entry and sets the follow icon from the is-follow argument.
     */
    override fun initData() {
        viewModel.dispatchIntent(ChatContract.ChatAction.RefreshMessages)
        ImageLoader.loadAvatar(context, ivAvatar, imageHead)
        setChatBgImageView()
        tvName?.text = nickname
        tvMessageNum?.text = getString(INTENT_KEY_IN_NUM_MESSAGE) ?: "0"
        ivBtnBack?.visibility = if (isFromChatActivity) View.VISIBLE else View.GONE
        val isFollow = getString(INTENT_KEY_IN_IS_FOLLOW)
        setFollowView(parseIntOrDefault(isFollow))
        memoryPermBought = getString(INTENT_KEY_IN_MEMORY_PERM_BOUGHT)
        memoryPermStatus = getString(INTENT_KEY_IN_MEMORY_PERM_STATUS)
    }

    // endregion Fragment 初始化

    // region ViewModel 数据监听

    private fun observeViewModel() {
        // The collection runs only while the fragment is at least STARTED. It is cancelled when
        // the fragment stops and started again from scratch when it returns to STARTED.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ObserveViewModelCoroutine(this@ChatFragment).invoke(this)
            }
        }
    }

    // endregion ViewModel 数据监听

    // region ViewModel Action拆分

    // region View 操作事件

    private fun handleIntroductionClick(event: ChatEvent.IntroductionClick) {
        // Shows the introduction text and name when the item is an IntroductionMessage. For any
        // other type, the dialog receives null for both values.
        context?.let {
            val item = event.item as? ChatMessage.IntroductionMessage
            CommonDetailsDialog.CommonDetailsBuilder(it)
                .setContentAndNickName(
                    item?.content,
                    item?.nikeName
                )
                .show()
        }
    }

    /**
     * Resends the failed item within this conversation, using "" when the id is missing.
     */
    private fun handleRetryMessageClick(event: ChatEvent.RetryMessageClick) {
        viewModel.dispatchIntent(
            ChatContract.ChatAction.RetryFailedMessage(
                conversationId ?: "",
                event.item
            )
        )
    }

    private fun handleOnAudioClicked(event: ChatEvent.OnAudioClicked) {
        viewModel.dispatchIntent(
            ChatContract.ChatAction.OnAudioClicked(event.item, event.position)
        )
    }

    /**
     * The EmptyEvent from the list is mapped to a Close action.
     */
    private fun handleContinueChatClick(event: ChatEvent.EmptyEvent) {
        viewModel.dispatchIntent(ChatContract.ChatAction.Close)
    }

    /**
     * The BlankEvent enters share mode, the same as the "share conversation" popup entry.
     */
    private fun handleShareForward(event: ChatEvent.BlankEvent) {
        toShareForward(true)
    }

    private fun handleImageClick(event: ChatEvent.ImageClick) {
        context?.let {  // 确保context不为null
            ImagePreviewActivity.start(it, event.imageUrl)
        }
    }

    /**
     * Callback form of the lookup: it runs the query in lifecycleScope and hands the stored path,
     * or null, to the caller.
     */
    private fun getImageBgLocal(callback: (String?) -> Unit) {
        lifecycleScope.launch {
            val result = DbHelper.getImageBg(conversationId ?: "")
            callback(result)
        }
    }

    /**
     * Suspending form of the stored-background lookup for this conversation.
     */
    suspend fun getImageBgLocal(): String? {
        return DbHelper.getImageBg(conversationId ?: "")
    }

    /**
     * Uses the locally stored background only when the stored path is non-empty, points to an
     * existing file and READ_MEDIA_IMAGES is granted. Otherwise it falls back to the background
     * URL from the arguments. Both paths pass sflLayoutInputBottom to ImageLoader.loadBackground
     * together with the image view.
     */
    private fun setChatBgImageView() {
        lifecycleScope.launch {
            val image = getImageBgLocal()
            if (
                !image.isNullOrEmpty() &&
                ImageFileHelper.isExistingFilePath(image) && XXPermissions.isGranted(
                    ActivityStack.getInstance().getApplication(), "android.permission.READ_MEDIA_IMAGES"
                )
            ) {
                ImageLoader.loadBackground(
                    context,
                    ivChatBg,
                    image,
                    sflLayoutInputBottom
                )
            } else {
                ImageLoader.loadBackground(
                    context,
                    ivChatBg,
                    imageBg,
                    sflLayoutInputBottom
                )
            }
        }
    }

    /**
     * Jumps without animation to the last adapter position. On an empty list the position passed
     * is -1.
     */
    internal fun scrollToEnd() {
        rvChatMessages?.let { recyclerView ->
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Opens identity settings with fields from the current AI info bean. If the bean is null, the
     * id argument is the text "null", because a null value is turned into a string here.
     */
    private fun handleTipsClick(event: ChatEvent.TipsClick) {
        attachActivity?.let {
            val bean = viewModel.getAiInfoBean()
            UserIdentitySettingsActivity.start(
                it,
                bean?.idValue.toString(),
                bean?.nicknameValue,
                bean?.headImage,
                bean?.userIdentity,
                IdentityCallback(bean)
            )
        }
    }

    /**
     * On the settings screen's right-button click, it closes that screen and stores the chosen
     * identity on the bean captured when the screen was opened.
     */
    private class IdentityCallback(private val bean: AiInfoApi.Bean?) :
        UserIdentitySettingsActivity.Callback {

        override fun onRightClick(
            activity: UserIdentitySettingsActivity,
            userIdentity: AiInfoApi.UserIdentity?,
            checkKey: String?
        ) {
            activity.finish()
            bean?.userIdentity = userIdentity
        }
    }

    private fun handleTextClick(event: ChatEvent.TextClick) {
    }

    /**
     * Opens the long-press popup, sized to the screen, for the pressed message. The selection is
     * routed by its exact label text.
     */
    private fun handleShowItemPopMenu(it: ChatEvent.ShowItemPopMenu) {
        val (width, height) = getScreenSize(attachActivity!!)
        ChatMessagePopupWindow(
            it.view.context, it.view, width, height, it.item,
            object : ChatMessagePopupWindow.OnMenuItemClickListener {
                override fun onItemSelected(position: Int, label: String?) {
                    FeedbackHelper.onMenuItemSelected()
                    // Labels that match no branch do nothing. Add memory, share and copy act at
                    // once. Retract, backtrack, regenerate and rewrite wait 250 ms before opening
                    // their confirmation or sending their action.
                    when (label) {
                        "添加记忆" -> {
                            viewModel.dispatchIntent(ChatContract.ChatAction.AddMemory(it.item))
                        }

                        "分享对话" -> {
                            toShareForward(true)
                        }

                        "复制" -> {
                            context?.let { it1 ->
                                ClipboardHelper.copyToClipboard(
                                    it1,
                                    it.item.selectText,
                                    "message"
                                )
                            }
                        }

                        "撤回" -> {
                            postDelayed({
                                toChatRetract(it.item)
                            }, 250)
                        }

                        "回溯" -> {
                            postDelayed({
                                toChatBacktrack(it.item)
                            }, 250)
                        }

                        "重新生成" -> {
                            postDelayed({
                                toChatRebuild(it.item)
                            }, 250)
                        }

                        "改写" -> {
                            postDelayed({
                                toRewrite(it.item)
                            }, 250)
                        }
                    }
                }
            })

    }

    /**
     * Prefills the rewrite dialog only from an AudioAndTextMessage. For other message types, the
     * dialog opens with null text.
     */
    private fun toRewrite(item: ChatMessage) {
        context?.let {
            ChatRewriteDialog.ChatRewriteBuilder(it)
                .setText((item as? ChatMessage.AudioAndTextMessage)?.content)
                .setListener(InputDialogListener(item, this))
                .show()
        }
    }

    /**
     * Sending from the rewrite dialog closes it, stops any audio playing, then dispatches
     * AiRewrite with the original item and the new text.
     */
    private class InputDialogListener(private val item: ChatMessage,
                                      private val fragment: ChatFragment) : ChatRewriteDialog.OnChatRewriteListener {
        override fun onSend(dialog: BaseDialog?, text: String) {
            dialog?.dismiss()
            AudioPlayerManager.getInstance().stop()
            fragment.viewModel.dispatchIntent(
                ChatContract.ChatAction.AiRewrite(
                    item,
                    text
                )
            )
        }
    }

    /**
     * Stops playback first, then asks the ViewModel to regenerate the reply for this item.
     */
    private fun toChatRebuild(item: ChatMessage) {
        AudioPlayerManager.getInstance().stop()
        viewModel.dispatchIntent(ChatContract.ChatAction.AiReSay(item))
    }

    /**
     * Nothing is sent unless the dialog is confirmed. Confirming stops audio and dispatches
     * AiChatBacktrack for the item.
     */
    private fun toChatBacktrack(item: ChatMessage) {
        context?.let {
            MessageDialog.MessageDialogBuilder(it)
                .setCancelText("确认回溯")
                .setMessage("回溯后，这条消息之后的所有内容都会被清除，请确认是否继续")
                .setGravity(Gravity.START)
                .setTitle("确认")
                .setListener(object : MessageDialog.MessageDialogListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        AudioPlayerManager.getInstance().stop()
                        viewModel.dispatchIntent(
                            ChatContract.ChatAction.AiChatBacktrack(item)
                        )
                    }
                })
                .show()
        }
    }

    /**
     * Works like backtrack, but its message says the chosen message itself is removed too.
     * Confirming dispatches AiChatRetract.
     */
    private fun toChatRetract(item: ChatMessage) {
        context?.let {
            MessageDialog.MessageDialogBuilder(it)
                .setCancelText("确认撤回")
                .setMessage("撤回后，包括这条消息之后的所有内容都会被清除，请确认是否继续")
                .setGravity(Gravity.START)
                .setTitle("确认")
                .setListener(object : MessageDialog.MessageDialogListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        AudioPlayerManager.getInstance().stop()
                        viewModel.dispatchIntent(
                            ChatContract.ChatAction.AiChatRetract(item)
                        )
                    }
                })
                .show()
        }
    }

    // endregion View 操作事件

    // region 工具方法

    private fun setShowRvInspirationListView(isShow: Boolean) {
        rvInspirationList?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Showing the blur calls setupWith on the parent again each time, with a 50% black overlay and
     * radius 25. Hiding only turns blurring off. Any exception is reported to Bugly and not
     * rethrown, so a blur failure does not reach the caller.
     */
    internal fun setBlurViewInputView(isShow: Boolean) {
        try {
            if (isShow) {
                context?.let {
                    rlParent?.let { parentView ->
                        blurViewInput?.apply {
                            setupWith(parentView)
                                ?.setOverlayColor(
                                    ContextCompat.getColor(
                                        it,
                                        R.color.black50
                                    )
                                )
                                ?.setBlurRadius(25f)
                                ?.setBlurEnabled(true)
                        }
                    }
                }
            } else {
                rlParent?.let {
                    blurViewInput?.setBlurEnabled(false)
                }
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }

    }

    private fun setShowNavigationView(isShow: Boolean) {
        (attachActivity as? HomeActivity)?.setShowNavigationView(isShow)
    }

    /**
     * In share mode the title bar, input bar and bottom navigation are hidden, and the share
     * header and share button are shown. Leaving share mode reverses this.
     */
    private fun setTitleShareView(isShare: Boolean) {
        if (isShare) {
            setShowNavigationView(false)
            rlTitle?.visibility = View.GONE
            llLayoutInput?.visibility = View.GONE
            rlTitleShare?.visibility = View.VISIBLE
            tvBtnShare?.visibility = View.VISIBLE
        } else {
            rlTitleShare?.visibility = View.GONE
            tvBtnShare?.visibility = View.GONE
            rlTitle?.visibility = View.VISIBLE
            llLayoutInput?.visibility = View.VISIBLE
            setShowNavigationView(true)
        }
        // Refresh is turned off in share mode, or when the oldest message says there is nothing
        // more. Otherwise it is turned on when the newest message's hasMore is not false. An empty
        // list therefore enables refresh, because null is not false.
        val firstMessage = adapter.currentList.firstOrNull()
        if (isShare || (firstMessage != null && !firstMessage.hasMore)) {
            refreshLayout?.finishRefresh()
            refreshLayout?.setEnableRefresh(false)
        } else if (adapter.currentList.lastOrNull()?.hasMore != false) {
            refreshLayout?.setEnableRefresh(true)
        }
    }

    private fun setShowIvBtnSend(isShow: Boolean) {
        ivBtnSend?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun setShowIvBtnMore(isShow: Boolean) {
        ivBtnInputMore?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Internal so that the observer can call it when inspirations arrive. The skeleton is hidden
     * after 250 ms instead of at once.
     */
    internal fun hideLoadingSkeletonScreenChatInspiration() {
        rvInspirationList?.postDelayed({
            skeletonScreen?.hide()
        }, 250)

    }

    /**
     * Covers the inspiration list with three shimmering placeholder rows (1200 ms cycle, angle
     * 20). The handle is kept so that the hide call can remove them.
     */
    private fun showLoadingSkeletonScreenChatInspiration() {
        rvInspirationList?.let {
            skeletonScreen =
                SkeletonBinder.bind(it)
                    .adapter(adapterChatInspiration)
                    .shimmer(true)
                    .angle(20)
                    .frozen(false)
                    .duration(1200)
                    .count(3)
                    .load(R.layout.layout_default_item_skeleton).show()
        }
    }

    /**
     * Opens the inspiration list with placeholders and dispatches Dismiss. The real items are
     * filled in later through the observer.
     */
    private fun toInspiration() {
        hideKeyboard(activity?.currentFocus)
        setShowRvInspirationListView(true)
        showLoadingSkeletonScreenChatInspiration()
        viewModel.dispatchIntent(ChatContract.ChatAction.Dismiss)
    }

    /**
     * Setting the progress to -1 stops the simulated ticker, including a tick that is already
     * posted. Afterwards the buttons are chosen from the trimmed text only, because no image is
     * attached any more.
     */
    private fun clearInputImage() {
        inputImagePath = ""
        inputImageUrl = ""
        toUploadImageProgress(-1)
        flInputImage?.visibility = View.GONE
        val inputBeforeText: String = edtInput?.text?.trim().toString()
        if (inputBeforeText.isEmpty()) {
            setShowIvBtnSend(false)
            setShowIvBtnMore(true)
        } else {
            setShowIvBtnSend(true)
            setShowIvBtnMore(false)
        }
    }

    /**
     * Sends text, image, or image plus caption. After a successful dispatch, the draft and image
     * are cleared and the message counts toward the review prompt.
     */
    private fun toSend() {
        val inputBeforeText: String = edtInput?.text.toString()
        // While the ViewModel reports multi-select mode, sending is refused with a toast.
        if (viewModel.isMultiSelectMode()) {
            toast("正在回复")
            return
        }
        // Text-only path: blank input is ignored. Otherwise the text is sent as typed, without
        // trimming.
        if (inputImagePath.isNullOrEmpty()) {
            if (inputBeforeText.isBlank()) return
            val finalConversationId = conversationId ?: ""
            viewModel.dispatchIntent(
                ChatContract.ChatAction.SendText(
                    finalConversationId,
                    inputBeforeText
                )
            )
            edtInput?.text?.clear()

            reviewMessageCounter?.countMessage()

        } else {
            // An image is attached but its upload URL is not set yet, so nothing is sent.
            if (inputImageUrl.isNullOrEmpty()) {
                toast("未上传完成")
            } else {
                val finalConversationId = conversationId ?: ""
                val finalInputImagePath = inputImagePath ?: ""
                val finalInputImageUrl = inputImageUrl ?: ""
                // The resource id comes from the ViewModel's current image state and falls back to
                // "" when no image bean is present.
                val imageBean = viewModel.state.value.imageBean
                val resourceId = imageBean?.resourceId ?: ""
                if (!inputBeforeText.isBlank()) {
                    viewModel.dispatchIntent(
                        ChatContract.ChatAction.SendImageAndText(
                            finalConversationId,
                            finalInputImagePath,
                            finalInputImageUrl,
                            resourceId,
                            inputBeforeText
                        )
                    )
                } else {
                    viewModel.dispatchIntent(
                        ChatContract.ChatAction.SendImage(
                            finalConversationId,
                            finalInputImagePath,
                            finalInputImageUrl,
                            resourceId
                        )
                    )
                }
                // The draft is cleared before clearInputImage, so that clearInputImage sees empty
                // text and shows the more button. The call after it then hides send as well.
                edtInput?.text?.clear()
                clearInputImage()
                setShowIvBtnSend(false)

                reviewMessageCounter?.countMessage()

            }
        }

    }

    /**
     * Restarting only happens on confirmation. It stops audio and dispatches Back.
     */
    private fun resetAi() {
        context?.let {
            MessageDialog.MessageDialogBuilder(it)
                .setCancelText("操作确认")
                .setMessage("重启会话后，智能体将忘掉所有与您的历史对话")
                .setTitle("重启")
                .setListener(object : MessageDialog.MessageDialogListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        AudioPlayerManager.getInstance().stop()
                        viewModel.dispatchIntent(ChatContract.ChatAction.Back)
                    }
                })
                .show()
        }
    }

    /**
     * Opens the picker for a single image. The string argument is the permission notice that the
     * picker shows.
     */
    private fun toImageSelect() {
        attachActivity?.let {
            ImageSelectActivity.start(
                it,
                1,
                object : ImageSelectActivity.ImageSelectListener {
                    override fun onSelected(data: List<String>) {
                        // Only the first path is used. The thumbnail is shown, the simulated
                        // progress starts at 0, and the file is handed to the ViewModel for
                        // upload.
                        inputImagePath = data[0]
                        ImageLoader.load(
                            ivInputImage?.context, ivInputImage, inputImagePath
                        )
                        flInputImage?.visibility = View.VISIBLE
                        setShowIvBtnSend(true)
                        toUploadImageProgress(0)
                        viewModel.dispatchIntent(ChatContract.ChatAction.UploadImage(File(data[0])))
                    }
                },
                "在 “发送图片” 处，需获取更换、发送图片及调用摄像头权限，仅用于发送图片，不涉隐私泄露。"
            )
        }
    }

    /**
     * Registered in initView and removed in onDestroy. The observe call here takes no lifecycle
     * owner, so removal has to be done by hand.
     */
    private fun addCommonObserver() {
        commonViewModel.isChangeChatAiBgImage.observe(commonIsChangeChatAiBgImageObserver)
    }

    private fun removeCommonObserver() {
        commonViewModel.isChangeChatAiBgImage.removeObserver(commonIsChangeChatAiBgImageObserver)
    }

    /**
     * The single entry point for the upload mask. It stores the value and redraws. It is internal,
     * so the observer can push 100 to hide the mask or -1 to stop it.
     */
    internal fun toUploadImageProgress(progress: Int) {
        uploadProgress = progress
        uploadImageProgress()
    }

    /**
     * The upload percentage is simulated. Every 150 ms it shows the current value and schedules
     * the next one. Starting from 0, it shows 0% up to 98%, then stops, because 99 fails the check
     * below. The mask stays at 98% until a caller sets 100 or more (hide) or -1 (stop).
     */
    @SuppressLint("SetTextI18n")
    private fun uploadImageProgress() {
        if (uploadProgress == -1) return
        if (uploadProgress >= 100) {
            tvInputImageProgressMask?.visibility = View.GONE
            pmvInputImageProgressMask?.visibility = View.GONE
        } else {
            tvInputImageProgressMask?.visibility = View.VISIBLE
            pmvInputImageProgressMask?.visibility = View.VISIBLE
            postDelayed({
                // Re-checked when the tick runs, because clearInputImage may have set -1 after
                // this tick was posted.
                if (uploadProgress == -1) return@postDelayed
                tvInputImageProgressMask?.text = "${uploadProgress}%"
                pmvInputImageProgressMask?.setProgress(uploadProgress / 100f)
                val nextProgress = uploadProgress + 1
                if (nextProgress < 99) {
                    toUploadImageProgress(nextProgress)
                }
            }, 150)
        }
    }

    /**
     * Only the value 1 shows the disabled follow icon. Null or any other value shows the normal
     * follow icon.
     */
    internal fun setFollowView(isFollow: Int?) {
        ivBtnFollow?.let {
            it.setImageResource(
                if (isFollow == 1) {
                    R.drawable.home_follow_disabled_icon
                } else {
                    R.drawable.home_follow_icon
                }
            )
        }
    }

    /**
     * Marks the messages for share mode in the ViewModel, then switches the header, input bar and
     * refresh state to match.
     */
    private fun toShareForward(flag: Boolean) {
        viewModel.updateMessage(flag)
        setTitleShareView(flag)
    }

    /**
     * Collects the messages that are both in multi-select mode and selected. With none, it does
     * nothing. Otherwise it hands them over through the ItemStore singleton, opens the share
     * screen with this AI's images and name, and leaves share mode.
     */
    private fun toShareForwardActivity() {
        val finalContext = context ?: return
        val messages = adapter.currentList.filter {
            it.isMultiSelectMode && it.isMultiSelect
        }
        if (messages.isEmpty()) return
        ItemStore.getInstance().items = messages
        ShareForwardActivity.start(
            finalContext, imageHead, imageBg, nickname
        )
        toShareForward(false)
    }

    /**
     * Shown whenever a feature is blocked by teen mode. Confirming opens the teen-mode settings
     * screen.
     */
    private fun showTeenModeDialog() {
        context?.let {
            MessageDialog.MessageDialogBuilder(it)
                .setMessage("")
                .setCancelText("你正在青少年模式中\n青少年模式下无法使用此功能")
                .setMessageWithSign("关闭青少年模式", true)
                .setListener(object : MessageDialog.MessageDialogListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        startActivity(TeenModeActivity::class.java)
                    }
                })
                .show()
        }
    }

    /**
     * Closes the inspiration list, then opens the input "more" menu. Each entry is matched by its
     * exact label: forward, report, restart conversation, send image.
     */
    private fun showChatInputMoreMenuDialog() {
        setShowRvInspirationListView(false)
        ChatInputMoreMenuDialog.Builder(attachActivity!!)
            .setGestureNavigationEnabled(WindowInsetsUtil.hasBottomSystemGestures(rlParent))
            .setOnItemClickListener(object :
                ChatInputMoreMenuDialog.OnItemClickListener<String> {
                override fun onItemSelected(
                    dialog: BaseDialog?, position: Int, data: String
                ) {
                    when (data) {
                        "转发" -> {
                            context?.let {
                                ShareAiActivity.start(it, conversationId)
                            }
                        }

                        "举报" -> context?.let {
                            ReportActivity.start(
                                it, conversationId
                            )
                        }

                        "重启会话" -> {
                            resetAi()
                        }

                        "发送图片" -> {
                            toImageSelect()
                        }
                    }
                }
            })
            .show()
    }

    /**
     * Opens the right-slide panel over a blurred parent with the AI info and memory permission
     * values. When it is dismissed, the keyboard mode is set again in the same way as in initView.
     */
    private fun showChatMoreRightSlideDialogFragment() {
        rlParent?.let {
            ChatMoreRightSlideDialogFragment.Builder(it.context)
                .blurViewGroup(it)
                .aiInfo(viewModel.getAiInfoBean())
                .memoryPermBought(memoryPermBought)
                .memoryPermStatus(memoryPermStatus)
                .lifecycleOwner(this)
                .onDismiss {
                    setKeyboardEnableMode(16, 2)
                }
                .show()
        }

    }

    /**
     * Role details are blocked in teen mode, and the teen-mode dialog is shown instead.
     */
    private fun toRoleDetailsActivity() {
        context?.let {
            if (SaveDataHelper.isUserModelType2()) {
                showTeenModeDialog()
                return
            }
            RoleDetailsActivity.start(it, conversationId)
        }
    }

    /**
     * Any audio playing stops when the fragment pauses.
     */
    override fun onPause() {
        AudioPlayerManager.getInstance().stop()
        super.onPause()
    }

    /**
     * Removes the background observer, so that it no longer holds this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeCommonObserver()
    }

    // endregion 工具方法

    // endregion ViewModel Action拆分

    override fun onClick(view: View) {
        // Clicks that come too quickly on the same view are dropped before any handler runs.
        if (ClickThrottler.isViewBlocked(view)) {
            return  // 点击太快，直接返回
        }
        val id = view.id
        when (id) {
            R.id.ivBtnBack -> {
                finish()
            }
            // The follow button dispatches StartNewConversation, not a follow action.
            R.id.ivBtnFollow -> viewModel.dispatchIntent(ChatContract.ChatAction.StartNewConversation)
            R.id.ivBtnChatMore -> {
                if (SaveDataHelper.isUserModelType2()) {
                    showTeenModeDialog()
                } else {
                    showChatMoreRightSlideDialogFragment()
                }
            }
            R.id.ivBtnInputMore -> showChatInputMoreMenuDialog()
            R.id.ivBtnInputImageClose -> clearInputImage()
            R.id.ivBtnInspiration -> toInspiration()
            R.id.ivBtnSend -> toSend()
            // The voice button dispatches LoadMoreMessages.
            R.id.ivBtnVoice -> {
                viewModel.dispatchIntent(ChatContract.ChatAction.LoadMoreMessages)
            }
            R.id.rlTitleShare -> toShareForward(false)
            R.id.tvBtnShare -> toShareForwardActivity()
            R.id.srlTitle -> {
                toRoleDetailsActivity()
            }

        }
    }

    /**
     * While the keyboard is open, the input is blurred, the bottom navigation and inspirations are
     * hidden, and the list jumps to the newest message before its offset is adjusted.
     */
    override fun onSoftKeyboardOpened(keyboardHeight: Int) {
        setBlurViewInputView(true)
        setShowNavigationView(false)
        setShowRvInspirationListView(false)
        scrollToEnd()
        RecyclerViewHelper.adjustOffset(rvChatMessages, 500f, 600f)
    }

    /**
     * Reverses the open state. The smaller offset adjustment waits 200 ms before it is applied.
     */
    override fun onSoftKeyboardClosed() {
        setBlurViewInputView(false)
        setShowNavigationView(true)
        postDelayed({
            RecyclerViewHelper.adjustOffset(rvChatMessages, 100f, 200f)
        }, 200)
    }

    /**
     * Both status bar settings return the opposite of the base class defaults.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return !super.isStatusBarDarkFont()
    }

    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }

}
