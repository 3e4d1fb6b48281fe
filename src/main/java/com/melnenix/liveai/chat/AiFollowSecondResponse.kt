/*
 * Another HttpData response holder of the same shape for execute.
 */
package com.melnenix.liveai.chat

import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.model.HttpData

internal class AiFollowSecondResponse : ResponseClass<HttpData<Any>>()
