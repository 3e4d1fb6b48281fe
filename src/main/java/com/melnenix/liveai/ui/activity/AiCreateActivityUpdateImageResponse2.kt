/*
 * Response type for EasyHttp parsing of `HttpData` holding an `UpdateImageApi.Bean`.
 */
package com.melnenix.liveai.ui.activity

import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.UpdateImageApi
import com.melnenix.liveai.http.model.HttpData

internal class UpdateImageResponse2 : ResponseClass<HttpData<UpdateImageApi.Bean>>()
