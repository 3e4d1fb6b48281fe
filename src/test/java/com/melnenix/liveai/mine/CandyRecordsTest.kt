/*
 * Builds a candy history for a fresh account through the API: a daily sign-in, then a purchase of
 * image sends. It then opens the records screen from the member page and checks what each of the
 * four tabs lists. Each tab is a CandyDesListFragment told apart by its "type" argument, and
 * titlesOfTab switches to a tab and reads its rows once they exist.
 */
package com.melnenix.liveai.mine

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.SignSignInApi
import com.melnenix.liveai.http.api.UserRechargeBuyImgSendNumberApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.CandyDesActivity
import com.melnenix.liveai.ui.activity.MemberActivity
import com.melnenix.liveai.ui.fragment.CandyDesListFragment
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The candy records, reached from the member page: each tab lists the records of its kind. */
class CandyRecordsTest : AppTestBase() {

    /** The record titles the page of this tab shows, once its request has answered. */
    private fun titlesOfTab(screen: FragmentActivity, tab: Int, tabButton: Int): List<String> {
        // The tab's fragment may be created by this click, so it is looked up afterwards by its
        // type argument, 0 to 3.
        screen.findViewById<TextView>(tabButton).performClick()
        val page = screen.supportFragmentManager.fragments.filterIsInstance<CandyDesListFragment>()
            .first { it.requireArguments().getString("type") == tab.toString() }
        // Returns an empty list while the page has no view, so waitUntil keeps polling. Only rows
        // attached as children are read.
        val list = page.view?.findViewById<RecyclerView>(R.id.rvList) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    }

    @Test
    fun recordsAreListedByTab() {
        val account = "13800001490"
        server.setCandy(account, 100)
        signIn(account)
        EasyHttp.post(null).api(SignSignInApi()).execute(object : ResponseClass<HttpData<Any>>() {})
        EasyHttp.post(null).api(UserRechargeBuyImgSendNumberApi().setCount("10")).execute(object : ResponseClass<HttpData<Any>>() {})

        val member = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        // The balance starts at 100, the sign-in adds 30, and then 10 sends are bought. A balance
        // of 30 means the purchase cost 100.
        waitUntil { member.findViewById<TextView>(R.id.tvCredit2).text.toString() == "30" }
        // A non-zero width shows the balance label was laid out, not only filled.
        assertTrue(member.findViewById<TextView>(R.id.tvCredit2).width > 0)
        touch(member.findViewById(R.id.tvBtnCandyDes))
        val intent = shadowOf(member).nextStartedActivity
        val screen = Robolectric.buildActivity(CandyDesActivity::class.java, intent).setup().get()
        assertEquals("30", screen.findViewById<TextView>(R.id.tvNum).text.toString())

        // The purchase, made last, is listed first in the all tab, while the income and spending
        // tabs each hold one record.
        waitUntil { titlesOfTab(screen, 0, R.id.tvBtnTabAll) == listOf("购买发图次数", "每日签到") }
        waitUntil { titlesOfTab(screen, 1, R.id.tvBtnTabIncome) == listOf("每日签到") }
        waitUntil { titlesOfTab(screen, 2, R.id.tvBtnTabSpending) == listOf("购买发图次数") }
        // Called only to switch to the expired tab, whose page shows the empty text instead of
        // rows.
        titlesOfTab(screen, 3, R.id.tvBtnTabExpired)
        val expired = screen.supportFragmentManager.fragments.filterIsInstance<CandyDesListFragment>()
            .first { it.requireArguments().getString("type") == "3" }
        waitUntil { texts(expired.requireView()).contains("暂无数据") }
    }
}
