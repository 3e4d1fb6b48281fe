/*
 * Turns raw OkHttp responses and failures into the values and exceptions the EasyHttp framework
 * returns to callers, and backs its response cache with HttpCacheManager. requestSuccess returns
 * the raw Response, Headers, body, bytes, stream or Bitmap when one of those is requested.
 * Otherwise it reads the body as text, optionally decrypts the envelope's data field, and parses
 * the text with the shared Gson into the requested type, throwing typed exceptions for HttpData
 * results that are not successful. requestFail and downloadFail map failures to exceptions with
 * localized messages, and can trigger a logout or a real-name dialog. readCache and writeCache
 * store Gson JSON per request key, together with a time used to decide whether an entry is still
 * valid.
 */
package com.melnenix.liveai.http.model

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.hjq.gson.factory.GsonFactory
import com.hjq.http.EasyLog
import com.hjq.http.config.IRequestHandler
import com.hjq.http.exception.CancelException
import com.hjq.http.exception.DataException
import com.hjq.http.exception.FileMd5Exception
import com.hjq.http.exception.HttpException
import com.hjq.http.exception.NetworkException
import com.hjq.http.exception.NullBodyException
import com.hjq.http.exception.ResponseException
import com.hjq.http.exception.ServerException
import com.hjq.http.exception.TimeoutException
import com.hjq.http.request.HttpRequest
import com.tencent.mmkv.MMKV
import com.zhike.naitangai.R
import com.melnenix.liveai.ui.activity.AuthenticationActivity
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.util.AesUtils
import com.melnenix.liveai.util.LoginUtils
import com.melnenix.liveai.util.ToastUtils
import exception.ApiErrorException
import exception.DataErrorException
import exception.DataResponseException
import exception.GroupJoinedException
import exception.RealNameException
import exception.ServerErrorException
import exception.TokenException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import manager.ActivityStack
import okhttp3.Headers
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.ui.helper.AppConfig
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import base.BaseDialog as DialogView

/**
 *  des   : 网络请求处理类
 */
class RequestHandler(private val mApplication: Application) : IRequestHandler {

    /**
     * The type checks are ordered so that each raw form is returned before the body is read as
     * text. body.string() consumes the stream, so a later branch could no longer return the body
     * or a stream.
     */
    @SuppressLint("StringFormatInvalid")
    @Throws(Throwable::class)
    override fun requestSuccess(
        httpRequest: HttpRequest<*>, response: Response,
        type: Type
    ): Any {
        // 如果是返回 Response 对象，那么就不对响应结果进行处理
        if (Response::class.java == type) {
            // This check comes before isSuccessful, so a caller asking for Response gets it even
            // for a 4xx or 5xx status.
            return response
        }

        // 如果这的标志位是成功的，那么则继续进行处理
        if (!response.isSuccessful) {
            // Any status outside 200–299 becomes a ResponseException carrying the code, the
            // message and the response itself, which downloadFail later reads.
            throw ResponseException(String.format(mApplication.getString(R.string.http_response_error), response.code, response.message), response)
        }

        // 如果这是返回 Headers 对象，那么就不对响应结果进行处理
        if (Headers::class.java == type) {
            // Unlike Response, Headers are returned only after the status check has passed.
            return response.headers
        }

        // 获取响应体
        val body: ResponseBody? = response.body
        // 如果是为空的话，那么就抛出空例外
        if (body == null) {
            throw NullBodyException(mApplication.getString(R.string.http_response_null_body))
        }

        // 如果这是返回 ResponseBody 对象，那么就不对响应结果进行处理
        if (ResponseBody::class.java == type) {
            return body
        }

        // 如果这是返回 byte[] 对象，那么就不对响应结果进行处理
        if (type is GenericArrayType && Byte::class.javaPrimitiveType == type.getGenericComponentType()) {
            // This matches only when the type is a generic array whose component is primitive
            // byte, and it loads the whole body into memory.
            return body.bytes()
        }

        // 如果这是返回 InputStream 对象，那么就不对响应结果进行处理
        if (InputStream::class.java == type) {
            return body.byteStream()
        }

        // 如果这是返回 Bitmap 对象，那么就不对响应结果进行处理
        if (Bitmap::class.java == type) {
            return BitmapFactory.decodeStream(body.byteStream())
        }

        // 读取返回的内容
        var result: String = body.string()
        // 对返回的数据进行解密
        if (AppConfig.isEncrypted()) {
            // Decryption expects the body to be an HttpDataAES envelope whose data field is
            // encrypted text. After decoding, data is replaced by a structured value and the
            // envelope is serialized back into result, so the parsing below sees plain JSON. For
            // example, decrypted text {"id":1} becomes a JsonObject, so result holds
            // "data":{"id":1} rather than an escaped string.
            try {
                val aes: HttpDataAES
                try {
                    aes = GsonFactory.getSingletonGson().fromJson(result, HttpDataAES::class.java)
                } catch (e: JsonParseException) {
                    // 返回 Json 结构异常
                    throw DataException(mApplication.getString(R.string.http_data_explain_error), e)
                }
                try {
                    // Only data is decrypted, and the other envelope fields are re-serialized as
                    // parsed. An IOException from AesUtils is reported as a data error.
                    aes.data = AesUtils.decrypt("${aes.data}", "YOUR_AES_KEY_16B")
                } catch (e: IOException) {
                    // 返回 Json 结构异常
                    throw DataException(mApplication.getString(R.string.http_data_explain_error), e)
                }

                // 先判断根节点数据的类型
                try {
                    // 判断这个 Json 字符串是否为 JSONObject 格式
                    JSONObject("${aes.data}")
                    // JSONObject serves only as a validity probe; Gson then builds the JsonElement
                    // that is stored back into data.
                    aes.data = GsonFactory.getSingletonGson().fromJson("${aes.data}", JsonElement::class.java)
                } catch (e: JSONException) {
                    try {
                        // 判断这个 Json 字符串是否为 JSONArray 格式
                        JSONArray("${aes.data}")
                        aes.data = GsonFactory.getSingletonGson().fromJson("${aes.data}", JsonElement::class.java)
                    } catch (inner: JSONException) {
                        // 既不是 Json 对象，也不是 Json 数组，那么就按实体类唯一的泛型类型进行解析
                        inner.printStackTrace()
                        // Text that is neither an object nor an array is parsed as the single type
                        // argument of the requested type; for HttpData<String>, for example, it is
                        // parsed as String. With zero or several type arguments, data keeps the
                        // decrypted text.
                        if (type is ParameterizedType) {
                            val arguments = type.actualTypeArguments
                            if (arguments.size == 1) {
                                val dataClass: Type = arguments[0] as Class<*>
                                try {
                                    aes.data = GsonFactory.getSingletonGson().fromJson("${aes.data}", dataClass)
                                } catch (e: Exception) {
                                    throw DataException(mApplication.getString(R.string.http_data_explain_error), e)
                                }
                            }
                        }
                    }
                }
                try {
                    result = GsonFactory.getSingletonGson().toJson(aes)
                } catch (e: JsonParseException) {
                    // 返回 Json 结构异常
                    throw DataException(mApplication.getString(R.string.http_data_explain_error), e)
                }
            } catch (e: OutOfMemoryError) {
                // 返回 Json 结构异常
                throw DataException(mApplication.getString(R.string.http_data_explain_error), e)
            }
        }
        // 打印这个 Json 或者文本
        EasyLog.printJson(httpRequest, result)

        // 如果这是返回 String 对象，那么就不对响应结果进行处理
        if (String::class.java == type) {
            // String callers receive the decrypted, re-serialized text when encryption is on, and
            // otherwise the raw body text.
            return result
        }

        // 将这个 Json 或者文本转换成对象
        val model: Any = try {
            // Malformed JSON and running out of memory while parsing both surface as the same
            // DataException.
            GsonFactory.getSingletonGson().fromJson<Any>(result, type)
        } catch (e: JsonParseException) {
            // 返回 Json 结构异常
            throw DataException(mApplication.getString(R.string.http_data_explain_error), e)
        } catch (e: OutOfMemoryError) {
            // 返回 Json 结构异常
            throw DataException(mApplication.getString(R.string.http_data_explain_error), e)
        }
        // 判断这个 Json 对象是否由 BaseResponse 实现的
        if (model is HttpData<*>) {
            // 获取 Http 响应 Header
            val headers: Headers = response.headers
            val headerSize = headers.size
            // Each header name maps to a single value: if a name repeats, as with two Set-Cookie
            // lines, only the later value is kept.
            val httpHeaders: MutableMap<String, String> = HashMap(headerSize)
            for (i in 0 until headerSize) {
                val headerName = headers.name(i)
                val headerValue = headers.value(i)
                httpHeaders[headerName] = headerValue
            }
            val data = model as HttpData<*>
            // 设置 Headers 到 BaseResponse 中
            data.setHeaders(httpHeaders)
            // The predicates are tested in this order and the first true one decides the outcome.
            // A result that matches none of them and is not successful becomes a
            // DataResponseException carrying the whole HttpData.
            if (data.isSuccess()) {
                // 代表执行成功，就把这个对象返回回去
                return model
            } else if (data.isTokenError()) {
                // 判断这个 Token 是否过期了，过期就抛出异常
                // 代表 Token 验证失败
                throw TokenException(mApplication.getString(R.string.http_token_error))
            } else if (data.isGroupJoined()) {
                // 代表用户已在该分组中
                throw GroupJoinedException(data.message())
            } else if (data.isRealNameRequired()) {
                // 代表要实名认证
                throw RealNameException(data.message())
            } else if (data.isDataError()) {
                // 代表后台返回的数据不完善
                throw DataErrorException(data.message())
            } else if (data.isServerError()) {
                // 代表后台返回错误
                throw ServerErrorException(data.message())
            } else if (data.isApiError()) {
                // 代表接口异常
                throw ApiErrorException(data.message())
            } else {
                // 代表其他错误，抛出服务器返回的错误提示语
                throw DataResponseException(data.message(), data as HttpData<Any>)
            }
        }
        // Results that are not HttpData are returned without any status check.
        return model
    }

    /**
     * Failures that are already of HttpException type keep their identity, with side effects for
     * some subtypes. Lower-level errors are wrapped into the framework's exception types with
     * localized messages.
     */
    override fun requestFail(
        httpRequest: HttpRequest<*>,
        throwable: Throwable
    ): Throwable {
        if(throwable is HttpException){
            if(throwable is TokenException) {
                // 退出登录
                val kv = MMKV.defaultMMKV()
                // The stored token is overwritten before LoginUtils logs out and redirects, and
                // the same TokenException is still returned.
                kv.putString("kv_token","")
                LoginUtils.logoutAndRedirect(mApplication)
            }
            if(throwable is GroupJoinedException) {
                // When the message equals this fixed text, no toast is shown; any other message is
                // toasted. Both cases return the exception.
                if (throwable.message == "已加入该分组") {
                    return throwable
                }
                ToastUtils.show(throwable.message)
                return throwable
            }
            if(throwable is ServerErrorException) {
                return throwable
            }
            if(throwable is RealNameException) {
                // Without a top activity no dialog is shown. The dialog is launched on the main
                // dispatcher so that it is built on the UI thread, whatever thread requestFail
                // runs on.
                val activity = ActivityStack.getInstance().topActivity()
                if (activity != null) {
                    // 在主线程弹出实名认证对话框
                    MainScope().launch(Dispatchers.Main) {
                        MessageDialog.MessageDialogBuilder(activity)
                            .setMessage(throwable.message)
                            .setTitle("实名认证")
                            .applyDefaults()
                            .setConfirmText("前往认证")
                            .setListener(object : MessageDialog.MessageDialogListener{
                                override fun onConfirm(dialog: DialogView?) {
                                    // Confirm starts the authentication screen from the same
                                    // activity that hosts the dialog.
                                    AuthenticationActivity.start(activity)
                                }
                            })
                            .show()
                    }
                }
                return Throwable("")
            }
            if(throwable is ApiErrorException) {

            }
            return throwable;
        }

        // The timeout and unknown-host checks must stay before the IOException check: both are
        // IOException subclasses and would otherwise be reported as cancellations.
        if (throwable is SocketTimeoutException) {
            return TimeoutException(mApplication.getString(R.string.http_server_out_time), throwable)
        }

        if (throwable is UnknownHostException) {
            val connectivityManager = mApplication.getSystemService(
                Context.CONNECTIVITY_SERVICE
            )
            as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // If a connected network is active, a host that cannot be resolved is treated as a
            // server problem; with no network it is treated as a network error.
            return if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                ServerException(mApplication.getString(R.string.http_server_error), throwable)
            } else {
                NetworkException(mApplication.getString(R.string.http_network_error), throwable)
            }
        }

        if (throwable is IOException) {
            return CancelException(mApplication.getString(R.string.http_request_cancel), throwable)
        }
        // Anything else keeps its message and is wrapped as a generic HttpException.
        return HttpException(throwable.message, throwable)
    }

    /**
     * Rewrites the messages of the three download-specific exceptions with localized text, reusing
     * the stored response's code and message for ResponseException. Every other failure goes
     * through requestFail.
     */
    @SuppressLint("StringFormatInvalid")
    override fun downloadFail(httpRequest: HttpRequest<*>, throwable: Throwable): Throwable {

        if (throwable is ResponseException) {
            val response = throwable.response
            throwable.setMessage(String.format(
                mApplication.getString(R.string.http_response_error),
                response.code, response.message))
            return throwable
        } else if (throwable is NullBodyException) {
            throwable.setMessage(mApplication.getString(R.string.http_response_null_body))
            return throwable
        } else if (throwable is FileMd5Exception) {
            throwable.setMessage(mApplication.getString(R.string.http_response_md5_error))
            return throwable
        }
        return requestFail(httpRequest, throwable)
    }

    override fun readCache(httpRequest: HttpRequest<*>, type: Type, cacheTime: Long): Any? {
        // The key comes from HttpCacheManager for this request, so readCache and writeCache
        // address the same entry.
        val key: String = HttpCacheManager.cacheKey(httpRequest)
        val result = HttpCacheManager.readValue(key)
        // Missing, empty and "{}" values count as no cache, matching the values writeCache refuses
        // to store.
        if (result == null || "" == result || "{}" == result) {
            return null
        }
        EasyLog.printLog(httpRequest, "----- read cache key -----")
        EasyLog.printJson(httpRequest, key)
        EasyLog.printLog(httpRequest, "----- read cache value -----")
        EasyLog.printJson(httpRequest, result)
        EasyLog.printLog(httpRequest, "cacheTime = $cacheTime")
        val cacheInvalidate: Boolean =
            HttpCacheManager.isInvalid(key, cacheTime)
        EasyLog.printLog(httpRequest, "cacheInvalidate = $cacheInvalidate")
        return if (cacheInvalidate) {
            null
        } else GsonFactory.getSingletonGson().fromJson(result, type)
    }

    override fun writeCache(
        httpRequest: HttpRequest<*>,
        response: Response, result: Any
    ): Boolean {
        val key: String = HttpCacheManager.cacheKey(httpRequest)
        // The result is stored as Gson JSON, the same form readCache parses back with the
        // requested type.
        val value: String? = GsonFactory.getSingletonGson().toJson(result)
        if (value == null || "" == value || "{}" == value) {
            return false
        }
        EasyLog.printLog(httpRequest, "----- write cache key -----")
        EasyLog.printJson(httpRequest, key)
        EasyLog.printLog(httpRequest, "----- write cache value -----")
        EasyLog.printJson(httpRequest, value)
        val writeHttpCacheResult: Boolean =
            HttpCacheManager.writeValue(key, value)
        EasyLog.printLog(httpRequest, "writeHttpCacheResult = $writeHttpCacheResult")
        val refreshHttpCacheTimeResult: Boolean =
            HttpCacheManager.refreshTime(key, System.currentTimeMillis())
        EasyLog.printLog(
            httpRequest,
            "refreshHttpCacheTimeResult = $refreshHttpCacheTimeResult"
        )
        // Returns true only if both the value and its time were written. A false from either write
        // gives false, though the other write is not undone.
        return writeHttpCacheResult && refreshHttpCacheTimeResult
    }

    /**
     * Delegates entirely to HttpCacheManager.clear.
     */
    override fun clearCache() {
        HttpCacheManager.clear()
    }

}
