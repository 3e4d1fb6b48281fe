/*
 * ChatRepository connects a Room database, through its message and chat DAOs, with HTTP and SSE
 * endpoints for an AI chat. Most public methods wrap a private ProducerScope extension in a
 * channelFlow on ioDispatcher, so each call returns a cold Flow that the extension sends Result
 * values into and that completes when the block returns. Paging keeps one PagingState per
 * conversation in pagingStates. getMessagesWithPaging emits a local page, may fetch and store a
 * remote page, and then re-reads; loadMoreMessages advances the page first. Every DAO call uses a
 * safe call, so with a null db reads yield null or empty and writes are skipped.
 */
package com.melnenix.liveai.chat

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.room.Transaction
import androidx.room.withTransaction
import app.chat.ChatMessage
import app.chat.MessagePagingState as PagingState
import com.hjq.http.EasyHttp
import com.hjq.http.model.CacheMode
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.db.AppDatabase
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AiLargeModelSpeechSynthesisListApi
import com.melnenix.liveai.http.api.AiMiniMaxSpeechSynthesisApi
import com.melnenix.liveai.http.api.AiReSayApi
import com.melnenix.liveai.http.api.AiReplyForecastApi
import com.melnenix.liveai.http.api.ChatGetRecordApi
import com.melnenix.liveai.http.api.UpdateImageApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient
import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.melnenix.liveai.http.api.AiFollowAiApi
import com.melnenix.liveai.http.api.AiRestartApi
import com.melnenix.liveai.http.api.AiUnFollowAiApi
import extensions.StringUtils
import kotlin.jvm.internal.Ref

/**
 * Takes a nullable database; messageDao and chatDao are read from it once, at construction.
 */
class ChatRepository(
    val db: AppDatabase?,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    val messageDao = db?.messageDao()
    val chatDao = db?.chatDao()

    /**
     * Lets at most one coroutine run at a time on ioDispatcher's threads. SSE error tasks from
     * sseDispatch therefore run one after another, not in parallel.
     */
    val dbDispatcher = ioDispatcher.limitedParallelism(1)
    /**
     * Default page size of 20. It is the local query limit and the remote page size, whatever
     * pageSize argument a caller passes.
     */
    private val pageSize = 20
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
     */
    private val cacheTtl = 24 * 60 * 60 * 1000 // 24小时缓存过期时间
    /**
     * Plain mutable map keyed by conversation id. getMessagesWithPaging creates entries on first
     * use, loadMoreMessages and fetchRemoteMessages replace them, and aiRestartBlock resets them.
     */
    internal val pagingStates = mutableMapOf<String, PagingState>()

    /**
     * The flow emits one Result from a single request and then completes.
     */
    suspend fun getAiInfo(
        lifecycleOwner: LifecycleOwner,
        id: String?
    ): Flow<Result<AiInfoApi.Bean>> = channelFlow<Result<AiInfoApi.Bean>> {
        getAiInfoBlock(lifecycleOwner, id)
    }.flowOn(ioDispatcher)

    /**
     * One request with the text and timbre id; the flow emits one Result.
     */
    suspend fun getAudioFile(
        lifecycleOwner: LifecycleOwner,
        text: String,
        timbreId: String?
    ): Flow<Result<AiLargeModelSpeechSynthesisListApi.Bean>> = channelFlow<Result<AiLargeModelSpeechSynthesisListApi.Bean>> {
        getAudioFileBlock(lifecycleOwner, text, timbreId)
    }.flowOn(ioDispatcher)

    /**
     * Same single-Result pattern as getAudioFile, but for the MiniMax endpoint, which also
     * receives source.
     */
    suspend fun getAudioFile2AiMiniMax(
        lifecycleOwner: LifecycleOwner,
        text: String,
        timbreId: String?,
        source: String?
    ): Flow<Result<AiMiniMaxSpeechSynthesisApi.Bean>> = channelFlow<Result<AiMiniMaxSpeechSynthesisApi.Bean>> {
        getAudioFile2AiMiniMaxBlock(lifecycleOwner, text, timbreId, source)
    }.flowOn(ioDispatcher)

    /**
     * Converts each DAO emission of entities into UI messages through ChatMessage.factory. Without
     * a DAO, the flow emits one empty list and completes.
     */
    fun observeMessages(conversationId: String): Flow<List<ChatMessage>> {
        return (messageDao?.observeMessages(conversationId) ?: flowOf(emptyList()))
            .map { messages ->
                messages.map { ChatMessage.factory.toMessage(it) }
            }
            .flowOn(ioDispatcher)
    }

    /**
     * Emits the local page before any cutoff, oldest first. When that page is not enough, it
     * fetches a remote page, inserts it and emits the same window again, so collectors may receive
     * two lists.
     */
    fun getMessagesWithPaging(
        lifecycleOwner: LifecycleOwner,
        conversationId: String,
        pageSize: Int = this.pageSize
    ): Flow<List<ChatMessage>> = channelFlow {
        try {
            // The first call for a conversation creates a default PagingState here.
            val state = pagingStates.getOrPut(conversationId) { PagingState() }
            // The cutoff is captured before pagingStates is updated, so the re-read at the end
            // queries the same window as the first read and picks up the inserted rows.
            val beforeTimestamp = state.timestamp

            // Takes only the first emission of the DAO flow, then sorts ascending by timestamp. A
            // missing DAO or no emission gives an empty list.
            val localMessages = messageDao?.getMessagesBeforeTimestamp(
                conversationId = conversationId,
                beforeTimestamp = beforeTimestamp,
                limit = this@ChatRepository.pageSize
            )?.map { messages -> messages.sortedBy { it.timestamp } }?.firstOrNull() ?: emptyList()
            // The local snapshot is emitted even when it is empty, so the collector always gets at
            // least one list.
            send(localMessages.map { ChatMessage.factory.toMessage(it) })
            // After the ascending sort, the first element is the oldest row. Its timestamp becomes
            // the next cutoff, and its hasMore flag carries on, since fetchRemoteMessages puts the
            // flag only on the first row it returns.
            localMessages.firstOrNull()?.let { latestLocal ->
                pagingStates[conversationId] = state.copy(
                    lastMessageId = latestLocal.msgId,
                    timestamp = latestLocal.timestamp,
                    hasMore = latestLocal.hasMore
                )
            }
            // This test uses the state read at the start, not the copy just stored. Example: 20
            // local rows → return with no network call; 5 rows while hasMore is true → fetch from
            // the server; no rows → always fetch.
            if (localMessages.isNotEmpty() && (!state.hasMore || localMessages.size >= this@ChatRepository.pageSize)) {
                return@channelFlow
            }

            // The page comes from state.currentPage and afterId from state.lastMessageId. A
            // network failure is thrown out of this call, not returned as an empty list.
            val freshMessages = fetchRemoteMessages(
                lifecycleOwner = lifecycleOwner,
                conversationId = conversationId,
                page = state.currentPage,
                pageSize = pageSize,
                afterId = state.lastMessageId,
                beforeTimestamp = beforeTimestamp,
                pagingState = state
            )

            // Every copy in this block starts from the `state` read at the start, so only the last
            // write to pagingStates survives, replacing whatever fetchRemoteMessages stored.
            freshMessages.lastOrNull()?.let { oldestMsg ->
                pagingStates[conversationId] = state.copy(
                    timestamp = oldestMsg.timestamp
                )
            }
            // An empty remote page, including a non-success response, marks the conversation as
            // having no more pages.
            if (freshMessages.isEmpty()) {
                pagingStates[conversationId] = state.copy(
                    hasMore = false
                )
            } else {
                // The rows are inserted before the re-read below, so that query sees them.
                db?.withTransaction {
                    messageDao?.insertMessages(freshMessages)
                }

                // Example with pageSize 20: 20 remote rows → hasMore true; 12 rows → false.
                pagingStates[conversationId] = state.copy(
                    timestamp = freshMessages.last().timestamp,
                    lastMessageId = freshMessages.last().msgId,
                    hasMore = freshMessages.size >= pageSize
                )
            }

            // 重新从本地读取当前页并发送
            val reloadedMessages = messageDao?.getMessagesBeforeTimestamp(
                conversationId = conversationId,
                beforeTimestamp = beforeTimestamp,
                limit = this@ChatRepository.pageSize
            )?.map { messages -> messages.sortedBy { it.timestamp } }?.firstOrNull() ?: emptyList()
            // Second emission: the local window for the same cutoff, now including the stored
            // remote rows.
            send(reloadedMessages.map { ChatMessage.factory.toMessage(it) })

        } catch (e: Exception) {
            // The exception is rethrown, so the collector receives it as a flow failure, not as a
            // value.
            e.printStackTrace()
            throw e
        }
    }.flowOn(ioDispatcher)

    /**
     * Returns the hasMore flag of the first entity. When the list is empty or the flag is null, it
     * returns true. The value is logged at error level.
     */
    private fun shouldLoadMore(localMessages: List<ChatMessageEntity>): Boolean {
        val localLastMessage = localMessages.firstOrNull()

        val s=(localLastMessage?.hasMore?:true)
        Log.e("dsafsaadsa", "shouldLoadMore: $s" )
        return  s
    }

    /**
     * Launches HandleSseErrorTask on dbDispatcher inside the producer scope, with either data or a
     * throwable, and invokes it. Cancelling the flow's scope cancels the task, and tasks queue one
     * at a time.
     */
    internal fun sseDispatch(scope: ProducerScope<Result<ChatMessage>>, userMessage: ChatMessageEntity?, userMessageId: String, initialAiMessage: ChatMessageEntity, aiMessageId: String, mutex: Mutex, data: String? = null, throwable: Throwable? = null, function: (Boolean) -> Unit) {
        scope.launch(dbDispatcher) {
            HandleSseErrorTask(mutex, data, throwable, userMessage, this@ChatRepository, initialAiMessage, scope, userMessageId, aiMessageId, function)()
        }
    }

    /**
     * Only installs the SSE callbacks and does not connect. The caller must call connect
     * afterwards and keep the channel open, as retryMessage does.
     */
    internal suspend fun streamAiReply(
        conversationId:String,
        userMessage:ChatMessageEntity?,
        aiMessage:ChatMessageEntity,
        sseClient: EnhancedLifecycleAwareSSEClient,
        scope: ProducerScope<Result<ChatMessage>>
    ) {
        // The builder, mutex and flag are shared by the event dispatcher and the error path, so
        // both work on the same reply state.
        val fullContentBuilder = StringBuilder()
        val mutex = kotlinx.coroutines.sync.Mutex()
        // A mutable boolean box that both callbacks capture; FinalSentFlagUpdater is given this
        // same instance.
        val hasSentFinalMessage = Ref.BooleanRef()

        // A continuation with no user message uses an empty id.
        val userMessageId =  userMessage?.id ?: ""
        val aiMessageId = aiMessage.id


        // Assigning onEvent replaces any handler installed earlier on this client.
        sseClient.onEvent = SseEventDispatcher(scope, this, userMessage, userMessageId, aiMessage, aiMessageId, mutex, hasSentFinalMessage, fullContentBuilder, conversationId)

        // Errors take the same path as events through sseDispatch, with data null and the
        // throwable set.
        sseClient.onError = { t ->

            sseDispatch(
                scope,
                userMessage,
                userMessageId,
                aiMessage,
                aiMessageId,
                mutex,
                null,
                t,
                FinalSentFlagUpdater(hasSentFinalMessage)
            )
        }

    }

    /**
     * Needs an earlier getMessagesWithPaging call. With no stored state, or when hasMore is false,
     * the flow completes without emitting.
     */
    suspend fun loadMoreMessages(
        lifecycleOwner: LifecycleOwner,
        conversationId: String,
        pageSize: Int = this.pageSize
    ): Flow<List<ChatMessage>> = channelFlow {
        val state = pagingStates[conversationId] ?: return@channelFlow

        if (state.hasMore) {
            val newState = state.copy(
                currentPage = state.currentPage + 1
            )
            // Stored before delegating, because getMessagesWithPaging reads the page number from
            // pagingStates.
            pagingStates[conversationId] = newState

            // Relays both possible emissions of the paging flow to this flow's collector.
            getMessagesWithPaging(
                lifecycleOwner = lifecycleOwner,
                conversationId = conversationId,
                pageSize = pageSize
            ).collect { send(it) }
        }
    }.flowOn(ioDispatcher)

    /**
     * Re-emits the stored user message as RETRYING with a new timestamp, then streams a new AI
     * reply. If the message is not in the database, the flow completes with nothing emitted.
     */
    suspend fun retryMessage(conversationId:String, message: ChatMessage, aiMessage: ChatMessageEntity, sseClient: EnhancedLifecycleAwareSSEClient): Flow<Result<ChatMessage>>  =  channelFlow<Result<ChatMessage>> {
        val userMessage = messageDao?.getMessageById(conversationId, message.id)
            ?.copy(timestamp = System.currentTimeMillis(), status = MessageStatus.RETRYING)
            ?: return@channelFlow
        val userMessageId = userMessage.id
        send(Result.success(ChatMessage.factory.toMessage(userMessage)))

        // The placeholder gets a new id, "ai_" plus the current millis, so it does not collide
        // with the AI row being retried.
        val initialAiMessage = aiMessage.copy(
            id = "ai_" + System.currentTimeMillis(),
            timestamp = System.currentTimeMillis()
        )
        // Inserted before streaming starts, so SSE handlers can update an existing row.
        db?.withTransaction {
            messageDao?.insertMessages(listOf(initialAiMessage))
        }
        // trySend does not suspend; if the channel cannot take the value, it is dropped.
        trySend(Result.success(ChatMessage.factory.toMessage(initialAiMessage)))

        try {
            // Order matters: handlers are wired before connect, so no early event is missed.
            // awaitClose then keeps the flow alive until the channel closes or the collector
            // cancels, and disconnects at that point.
            streamAiReply(conversationId, userMessage, initialAiMessage, sseClient, this)
            sseClient.connect()
            awaitClose { sseClient.disconnect() }
        } catch (e: Exception) {
            // Marks the user message and the AI placeholder FAILED before the failure is emitted,
            // so the database shows the state even if the collector has gone.
            db?.withTransaction {
                messageDao?.updateMessageStatus(userMessageId, MessageStatus.FAILED)
                messageDao?.updateMessageStatus(initialAiMessage.id, MessageStatus.FAILED)
            }
            send(Result.failure(e))
        }
    }.flowOn(ioDispatcher)

    /**
     * Delegates to the ProducerScope extension of the same name, passing this repository; that
     * extension does the sending.
     */
    suspend fun sendMessageFlow(conversationId: String, message: ChatMessageEntity,aiMessage:ChatMessageEntity, type: MessageType, sseClient: EnhancedLifecycleAwareSSEClient): Flow<Result<ChatMessage>> =   channelFlow<Result<ChatMessage>> {
        this.sendMessageFlow(this@ChatRepository, message, aiMessage, conversationId, sseClient, type)
    }.flowOn(ioDispatcher)

    // 获取分页消息（分页查询核心逻辑）
    private suspend fun fetchRemoteMessages(
        lifecycleOwner: LifecycleOwner,
        conversationId: String,
        page: Int,
        pageSize: Int,
        afterId: String?,
        beforeTimestamp: Long = 0L,
        pagingState: PagingState
    ): List<ChatMessageEntity> {
        // A network error or timeout is thrown to the caller instead of being read as an empty page.
        return runCatching {
        // The request runs inside runCatching so that the getOrElse below can rethrow any error.
        val result = EasyHttp
            .post(lifecycleOwner)
            .api(ChatGetRecordApi().also {
                it.setConversationId(conversationId) // 会话id
                // Always asks the server for page 0; the page argument only labels the built
                // entities.
                it.setPage(0)
                // Here, this refers to the repository, so the class field (20) is sent, not the
                // pageSize parameter.
                it.setPageSize(this.pageSize) // 每页数量
                it.setLastMessageId(afterId)  // 最后一条消息id
            })
            .execute(object : ResponseClass<HttpData<ChatGetRecordApi.Bean>>() {})

        // A non-success response returns an empty list. The caller then marks the conversation as
        // having no more pages.
        if (!result.isRequestSuccess()) {
            return@runCatching emptyList()
        }
        // When the list is empty, no last message id is stored.
        // More pages are assumed unless isEnd is exactly 1.
        pagingStates[conversationId] = pagingState.copy(
            lastMessageId = result.getData()?.getList()?.lastOrNull()?.getMsgId(),
            hasMore = result.getData()?.getIsEnd() != 1
        )
        // Missing data or a missing list also gives an empty list, after paging state was already
        // stored above.
        val items = result.getData()?.getList() ?: return@runCatching emptyList()
        val messages = items.map { value ->
            val msgId = value?.getMsgId()
            // For a non-empty msgId other than "0", the locally stored entity with that msgId is
            // passed to buildEntity along with the item; otherwise the entity is built from the
            // item alone.
            if (!msgId.isNullOrEmpty() && msgId != "0") {
                ChatMessage.factory.buildEntity(
                    value, page, conversationId,
                    messageDao?.getMessageByMsgId(conversationId, value?.getMsgId() ?: "")
                )
            } else {
                ChatMessage.factory.buildEntity(value, page, conversationId)
            }
        }
        // 只有第一条消息携带是否还有更多的标记
        if (messages.isNotEmpty()) {
            // Example: isEnd 0 or null → first row hasMore true; isEnd 1 → false. The other rows
            // keep what buildEntity gave them.
            messages.take(1).map {
                it.copy(hasMore = result.getData()?.getIsEnd() != 1)
            } + messages.drop(1)
        } else {
            messages
        }
        }.getOrElse {
            throw it
        }
    }


    /**
     * Writes only the conversation's last-message preview and time through chatDao. The preview
     * text comes from ChatMessage.getPreviewForType for the message type.
     */
    internal suspend fun saveMessageToDb(conversationId: String, message: ChatMessageEntity,type: MessageType){
        chatDao?.updateLastMessage(conversationId, ChatMessage.getPreviewForType(type,message), message.timestamp)
    }

    /**
     * Loads the row by id, copies in the new content and marks it SENT. If the row is missing,
     * nothing is written.
     */
    suspend fun updateMessages(conversationId: String, messageItem: ChatMessage) {
        withContext(ioDispatcher) {
            val updated = messageDao?.getMessageById(conversationId, messageItem.id)
                ?.copy(content = messageItem.content, status = MessageStatus.SENT)
            if (updated != null) {
                messageDao?.updateMessage(updated)
            }
        }
    }


    /**
     * Inside channelFlow, this is the producer scope, so the call goes to the uploadImage overload
     * with that receiver.
     */
    suspend fun uploadImage(lifecycleOwner: LifecycleOwner, file: File): Flow<Result<UpdateImageApi.Bean>> =channelFlow<Result<UpdateImageApi.Bean>> {
        this.uploadImage(lifecycleOwner,file)
    }.flowOn(ioDispatcher)
    // addMemory:ai记忆接口
    suspend fun addMemory(lifecycleOwner: LifecycleOwner, id: String?, content: String?): Flow<Result<Any?>> =channelFlow<Result<Any?>> {
        // Null id or content is replaced with an empty string before the call.
        addMemoryFlow(lifecycleOwner,id ?: "",content ?: "")
    }.flowOn(ioDispatcher)
    // 回溯聊天
    suspend fun aiChatBacktrack(lifecycleOwner: LifecycleOwner, id: String?, msgId: String?): Flow<Result<Any?>> =channelFlow<Result<Any?>> {
        // Null id or msgId is replaced with an empty string before the call.
        aiChatBacktrackFlow(lifecycleOwner,id ?: "",msgId ?: "")
    }.flowOn(ioDispatcher)

    suspend fun streamAiReplyFlow(conversationId: String, aiMessage: ChatMessageEntity, sseClient: EnhancedLifecycleAwareSSEClient): Flow<Result<ChatMessage>> = channelFlow<Result<ChatMessage>> {
        // Continues streaming into an existing AI message through aiContinueChatFlow, with this
        // repository and the SSE client.
        aiContinueChatFlow(aiMessage,this@ChatRepository,conversationId,sseClient)
    }.flowOn(ioDispatcher)


    /**
     * The flow emits one Result from aiFollowBlock.
     */
    suspend fun aiFollow(lifecycleOwner: LifecycleOwner, id: String?, isFollow: Int?) =channelFlow<Result<Any?>> {
         aiFollowBlock(isFollow, lifecycleOwner, id)
    }.flowOn(ioDispatcher)

    /**
     * The flow emits at most one Result from aiReSayBlock.
     */
    suspend fun aiReSay(lifecycleOwner: LifecycleOwner,id:String?,msgId:String?) = channelFlow<Result<AiReSayApi.Bean>> {
          aiReSayBlock(lifecycleOwner,id,msgId)
    }.flowOn(ioDispatcher)

    /**
     * Called on the producer scope with a UI ChatMessage, so it resolves to a streamAiReply
     * overload other than the member above that takes entities.
     */
    suspend fun streamAiMessage(conversationId: String, aiMessage: ChatMessage, sseClient: EnhancedLifecycleAwareSSEClient): Flow<Result<ChatMessage>> = channelFlow {
        this.streamAiReply(aiMessage,this@ChatRepository,conversationId,sseClient)
    }.flowOn(ioDispatcher)


    /**
     * The flow emits at most one Result from aiReplyForecastBlock.
     */
    suspend fun aiReplyForecast(lifecycleOwner: LifecycleOwner, id: String?): Flow<Result<AiReplyForecastApi.Bean>> =channelFlow {
        aiReplyForecastBlock(lifecycleOwner,id)
    }.flowOn(ioDispatcher)

    suspend fun aiRestart(lifecycleOwner: LifecycleOwner,  id: String?)  =channelFlow<Result<Any?>> {
        aiRestartBlock(lifecycleOwner,this@ChatRepository,id)
    }.flowOn(ioDispatcher)

    suspend fun aiRewrite(lifecycleOwner: LifecycleOwner, aiId: String, id: String, msgId:String?, content: String): Flow<Result<ChatMessage>> = channelFlow {
         aiRewriteFlow(lifecycleOwner,aiId,msgId ?: "",content,this@ChatRepository,id)
    }.flowOn(ioDispatcher)

    /**
     * Returns the cachedPage of the first entity plus one. Example: cachedPage 2 → 3; an empty
     * list or null cachedPage → 0.
     */
    private fun getNextMessageIndex(localMessages: List<ChatMessageEntity>)= (localMessages.firstOrNull()?.cachedPage?:-1)+1

    fun onConversationChanged(conversationId: String) {
    }

    /**
     * Deletes one conversation's messages. The value is the DAO result, or null when there is no
     * DAO.
     */
    suspend fun deleteAllMessages(conversationId: String) = withContext(ioDispatcher) {
        messageDao?.deleteMessagesByConversation(conversationId)
    }
    
    /**
     * 清空数据库中所有消息记录
     */
    suspend fun deleteAllMessages() = withContext(ioDispatcher) {
        // Deletes messages across all conversations.
        messageDao?.deleteAllMessages()
    }

    @Transaction
    suspend fun deleteMessagesAfter(conversationId: String, anchorId: String) {
        withContext(ioDispatcher) {
            // Removes messages after the anchor, as the DAO defines it, on the IO dispatcher.
            messageDao?.deleteMessagesAfter(conversationId,anchorId)
        }
    }

    suspend fun deleteMessagesById(conversationId: String, anchorId: String) {
        withContext(ioDispatcher) {
            // Deletes the message that the anchor id names in this conversation.
            messageDao?.deleteConversationMessage(conversationId,anchorId)
        }
    }

    @Transaction
    suspend fun deleteMessagesFrom(conversationId: String, anchorId: String) {
        withContext(ioDispatcher) {
            // Same pattern as deleteMessagesAfter, using the DAO's from-anchor query.
            messageDao?.deleteMessagesFromAnchor(conversationId,anchorId)
        }
    }

    //重启
    private suspend fun ProducerScope<Result<Any?>>.aiRestartBlock(lifecycleOwner: LifecycleOwner, repository: ChatRepository, id: String?) {
        // On success the paging entry for id is reset to a default PagingState (a null id uses an
        // empty key), so the next paging call starts with a default cutoff. Request errors are
        // sent as failures.
        try {
            val data = EasyHttp.post(lifecycleOwner)
                .api(AiRestartApi().apply {
                    this.id = id
                })
                .execute<HttpData<Any>>(object : ResponseClass<HttpData<Any>>() {})
            if (data?.isSuccess() == true) {
                //成功
                //清空分页
                repository.pagingStates.put(id ?: "", PagingState())
                send(Result.success(data?.data))
            } else {
                send(
                    Result.failure(
                        exception = Throwable(
                            StringUtils.orDefault(
                                data?.message,
                                "重启失败"
                            )
                        )
                    )
                )
            }
        } catch (e: Throwable) {
            send(Result.failure(exception = e))
        }
    }

    //灵感回复
    private suspend fun ProducerScope<Result<AiReplyForecastApi.Bean>>.aiReplyForecastBlock(lifecycleOwner: LifecycleOwner, id: String?) {
        // The inner try turns request errors into one failure and a null bean, so nothing more is
        // sent. Status 1 with a non-empty list gives success; status 1 with an empty list, or
        // status 0, gives a failure. Any other status, or a null bean, sends nothing and the flow
        // completes empty.
        try {
            val bean = try {
                val data = EasyHttp.post(lifecycleOwner)
                    .api(AiReplyForecastApi().apply {
                        this.id = id
                    })
                    .execute<HttpData<AiReplyForecastApi.Bean>>(object : ResponseClass<HttpData<AiReplyForecastApi.Bean>>() {})
                data?.data
            } catch (e: Throwable) {
                send(Result.failure(exception = e))
                null
            }
            if (bean != null) {
                when (bean.status) {
                    1 -> {
                        //生成中
                        if (bean.list.isNullOrEmpty()) {
                            send(Result.failure(exception = Throwable("数据为空!")))
                        } else {
                            send(Result.success(bean))
                        }
                    }

                    0 -> {
                        //生成失败
                        send(Result.failure(exception = Throwable("灵感回复失败!")))
                    }
                }
            }
        } catch (e: Exception) {
            send(Result.failure(exception = e))
        }
    }
    //灵感重发
    private suspend fun ProducerScope<Result<AiReSayApi.Bean>>.aiReSayBlock(lifecycleOwner: LifecycleOwner, id: String?, msgId: String?) {
        // Same flow as aiReplyForecastBlock, with msgId and type "1" added to the request. Other
        // status values send nothing.
        try {
            val bean = try {
                val data = EasyHttp.post(lifecycleOwner)
                    .api(AiReSayApi().apply {
                        this.id = id
                        this.msgId = msgId
                        this.type = "1"
                    })
                    .execute<HttpData<AiReSayApi.Bean>>(object : ResponseClass<HttpData<AiReSayApi.Bean>>() {})
                data?.data
            } catch (e: Throwable) {
                send(Result.failure(exception = e))
                null
            }
            if (bean != null) {
                when (bean.status) {
                    1 -> {
                        //生成中
                        if (bean.list.isNullOrEmpty()) {
                            send(Result.failure(exception = Throwable("数据为空")))
                        } else {
                            send(Result.success(bean))
                        }
                    }

                    0 -> {
                        //生成失败
                        send(Result.failure(exception = Throwable("生成失败")))
                    }
                }
            }
        } catch (e: Exception) {
            send(Result.failure(exception = e))
        }
    }

    //关注AI数字人
    private suspend fun ProducerScope<Result<Any?>>.aiFollowBlock(isFollow: Int?, lifecycleOwner: LifecycleOwner, id: String?) {
        try {
            // isFollow == 1 calls the unfollow API; any other value, including null, calls the
            // follow API.
            val data = if (isFollow == 1) {
                EasyHttp.post(lifecycleOwner)
                    .api(AiUnFollowAiApi().apply {
                        this.id = id
                    })
                    .execute<HttpData<Any>>(object : ResponseClass<HttpData<Any>>() {})
            } else {
                EasyHttp.post(lifecycleOwner)
                    .api(AiFollowAiApi().apply {
                        this.id = id
                    })
                    .execute<HttpData<Any>>(object : ResponseClass<HttpData<Any>>() {})
            }

            // A null response or a non-success flag gives a failure with the server message or the
            // default text.
            if (data?.isSuccess() == true) {
                //成功
                send(Result.success(data?.data))
            } else {
                send(
                    Result.failure(
                        exception = Throwable(
                            StringUtils.orDefault(
                                data?.message,
                                "请求失败"
                            )
                        )
                    )
                )
            }
        } catch (e: Throwable) {
            send(Result.failure(exception = e))
        }
    }

    private suspend fun ProducerScope<Result<AiInfoApi.Bean>>.getAiInfoBlock(lifecycleOwner: LifecycleOwner, id: String?) {
        // One request, one result: the bean on success, otherwise the server message.
        sendAnswer("请求失败") { EasyHttp.post(lifecycleOwner).api(AiInfoApi().setId(id).setCacheMode(CacheMode.USE_CACHE_AFTER_FAILURE)).execute(GetAiInfoResponse()) }
    }

    //大模型语音合成
    private suspend fun ProducerScope<Result<AiLargeModelSpeechSynthesisListApi.Bean>>.getAudioFileBlock(lifecycleOwner: LifecycleOwner, text: String, timbreId: String?) {
        // Speech synthesis is sent as one Result through sendAnswer, with its own default failure
        // text.
        sendAnswer("语音合成失败") {
            EasyHttp.post(lifecycleOwner)
                .api(AiLargeModelSpeechSynthesisListApi().apply {
                    this.text = text
                    this.timbreId = timbreId
                })
                .execute(object : ResponseClass<HttpData<AiLargeModelSpeechSynthesisListApi.Bean>>() {})
        }
    }

    // MiniMax 语音合成：音色 id 作为 voiceId 发送
    private suspend fun ProducerScope<Result<AiMiniMaxSpeechSynthesisApi.Bean>>.getAudioFile2AiMiniMaxBlock(lifecycleOwner: LifecycleOwner, text: String, timbreId: String?, source: String?) {
        // The timbre id goes out in voiceId.
        sendAnswer("语音合成失败") {
            EasyHttp.post(lifecycleOwner)
                .api(AiMiniMaxSpeechSynthesisApi().apply {
                    this.text = text
                    this.voiceId = timbreId
                    this.source = source
                })
                .execute(object : ResponseClass<HttpData<AiMiniMaxSpeechSynthesisApi.Bean>>() {})
        }
    }

    /**
     * Sends what [request] answers as one result: its bean on success, otherwise the server's
     * message, or [failText] when it has none; a thrown error is sent as it is.
     */
    private suspend fun <T> ProducerScope<Result<T>>.sendAnswer(failText: String, request: () -> HttpData<T>?) {
        try {
            val data = request()
            val bean = data?.getData()
            // A success flag with null data still counts as failure, so Result.success never
            // carries a null bean.
            if (data?.isSuccess() == true && bean != null) {
                send(Result.success(bean))
            } else {
                send(Result.failure(Throwable(StringUtils.orDefault(data?.getMessage(), failText))))
            }
        } catch (e: Throwable) {
            send(Result.failure(e))
        }
    }

}
