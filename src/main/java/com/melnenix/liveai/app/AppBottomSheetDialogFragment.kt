/*
 * Base bottom-sheet fragment that passes waiting-dialog control to its host activity when that
 * activity is an AppActivity, and does nothing otherwise. As an OnHttpListener it shows the dialog
 * when a request starts and hides it when the request ends. Failures show a toast, except
 * GroupJoinedException, which is ignored.
 */
package com.melnenix.liveai.app

import action.ToastInterface
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import exception.GroupJoinedException
import base.BaseBottomSheetDialogFragment

/**
 *    desc   : 业务 Fragment 封装
 */
abstract class AppBottomSheetDialogFragment<A: AppActivity> : BaseBottomSheetDialogFragment<A>(), ToastInterface, OnHttpListener<Any> {

    /**
     * 隐藏等待对话框
     */
    open fun hideDialog() {
        val activity = getAttachActivity()
        if (activity is AppActivity) {
            activity.hideDialog()
        }
    }

    /**
     * 是否显示了等待对话框
     */
    open fun isShowDialog(): Boolean {
        val activity = getAttachActivity()
        // Returns false when there is no host activity or it is not an AppActivity.
        return if (activity !is AppActivity) {
            false
        } else activity.isShowDialog()
    }

    /**
     * 显示等待对话框
     */
    open fun showDialog() {
        val activity = getAttachActivity()
        if (activity is AppActivity) {
            activity.showDialog()
        }
    }

    /**
     * 显示等待对话框
     */
    open fun showDialog(message: CharSequence?) {
        val activity = getAttachActivity()
        if (activity is AppActivity) {
            activity.showDialog(message)
        }
    }

    override fun onHttpStart(api: IRequestApi) {
        showDialog()
    }

    /**
     * Does nothing by default; subclasses override it to handle the result.
     */
    override fun onHttpSuccess(result: Any) {
    }

    override fun onHttpFail(e: Throwable) {
        // A GroupJoinedException ends the request with no toast; the dialog is still hidden by
        // onHttpEnd.
        if (e is GroupJoinedException) {
            return
        }
        toastWait(e.message)
    }

    override fun onHttpEnd(api: IRequestApi) {
        hideDialog()
    }
}
