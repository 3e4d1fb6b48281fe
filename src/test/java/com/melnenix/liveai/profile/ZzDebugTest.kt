package com.melnenix.liveai.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.ui.activity.AuthorPersonalDataActivity
import com.melnenix.liveai.ui.fragment.AuthorPersonalDataListFragment
import com.zhike.naitangai.R
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ZzDebugTest : ProfileTestBase() {
    @Test
    fun debug() {
        signIn("13800001293")
        val page = open(AuthorPersonalDataActivity::class.java) { AuthorPersonalDataActivity.start(app, "1001") }
        for (i in 0 until 60) { advance(20); Thread.sleep(20) }
        page.supportFragmentManager.fragments.filterIsInstance<AuthorPersonalDataListFragment>().forEach {
            val h = it.view?.findViewById<View>(R.id.hlHint)
            println("FRAG " + it.arguments + " hint vis=" + h?.visibility + " shown=" + it.view?.isShown + " texts=" + h?.let { v -> texts(v) } + " rows=" + it.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount)
        }
        val (chat, panel) = openPanel("1005")
        panel.findViewById<View>(R.id.sbChatBgSetting).performClick()
        for (i in 0 until 60) { advance(20); Thread.sleep(20) }
        ShadowDialog.getShownDialogs().forEach { d ->
            val rv = d.findViewById<RecyclerView>(R.id.rvList)
            println("DIALOG " + d.isShowing + " rv=" + rv + " count=" + rv?.adapter?.itemCount + " children=" + rv?.childCount + " w=" + rv?.width + " h=" + rv?.height + " texts=" + texts(d.window!!.decorView))
        }
    }
}
