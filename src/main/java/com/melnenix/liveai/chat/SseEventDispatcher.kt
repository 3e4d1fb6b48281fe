/*
 * Routes SSE events by their type string. For message, data and done, a coroutine is launched in
 * the producer scope on repository.dbDispatcher, and each gets the same mutex, flag and buffer so
 * all handlers work on one reply. An error is handed to repository.sseDispatch on the calling
 * thread. Any other type, including null, is ignored.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage as UiChatMessage
import com.melnenix.liveai.db.entity.ChatMessage
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

/**
 * The mutex, hasSentFinalMessage and messageBuffer are mutable, and the same instances are passed
 * to every handler this dispatcher starts.
 */
class SseEventDispatcher(
    private val scope: ProducerScope<Result<UiChatMessage>>,
    private val repository: ChatRepository,
    private val userMessage: ChatMessage?,
    private val userMessageId: String,
    private val initialAiMessage: ChatMessage,
    private val aiMessageId: String,
    private val mutex: Mutex,
    private val hasSentFinalMessage: Ref.BooleanRef,
    private val messageBuffer: StringBuilder,
    private val conversationId: String
) : (String, String?, String) -> Unit {
    /**
     * Only type and data drive dispatch; the first argument is unused.
     */
    override fun invoke(ignored: String, type: String?, data: String) {
        when (type) {
            "message" ->
                scope.launch(repository.dbDispatcher) {
                    MessageEventHandler(
                        mutex,
                        hasSentFinalMessage,
                        data,
                        messageBuffer,
                        initialAiMessage,
                        repository,
                        scope,
                        conversationId
                    )()
                }
            "data" ->
                scope.launch(repository.dbDispatcher) {
                    SseEventCollector(
                        mutex,
                        hasSentFinalMessage,
                        data,
                        userMessage,
                        initialAiMessage,
                        messageBuffer,
                        repository,
                        scope,
                        conversationId
                    ).collect()
                }
            "done" ->
                scope.launch(repository.dbDispatcher) {
                    // If an earlier handler already set the flag, this skips the save but still
                    // closes the channel.
                    finalMessageSaver(
                        mutex,
                        hasSentFinalMessage,
                        initialAiMessage,
                        messageBuffer,
                        repository,
                        scope,
                        userMessageId,
                        conversationId
                    )
                }
            "error" ->
                repository.sseDispatch(
                    scope,
                    userMessage,
                    userMessageId,
                    initialAiMessage,
                    aiMessageId,
                    mutex,
                    data,
                    null,
                    FinalSentFlagSetter(hasSentFinalMessage)
                )
        }
    }
}
