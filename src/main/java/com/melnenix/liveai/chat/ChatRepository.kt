package com.melnenix.liveai.chat

import androidx.lifecycle.LifecycleOwner
import app.chat.PagingState
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.AiFollowAiApi
import com.melnenix.liveai.http.api.AiReSayApi
import com.melnenix.liveai.http.api.AiReplyForecastApi
import com.melnenix.liveai.http.api.AiRestartApi
import com.melnenix.liveai.http.api.AiUnFollowAiApi
import com.melnenix.liveai.http.model.HttpData
import util.StringUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**功能描述:会话仓库
 * */
class ChatRepository {

    //Ai会话id-分页状态
    private val pagingStates = HashMap<String, PagingState>()


    //重启
    suspend fun aiRestart(lifecycleOwner: LifecycleOwner, id: String): Flow<Result<Any?>> = channelFlow {
        // Each collection of this flow sends a new request. Errors reach the collector as a failed
        // Result instead of being thrown.
        try {
            val data = EasyHttp.post(lifecycleOwner)
                .api(AiRestartApi().apply {
                    this.id = id
                })
                .execute<HttpData<Any>>(object : ResponseClass<HttpData<Any>>() {})
            // On success the paging state for this session id is replaced with a new one, so
            // earlier paging progress for this session is discarded.
            if (data?.isSuccess() == true) {
                //成功
                //清空分页
                pagingStates.put(id ?: "", PagingState())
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
    suspend fun aiReplyForecast(lifecycleOwner: LifecycleOwner, id: String): Flow<Result<AiReplyForecastApi.Bean>> = channelFlow {
        try {
            // The inner catch reports a request error itself and yields null. The checks below
            // then send nothing more, so only one result is emitted.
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
                // Only statuses 1 and 0 are handled. Any other status sends nothing, and the flow
                // completes without a value.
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
    suspend fun aiReSay(lifecycleOwner: LifecycleOwner, id: String, msgId: String): Flow<Result<AiReSayApi.Bean>> = channelFlow {
        try {
            // Same handling as the reply forecast: a request error is sent once here, and the null
            // result skips the status checks.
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
                // Any status other than 1 or 0 sends nothing, and the flow completes without a
                // value.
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
    suspend fun aiFollow(lifecycleOwner: LifecycleOwner, id: String, isFollow: Int?): Flow<Result<Any?>> = channelFlow {
        try {
            // isFollow == 1 is treated as already following, so this calls unfollow. Null or any
            // other value calls follow. Both branches return the same response type, so one check
            // below covers both.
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

}
