/*
 * Toasts a request to upload again, then hides the dialog.
 */
package com.melnenix.liveai.ui.activity

/**
 * 上传失败，提示重新上传
 */
internal fun AiCreateActivity.showUploadRetry() {
    toast("上传失败,请重新上传~~")
    hideDialog()
}
