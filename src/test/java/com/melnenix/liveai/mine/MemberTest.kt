/*
 * Opens the member page for accounts with a set candy balance and walks its purchase paths. It
 * checks the listed membership tabs and candy packages, and a candy package and a membership paid
 * through the pay dialog. It also checks a refused balance payment and the agreement check that
 * must pass before any order. openMemberPage returns once the balance shows, and payWith drives
 * the pay dialog. Each test then checks the orders and balances the server recorded.
 */
package com.melnenix.liveai.mine

import android.app.Dialog
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.MemberActivity
import com.melnenix.liveai.ui.activity.MemberOrderActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The member page and its purchases. The billing clients are stand-ins that answer unpaid, so an
 * order is placed on the server and nothing is granted.
 */
class MemberTest : AppTestBase() {

    private fun openMemberPage(account: String, candy: Int): MemberActivity {
        server.setCandy(account, candy)
        signIn(account)
        val page = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        // The balance label is compared with the candy set on the server, so the page has loaded
        // the user by the time this returns.
        waitUntil { page.findViewById<TextView>(R.id.tvCredit2).text.toString() == candy.toString() }
        return page
    }

    /** Opens the pay dialog's types, taps the one with this name and pays. */
    private fun payWith(name: String): Dialog {
        // Waits until the latest dialog is the pay dialog with its three pay types loaded.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 3 }
        val dialog = ShadowDialog.getLatestDialog()
        val types = dialog.findViewById<RecyclerView>(R.id.rvList)
        // Only attached rows are searched, and first throws if none has this name.
        val row = (0 until types.childCount).map { types.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName).text.toString() == name }
        row.performClick()
        dialog.tap(R.id.tvBtnPay)
        return dialog
    }

    @Test
    fun listsMembershipAndCandyPackages() {
        val page = openMemberPage("13800001201", 120)
        assertEquals("月度会员", page.findViewById<TextView>(R.id.stvBtnBuyTypeTab).text.toString())
        assertEquals("季度会员", page.findViewById<TextView>(R.id.stvBtnBuyTypeTab2).text.toString())
        // Three candy packages, whose labels must all appear among the page's texts.
        assertEquals(3, page.findViewById<RecyclerView>(R.id.rvRechargeList).adapter!!.itemCount)
        assertTrue(texts(page).containsAll(listOf("60糖果", "300糖果", "980糖果")))

        // The buy button, touched on its label, takes the package of the selected tab to the order page.
        page.findViewById<TextView>(R.id.stvBtnBuyTypeTab2).performClick()
        // The label is found by its text across the whole window and touched directly, so the
        // touch must reach the buy action through the label. single() fails if the text appears
        // more than once.
        val label = ArrayList<android.view.View>().also { page.window.decorView.findViewsWithText(it, "立即开通", android.view.View.FIND_VIEWS_WITH_TEXT) }
        touch(label.single())
        val order = shadowOf(page).nextStartedActivity
        assertEquals(MemberOrderActivity::class.java.name, order.component?.className)
        val screen = Robolectric.buildActivity(MemberOrderActivity::class.java, order).setup().get()
        assertTrue(texts(screen).any { it.startsWith("奶糖季度会员购买") })
    }

    @Test
    fun candyPurchaseEndsUnpaidAndGrantsNothing() {
        val account = "13800001202"
        val page = openMemberPage(account, 0)
        // Ticking the agreement first avoids the hint dialog that the last test shows.
        page.findViewById<CheckBox>(R.id.cbCheckbox).performClick()
        page.findViewById<android.view.View>(R.id.tvBtnRecharge).performClick()
        val dialog = payWith("微信支付")
        waitUntil { lastToast() == "购买失败" }

        val orders = server.orders(account)
        assertEquals(1, orders.size)
        // The order names the selected package and is stored as unpaid, and no candy is added.
        assertEquals("101", orders[0]["packageId"])
        assertEquals("unpaid", orders[0]["status"])
        assertEquals(0, server.candy(account))
        // A failed payment leaves the pay dialog open.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun membershipOrderEndsUnpaid() {
        val account = "13800001203"
        val page = openMemberPage(account, 0)
        page.findViewById<android.view.View>(R.id.sflBtnBuy).performClick()
        val screen = Robolectric.buildActivity(MemberOrderActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        screen.findViewById<CheckBox>(R.id.cbCheckbox).performClick()
        screen.findViewById<android.view.View>(R.id.tvBtnConfirm).performClick()
        payWith("支付宝")
        waitUntil { lastToast() == "购买失败" }

        val order = server.orders(account).single()
        assertEquals("201", order["packageId"])
        // The membership order carries recharge type 1 and leaves the vip status at 0.
        assertEquals("1", order["rechargeType"])
        assertEquals("unpaid", order["status"])
        assertEquals(0, serverUser().vipStatus)
    }

    @Test
    fun balancePaymentIsRefusedByTheServer() {
        val account = "13800001204"
        val page = openMemberPage(account, 5000)
        page.findViewById<CheckBox>(R.id.cbCheckbox).performClick()
        page.findViewById<android.view.View>(R.id.tvBtnRecharge).performClick()
        payWith("糖果余额")
        waitUntil { lastToast() == "该套餐不支持余额支付" }
        // The refusal comes before any order is stored, and the balance of 5000 is untouched.
        assertTrue(server.orders(account).isEmpty())
        assertEquals(5000, server.candy(account))
    }

    @Test
    fun unreadAgreementStopsThePurchaseUntilAccepted() {
        val page = openMemberPage("13800001205", 0)
        page.findViewById<android.view.View>(R.id.tvBtnRecharge).performClick()
        val hint = ShadowDialog.getLatestDialog()
        assertTrue(texts(hint.window!!.decorView).contains("请阅读并同意相关协议"))

        // Confirming the hint ticks the box and saves that the agreement was read, but places no
        // order.
        hint.tap(R.id.tv_ui_confirm)
        assertTrue(page.findViewById<CheckBox>(R.id.cbCheckbox).isChecked)
        assertTrue(SaveDataHelper.isReadRechargeAgreement())
        assertTrue(server.orders("13800001205").isEmpty())
    }
}
