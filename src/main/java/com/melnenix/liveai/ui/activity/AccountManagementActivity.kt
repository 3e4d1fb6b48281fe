/*
 * Shows the stored phone number and opens the account cancellation screen when its bar is tapped.
 */
package com.melnenix.liveai.ui.activity

import android.view.View
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.widget.layout.SettingBar

class AccountManagementActivity : AppActivity() {

    private val sbPhone by lazy { findViewById<SettingBar>(R.id.sb_phone) }
    private val sbAccountCancellation by lazy {
        findViewById<SettingBar>(
            R.id.sb_account_cancellation
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.account_management_activity
    }

    override fun initView() {
        // The phone is read once in initView, so a change made elsewhere is not shown until the
        // screen is recreated.
        sbPhone?.setRightText(SaveDataHelper.getPhone())
        setOnClickListener(sbAccountCancellation)
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        // Matches the view instance itself rather than its id.
        when(v){
            sbAccountCancellation->{
                startActivity(AccountCancelActivity::class.java)
            }
        }
    }

}
