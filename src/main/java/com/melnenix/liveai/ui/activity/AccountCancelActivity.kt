/*
 * Lets the user delete their account after a confirmation dialog. The button opens a
 * MessageDialog, and only its confirm callback calls removeUser. removeUser posts UserRemoveApi,
 * and on a success result shows a toast and logs out through LoginUtils.
 */
package com.melnenix.liveai.ui.activity

import android.view.View
import base.BaseDialog as DialogView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.UserRemoveApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.util.LoginUtils

class AccountCancelActivity : AppActivity() {

    /**
     * Layout only; this screen loads no data.
     */
    override fun getLayoutId(): Int = R.layout.account_cancel_activity

    override fun initView() {
        setOnClickListener(R.id.tv_btn_cancel_account)
    }

    override fun initData() {
    }

    override fun onClick(v: View) {
        when(v.id){
            // Closing or cancelling the dialog sends no request; only onConfirm does.
            R.id.tv_btn_cancel_account->{
                MessageDialog.MessageDialogBuilder(this)
                    .setTitle("确定注销该账号？")
                    .setMessage("账号注销成功后，将无法恢复，请务必谨慎确认！")
                    .applyDefaults()
                    .setConfirmText("确定注销")
                    .setConfirmViewBackgroundColor(R.color.cr_fa31)
                    .setListener(object : MessageDialog.MessageDialogListener{
                        override fun onConfirm(dialog: DialogView?) {
                            removeUser()
                        }
                    }).show()

            }
        }
    }

    private fun removeUser() {
        EasyHttp.post(this)
            .api(UserRemoveApi())
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    // A non-success result does nothing here, so the user stays on this screen
                    // still logged in.
                    if (result.isSuccess()) {
                        toastSuccess("注销成功")
                        // The logout runs after the toast, using this activity as the context.
                        LoginUtils.logoutAndRedirect(this@AccountCancelActivity)
                    }
                }
            })
    }

}
