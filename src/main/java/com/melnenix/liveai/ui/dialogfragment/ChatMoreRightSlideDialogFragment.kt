/*
 * Builds a full-height panel that slides in from the right over a chat screen and gathers
 * per-agent settings: user identity, memory book slots, permanent memory, chat background, chat
 * model and audio autoplay. The Builder collects the agent's AiInfoApi.Bean, memory flags, a blur
 * source and a lifecycle owner. build() copies these, plus the base builder's window settings,
 * onto a new fragment. onViewCreated binds every row from that state, and row callbacks write
 * changes back into aiInfo or SaveDataHelper. The permanent memory switch shares
 * isProgrammaticallySetPermanentMemoryValue with postMemoryStatus and revertMemorySwitchOn so its
 * listener skips toggles made by code.
 */
package com.melnenix.liveai.ui.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import action.AnimAction
import base.BaseActivity
import base.BaseDialog
import base.BaseSlideDialogFragment
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zhike.naitangai.R
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.GetChatModelListApi
import com.melnenix.liveai.http.api.MemoryUpdatePermMemoryStatusApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.ChatModelSelActivity
import com.melnenix.liveai.ui.activity.MemoryBookActivity
import com.melnenix.liveai.ui.activity.UserIdentitySettingsActivity
import com.melnenix.liveai.ui.dialog.ChatBgSettings
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.util.BuyMessageDialogUtils
import com.melnenix.liveai.util.ToastUtils
import com.melnenix.widget.layout.SettingBar
import com.melnenix.widget.view.SwitchButton
import eightbitlab.com.blurview.BlurView
import extensions.StringUtils
import app.ui.helper.AppConfig
import app.ui.helper.RightSlideHelper
import manager.ActivityStack

class ChatMoreRightSlideDialogFragment : BaseSlideDialogFragment() {

    private var title: String = ""
    private var message: String = ""
    private var confirmText: String = "确定"
    private var cancelText: String = "取消"
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null
    /**
     * View group that the BlurView blurs behind the panel; when it is null the BlurView is never
     * set up.
     */
    private var blurViewGroup: ViewGroup? = null
    /**
     * Shared with the row callbacks, which write identity, memory slot and memory flag changes
     * into it while the panel is open.
     */
    private var aiInfo: AiInfoApi.Bean? = null
    /**
     * Fallbacks read only when aiInfo is null; memoryPermBought is also set to "1" after a
     * purchase made in this panel, which the switch listener relies on.
     */
    private var memoryPermBought: String? = null
    private var memoryPermStatus: String? = null
    /**
     * Passed to EasyHttp and to the purchase dialogs as their lifecycle owner.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    // 标记是否正在程序化设置主开关，避免触发回调
    private var isProgrammaticallySetPermanentMemoryValue = false

    /**
     * Held as fields, unlike the other rows, because refreshIdentity updates them again from the
     * identity selection callback.
     */
    private var identitySettingsName: SettingBar? = null
    private var identitySettingsSex: SettingBar? = null
    private var identitySettingsContent: SettingBar? = null

    /**
     * Setters only store values and return this for chaining; nothing reaches the fragment until
     * build().
     */
    class Builder(context: Context) : BaseSlideDialogFragment.Builder<ChatMoreRightSlideDialogFragment>(context) {

        private var mTitle: String = ""
        private var mMessage: String = ""
        private var mConfirmText: String = "确定"
        private var mCancelText: String = "取消"
        private var onConfirm: (() -> Unit)? = null
        private var onCancel: (() -> Unit)? = null
        private var onDismiss: (() -> Unit)? = null
        private var blurViewGroup: ViewGroup? = null
        private var aiInfo: AiInfoApi.Bean? = null
        private var memoryPermBought: String? = null
        private var memoryPermStatus: String? = null
        private var lifecycleOwner: LifecycleOwner? = null

        /**
         * Defaults the panel to fill the window, sit on the right, enter with the right-side
         * animation and leave the background undimmed (0f); base builder setters can still change
         * these before build().
         */
        init {
            setGravity(Gravity.RIGHT)
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            setAnimStyle(AnimAction.ANIM_RIGHT)
            setBackgroundDimAmount(0f)
        }

        fun title(title: String): Builder {
            this.mTitle = title
            return this
        }

        fun message(message: String): Builder {
            this.mMessage = message
            return this
        }

        fun confirmText(text: String, onConfirm: (() -> Unit)? = null): Builder {
            this.mConfirmText = text
            this.onConfirm = onConfirm
            return this
        }

        fun cancelText(text: String, onCancel: (() -> Unit)? = null): Builder {
            this.mCancelText = text
            this.onCancel = onCancel
            return this
        }

        fun onDismiss(onDismiss: (() -> Unit)? = null): Builder {
            this.onDismiss = onDismiss
            return this
        }

        fun blurViewGroup(blurViewGroup: ViewGroup): Builder {
            this.blurViewGroup = blurViewGroup
            return this
        }

        /**
         * When a bean is given, its memory fields take priority over memoryPermBought and
         * memoryPermStatus in onViewCreated.
         */
        fun aiInfo(aiInfoData: AiInfoApi.Bean?): Builder {
            this.aiInfo = aiInfoData
            return this
        }

        fun memoryPermBought(memoryPermBought: String?): Builder {
            this.memoryPermBought = memoryPermBought
            return this
        }

        fun memoryPermStatus(memoryPermStatus: String?): Builder {
            this.memoryPermStatus = memoryPermStatus
            return this
        }

        fun lifecycleOwner(lifecycleOwner: LifecycleOwner?): Builder {
            this.lifecycleOwner = lifecycleOwner
            return this
        }

        /**
         * Copies every stored value onto a fresh fragment, including the base builder's width,
         * height, gravity, dim, cancel, drag, bar, immersive and animation settings, so window
         * options must be set on the builder before this call.
         */
        override fun build(): ChatMoreRightSlideDialogFragment {
            return ChatMoreRightSlideDialogFragment().apply {
                this.title = mTitle
                this.message = mMessage
                this.confirmText = mConfirmText
                this.cancelText = mCancelText
                this.onConfirm = this@Builder.onConfirm
                this.onCancel = this@Builder.onCancel
                this.onDismiss = this@Builder.onDismiss
                this.blurViewGroup = this@Builder.blurViewGroup
                this.aiInfo = this@Builder.aiInfo
                this.memoryPermBought = this@Builder.memoryPermBought
                this.memoryPermStatus = this@Builder.memoryPermStatus
                this.lifecycleOwner = this@Builder.lifecycleOwner
                setWidth(this@Builder.width)
                setHeight(this@Builder.height)
                setGravity(this@Builder.gravity)
                setBackgroundDimAmount(this@Builder.backgroundDimAmount)
                setTouchOutsideCancelable(this@Builder.touchOutsideCancelable)
                setBackCancelable(this@Builder.backCancelable)
                setFullScreen(this@Builder.fullScreen)
                setDraggable(this@Builder.draggable)
                setHideNavigationBar(this@Builder.hideNavigationBar)
                setLightStatusBar(this@Builder.lightStatusBar)
                setImmersive(this@Builder.immersive)
                setAnimStyle(this@Builder.animStyle)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.chat_more_right_slide_dialog, container, false)
    }

    /**
     * onDismiss runs after the base cleanup whenever the fragment is destroyed, so it also follows
     * each dismiss() path in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        onDismiss?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 隐藏状态栏和导航栏
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()

        val dialogRoot = view.findViewById<View>(R.id.dialog_root)
        val blurView = view.findViewById<BlurView>(R.id.blurView)
        val vEmpty = view.findViewById<View>(R.id.vEmpty)
        val sllBtnIdentitySettings = view.findViewById<View>(R.id.sllBtnIdentitySettings)
        identitySettingsName = view.findViewById<SettingBar>(R.id.sbIdentitySettingsName)
        identitySettingsSex = view.findViewById<SettingBar>(R.id.sbIdentitySettingsSex)
        identitySettingsContent = view.findViewById<SettingBar>(R.id.sbIdentitySettingsContent)
        val sbChatBgSetting = view.findViewById<SettingBar>(R.id.sbChatBgSetting)
        val sbChatModelSel = view.findViewById<SettingBar>(R.id.sbChatModelSel)
        val switchAutoPlayAudio = view.findViewById<SwitchButton>(R.id.switchAutoPlayAudio)
        val switchPermanentMemory = view.findViewById<SwitchButton>(R.id.switchPermanentMemory)
        val ivBtnPermanentMemoryQuestions =
            view.findViewById<ImageView>(R.id.ivBtnPermanentMemoryQuestions)
        val sbMemoryBook = view.findViewById<SettingBar>(R.id.sbMemoryBook)

        // Greys the value text of the three identity rows and caps the content row's value at the
        // dp_196 dimension so long identity text cannot stretch the row; skipped when there is no
        // context.
        context?.let { ctx ->
            identitySettingsName?.setValueColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.cr_9ca3af
                )
            )
            identitySettingsSex?.setValueColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.cr_9ca3af
                )
            )
            identitySettingsContent?.setValueColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.cr_9ca3af
                )
            )
            identitySettingsContent?.valueView?.maxWidth = ctx.resources.getDimensionPixelSize(
                R.dimen.dp_196
            )
        }

        // Blurs the given view group at radius 25.
        blurViewGroup?.let { blur ->
            blurView?.setupWith(blur)?.setBlurRadius(25f)
        }

        // Fills the identity rows from the bean given to the builder; a null bean or identity
        // leaves the layout's own values.
        refreshIdentity(aiInfo?.userIdentity)

        // 根据业务需求配置参数：
        // - dismissFraction: 滑动超过40%时关闭
        dialogRoot?.let {
            RightSlideHelper.attach(it) {
                dismissFraction = 0.4f
                // A completed slide-out closes the panel through dismiss(), like the tap on vEmpty
                // below.
                onSlideOut = {
                    dismiss()
                }
                // Slide progress is received but changes nothing on screen.
                onProgress = { progress ->
                }
            }
        }

        vEmpty?.setOnClickListener {
            dismiss()
        }

        sllBtnIdentitySettings?.setOnClickListener {
            // Launches from the top of ActivityStack rather than this fragment's host, and only
            // when that activity is a BaseActivity; otherwise the tap does nothing. With a null
            // aiInfo, idValue.toString() passes the text "null". The chosen identity is stored on
            // aiInfo and the rows refresh in place.
            val activity = ActivityStack.getInstance().getTopActivity()
            if (activity != null && activity is BaseActivity) {
                UserIdentitySettingsActivity.launch(
                    activity,
                    aiInfo?.idValue.toString(),
                    aiInfo?.nicknameValue,
                    aiInfo?.headImage,
                    aiInfo?.userIdentity,
                    object : UserIdentitySettingsActivity.UserIdentityListener {
                        override fun onSelected(identity: AiInfoApi.UserIdentity?) {
                            aiInfo?.userIdentity = identity
                            refreshIdentity(aiInfo?.userIdentity)
                        }
                    })
            }
        }

        // Shows usage as used/total, for example "3/10"; StringUtils.toIntOrDefault turns missing
        // or non-numeric slot text into its default number.
        sbMemoryBook?.setValue("${StringUtils.toIntOrDefault(aiInfo?.memoryUsedSlotValue)}/${StringUtils.toIntOrDefault(aiInfo?.memoryTotalSlotValue)}")
        sbMemoryBook?.setOnClickListener {
            val activity = ActivityStack.getInstance().getTopActivity()
            if (activity != null && activity is BaseActivity) {
                MemoryBookActivity.launch(
                    activity,
                    aiInfo?.idValue,
                    aiInfo?.nicknameValue,
                    aiInfo?.headImage,
                    object : MemoryBookActivity.ResultCallback {
                        override fun onResult(
                            usedSlot: String?,
                            totalSlot: String?
                        ) {
                            // A null or empty usedSlot leaves both counts and the label untouched
                            // even if totalSlot has a value; a non-empty usedSlot with an empty
                            // totalSlot updates only the used count, so 3/10 becomes 4/10.
                            if (!usedSlot.isNullOrEmpty()) {
                                aiInfo?.memoryUsedSlot = usedSlot
                                if (!totalSlot.isNullOrEmpty()) {
                                    aiInfo?.memoryTotalSlot = totalSlot
                                }
                                sbMemoryBook?.setValue("${StringUtils.toIntOrDefault(aiInfo?.memoryUsedSlotValue)}/${StringUtils.toIntOrDefault(aiInfo?.memoryTotalSlotValue)}")
                            }
                        }
                    })
            }
        }
        // Shows AppConfig.permanentMemoryTip in a start-aligned message dialog.
        ivBtnPermanentMemoryQuestions?.setOnClickListener {
            context?.let { ctx ->
                MessageDialog.MessageDialogBuilder(ctx).setCancelText("关于永久记忆")
                    .setMessage(AppConfig.permanentMemoryTip)
                    .setGravity(Gravity.START)
                    .setMessageWithSign("知道了", true)
                    .show()
            }
        }
        // 优先使用 aiInfo 中的值，如果 aiInfo 为 null 则使用传入的个别参数
        val finalMemoryPermBought = if (aiInfo != null) {
            aiInfo?.memoryPermBoughtValue
        } else {
            memoryPermBought
        }
        val finalMemoryPermStatus = if (aiInfo != null) {
            aiInfo?.memoryPermStatusValue
        } else {
            memoryPermStatus
        }

        // The switch starts on only when both effective values are "1": bought "1" with status "0"
        // shows off, and not bought shows off whatever the status says.
        if (finalMemoryPermBought == "1") {
            switchPermanentMemory?.setChecked(finalMemoryPermStatus == "1")
        } else {
            switchPermanentMemory?.setChecked(false)
        }

        // Cleared after the initial setChecked calls, which run before the listener is attached,
        // so the first user toggle is not skipped.
        isProgrammaticallySetPermanentMemoryValue = false

        switchPermanentMemory?.setOnCheckedChangeListener { button: SwitchButton, isChecked: Boolean ->
            if (isProgrammaticallySetPermanentMemoryValue) {
                // The flag is one-shot: it absorbs one listener call caused by a code-driven
                // setChecked and is cleared again, so the next user toggle is handled normally.
                isProgrammaticallySetPermanentMemoryValue = false
                return@setOnCheckedChangeListener
            }
            // finalMemoryPermBought is fixed when the view is created, so a purchase made inside
            // this panel is seen only through the memoryPermBought field, which the buy callback
            // sets to "1".
            val isPermissionBought = finalMemoryPermBought == "1" || memoryPermBought == "1"
            if (!isPermissionBought) {
                // Turning the switch on without the purchase snaps it back off, stores status "0"
                // on aiInfo and the field, and offers the type "9" purchase for this agent id;
                // turning it off in this state does nothing more.
                if (isChecked) {
                    isProgrammaticallySetPermanentMemoryValue = true
                    switchPermanentMemory?.setChecked(false)
                    aiInfo?.memoryPermStatus = "0"
                    memoryPermStatus = "0"
                    context?.let { ctx ->
                        BuyMessageDialogUtils.showBuyMessageDialog(
                            context = ctx,
                            lifecycleOwner = lifecycleOwner,
                            listener = object : BuyMessageDialogUtils.BuyResultListener {
                                // After a purchase the switch is turned on with the skip flag set
                                // and status "1" is stored locally; no status request is sent from
                                // this branch.
                                override fun onSuccess() {
                                    aiInfo?.memoryPermBought = "1"
                                    memoryPermBought = "1"
                                    isProgrammaticallySetPermanentMemoryValue = true
                                    switchPermanentMemory?.setChecked(true)
                                    aiInfo?.memoryPermStatus = "1"
                                    memoryPermStatus = "1"
                                }
                            },
                            type = "9",
                            aiId = aiInfo?.idValue
                        )
                    }
                }
            } else if (finalMemoryPermBought == "1" || isPermissionBought) {
                if (isChecked) {
                    // Switching on is optimistic: the switch already shows on, and
                    // postMemoryStatus turns it back off if the request fails or the server
                    // rejects it.
                    postMemoryStatus("1", switchPermanentMemory)
                } else {
                    // Switching off is not applied at once: the switch is forced back on with the
                    // skip flag set, and only the dialog's confirm button posts "0", so dismissing
                    // the dialog leaves it on. Without a context the switch simply stays off and
                    // nothing is posted.
                    context?.let { ctx ->
                        isProgrammaticallySetPermanentMemoryValue = true
                        switchPermanentMemory?.setChecked(true)
                        MessageDialog.MessageDialogBuilder(ctx).setCancelText("确认操作")
                            .setMessage("关闭永久记忆将会导致智能体记忆丢失，是否确认操作")
                            .setGravity(17)
                            .setTitle("确认").setListener(object : MessageDialog.MessageDialogListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    postMemoryStatus("0", switchPermanentMemory)
                                }
                            }).show()
                    }
                }
            }
        }

        // Reads the stored chat background for this agent id, or for an empty id when aiInfo is
        // null; only a non-empty stored setting relabels the row, otherwise the layout's value
        // stays.
        DbHelper.getChatBg(aiInfo?.idValue ?: "") { setting: String? ->
            if (!setting.isNullOrEmpty()) {
                sbChatBgSetting?.setValue("自定义")
            }
        }

        // The panel is dismissed before the background dialog opens, using the ctx captured just
        // before; the preview image is bgImageOriginalValue if non-empty, then bgImageValue, then
        // an empty string.
        sbChatBgSetting?.setOnClickListener { v ->
            context?.let { ctx ->
                dismiss()
                ChatBgSettings.ChatBgSettingDialog(ctx)
                    .withId(aiInfo?.idValue ?: "")
                    .withImage(
                        StringUtils.firstNotEmpty(
                            aiInfo?.bgImageOriginalValue,
                            aiInfo?.bgImageValue
                        ) ?: ""
                    )
                    .show()
            }
        }

        // Shows the model name saved in SaveDataHelper; a selection updates both the label and the
        // saved name, and a null item passes a null name to both.
        sbChatModelSel?.setValue(SaveDataHelper.getChatModelName())
        sbChatModelSel?.setOnClickListener { view ->
            val activity = ActivityStack.getInstance().getTopActivity()
            if (activity != null && activity is BaseActivity) {
                ChatModelSelActivity.start(
                    activity = activity,
                    listener = object : ChatModelSelActivity.ChatModelSelectListener {
                        override fun onSelected(item: GetChatModelListApi.BeanItem?) {
                            sbChatModelSel?.setValue(item?.name)
                            SaveDataHelper.setChatModelName(item?.name)
                        }
                    }
                )
            }
        }

        // Autoplay shows on only when auto voice is enabled and autoplay is saved on; otherwise it
        // starts off without changing the saved autoplay value.
        if (SaveDataHelper.isAutoVoiceEnabled()) {
            switchAutoPlayAudio?.setChecked(SaveDataHelper.isAutoPlay())
        } else {
            switchAutoPlayAudio?.setChecked(false)
        }
        // Without auto voice, turning autoplay on is refused: the switch goes back off, autoplay
        // is saved false and the type "7" purchase is offered. No skip flag is used, so a listener
        // call caused by setChecked(false) only reaches the plain save with false.
        switchAutoPlayAudio?.setOnCheckedChangeListener { button: SwitchButton, isChecked: Boolean ->
            if (!SaveDataHelper.isAutoVoiceEnabled() && isChecked) {
                switchAutoPlayAudio?.setChecked(false)
                SaveDataHelper.setAutoPlay(false)
                context?.let { ctx ->
                    BuyMessageDialogUtils.showBuyMessageDialog(
                        context = ctx,
                        lifecycleOwner = lifecycleOwner,
                        listener = object : BuyMessageDialogUtils.BuyResultListener {
                            // A successful purchase sets auto voice status "1", turns the switch
                            // on and saves autoplay on.
                            override fun onSuccess() {
                                SaveDataHelper.setAutoVoiceStatus("1")
                                switchAutoPlayAudio?.setChecked(true)
                                SaveDataHelper.setAutoPlay(true)
                            }
                        },
                        type = "7"
                    )
                }
                return@setOnCheckedChangeListener
            }
            // When auto voice is enabled, or when switching off, the new state is saved as is.
            SaveDataHelper.setAutoPlay(isChecked)
        }

    }

    /**
     * Local status fields change only when the server reports success. The switch is passed so it
     * can be cleared after a successful "0", or after a "1" that fails.
     */
    private fun postMemoryStatus(
        status: String,
        switchPermanentMemory: SwitchButton? = null
    ) {
        // Posts the agent id and the requested status, "1" or "0" as chosen by the switch
        // listener, bound to lifecycleOwner.
        EasyHttp.post(lifecycleOwner).api(MemoryUpdatePermMemoryStatusApi().apply {
            this.setId(aiInfo?.idValue)
            this.setStatus(status)
        }).request(object : OnHttpListener<HttpData<Any?>> {
            // Shows the error message; a failed "1" turns the switch back off, while a failed "0"
            // needs no change because the listener forced the switch on before the confirm dialog.
            override fun onHttpFail(e: Throwable) {
                ToastUtils.toast(e.message)
                revertMemorySwitchOn(status, switchPermanentMemory)
            }

            override fun onHttpSuccess(result: HttpData<Any?>) {
                if (result.isRequestSuccess()) {
                    ToastUtils.toastSuccess("切换成功")
                    // For "0" the switch still shows on after the confirm step, so it is switched
                    // off here with the skip flag set; for "1" it already shows on.
                    if (status == "0") {
                        isProgrammaticallySetPermanentMemoryValue = true
                        switchPermanentMemory?.setChecked(false)
                    }
                    aiInfo?.memoryPermStatus = status
                    memoryPermStatus = status
                } else {
                    // A reply the server marks unsuccessful is handled like a failure, except that
                    // no toast is shown.
                    revertMemorySwitchOn(status, switchPermanentMemory)
                }
            }
        })
    }

    /**
     * Undoes only an optimistic "1": with status "0" or no switch it does nothing. The skip flag
     * stops the listener from treating the resulting off toggle as a user action and posting
     * again.
     */
    private fun revertMemorySwitchOn(status: String, switchPermanentMemory: SwitchButton?) {
        if (status == "1" && switchPermanentMemory != null) {
            isProgrammaticallySetPermanentMemoryValue = true
            switchPermanentMemory.setChecked(false)
        }
    }

    /**
     * Values are read from aiInfo's userIdentity, not from the argument; the argument only decides
     * whether to update, so a null identity leaves the rows as they were.
     */
    private fun refreshIdentity(identity: AiInfoApi.UserIdentity?) {
        if (identity != null) {
            identitySettingsName?.setValue(aiInfo?.userIdentity?.nicknameValue)
            identitySettingsSex?.setValue(aiInfo?.userIdentity?.sexValue)
            identitySettingsContent?.setValue(aiInfo?.userIdentity?.identityValue)
        }
    }
}
