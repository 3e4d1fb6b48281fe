/*
 * Concrete response type letting the HTTP client parse the chat-record payload's generic type.
 */
package com.melnenix.liveai.chat

import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.ChatGetRecordApi
import com.melnenix.liveai.http.model.HttpData

class FetchRemoteMessagesResponse : ResponseClass<HttpData<ChatGetRecordApi.Bean>>()
