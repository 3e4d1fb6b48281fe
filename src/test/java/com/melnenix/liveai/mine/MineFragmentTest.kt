/*
 * Covers the account tab shown inside the home screen. Each test signs in with its own account and
 * sets up the server state first, by updating the profile, creating a character or setting a
 * stored flag. It then opens the home activity on the tab and checks the result in four places:
 * the tab's views, the clipboard, the activities Robolectric records as started, and the dialogs
 * it records as shown. Some checks ask the server again through serverUser, so the test proves the
 * action reached it and not only the screen. openMineTab must run before anything reads `home`,
 * because it is the only place that assigns it.
 */
package com.melnenix.liveai.mine

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.UserUpdateApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.BannerInfoActivity
import com.melnenix.liveai.ui.activity.DailySignActivity
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.InviteActivity
import com.melnenix.liveai.ui.activity.PersonalDataActivity
import com.melnenix.liveai.ui.fragment.MineFragment
import com.melnenix.liveai.ui.fragment.MineListFragment
import com.melnenix.liveai.util.SPUtils
import com.youth.banner.Banner
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The mine tab of the home screen: the profile, the banners and the user's own characters. */
class MineFragmentTest : AppTestBase() {

    /**
     * Assigned only by openMineTab. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeActivity

    /** Opens the home screen on the mine tab, as the program does, and returns the tab's view. */
    private fun openMineTab(): View {
        // The fragment class travels as an intent extra under "fragmentClass". setup() takes the
        // activity through create, start and resume before get() returns it.
        home = Robolectric.buildActivity(HomeActivity::class.java,
            Intent().putExtra("fragmentClass", MineFragment::class.java)).setup().get()
        lateinit var mine: MineFragment
        // The fragment may not be attached when setup returns, so the lookup runs inside the
        // condition. Each round stores the found fragment in `mine`, and the wait ends only once
        // that fragment has a view. This makes requireView below unable to throw.
        waitUntil { home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull()?.also { mine = it }?.view != null }
        // Both the tab's checks and its clicks work on this view.
        return mine.requireView()
    }

    /**
     * Returns the text of the TextView with this id under root. If the id is not in root's tree,
     * the call fails with a NullPointerException.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheProfileAndCopiesTheUid() {
        signIn("13800001801")
        // The nickname and signature are saved on the server before the tab opens, so the tab's
        // first load can show them. The anonymous ResponseClass subclass carries the generic type
        // the response is parsed into. The response itself is not used.
        EasyHttp.post(null).api(UserUpdateApi().apply { nickname = "小林"; signature = "爱看星星" })
            .execute(object : ResponseClass<HttpData<Any>>() {})
        // This single character is why the create counter below reads 1 out of 10.
        createCharacter("月见")
        // The uid is taken from the server. The header text and the clipboard are both compared
        // against this value.
        val uid = serverUser().uid!!
        val tab = openMineTab()
        // The profile arrives after the view exists, so the test waits on the name. The other
        // fields are read once the name is in.
        waitUntil { text(tab, R.id.tvName) == "小林" }
        assertEquals("爱看星星", text(tab, R.id.tvPersonalitySignature))
        assertEquals("UID:$uid", text(tab, R.id.tvCode))
        assertEquals("免费创建(1/10)", text(tab, R.id.tvCreateNum))

        // The clipboard receives the bare uid, without the "UID:" prefix that the header shows.
        tab.findViewById<View>(R.id.llBtnCodeCopy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(uid, clipboard.primaryClip!!.getItemAt(0).text.toString())
        tab.findViewById<View>(R.id.llBtnEdit).performClick()
        // nextStartedActivity removes the intent it returns from the shadow's queue. A later call
        // therefore sees only activities started after this one.
        assertEquals(PersonalDataActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun bannersJumpByTheirType() {
        signIn("13800001802")
        val tab = openMineTab()
        // Glide keeps a tag on the image view that names the loaded model. The wait holds until
        // that model ends in banner-2.png.
        waitUntil { shownImage(tab.findViewById(R.id.ivBannerImage))?.endsWith("banner-2.png") == true }

        // Jump type 1 opens the banner page with the banner's url and title.
        tab.findViewById<View>(R.id.ivBannerImage).performClick()
        // This takes the intent the single banner's click just started.
        val page = shadowOf(home).nextStartedActivity
        assertEquals(BannerInfoActivity::class.java.name, page.component?.className)
        assertEquals("开通会员", page.getStringExtra("title"))
        // The banner page is built from the same intent, so it receives the same url and title
        // extras. The test then waits until that page's image has a drawable.
        val info = Robolectric.buildActivity(BannerInfoActivity::class.java, page).setup().get()
        waitUntil { info.findViewById<ImageView>(R.id.iv_image).drawable != null }

        // The carousel holds jump type 3 (daily sign-in) and 2 (invite).
        val banner = tab.findViewById<Banner<*, *>>(R.id.banner)
        // The test waits until the carousel reports two entries.
        waitUntil { banner.realCount == 2 }
        val pager = banner.viewPager2
        // The ViewPager2's first child is its RecyclerView. Reading it gives access to the view
        // holder of each page.
        val pages = pager.getChildAt(0) as RecyclerView
        val opened = (0 until banner.realCount).mapNotNull {
            // The pager moves by `it` from wherever it stands, without animation. If the current
            // item is c, round 0 stays on c and round 1 moves to c + 1, so two neighbouring pages
            // are clicked in turn.
            pager.setCurrentItem(pager.currentItem + it, false)
            lateinit var shown: RecyclerView.ViewHolder
            // A page just selected may not have a view holder yet. The holder is therefore looked
            // up inside the wait, and the wait ends once it is found.
            waitUntil { pages.findViewHolderForAdapterPosition(pager.currentItem)?.also { h -> shown = h } != null }
            shown.itemView.performClick()
            // This is null when a click starts nothing, and mapNotNull drops such rounds. The Set
            // removes any dependence on which banner came first.
            shadowOf(home).nextStartedActivity?.component?.className
        }.toSet()
        // On failure, the message lists the activities that were actually opened. containsAll
        // still passes if other activities were also started.
        assertTrue(opened.toString(), opened.containsAll(setOf(DailySignActivity::class.java.name, InviteActivity::class.java.name)))
    }

    @Test
    fun asksForARatingOnceReviewIsDue() {
        signIn("13800001804")
        // The flag is written before the tab opens, so the rating dialog is triggered by the tab's
        // own first load.
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).put("sp_has_showed_review_dialog", true)
        openMineTab()
        lateinit var rate: android.app.Dialog
        // Robolectric keeps every dialog that was shown. The rating dialog is the one that
        // contains the message view.
        waitUntil { ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<View>(R.id.tv_message_message) != null }?.also { rate = it } != null }
        // The texts of the dialog's decor view are read in layout order: the title, the message,
        // then the two buttons.
        assertEquals(listOf("喜欢我们的应用吗？", "给我们一个好评吧，您的支持是我们前进的动力！", "取消", "确定"), texts(rate.window!!.decorView))
    }

    @Test
    fun deletesOwnCharacterAfterConfirming() {
        signIn("13800001803")
        createCharacter("白露")
        val tab = openMineTab()
        // The list of characters is a child fragment inside MineFragment. If either fragment is
        // not attached, first() throws.
        val list = home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first()
            .childFragmentManager.fragments.filterIsInstance<MineListFragment>().first()
        lateinit var rows: RecyclerView
        // A child count of exactly 1 means the single created character has been laid out as a
        // row.
        waitUntil { list.view?.findViewById<RecyclerView>(R.id.rvList)?.also { rows = it }?.childCount == 1 }
        assertTrue(texts(rows).contains("白露"))

        // The more button opens a menu. Its delete entry opens a second dialog, and each step taps
        // the newest dialog.
        rows.getChildAt(0).findViewById<View>(R.id.ivBtnMore).performClick()
        ShadowDialog.getLatestDialog().tap(R.id.tvBtnDel)
        ShadowDialog.getLatestDialog().tap(R.id.tv_ui_confirm)
        // The toast is the signal that the delete has finished. The checks after it depend on
        // that.
        waitUntil { lastToast() == "智能体已删除" }
        assertTrue(texts(list.requireView()).contains("暂无数据"))
        // The counter goes back to 0/10. The server's count of created characters is checked as
        // well.
        assertEquals("免费创建(0/10)", text(tab, R.id.tvCreateNum))
        assertEquals(0, serverUser().createdCount)
    }
}
