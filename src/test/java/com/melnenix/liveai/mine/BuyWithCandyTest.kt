package com.melnenix.liveai.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.EditText
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.ui.activity.MemberActivity
import com.melnenix.liveai.ui.activity.MemoryBookActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Buying with candy (BuyMessageDialogUtils), reached as the memory book reaches it: adding a
 * memory when the slots are full offers more slots for candy at the server's price.
 */
class BuyWithCandyTest : AppTestBase() {

    /** Signs in with this much candy and no free slot, then tries to add a memory; returns the book. */
    private fun addMemoryWithSlotsFull(account: String, candy: Int): MemoryBookActivity {
        server.setCandy(account, candy)
        signIn(account)
        val aiId = createCharacter("阿离")
        server.setMemorySlots(account, aiId, 0)
        val book = Robolectric.buildActivity(MemoryBookActivity::class.java,
            Intent().putExtra("id", aiId).putExtra("name", "阿离")).setup().get()
        book.findViewById<android.view.View>(R.id.tvBtnConfirm).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.edtInput).setText("喜欢猫")
        input.tap(R.id.tvBtnConfirm)
        // A loading dialog may show while the request runs: wait for the offer itself.
        waitUntil { offer()?.isShowing == true }
        val offer = texts(offer()!!.window!!.decorView)
        assertTrue(offer.toString(), offer.any { it.startsWith("记忆槽位已用完") && it.endsWith("(250糖果/上限5条)") })
        return book
    }

    /** The latest dialog offering memory slots for candy. */
    private fun offer(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { d ->
        texts(d.window!!.decorView).any { it.startsWith("记忆槽位已用完") }
    }

    @Test
    fun tooLittleCandyLeadsToTheMemberPage() {
        val book = addMemoryWithSlotsFull("13800001301", 249)
        offer()!!.tap(R.id.tv_ui_confirm)
        val hint = ShadowDialog.getLatestDialog()
        assertTrue(texts(hint.window!!.decorView).contains("是否前往充值界面充值糖果?"))

        hint.tap(R.id.tv_ui_confirm)
        assertEquals(MemberActivity::class.java.name, shadowOf(book).nextStartedActivity.component?.className)
        assertEquals(249, server.candy("13800001301"))
    }

    @Test
    fun exactBalanceBuysTheSlotsAndReportsTheNewTotal() {
        val book = addMemoryWithSlotsFull("13800001302", 250)
        offer()!!.tap(R.id.tv_ui_confirm)
        waitUntil { lastToast() == "购买成功" }
        assertEquals(0, server.candy("13800001302"))
        assertEquals(Activity.RESULT_OK, shadowOf(book).resultCode)
        assertEquals("5", shadowOf(book).resultIntent.getStringExtra("total_out"))
    }
}
