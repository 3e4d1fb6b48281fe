/*
 * Downloads a URL to a local file through EasyHttp, bound to a LifecycleOwner, and reports the
 * outcome through an optional DownloadCallback. Calls with no owner, or with a null or empty URL
 * or path, return at once without invoking the callback.
 */
package com.melnenix.liveai.util

import androidx.lifecycle.LifecycleOwner
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnDownloadListener
import com.hjq.http.model.HttpMethod
import java.io.File

object DownloadUtils {
    /**
     * Only onSuccess must be implemented, since the start, end and failure hooks default to doing
     * nothing.
     */
    interface DownloadCallback{
        fun onSuccess(file: String?)
        fun onDownloadEnd(){}
        fun onDownloadFail(message: String?){}
        fun onDownloadStart(){}

    }
    fun download(mainScope: LifecycleOwner?,url: String?,path: String?,callback: DownloadCallback?){
        if(null==mainScope){
            return
        }
       if(url==null||(url?.length==0)){
           return
       }else if (path==null||(path?.length==0)){
           return
       }
        val file = File(path)
     // Resumable transfer is turned on. Library events are passed to the callback, with the saved
     // file's path on success and the throwable's message on failure, and progress updates are
     // dropped.
     EasyHttp.download(mainScope)
            .method(HttpMethod.GET) // 请求方式，默认是GET请求
            .file(file) // 文件目录可以传入 File、String
            .url(url)
            .resumableTransfer(true)
            .listener(object : OnDownloadListener {
                override fun onDownloadSuccess(result: File) {
                    callback?.onSuccess(result.path)
                }

                override fun onDownloadFail(file: File, throwable: Throwable) {
                    callback?.onDownloadFail(throwable.message)
                }

                override fun onDownloadStart(file: File) {
                    callback?.onDownloadStart()
                }

                override fun onDownloadProgressChange(file: File, progress: Int) {
                }

                override fun onDownloadEnd(file: File) {
                    callback?.onDownloadEnd()
                }
            }).start()
    }

}
