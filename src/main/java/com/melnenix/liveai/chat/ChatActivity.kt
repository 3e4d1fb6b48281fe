/*
 * Hosts a chat screen that shows a ChatFragment for one AI. The values come either from the
 * launching intent or from an AiInfoApi request, which is made when the caller sets the no-data
 * flag to "1". The two launchers write the extras that initView reads back under the same keys
 * through getString. In the fetch path, getInfo posts the request and shows loading after a delay.
 * On success it builds the fragment from the response and marks the status layout complete; a
 * server-side failure shows a toast and the empty state, and a transport failure shows an error
 * whose RetryListener calls getInfo again. onNewIntent reruns initView and initData.
 */
package com.melnenix.liveai.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import action.StatusAction
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.model.CacheMode
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.widget.StatusLayout

class ChatActivity : AppActivity(), StatusAction {

    companion object {
        /**
         * Keys for the intent extras: startWithId writes only the id and the no-data flag, and
         * startWithInfo writes every key except the flag.
         */
        private const val INTENT_KEY_IN_ID: String = "id"
        private const val INTENT_KEY_IN_NAME: String = "nickname"
        private const val INTENT_KEY_IN_NUM_MESSAGE: String = "message_num"
        private const val INTENT_KEY_IN_IMAGE_BG: String = "image_bg"
        private const val INTENT_KEY_IN_IMAGE_HEAD: String = "image_head"
        private const val INTENT_KEY_IN_IS_FOLLOW: String = "is_follow"
        private const val INTENT_KEY_IN_MEMORY_PERM_BOUGHT: String = "memory_perm_bought"
        private const val INTENT_KEY_IN_MEMORY_PERM_STATUS: String = "memory_perm_status"
        private const val INTENT_KEY_IN_IS_NOT_DATA: String = "is_not_data"


        /**
         * Fetch-mode launcher: with isNotData "1" the activity requests the AI info, while any
         * other value builds the fragment with only the id, since no other extras are set.
         */
        fun startWithId(
            context: Context,
            id: String? = null,
            isNotData:String
        ) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_IS_NOT_DATA, isNotData)
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Passes every display value up front and never sets the no-data flag, so initView skips
         * the network call and goes straight to showChatFragment.
         */
        fun startWithInfo(
            context: Context,
            id: String? = null,
            nickname: String?,
            messageNum: String?,
            imageBg: String?,
            imageHead: String?,
            isFollow:String?,
            memoryPermBought:String?,
            memoryPermStatus:String?,
        ) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_NAME, nickname)
            intent.putExtra(INTENT_KEY_IN_NUM_MESSAGE, messageNum)
            intent.putExtra(INTENT_KEY_IN_IMAGE_BG, imageBg)
            intent.putExtra(INTENT_KEY_IN_IMAGE_HEAD, imageHead)
            intent.putExtra(INTENT_KEY_IN_IS_FOLLOW, isFollow)
            intent.putExtra(INTENT_KEY_IN_MEMORY_PERM_BOUGHT, memoryPermBought)
            intent.putExtra(INTENT_KEY_IN_MEMORY_PERM_STATUS, memoryPermStatus)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Looked up on first access rather than at construction, when no view hierarchy exists yet; it
     * is null if the layout lacks hlHint.
     */
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }

    /**
     * Supplies the layout that showLoading, showComplete, showEmpty and showError act on.
     */
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }


    override fun getLayoutId(): Int {
        return R.layout.chat_activity
    }

    override fun initView() {
        val id = getString(INTENT_KEY_IN_ID)
        val nickname = getString(INTENT_KEY_IN_NAME)
        val messageNum = getString(INTENT_KEY_IN_NUM_MESSAGE)
        val imageBg = getString(INTENT_KEY_IN_IMAGE_BG)
        val imageHead = getString(INTENT_KEY_IN_IMAGE_HEAD)
        val isFollow = getString(INTENT_KEY_IN_IS_FOLLOW)
        val memoryPermBought = getString(INTENT_KEY_IN_MEMORY_PERM_BOUGHT)
        val memoryPermStatus = getString(INTENT_KEY_IN_MEMORY_PERM_STATUS)
        val is_not_data = getString(INTENT_KEY_IN_IS_NOT_DATA)
        // Without preloaded data the AI info is fetched before the chat is shown
        if (is_not_data=="1"){
            getInfo(id)
        }else{
            showChatFragment(id,nickname, messageNum, imageBg, imageHead, isFollow,memoryPermBought,memoryPermStatus)
        }

    }

    override fun initData() {

    }

    /**
     * Public so that RetryListener can call it again after a failure.
     */
    public fun getInfo(id: String?) {
        EasyHttp.post(this)
            .api(AiInfoApi().apply {
                // With USE_CACHE_AFTER_FAILURE, a failed request falls back to a cached response
                // when one exists.
                setCacheMode(CacheMode.USE_CACHE_AFTER_FAILURE)
                setId(id)
            })
            .request(object : HttpCallbackProxy<HttpData<AiInfoApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    // The loading state appears 400 ms after the request starts, not immediately.
                    postDelayed({
                        showLoading(true)
                    }, 400)
                }

                override fun onHttpSuccess(result: HttpData<AiInfoApi.Bean>) {
                    // isSuccess reflects the server's own status flag; transport errors arrive in
                    // onHttpFail instead.
                    if (result.isSuccess()) {
                        val bean = result.getData()
                        // A null bean passes nulls through to the fragment, and isFollow is turned
                        // into a string to match the intent-path parameters.
                        showChatFragment(
                            id,
                            bean?.nicknameValue,
                            bean?.messageNumValue,
                            bean?.bgImageValue,
                            bean?.headImage,
                            bean?.isFollow?.toString(),
                            bean?.memoryPermBoughtValue,
                            bean?.memoryPermStatusValue
                        )
                        showComplete()
                    } else {
                        toast(result.message)
                        showEmpty()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // Keeps the proxy's default failure handling, then shows the error state with
                    // a retry that refetches the same id.
                    super.onHttpFail(throwable)
                    showError(RetryListener(this@ChatActivity, id))
                }
            })
    }


    /**
     * replace swaps out whatever fragment is in fragmentContainer, so a retry or a new intent
     * leaves one chat fragment rather than stacking them; the trailing "1" is handed to
     * ChatFragment unchanged.
     */
    @SuppressLint("CommitTransaction")
    private fun showChatFragment(
        id: String?,
        nickname:String?,
        messageNum: String?,
        imageBg: String?,
        imageHead: String?,
        isFollow:String?,
        memoryPermBought:String?,
        memoryPermStatus:String?
    ) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragmentContainer,
                ChatFragment.newInstanceFromChatActivity(
                    id,
                    nickname,
                    messageNum,
                    imageBg,
                    imageHead,
                    isFollow,
                    memoryPermBought,
                    memoryPermStatus,
                    "1"
                )
            )
            .commit()
    }

    /**
     * Reruns setup when an existing instance receives a new intent instead of being recreated.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView()
        initData()
    }


}
