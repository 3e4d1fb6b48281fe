/*
 * Handles a tap on an audio-and-text message by playing its cached voice file, or by fetching it
 * first. The cache path comes from a signature of the read text, voice, message id and
 * conversation id. After a successful download, the action dispatches itself again with the
 * loading flag cleared, so the second pass takes the cached-file branch.
 */
package com.melnenix.liveai.chat

import android.text.TextUtils
import app.chat.ChatMessage
import app.media.ImageFileHelper
import com.melnenix.liveai.util.StringSigner
import com.melnenix.liveai.util.FileUtils
import manager.ActivityStack
import audio.AudioPlayerManager
import java.io.File
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import com.melnenix.liveai.chat.ChatContract.ChatAction
import com.melnenix.liveai.chat.ChatContract.ChatEffect

/**
 * 文件角色：语音播放点击处理器。
 * 所属：chat 会话操作处理组件。
 */
class OnAudioClickedAction(
    private val intent: ChatAction.OnAudioClicked,
    private val viewModel: ChatViewModel
) {

    suspend fun run() {
        val item = intent.item

        if (item !is ChatMessage.AudioAndTextMessage) return
        // Ignores the tap while this message's audio is still being fetched, which stops duplicate
        // downloads.
        if (item.isLoadingSound) return

        val aiInfoBean = viewModel.mutableState.value.aiInfoBean

        // 语音缓存文件名由朗读内容、音色、消息 id 与会话 id 签名得出
        val filePath = ImageFileHelper.getDownloadDir(ActivityStack.instance.applicationContext) + StringSigner.sign(
            "${item.readContent}${aiInfoBean?.timbreId}${item.id}${viewModel.conversationId}"
        )

        // A tap on the message whose file is already playing only stops playback. A tap on a
        // different message stops the current sound and goes on to play the new one.
        if (AudioPlayerManager.instance.isPlaying) {
            AudioPlayerManager.instance.stop()
            if (TextUtils.equals(AudioPlayerManager.instance.playingPath, filePath)) {
                return
            }
        }

        // The cached file is played from index 0, and the item is marked as the latest AI reply in
        // the view.
        if (ImageFileHelper.isExistingFilePath(filePath)) {

            viewModel.updateAudioView(
                item.copy(
                    isLatestAiReply = true
                )
            )

            viewModel.playSound(
                soundPath = filePath,
                index = 0,
                messageItem = item
            )
        } else {

            // Shows a loading state on this message until the request succeeds, fails or throws.
            viewModel.updateAudioView(
                item.copy(
                    isLoadingSound = true,
                )
            )

            // The voice id is read from the current state, as when the cache path was built, so
            // the saved file matches the path checked on the next pass.
            viewModel.repository.getAudioFile2AiMiniMax(
                lifecycleOwner = viewModel.lifecycleOwner,
                text = item.readContent,
                timbreId = viewModel.mutableState.value.aiInfoBean?.timbreId,
                source = item.source
            ).catch { e ->
                viewModel.effectChannel.send(
                    ChatEffect.ShowError(
                        message = e.message.toString()
                    )
                )

                // After a thrown error, the message is reset, so it can be tapped again.
                viewModel.resetMessage(item)
            }.collect {
                // Runs for every emitted result, success or failure, before that result is
                // handled.
                viewModel.setLoading(false)

                it.onSuccess {

                    // The audio is saved at the cache path. A missing URL is passed as an empty
                    // string, and the existence check below then decides the outcome.
                    val soundFile = File(filePath)

                    FileUtils.saveFile(
                        file = soundFile,
                        url = it?.data?.url ?: ""
                    )

                    // If no file exists after saving, an error is shown and the message is reset.
                    if (!ImageFileHelper.isExistingFilePath(filePath)) {
                        viewModel.effectChannel.send(
                            ChatEffect.ShowError(
                                message = "文件已损坏"
                            )
                        )

                        viewModel.resetMessage(item)
                    } else {
                        // Re-entering with isLoadingSound false passes the early check and plays
                        // the file that now exists.
                        viewModel.dispatchIntent(
                            ChatAction.OnAudioClicked(
                                item = item.copy(
                                    isLoadingSound = false,
                                ),
                                position = intent.position
                            )
                        )
                    }
                }
                // A failed result shows its message as an error and restores the item.
                it.onFailure { e ->

                    viewModel.effectChannel.send(
                        ChatEffect.ShowError(
                            message = e.message.toString()
                        )
                    )

                    viewModel.resetMessage(item)
                }
            }
        }
    }
}
