package com.melnenix.liveai.chat

import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.UpdateImageApi
import com.melnenix.liveai.http.model.HttpData

// ======================== 适配层：Response类与API映射 ========================
/**
 * 对应UpdateImageApi的返回类型：HttpData<UpdateImageApi.Bean>
 */
class UploadImageResponse : ResponseClass<HttpData<UpdateImageApi.Bean>>()
