package com.melnenix.liveai.feed

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.chat.event.ChatEvent
import com.melnenix.liveai.http.api.AiCreateApi
import com.melnenix.liveai.ui.fragment.HomeFragment
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** Home's feed: a vertical pager of chat pages from the square list, paging on, removing a page. */
class HomeFeedTest : FeedTestBase() {

    /** Makes sure the square holds more than one page of characters. */
    private fun enoughCharacters() {
        signIn("13900100061")
        var n = square().getTotal()
        while (n++ <= 12) call(AiCreateApi().apply { name = "旅人$n"; authStatus = "0"; introduction = "四处旅行的人。" })
    }

    private fun feed(): Pair<HomeFragment, ViewPager2> {
        val fragment = page<HomeFragment>(openHome())
        return fragment to fragment.requireView().findViewById(R.id.vpPager)
    }

    /** The name the chat page at [position] of the feed shows, once it has its view. */
    private fun shownName(fragment: HomeFragment, position: Int): String {
        var page: Fragment? = null
        waitUntil { advance(16); page = fragment.childFragmentManager.findFragmentByTag("f$position"); page?.view != null }
        return page!!.requireView().findViewById<TextView>(R.id.tvName).text.toString()
    }

    @Test
    fun theFeedShowsTheFirstCharacterAndPagesOn() {
        enoughCharacters()
        signIn("13900100062")
        // Opening a page adds its greeting to the character's messages, which orders the feed:
        // each page of the server's list is read before the app's own pages are opened.
        val first = square(source = "home")
        val (fragment, pager) = feed()
        waitUntil { advance(16); pager.adapter?.itemCount == 10 }
        assertEquals(first.getList()[0].getNicknameValue(), shownName(fragment, 0))

        // The fifth page from the end asks for the next page.
        pager.setCurrentItem(5, false)
        waitUntil { advance(16); pager.adapter!!.itemCount == minOf(first.getTotal(), 20) }
        val second = square(source = "home", page = 2)
        pager.setCurrentItem(10, false)
        assertEquals(second.getList()[0].getNicknameValue(), shownName(fragment, 10))
    }

    @Test
    fun aFailedFeedRetriesAndARemovedPageIsClosed() {
        signIn("13900100063")
        val (fragment, pager) = serverDown {
            val feed = feed()
            waitUntil { advance(16); texts(feed.first.requireView().findViewById(R.id.hlHint)).contains("加载失败，点击重试") }
            feed
        }
        fragment.requireView().findViewById<android.view.View>(R.id.hlHint).performClick()
        waitUntil { advance(16); (pager.adapter?.itemCount ?: 0) > 1 }
        val count = pager.adapter!!.itemCount
        val id = character(shownName(fragment, 0)).getIdValue()

        fragment.deleteChatSafely(id)
        waitUntil { advance(50); pager.adapter!!.itemCount == count - 1 }
        assertEquals(ChatEvent.ChatClosedEvent(id, true, count - 1), fragment.eventBus.replayCache.single())
        // An id the feed doesn't hold removes nothing.
        fragment.deleteChatSafely("none")
        advance(1000)
        assertEquals(count - 1, pager.adapter!!.itemCount)
    }

    @Test
    fun afterTheFirstPageIsRemovedLaterPagesShowTheirOwnCharacter() {
        enoughCharacters()
        signIn("13900100064")
        val names = square(source = "home").getList().map { it.getNicknameValue() }
        val (fragment, pager) = feed()
        waitUntil { advance(16); pager.adapter?.itemCount == 10 }
        fragment.deleteChatSafely(character(names[0]).getIdValue())
        waitUntil { advance(50); pager.adapter!!.itemCount == 9 }
        for (p in listOf(0, 4, 8)) {
            pager.setCurrentItem(p, false)
            var name: TextView? = null
            waitUntil {
                advance(16)
                name = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(p)?.itemView?.findViewById(R.id.tvName)
                name != null
            }
            assertEquals("page $p", names[p + 1], name!!.text.toString())
        }
    }
}
