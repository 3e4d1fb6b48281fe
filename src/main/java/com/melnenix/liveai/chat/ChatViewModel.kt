package com.melnenix.liveai.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnenix.liveai.chat.ChatContract.ChatEffect
import com.melnenix.liveai.chat.ChatContract.ChatEffect.ShowError
import com.melnenix.liveai.chat.ChatContract.ChatIntent.AiReSay
import com.melnenix.liveai.chat.ChatContract.ChatState
import com.melnenix.liveai.http.api.AiReplyForecastApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.chat.ChatMessage

class ChatViewModel : ViewModel() {
    private val sseClientFactory = SSEClientFactory()
    private val _uiState = MutableStateFlow(ChatState())
    val uiState = _uiState.asStateFlow()
    private val _effects = Channel<ChatEffect>(Channel.BUFFERED)
    val effects = _effects.receiveAsFlow()
    private val repository = ChatRepository()

    /**
     * Failure clears state through resetState(false) before the error is shown; a null exception
     * message is shown as the text "null".
     */
    private suspend fun aiRewriteErrorHandler(e: Throwable) {
        resetState(false)
        _effects.send(ChatEffect.ShowError(e.message.toString()))
    }

    private fun aiReSayStream(intent: AiReSay) {
        viewModelScope.launch {
            val itemValue = intent.itemValue
            // The catch turns upstream exceptions into Result.failure, so the collector shows the
            // failure instead of the coroutine ending with an exception.
            repository.streamAiMessage(
                sequence,
                intent.itemValue,
                sseClientFactory.create(
                    conversationId = conversationId,
                    sequence = sequence,
                    msgId = itemValue.msgId,
                    type = "1"
                )
            ).catch { emit(Result.failure(it)) }
                .collect(
                    AiReSayStreamCollector(itemValue)
                )
        }
    }

    private suspend fun aiRestartErrorHandler(e: Throwable) {
        resetState(false)
        _effects.send(ChatEffect.ShowError(e.message.toString()))
    }

    /**
     * Unlike the other handlers, this one leaves the state as it is and only reports the error.
     */
    private suspend fun aiReplyForecastErrorHandler(e: Throwable) {
        _effects.send(ChatEffect.ShowError(e.message.toString()))
    }

    private inner class AiReSayStreamCollector(
        val messageValue: ChatMessage,
    ) : FlowCollector<Result<ChatMessage>> {
        override suspend fun emit(value: Result<ChatMessage>) {
            // The entry to replace is found by the msgId of the streamed message, using the list
            // as it is before the update.
            value
                .onSuccess { message ->
                    val sequences = uiState.value.messages
                        .indexOfFirst { it.msgId == message.msgId }
                    _uiState.update { state ->
                        val list = state.messages.toMutableList()
                        list[sequences] = message
                        state.copy(
                            messages = list.toList()
                        )
                    }
                }
            value.exceptionOrNull()
                ?.let {
                    val sequences = uiState.value.messages
                        .indexOfFirst { message -> message.msgId == messageValue.msgId }
                    _uiState.update { state ->
                        val list = state.messages.toMutableList()
                        // apply changes the messageValue object itself, so every holder of that
                        // instance sees the failure text.
                        list[sequences] = messageValue.apply {
                            ai_content = "重新生成失败，请重试"
                        }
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
            // This runs on both success and failure.
            resetState(false)
            if (value.isSuccess) {
                // Stored messages are deleted before the on-screen list is cleared, and
                // finishRestart runs only after both.
                repository.deleteAllMessages(sequence)
                _uiState.update {
                    it.copy(
                        messages = listOf()
                    )
                }
                finishRestart()
            }
            value.exceptionOrNull()?.let {
                _effects.send(ShowError(message = it.message.toString()))
            }
        }

    }

    private inner class AiReplyForecastCollector : FlowCollector<Result<AiReplyForecastApi.Bean>> {
        override suspend fun emit(value: Result<AiReplyForecastApi.Bean>) {
            // On failure, any previous forecast data stays in the state.
            value
                .onSuccess { data ->
                    _uiState.update {
                        it.copy(
                            aiReplyForecastData = data
                        )
                    }
                }
            value.exceptionOrNull()?.let {
                _effects.send(ShowError(message = it.message.toString()))
            }
        }
    }
}
