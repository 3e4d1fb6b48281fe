/*
 * Shows an AI role's introduction and opening remark, taken from the host activity in initData,
 * and plays the remark as speech when its audio button is tapped. onAudioClicked builds a cache
 * path from a signature of the speech fields and plays that file if it exists. Otherwise it
 * requests synthesis, writes the returned audio to that path and calls itself again to play it.
 * The flags isLoadingSound and isPlaying are the shared state that updateAudioView turns into a
 * loading animation, a playing animation or a static play icon. Playback is stopped on pause and
 * when the view is destroyed.
 */
package com.melnenix.liveai.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieAnimationView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AiMiniMaxSpeechSynthesisApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.util.FileUtils
import com.melnenix.liveai.util.StringSigner
import app.media.ImageFileHelper
import extensions.DimenUtils
import extensions.StringUtils
import audio.AudioPlayerManager
import java.io.File

class RoleDetailsFragment : AppFragment<RoleDetailsActivity>() {
    private val tvIntroduction: TextView? by lazy { findViewById(R.id.tvIntroduction) }
    private val tvOpenRemark: TextView? by lazy { findViewById(R.id.tvOpenRemark) }
    private val tvOpenRemarkDuration: TextView? by lazy { findViewById(R.id.tvOpenRemarkDuration) }
    private val lavAudioView: LottieAnimationView? by lazy { findViewById(R.id.lavAudioView) }
    private val llBtnAudio: LinearLayout? by lazy { findViewById(R.id.llBtnAudio) }


    /**
     * Role data from the host activity; when null, initData skips setting the texts and the button
     * visibility.
     */
    private var mBean: AiInfoApi.Bean? = null

    /**
     * True while a synthesis request is in flight; it blocks further taps and outranks isPlaying
     * in updateAudioView.
     */
    private var isLoadingSound: Boolean = false
    private var isPlaying: Boolean = false


    companion object {

        private const val INTENT_KEY_IN_IS_FROM_HOME = "is_from_home"

        /**
         * The flag is stored in the arguments Bundle so it survives fragment re-creation.
         */
        fun newInstance( isFromHome: String? ): RoleDetailsFragment {
            val fragment = RoleDetailsFragment()
            val args = Bundle()
            args.putString(INTENT_KEY_IN_IS_FROM_HOME, isFromHome)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Only the exact string "1" counts as true; a null or any other value gives false.
     */
    private fun isFromHome(): Boolean {
        return getString(INTENT_KEY_IN_IS_FROM_HOME) == "1"
    }

    override fun getLayoutId(): Int = R.layout.role_details_fragment

    @SuppressLint("SetTextI18n")
    override fun initData() {
        mBean = attachActivity?.getDataInfo()

        if (mBean != null) {
            tvIntroduction?.text =
                "角色简介：${mBean?.introductionValue ?: ""}"

            tvOpenRemarkDuration?.text = "${mBean?.openRemarkDuration}″"

            context?.let { context ->
                tvOpenRemark?.text = mBean?.openRemarkValue?.let {
                    StringUtils.highlight(it, context, R.color.cr_a05cff)
                }
            }

            // The audio button is hidden when the duration is null or empty.
            llBtnAudio?.visibility = if (mBean?.openRemarkDuration?.isNotEmpty() == true) View.VISIBLE else View.GONE
        }

        // Runs even when mBean is null, styling whatever text the view already holds.
        setIntroductionView()
    }

    private fun setIntroductionView() {
        try {
            val introductionText = tvIntroduction?.text
            // The spans cover the first five characters, the fixed label prefix set in initData;
            // if the text is shorter, setSpan throws and the exception is reported instead.
            val span = SpannableString(introductionText)
            //修改值为粗体
            span.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            //修改大小尺寸
            val textSize = context?.resources?.getDimensionPixelSize(R.dimen.sp_16) ?: 16
            // When context is null the fallback 16 is used directly as a pixel size, not as sp.
            span.setSpan(AbsoluteSizeSpan(textSize), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvIntroduction?.text = span
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    override fun initView() {

        setOnClickListener(R.id.llBtnAudio)

        // Both flags start false, so this draws the idle play icon.
        updateAudioView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBtnAudio -> {
                onAudioClicked()
            }
            else -> {}
        }
    }

    private fun onAudioClicked() {
        // Taps are ignored while a download is running.
        if (isLoadingSound) return
        // cached audio file is named by the signature of the speech parameters
        val soundPath = "${ImageFileHelper.getDownloadDir(context?:return)}${StringSigner.sign("${mBean?.openRemarkReadContent}${mBean?.timbreId}${mBean?.authorName}${mBean?.idValue}")}"
        // Tapping while the same file plays acts as stop; if a different path was playing, it is
        // stopped and this remark starts.
        if (AudioPlayerManager.getInstance().isPlaying()) {
            AudioPlayerManager.getInstance().stop()
            if (TextUtils.equals(AudioPlayerManager.getInstance().getCurrentPath(), soundPath)) {
                return
            }
        }
        // With no cached file, the loading state is shown and playback waits for getAudioFile to
        // finish.
        if (!ImageFileHelper.isExistingFilePath(soundPath)) {
            isLoadingSound = true
            updateAudioView()
            getAudioFile(mBean?.openRemarkReadContent ?: "",soundPath)
            return
        }
        isPlaying = true
        updateAudioView()
        startPlay(soundPath, 0)
    }

    private fun getAudioFile(text: String, soundPath: String) {
        EasyHttp.post(this@RoleDetailsFragment)
            .api(AiMiniMaxSpeechSynthesisApi().apply {
                this.text = text
                this.voiceId = mBean?.timbreId
                this.model = "1"
            })
            .request(object :
                HttpCallbackProxy<HttpData<AiMiniMaxSpeechSynthesisApi.Bean>>(this@RoleDetailsFragment) {
                override fun onHttpStart(api: IRequestApi) {}
                override fun onHttpEnd(api: IRequestApi) {}
                override fun onHttpSuccess(result: HttpData<AiMiniMaxSpeechSynthesisApi.Bean>) {
                    if (result.isSuccess) {
                        if (!result.data?.data?.audio.isNullOrEmpty()) {
                            FileUtils.writeFile(File(soundPath), result.data?.data?.audio ?: "")
                            // Cleared before the recursive call so the guard at the top of
                            // onAudioClicked lets it through to play the newly written file.
                            isLoadingSound = false
                            
                            if (ImageFileHelper.isExistingFilePath(soundPath)) {
                                onAudioClicked()
                            } else {
                                // Shown when the write left no file; updateAudioView then falls
                                // back to the idle icon because both flags are false.
                                toast("文件已损坏")
                                updateAudioView()
                            }
                        } else {
                            toastWait(result.data?.baseResp?.statusMsg ?: "空数据")
                            onDownloadFail()
                        }
                    } else {
                        toastWait(result.message ?: "失败")
                        onDownloadFail()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // super keeps the proxy's default failure handling before the loading state is
                    // cleared.
                    super.onHttpFail(throwable)
                    onDownloadFail()
                }
            })
    }

    /**
     * Shared exit for every failed request path, putting the button back to idle.
     */
    private fun onDownloadFail() {
        isLoadingSound = false
        updateAudioView()
    }

    /**
     * Converts the width with DimenUtils; the width stays unchanged if the context or the layout
     * params are null.
     */
    private fun setAudioViewWH(width: Int) {
        val wPx = context?.let { DimenUtils.toPixels(width, it) }
        val lp = lavAudioView?.layoutParams
        if (lp != null && wPx != null) {
            lp.width = wPx
        }
        lavAudioView?.layoutParams = lp
    }

    /**
     * Chains numbered part files: from path P at index 0 the next is P1, and from P1 at index 1 it
     * is P12, since each index is appended to the current path. The chain ends when a part is
     * missing or playback reports failure.
     */
    private fun startPlay(path: String, index: Int) {
        AudioPlayerManager.getInstance().play(path) { success ->
            // continue with the next numbered part file if it exists
            val nextIdx = index + 1
            val nextPath = path + nextIdx
            if (ImageFileHelper.isExistingFilePath(nextPath) && success) {
                startPlay(nextPath, nextIdx)
            } else {
                isPlaying = false
                updateAudioView()
            }
        }
    }

    /**
     * Each branch cancels the running animation first, so a previous animation never keeps running
     * under the new state.
     */
    private fun updateAudioView() {
        if (isLoadingSound) {
            lavAudioView?.cancelAnimation()
            lavAudioView?.setAnimation(R.raw.home_voice_loading)
            lavAudioView?.playAnimation()
        } else {
            if (!isPlaying) {
                lavAudioView?.cancelAnimation()
                lavAudioView?.setImageDrawable(
                    context?.resources?.let {
                        ResourcesCompat.getDrawable(
                            it,
                            R.drawable.role_create_voice_play_icon,
                            null
                        )
                    }
                )
            } else {
                lavAudioView?.cancelAnimation()
                lavAudioView?.setAnimation(R.raw.home_voice_play)
                // Restarts the play animation from its first frame.
                lavAudioView?.setProgress(0F)
                lavAudioView?.playAnimation()
            }
        }
    }

    override fun onDestroyView() {
        // Stops the shared player before the views it updates go away.
        AudioPlayerManager.getInstance().stop()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Audio does not keep playing while the fragment is paused.
        AudioPlayerManager.getInstance().stop()
    }
}
