/*
 * Concrete response type letting the HTTP client parse AI-info payloads.
 */
package com.melnenix.liveai.chat

import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.model.HttpData

class GetAiInfoResponse : ResponseClass<HttpData<AiInfoApi.Bean>>()
