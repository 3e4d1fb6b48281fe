/*
 * Hides the dialog, then calls `postSubmit` only when `headImage` and `bgImage` are both
 * non-empty; otherwise it shows a failure toast.
 */
package com.melnenix.liveai.ui.activity

/**
 * 检查上传结果
 */
internal fun AiCreateActivity.checkUploadResult() {
    hideDialog()
    if (!headImage.isNullOrEmpty()) {
        if (!bgImage.isNullOrEmpty()) {
            postSubmit()
        } else {
            toast("上传失败!!")
        }
    } else {
        toast("上传失败!!")
    }
}
