/*
 * Reports an upload error by toasting its message, then hides the dialog.
 */
package com.melnenix.liveai.ui.activity

/**
 * 上传失败
 */
internal fun AiCreateActivity.showUploadFailure(e: Throwable) {
    toast(e.message)
    hideDialog()
}
