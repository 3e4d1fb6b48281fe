/*
 * Checks the author page that opens from a character's profile. One account creates two
 * characters, then a second account opens the first character's profile, so the page shows someone
 * else as author. The author link starts AuthorPersonalDataActivity, and the test builds it from
 * that intent. Its tabs are list fragments told apart by their "from" argument. The first tab
 * lists both characters, and its rows open the profile of the character they show. The second tab
 * shows a hint with an empty list.
 */
package com.melnenix.liveai.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.ui.activity.AuthorPersonalDataActivity
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.ui.fragment.AuthorPersonalDataListFragment
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The author page opened from a profile: the author's characters, each opening its profile; no plots. */
class AuthorPageTest : ProfileTestBase() {

    @Test
    fun listsTheAuthorsCharactersAndOpensOne() {
        signIn("13800001261")
        val first = createCharacter("作者的角色一")
        val second = createCharacter("作者的角色二")
        // The second account signs in, so the profile is seen by someone who is not its author.
        signIn("13800001262")
        val profile = open(RoleDetailsActivity::class.java) { RoleDetailsActivity.start(app, first) }
        waitUntil { text(profile, R.id.tvName) == "作者的角色一" }
        profile.findViewById<View>(R.id.llAuthor).performClick()
        // started returns the intent the click launched, and the page is built from that same
        // intent.
        val intent = started(profile)!!
        assertEquals(AuthorPersonalDataActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(AuthorPersonalDataActivity::class.java, intent).setup().get()

        val characters = tab(page, "0").findViewById<RecyclerView>(R.id.rvList)
        // This only waits until the first character's row is present, proving that both characters
        // are listed.
        rowWith(characters, "作者的角色一")
        rowWith(characters, "作者的角色二").performClick()
        val opened = started(page)!!
        assertEquals(RoleDetailsActivity::class.java.name, opened.component?.className)
        // The opened profile must be the second character's, the one whose row was tapped.
        assertEquals(second, opened.getStringExtra(""))

        // The second row of the tab strip switches the page to the plots tab.
        page.findViewById<RecyclerView>(R.id.rvTab).getChildAt(1).performClick()
        val plots = tab(page, "1")
        // Time is moved forward each round, so the tab can load and fill in its hint.
        waitUntil { advance(16); texts(plots.findViewById(R.id.hlHint)).isNotEmpty() }
        // The hint shows, and the list stays empty.
        assertTrue(plots.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount == 0)
    }

    /** The view of the page's tab for [from] ("0" characters, "1" plots), once it is made. */
    private fun tab(page: AuthorPersonalDataActivity, from: String): View {
        // Matches the tab's fragment by its "from" argument. The fragment may not exist yet, or
        // may have no view, so the lookup is repeated inside the wait until both hold.
        var view: View? = null
        waitUntil {
            advance(16)
            view = page.supportFragmentManager.fragments.filterIsInstance<AuthorPersonalDataListFragment>()
                .firstOrNull { it.arguments?.getString("from") == from }?.view
            view != null
        }
        return view!!
    }
}
