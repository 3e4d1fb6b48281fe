/*
 * Typed response holder so execute parses the body into HttpData.
 */
package com.melnenix.liveai.chat

import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.model.HttpData

internal class AiChatBacktrackResponse : ResponseClass<HttpData<Any>>()
