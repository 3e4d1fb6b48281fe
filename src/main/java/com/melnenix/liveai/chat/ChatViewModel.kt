/*
 * Runs one chat screen's logic: each action passed to dispatchIntent is routed to a method that
 * launches a coroutine in viewModelScope, calls a repository flow, and hands results to a
 * collector and errors to a handler. A single MutableStateFlow holds the message list, flags, code
 * and AI info. The helper collectors and actions update that flow through mutableState, and the
 * inner collectors update it through _uiState. One-off effects (loading dialog, scroll, error
 * text) travel through one channel that two flows read. List edits either replace entries by local
 * id or cut the list at a message. Stream failures are sorted by SseException code in
 * changeMessageCollect.
 */
package com.melnenix.liveai.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.ChatMessage
import app.chat.MessageFactory
import app.media.ImageFileHelper
import audio.AudioPlayerManager
import badge.BadgeCounter
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.sse.SseException
import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import util.toImmutable
import kotlinx.coroutines.flow.asStateFlow
import com.melnenix.liveai.chat.ChatContract.ChatEffect
import com.melnenix.liveai.chat.ChatContract.ChatEffect.ShowError
import com.melnenix.liveai.chat.ChatContract.ChatAction.AiReSay
import com.melnenix.liveai.chat.ChatContract.ChatState
import com.melnenix.liveai.http.api.AiReplyForecastApi
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every repository call that takes a lifecycle owner gets lifecycleOwner, and conversationId
 * scopes every conversation-specific call.
 */
class ChatViewModel(
    val lifecycleOwner: LifecycleOwner,
    val repository: ChatRepository,
    val conversationId: String
) : ViewModel() {
    // Current state
    private val _state = MutableStateFlow(ChatContract.ChatState())
    /**
     * The same MutableStateFlow is also reachable as mutableState and uiState, so an update made
     * through any of them is seen by collectors of the others.
     */
    val state: StateFlow<ChatContract.ChatState> = _state

    // One-shot effects
    val effectChannel = Channel<ChatContract.ChatEffect>()
    /**
     * Channel() with no capacity is a rendezvous channel, so every send in this class suspends
     * until something receives it. eventFlow and effects both read this one channel, so each
     * effect goes to only one collector.
     */
    val eventFlow: Flow<ChatContract.ChatEffect> = effectChannel.receiveAsFlow()

    /**
     * Builds the client for aiContinueChat; re-say streams use the separate sseClientFactory
     * instance instead.
     */
    val messageFactory: MessageFactory = MessageFactory()

    /**
     * Always equals conversationId; it is used as the conversation key in the re-say stream and in
     * the restart cleanup.
     */
    private val sequence get() = conversationId

    /**
     * ClearHistory is routed to loadCurrentConversation, so the first page of messages starts
     * loading as soon as the view model is built.
     */
    init {
        // Load initial data
       dispatchIntent(ChatContract.ChatAction.ClearHistory)
    }

    private fun aiChatBacktrack(intent: ChatContract.ChatAction.AiChatBacktrack) {
        viewModelScope.launch {
            emitShowLoading(true)
            // The loading dialog is requested before the call, and the tapped item's msgId is sent
            // as the point to backtrack to.
            repository.aiChatBacktrack(lifecycleOwner, conversationId, intent.item.msgId)
                .catch { AiChatBacktrackErrorHandler(this@ChatViewModel)(this, it) }
                .collect(AiChatBacktrackCollector(this@ChatViewModel, intent))
        }
    }

    private fun aiChatRetract(intent: ChatContract.ChatAction.AiChatRetract) {
        viewModelScope.launch {
            //出现加载圈
            emitShowLoading(true)
            // A backtrack keeps the message it names, so a retract names the one before this one.
            val messages = _state.value.messages
            // For example, if the retracted item sits at index 3, the msgId at index 2 is sent. If
            // it sits at index 0, or is not found (index -1, giving -2), getOrNull returns null
            // and null is passed as the id.
            val aiMessageId = messages.getOrNull(messages.indexOfFirst { it.id == intent.item.id } - 1)?.msgId
            repository.aiChatBacktrack(lifecycleOwner, conversationId, aiMessageId)
                .catch { AiChatRetractErrorHandler(this@ChatViewModel)(this, it) }
                .collect(AiChatRetractCollector(this@ChatViewModel, intent))
        }
    }

    private fun aiContinueChat() {
        // 继续聊一句
        viewModelScope.launch {
            // A placeholder AUDIO_AND_TEXT entity in PENDING state, stamped with the current time,
            // is handed to the stream together with a continue-chat client built for this
            // conversation.
            val message = ChatMessageEntity(
                conversationId = conversationId,
                type = MessageType.AUDIO_AND_TEXT,
                timestamp = System.currentTimeMillis(),
                status = MessageStatus.PENDING
            )
            val client = messageFactory.createContinueChatClient(lifecycleOwner, conversationId)

            repository.streamAiReplyFlow(conversationId, message, client)
                .catch { AiContinueChatErrorHandler()(this, it) }
                .collect(AiContinueChatCollector(this@ChatViewModel))
        }
    }

    private fun aiFollow() {
//            关注和取消关注按钮
        viewModelScope.launch {
            // 出现加载圈
            emitShowLoading(true)
            // Null until AI info has been loaded. The same value read here goes to both the
            // request and AiFollowCollector, so the collector sees the follow state from before
            // the request.
            val isFollow = _state.value.aiInfoBean?.isFollow
            repository.aiFollow(lifecycleOwner,conversationId,isFollow)
                .catch { AiFollowErrorHandler(this@ChatViewModel)(this, it) }
                .collect(AiFollowCollector(this@ChatViewModel,isFollow))
        }
    }

    /**
     * The public re-say path scrolls to the end before any result arrives and uses
     * repository.aiReSay; an AiReSay dispatched through dispatchIntent goes to aiReSayStream
     * instead.
     */
    fun aiReSay(intent: ChatContract.ChatAction.AiReSay) {
        viewModelScope.launch {
            emitScrollToEnd(true)
            repository.aiReSay(lifecycleOwner, conversationId, intent.item.msgId)
                .catch { AiReSayErrorHandler(this@ChatViewModel)(this, it) }
                .collect(AiReSayCollector(this@ChatViewModel))

        }
    }


    private fun aiReSayAsync(intent: ChatContract.ChatAction.AiReSay) {
        viewModelScope.launch {
            repository.aiReSay(
                lifecycleOwner, conversationId, intent.item.msgId
            )
                .catch { throwable -> }
                .collect { delta ->

                }
        }
    }

    private fun aiReplyForecast() {
// 回复预估
        viewModelScope.launch {
            // No loading dialog is shown for the forecast; failures only produce an error effect.
            repository.aiReplyForecast(lifecycleOwner,conversationId)
                .catch { aiReplyForecastErrorHandler(it) }
                .collect(AiReplyForecastCollector())
        }

    }

    private fun aiRestart() {
        // 新对话
        viewModelScope.launch {
            emitShowLoading(true)
            // The loading dialog shown here is hidden by AiRestartCollector or
            // aiRestartErrorHandler, whichever runs.
            repository.aiRestart(lifecycleOwner,conversationId)
                .catch { aiRestartErrorHandler(it) }
                .collect(AiRestartCollector())
        }
    }

    private fun aiRewrite(intent: ChatContract.ChatAction.AiRewrite) {
        viewModelScope.launch {
            emitShowLoading(true)
            // The item's local id is sent as the AI message id and its msgId as the user message
            // id; the replacement text comes from the action, not from the item.
            val aiMessageId = intent.item.id
            val userMessageId = intent.item.msgId
            val userMessageText = intent.content
            repository.aiRewrite(
                lifecycleOwner,
                conversationId,
                aiMessageId,
                userMessageId,
                userMessageText
            )
                .catch { aiRewriteErrorHandler(it) }
                .collect(AiRewriteCollector(this@ChatViewModel, intent))
        }
    }

    fun isMultiSelectMode(): Boolean = _state.value.isLoadingMessageFlag

    fun clearCode() {
        // 清除code
        viewModelScope.launch {
            // Resets the code that changeMessageCollect stores after a classified SseException.
            _state.update { currentState ->
                currentState.copy(code = "")
            }
        }
    }

    private fun deleteAllMessages() {
        viewModelScope.launch {
            // The repository delete is awaited before the on-screen list is emptied.
            // LoadMoreMessages is routed here.
            repository.deleteAllMessages()
            _state.update { it.copy(messages = emptyList()) }
        }
    }

    private fun deleteMessageById(messageId: String) {
        // An empty id is ignored without touching the repository. The SseException ids passed in
        // here may be empty.
        if (messageId.isEmpty()) {
            return
        }
        viewModelScope.launch {
            // The stored rows are deleted first, then the in-memory list drops every entry with
            // that id, then a scroll effect is sent.
            repository.deleteMessagesById(conversationId, messageId)
            _state.update { currentState ->
                currentState.copy(
                    messages = currentState.messageList.filter { it.id != messageId }
                        .toImmutable()
                )
            }
            emitScrollToEnd(true)
        }
    }

    fun deleteMessagesAfter(messageId: String) {
        viewModelScope.launch {
            // The repository is called even when the id is not in the current list, and the
            // success text is sent in that case too.
            repository.deleteMessagesAfter(conversationId, messageId)
            _state.update { currentState ->
                val oldMessages = currentState.messageList
                // 先找到要删除的消息的索引
                val index = oldMessages.indexOfFirst { it.id == messageId }
                val newMessages = if (index != -1) {
                    // Keeps the named message: for ids [a, b, c, d] and messageId b (index 1),
                    // take(2) leaves [a, b].
                    oldMessages.take(index + 1)
                } else {
                    // An unknown id leaves the list as it is.
                    oldMessages
                }
                currentState.copy(messages = newMessages.toImmutable())
            }
            emitScrollToEnd(true)
            // A fixed confirmation text goes out through the ShowError effect after the scroll
            // effect has been received.
            effectChannel.send(ChatContract.ChatEffect.ShowError("回溯成功"))
        }
    }

    fun deleteMessagesFrom(messageId: String) {
        viewModelScope.launch {
            repository.deleteMessagesFrom(conversationId, messageId)
            _state.update { currentState ->
                val oldMessages = currentState.messageList
                // 先找到要删除的消息的索引
                val index = oldMessages.indexOfFirst { it.id == messageId }
                val newMessages = if (index != -1) {
                    // Drops the named message as well: for [a, b, c, d] and b, take(1) leaves [a].
                    oldMessages.take(index)
                } else {
                    oldMessages
                }
                currentState.copy(messages = newMessages.toImmutable())
            }
            emitScrollToEnd(true)
            // Sent the same way as the backtrack confirmation, with its own fixed text.
            effectChannel.send(ChatContract.ChatEffect.ShowError("撤回成功"))
        }
    }

    private fun getAiInfo() {
        viewModelScope.launch {
            // RefreshMessages is routed here; no loading dialog is shown.
            repository.getAiInfo(lifecycleOwner, conversationId)
                .catch { GetAiInfoErrorHandler(this@ChatViewModel).handle(it) }
                .collect(GetAiInfoCollector(this@ChatViewModel))
        }
    }

    /**
     * Returns null until GetAiInfoCollector has stored a result.
     */
    fun getAiInfoBean(): AiInfoApi.Bean? = _state.value.aiInfoBean

    /** The state flow the helper collectors update. */
    val mutableState get() = _state

    /**
     * These wrappers let the helper actions and collectors send effects and change
     * isLoadingMessage without touching the private members.
     */
    suspend fun setLoading(isShow: Boolean) = emitShowLoading(isShow)

    suspend fun setScrollToEnd(isScrollToEnd: Boolean) = emitScrollToEnd(isScrollToEnd)

    fun setLoadingMessage(isLoadingMessage: Boolean) = _state.update { it.copy(isLoadingMessage = isLoadingMessage) }

    /**
     * Runs a result through a fresh AiReSayStreamCollector bound to message, so on failure the
     * entry whose msgId matches that message is restored.
     */
    suspend fun onStreamResult(value: Result<ChatMessage>, message: ChatMessage) = AiReSayStreamCollector(message).emit(value)

    fun dispatchIntent(intent: ChatContract.ChatAction) {
        // Routing goes by action type alone. LoadMoreMessages clears all messages, RefreshMessages
        // fetches AI info, ClearHistory reloads the conversation, StartNewConversation toggles
        // follow, Dismiss requests a reply forecast, Back restarts, Close continues the chat and
        // RetryFailedMessage resends.
        when (intent) {
            is ChatContract.ChatAction.LoadMoreMessages -> deleteAllMessages()
            is ChatContract.ChatAction.RefreshMessages -> getAiInfo()
            is ChatContract.ChatAction.ClearHistory -> loadCurrentConversation()
            is ChatContract.ChatAction.StartNewConversation -> aiFollow()
            is ChatContract.ChatAction.UploadImage -> uploadImage(intent)
            is ChatContract.ChatAction.AddMemory -> addMemory(intent)
            is ChatContract.ChatAction.Dismiss -> aiReplyForecast()
            is ChatContract.ChatAction.Back -> aiRestart()
            is ChatContract.ChatAction.Close -> aiContinueChat()
            is ChatContract.ChatAction.AiReSay -> aiReSayStream(intent)
            is ChatContract.ChatAction.AiRewrite -> aiRewrite(intent)
            is ChatContract.ChatAction.AiChatBacktrack -> aiChatBacktrack(intent)
            is ChatContract.ChatAction.AiChatRetract -> aiChatRetract(intent)
            is ChatContract.ChatAction.RetryFailedMessage -> processNotification(intent)
            is ChatContract.ChatAction.SendText,
            is ChatContract.ChatAction.SendAudioAndText,
            is ChatContract.ChatAction.SendImage,
            is ChatContract.ChatAction.SendImageAndText,
            is ChatContract.ChatAction.SendNotice,
            is ChatContract.ChatAction.SendIntroduction,
            is ChatContract.ChatAction.SendTips -> handleSimpleIntent(intent)

            is ChatContract.ChatAction.OnAudioClicked -> {
                // 自动播放消息
                handleMessageSent(intent)
            }
        }
    }

    // 判断是否需要重试的错误码
    fun isRetryErrorCode(code: String?): Boolean {
        // Exact string match against five codes; null or any other code gives false. The three
        // checks below work the same way, each with one code.
        return when (code) {
            "120002", "120003", "120009", "120010", "120015" -> true
            else -> false
        }
    }

    // 判断是否是超时错误
    fun isTimeoutCode(code: String?): Boolean {
        return when (code) {
            "1022" -> true
            else -> false
        }
    }

    //  判断是否是额度用完错误
    fun isQuotaExceededCode(code: String?): Boolean {
        // In changeMessageCollect this is the only code whose failure also deletes the user
        // message and shows the error text.
        return when (code) {
            "120012" -> true
            else -> false
        }
    }

    // 判断是否是登录过期错误
    fun isLoginRequiredCode(code: String?): Boolean {
        return when (code) {
            "120021" -> true
            else -> false
        }
    }

    fun loadCurrentConversation() {
        // Always reloads the conversation given to the constructor, not one passed by a caller.
        loadMessages(conversationId)
    }

    fun loadMessages(conversationId: String) {
        viewModelScope.launch {
            // isLoading is raised before the repository switch. The switch is awaited before the
            // first page is requested, and errors go to the retrying handler.
            _state.update { it.copy(isLoading = true) }

            repository.onConversationChanged(conversationId)
            //加载第一页数据
            repository.getMessagesWithPaging(lifecycleOwner, conversationId)
                .catch { LoadMessagesRetryErrorHandler(this@ChatViewModel).handle(it) }
                .collect(PendingFilterCollector(this@ChatViewModel))
        }
    }

    fun loadMoreMessages(conversationId: String) {
        viewModelScope.launch {
            // Uses isLoadingMore, not isLoading, and errors go to LoadMessagesErrorHandler rather
            // than the retrying one.
            _state.update { it.copy(isLoadingMore = true) }

            repository.loadMoreMessages(lifecycleOwner, conversationId)
                .catch { LoadMessagesErrorHandler(this@ChatViewModel).handle(it) }
                .collect(MessageListCollector(this@ChatViewModel))
        }
    }

    private fun handleMessageSent(intent: ChatContract.ChatAction.OnAudioClicked) {
        viewModelScope.launch {
            // Each audio click runs its action in its own coroutine, so several clicks can be in
            // progress at once.
            OnAudioClickedAction(intent, this@ChatViewModel).run()
        }
    }

    fun notifyMessageSent(message: ChatMessage) {
        // Auto-play needs the saved setting on, an AudioAndTextMessage, non-empty readContent and
        // SENT status; any other message is ignored.
        if (SaveDataHelper.isAutoPlayWithVoice()){
            if (message is ChatMessage.AudioAndTextMessage) {
                if (message.readContent.isNotEmpty() && message.status == MessageStatus.SENT) {
                    val currentMessages = _state.value.messageList
                    // indexOf compares by equality against the current list and gives -1 if no
                    // equal entry is present; that index is passed on in the action unchanged.
                    val index = currentMessages.indexOf(message)

                    dispatchIntent(ChatContract.ChatAction.OnAudioClicked(message, index))
                }
            }
        }


    }

    suspend fun updateMessageStatus(messageItem: ChatMessage) {
        // Posts to the badge counter on every call, for any message type, before the type check.
        BadgeCounter.getInstance().getCounter().post("1")
        if (messageItem is ChatMessage.AudioAndTextMessage) {
            // The flag follows the latest update: PENDING or STREAMING sets it, any other status
            // clears it.
            if (messageItem.status == MessageStatus.PENDING || messageItem.status == MessageStatus.STREAMING) {
                _state.update { it.copy(isLoadingMessage = true) }
            } else {
                _state.update { it.copy(isLoadingMessage = false) }
            }

            notifyMessageSent(messageItem)

        }

    }

    /**
     * oldMessageItem is non-null when a result replaces an existing message; on failure that
     * message is put back instead of running the code checks.
     */
    suspend fun changeMessageCollect(result: Result<ChatMessage>, oldMessageItem: ChatMessage?=null) {
        if (result.isSuccess) {
            val message = result.getOrThrow()
                _state.update { oldState ->
                    val currentList = oldState.messageList
                    val index = currentList.indexOfFirst { it.id == message.id }

                    // Replaces an entry with the same id or appends: with ids [a, b] a message b
                    // replaces index 1, while a message c gives [a, b, c].
                    val newMessages = if (index != -1) {
                        // 已存在 → 覆盖
                        currentList.toMutableList().apply {
                            set(index, message)
                        }
                    } else {
                        // 不存在 → 追加
                        currentList + message
                    }

                    oldState.copy(
                        messages = newMessages.toImmutable(),
                        scrollToEnd = true
                    )
                }

            emitScrollToEnd(true)

            // Runs after the list update, so the auto-play lookup in notifyMessageSent searches
            // the list that already holds this message.
            updateMessageStatus(message)
        } else {
            val exception = result.exceptionOrNull()
            if (exception != null) {
                if (oldMessageItem != null) {
                    effectChannel.send(ChatContract.ChatEffect.ShowError(exception.message.toString()))
                    // 发送失败
                    restoreMessageItem(oldMessageItem)
                } else {
                    if (exception is SseException) {
                        // For the login, retry and quota codes the AI message is removed and the
                        // code is stored in state for the screen to react to; other SseException
                        // codes show the text and remove the AI message.
                        if (isLoginRequiredCode(exception.code) || isRetryErrorCode(exception.code) || isQuotaExceededCode(
                                exception.code
                            )
                        ) {
                            if (isQuotaExceededCode(exception.code)) {
                                effectChannel.send(ChatContract.ChatEffect.ShowError(exception.message.toString()))
                                // Only the quota code shows the text here and also removes the
                                // user message.
                                deleteMessageById(exception.userMessageId)
                            }
                            // deleteMessageById starts its own coroutine, so the code update below
                            // can reach state before the deletion finishes.
                            deleteMessageById(exception.aiMessageId)
                            _state.update { currentState ->
                                currentState.copy(code = exception.code)
                            }
                        } else {
                            effectChannel.send(ChatContract.ChatEffect.ShowError(exception.message.toString()))
                            deleteMessageById(exception.aiMessageId)
                        }
                    } else {
                        // A failure that is not an SseException only shows its message; no message
                        // is removed.
                        effectChannel.send(ChatContract.ChatEffect.ShowError(exception.message.toString()))
                    }
                }
            }
        }
        // Runs on both paths, so a success sends ScrollToEnd twice, here and before
        // updateMessageStatus.
        emitScrollToEnd(true)

    }

    private suspend fun restoreMessageItem(oldMessageItem: ChatMessage) {
        // The old message is written back to the repository before the on-screen list is patched,
        // using the same replace-or-append rule as a success.
        repository.updateMessages(conversationId, oldMessageItem)

        _state.update { oldState ->
            val currentList = oldState.messageList
            val index = currentList.indexOfFirst { it.id == oldMessageItem.id }

            val newMessages = if (index != -1) {
                // 已存在 → 覆盖
                currentList.toMutableList().apply {
                    set(index, oldMessageItem)
                }
            } else {
                // 不存在 → 追加
                currentList + oldMessageItem
            }

            oldState.copy(
                messages = newMessages.toImmutable(),
                scrollToEnd = true
            )
        }
    }

    //  消息处理
    private fun processNotification(intent: ChatContract.ChatAction.RetryFailedMessage) {
        // 消息重发
        viewModelScope.launch {
            // RetryFailedMessage actions run their resend in a separate coroutine.
            RetryMessageAction(intent, this@ChatViewModel).run()
        }
    }

    suspend fun emitScrollToEnd(isScrollToEnd: Boolean) {
        // Suspends the caller until a collector takes the effect, so a method that sends several
        // effects waits on each in turn.
        effectChannel.send(ChatContract.ChatEffect.ScrollToEnd(isScrollToEnd = isScrollToEnd))
    }

    private fun handleSimpleIntent(intent: ChatContract.ChatAction) {
        viewModelScope.launch {
            // Every plain send action (text, audio and text, image, notice, introduction, tips)
            // shares this one path.
            sendMessageCoroutine(intent)
        }
    }

    suspend fun emitShowLoading(isShow: Boolean) {
        // Suspends like emitScrollToEnd; true shows the dialog and false hides it.
        effectChannel.send(ChatContract.ChatEffect.ShowDialog(isShow = isShow))
    }

    fun resetMessage(messageItem: ChatMessage.AudioAndTextMessage) {
        // Only isLoadingSound is cleared; every other field keeps the value from the copy passed
        // in.
        val newMessageItem = messageItem.copy(
            isLoadingSound = false,
        )
        updateAudioView(newMessageItem)
    }

    fun playSound(soundPath: String, index: Int, messageItem: ChatMessage.AudioAndTextMessage) {
        // The callback gets whether playback succeeded. The chain moves on only when that segment
        // succeeded and the next file exists.
        AudioPlayerManager.getInstance().play(soundPath) { isSuccess ->
            val nextIndex = index + 1
            // The next path is the current path with the next index appended: a path P at index 0
            // checks P followed by 1.
            val nextSoundPath = soundPath + nextIndex
            if (ImageFileHelper.isExistingFilePath(nextSoundPath) && isSuccess) {
                // 递归播放下一段音频
                playSound(nextSoundPath, nextIndex, messageItem)
            } else {
                // 更新UI（在主线程）
                val newMessageItem = messageItem.copy(
                    isPlaying = false
                )
                // Ends the chain by clearing isPlaying on the message snapshot given to the first
                // call; that whole snapshot replaces the list entry.
                updateAudioView(newMessageItem)
            }

        }
    }

    fun updateAudioView(
        messageItem: ChatMessage.AudioAndTextMessage
    ) {
        viewModelScope.launch {
            _state.update { currentState ->

                currentState.copy(
                    messages = currentState.messageList.toMutableList().apply {
                        // A message whose id is not in the list leaves the list unchanged.
                        val index = indexOfFirst { msg ->
                            msg.id == messageItem.id
                        }

                        if (index >= 0) {
                            set(index, messageItem)
                        }
                    }.toImmutable()
                )

            }
        }

    }

    fun updateMessage(isMultiSelectMode: Boolean) {
        viewModelScope.launch {
            // Sets the flag on text, audio-and-text, image and image-and-text messages; any other
            // kind is kept as it is.
            _state.update { currentState ->
                currentState.copy(
                    messages = currentState.messageList.toMutableList().map { message ->
                        when (message) {
                            is ChatMessage.TextMessage -> message.copy(
                                isMultiSelectMode = isMultiSelectMode
                            )

                            is ChatMessage.AudioAndTextMessage -> message.copy(
                                isMultiSelectMode = isMultiSelectMode
                            )

                            is ChatMessage.ImageMessage -> message.copy(
                                isMultiSelectMode = isMultiSelectMode
                            )

                            is ChatMessage.ImageAndTextMessage -> message.copy(
                                isMultiSelectMode = isMultiSelectMode
                            )

                            else -> {
                                message
                            }
                        }
                    }
                )
            }
        }
    }


    private fun uploadImage(intent: ChatContract.ChatAction.UploadImage) {
        viewModelScope.launch {
            // Uploads the chosen file with no loading dialog; results and errors go to the upload
            // helpers.
            repository.uploadImage(lifecycleOwner, intent.file)
                .catch { UploadImageErrorHandler(this@ChatViewModel)(this, it) }
                .collect(UploadImageCollector(this@ChatViewModel))
        }
    }

    private fun addMemory(intent: ChatContract.ChatAction.AddMemory) {
        viewModelScope.launch {
            emitShowLoading(true)
            // The loading dialog is shown first, and the memory text sent is the item's content.
            repository.addMemory(lifecycleOwner, conversationId, intent.item.content)
                .catch { AddMemoryErrorHandler(this@ChatViewModel)(this, it) }
                .collect(AddMemoryCollector(this@ChatViewModel))
        }
    }

    /**
     * These members are aliases: _uiState is the same state flow, and effects reads the same
     * effect channel as eventFlow.
     */
    private val sseClientFactory = MessageFactory()
    private val _uiState = _state
    val uiState = _uiState
    private val _effects = effectChannel
    val effects = _effects.receiveAsFlow()

    /**
     * Failure clears state through emitShowLoading(false) before the error is shown; a null exception
     * message is shown as the text "null".
     */
    private suspend fun aiRewriteErrorHandler(e: Throwable) {
        emitShowLoading(false)
        _effects.send(ChatEffect.ShowError(e.message.toString()))
    }

    private fun aiReSayStream(intent: AiReSay) {
        viewModelScope.launch {
            val itemValue = intent.item
            // The stream is keyed by sequence and the tapped item and uses a re-say client for the
            // item's msgId. The catch turns an upstream exception into Result.failure, so the
            // collector shows the failure the same way as a failed result.
            repository.streamAiMessage(
                sequence,
                intent.item,
                sseClientFactory.createResayStreamClient(
                    aiId = conversationId,
                    lifecycleOwner = lifecycleOwner,
                    msgId = itemValue.msgId,
                    msgType = "1"
                )
            ).catch { emit(Result.failure(it)) }
                .collect(
                    AiReSayStreamCollector(itemValue)
                )
        }
    }

    /**
     * Hides the restart loading dialog before showing the error text; a null message is shown as
     * "null".
     */
    private suspend fun aiRestartErrorHandler(e: Throwable) {
        emitShowLoading(false)
        _effects.send(ChatEffect.ShowError(e.message.toString()))
    }

    /**
     * The forecast shows no dialog, so only the error text is sent.
     */
    private suspend fun aiReplyForecastErrorHandler(e: Throwable) {
        _effects.send(ChatEffect.ShowError(e.message.toString()))
    }

    private inner class AiReSayStreamCollector(
        val messageValue: ChatMessage,
    ) : FlowCollector<Result<ChatMessage>> {
        override suspend fun emit(value: Result<ChatMessage>) {
            // The entry to replace is found by the local id of the streamed message, which the
            // final record keeps while its msgId changes, using the list inside the update. A
            // message no longer in the list is skipped.
            value
                .onSuccess { message ->
                    _uiState.update { state ->
                        val list = state.messages.toMutableList()
                        // A message whose id is not in the list is dropped without an error.
                        val sequences = list.indexOfFirst { it.id == message.id }
                        if (sequences != -1) list[sequences] = message
                        state.copy(
                            messages = list.toList()
                        )
                    }
                }
            // A failure is looked up by the msgId of the message the collector was built with, not
            // by the failed result.
            value.exceptionOrNull()
                ?.let {
                    _uiState.update { state ->
                        val list = state.messages.toMutableList()
                        val sequences = list.indexOfFirst { message -> message.msgId == messageValue.msgId }
                        // An AudioAndTextMessage is put back with a fixed failure text as content;
                        // any other type is put back unchanged.
                        if (sequences != -1) list[sequences] = (messageValue as? ChatMessage.AudioAndTextMessage)?.copy(
                            content = "重新生成失败，请重试"
                        ) ?: messageValue
                        state.copy(
                            messages = list.toList()
                        )
                    }
                    _effects.send(ShowError(message = it.message.toString()))
                }
        }
    }

    private inner class AiRestartCollector : FlowCollector<Result<Any?>> {
        override suspend fun emit(value: Result<Any?>) {
            // The dialog is hidden first, for success and failure alike.
            emitShowLoading(false)
            if (value.isSuccess) {
                // Stored messages are deleted before the on-screen list is cleared, and
                // loadCurrentConversation runs only after both.
                repository.deleteAllMessages(sequence)
                _uiState.update {
                    it.copy(
                        messages = listOf()
                    )
                }
                loadCurrentConversation()
            }
            value.exceptionOrNull()?.let {
                _effects.send(ShowError(message = it.message.toString()))
            }
        }

    }

    private inner class AiReplyForecastCollector : FlowCollector<Result<AiReplyForecastApi.Bean>> {
        override suspend fun emit(value: Result<AiReplyForecastApi.Bean>) {
            value
                .onSuccess { data ->
                    _uiState.update {
                        it.copy(
                            aiReplyForecastData = data
                        )
                    }
                }
            // A failed forecast leaves aiReplyForecastData untouched and only sends the error
            // text.
            value.exceptionOrNull()?.let {
                _effects.send(ShowError(message = it.message.toString()))
            }
        }
    }
}
