/*
 * The square page is opened through Home, and its list is compared with what the server returns
 * for the same query. The first test checks the first names, a search that narrows to one
 * character, and that a card opens the details screen. The second test picks a category tab and
 * expects exactly the server's list for that category. It then searches for a name that matches
 * nothing and expects the empty-data text. The last test opens the square while requests go to a
 * dead port, waits for the error text, and taps it to retry once the server is back.
 */
package com.melnenix.liveai.feed

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.ui.fragment.SquareFragment
import com.melnenix.liveai.widget.StatusLayout
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Home's square: the cards of the square list, search, categories, the empty and error states. */
class SquareTest : FeedTestBase() {

    private fun names(list: RecyclerView) =
        children(list).map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    private fun openSquare(): View = page<SquareFragment>(openHome(SquareFragment::class.java)).requireView()

    @Test
    fun theSquareListsSearchesAndOpensACharacter() {
        signIn("13900100051")
        val square = openSquare()
        val list = square.findViewById<RecyclerView>(R.id.rvList)
        // Only the cards laid out so far are children, so the test compares a prefix of the
        // server's list of that length.
        val expected = square().getList().map { it.getNicknameValue() }
        waitUntil { advance(16); children(list).isNotEmpty() }
        assertEquals(expected.take(names(list).size), names(list))

        // The padded search term still yields the one character alone.
        square.findViewById<EditText>(R.id.edtSearch).setText(" 陈默 ")
        square.findViewById<View>(R.id.sflBtnSearch).performClick()
        waitUntil { advance(16); names(list) == listOf("陈默") }
        rowWith(list, "陈默").performClick()
        val details = opened(RoleDetailsActivity::class.java)!!
        assertTrue(details.extras!!.keySet().any { details.extras!!.get(it) == character("陈默").getIdValue() })
    }

    @Test
    fun aCategoryTabListsItsCharactersAndNoMatchShowsEmpty() {
        signIn("13900100052")
        val square = openSquare()
        val list = square.findViewById<RecyclerView>(R.id.rvList)
        val tabs = square.findViewById<RecyclerView>(R.id.rvTab)
        rowWith(tabs, "古风").performClick()
        // The list for this category is read from the server after the tab is tapped, and the card
        // names must equal it in full and in order.
        val expected = square(category = "古风").getList().map { it.getNicknameValue() }
        assertTrue(expected.contains("白川"))
        waitUntil { advance(16); names(list) == expected }

        square.findViewById<EditText>(R.id.edtSearch).setText("没有这个角色")
        square.findViewById<View>(R.id.sflBtnSearch).performClick()
        val status = square.findViewById<StatusLayout>(R.id.hlHint)
        // With no match, the status layout shows its empty-data text.
        waitUntil { advance(16); texts(status).contains("暂无数据") }
    }

    @Test
    fun aFailedListShowsTheErrorAndATapRetries() {
        signIn("13900100053")
        // Only the first load runs against the dead port. serverDown restores the real address
        // before the retry tap.
        val square = serverDown {
            val view = openSquare()
            waitUntil { advance(16); texts(view.findViewById(R.id.hlHint)).contains("加载失败，点击重试") }
            view
        }
        square.findViewById<View>(R.id.hlHint).performClick()
        val list = square.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { advance(16); children(list).isNotEmpty() }
        // After a successful retry the status layout is hidden.
        assertEquals(View.GONE, square.findViewById<View>(R.id.hlHint).visibility)
    }
}
