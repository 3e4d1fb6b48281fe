/*
 * Drives the memory book screen against the test server and checks each step both on screen and in
 * the server's memory list. Each test signs in and reaches the book in one of two ways: from the
 * chat's side panel, as a screen started for a result, or by building it directly with an "id"
 * extra. Every add goes through write, which opens the add dialog, types and confirms. The book
 * reports its counts in its result intent under "slot_out" and "total_out", read here through
 * shadowOf. The first test hands that result back to the chat so the panel's count can be checked.
 */
package com.melnenix.liveai.profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.MemoryCreateApi
import com.melnenix.liveai.http.api.MemoryListsApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.MemoryBookActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The memory book: add, edit and delete memories, and buying a slot when they are full. */
class MemoryBookTest : ProfileTestBase() {

    @Test
    fun addsEditsAndDeletesMemoriesFromTheSidePanel() {
        signIn("13800001251")
        val (chat, panel) = openPanel("1002")
        // The row shows used/total. This account starts with no memories and ten slots, and it
        // reads "2/10" at the end.
        assertEquals("0/10", value(panel, R.id.sbMemoryBook))
        panel.findViewById<View>(R.id.sbMemoryBook).performClick()
        // The panel starts the book for a result, so the request is taken here and its intent kept
        // for finishInto at the end.
        val (book, request) = openForResult(chat, MemoryBookActivity::class.java)
        // Waiting for the empty-state text makes sure the first load has answered before anything
        // is written.
        waitUntil { texts(book).any { it.startsWith("暂无记忆") } }
        val list = book.findViewById<RecyclerView>(R.id.rvList)

        // Three spaces only: the dialog must refuse them.
        val blank = write(book, "   ")
        advance(500)
        // The dialog stays open and the server holds nothing, so whitespace-only text is never
        // sent.
        assertTrue(blank.isShowing)
        assertEquals(emptyList<String>(), memories("1002"))
        // The same dialog is reused. Real text in it is accepted and becomes the first memory.
        blank.findViewById<EditText>(R.id.edtInput).setText("我喜欢猫")
        blank.findViewById<View>(R.id.tvBtnConfirm).performClick()
        rowWith(list, "我喜欢猫")
        write(book, "我住在海边")
        rowWith(list, "我住在海边")
        // The server lists newest first, so the second memory comes before the first.
        assertEquals(listOf("我住在海边", "我喜欢猫"), memories("1002"))

        // The more button opens a menu dialog. Edit there opens the input dialog, which is filled
        // in a moment later, hence the wait on its text.
        rowWith(list, "我喜欢猫").findViewById<View>(R.id.ivBtnMore).performClick()
        tapInDialog(R.id.tvBtnEdit)
        val edit = dialogWith(R.id.edtInput).findViewById<EditText>(R.id.edtInput)
        waitUntil { edit.text.toString() == "我喜欢猫" }
        edit.setText("我喜欢狗")
        tapInDialog(R.id.tvBtnConfirm)
        rowWith(list, "我喜欢狗")
        assertEquals(listOf("我住在海边", "我喜欢狗"), memories("1002"))

        // Deleting takes two taps: the delete item, then the confirm button of the confirmation
        // dialog that follows.
        rowWith(list, "我住在海边").findViewById<View>(R.id.ivBtnMore).performClick()
        tapInDialog(R.id.tvBtnDel)
        tapInDialog(R.id.tv_ui_confirm)
        waitUntil { memories("1002") == listOf("我喜欢狗") }
        // The book sets its count as its result a moment after the server's answer.
        waitUntil { advance(50); shadowOf(book).resultIntent?.getStringExtra("slot_out") == "1" }
        // an add after the delete counts from the server's total less the deleted one
        write(book, "新的")
        // slot_out must reach 2: the server held 2 memories, the delete left 1 and the new one
        // makes 2.
        rowWith(list, "新的")
        waitUntil { shadowOf(book).resultIntent.getStringExtra("slot_out") == "2" }
        // Handing the result back to the chat updates the panel's count without reopening it.
        finishInto(chat, book, request)
        assertEquals("2/10", value(panel, R.id.sbMemoryBook))
    }

    @Test
    fun addingBeyondTheFirstPageReportsTheServersCount() {
        val account = "13800001257"
        signIn(account)
        // 30 slots leave room for the 21 memories made through the API plus the one added on
        // screen.
        server.setMemorySlots(account, "1003", 30)
        repeat(21) { call(MemoryCreateApi().apply { id = "1003"; type = "1"; content = "记忆$it" }, object : ResponseClass<HttpData<Any>>() {}) }
        val book = Robolectric.buildActivity(MemoryBookActivity::class.java,
            Intent(app, MemoryBookActivity::class.java).putExtra("id", "1003")).setup().get()
        // Rows are newest first, so the newest of the 21, 记忆20, shows in the first loaded page.
        rowWith(book.findViewById(R.id.rvList), "记忆20")
        write(book, "第22条")
        waitUntil { shadowOf(book).resultIntent?.getStringExtra("slot_out") != null }
        // only 20 rows are loaded; the server holds 21
        assertEquals("22", shadowOf(book).resultIntent.getStringExtra("slot_out"))
    }

    @Test
    fun fullSlotsOfferASlotForCandyOrARecharge() {
        val account = "13800001252"
        signIn(account)
        // A single slot, filled by the memory created next, so the first add on screen finds the
        // slots full.
        server.setMemorySlots(account, "1003", 1)
        call(MemoryCreateApi().apply { id = "1003"; type = "1"; content = "已有的记忆" }, object : ResponseClass<HttpData<Any>>() {})
        val book = Robolectric.buildActivity(MemoryBookActivity::class.java,
            Intent(app, MemoryBookActivity::class.java).putExtra("id", "1003")).setup().get()
        rowWith(book.findViewById(R.id.rvList), "已有的记忆")

        // With full slots, confirming keeps the input dialog open and puts an offer to buy a slot
        // on top of it.
        val input = write(book, "第二条记忆")
        val offer = dialogWith(R.id.tv_ui_confirm)
        assertTrue(texts(offer.window!!.decorView).any { it.startsWith("记忆槽位已用完") })
        // Accepting the offer with no candy leads to a recharge dialog, and cancelling that ends
        // this path.
        offer.findViewById<View>(R.id.tv_ui_confirm).performClick()
        val recharge = dialogWith(R.id.tv_ui_cancel)
        assertTrue(texts(recharge.window!!.decorView).contains("糖果不足"))
        recharge.findViewById<View>(R.id.tv_ui_cancel).performClick()

        // With 300 candy, the same input dialog is confirmed again and the offer accepted.
        server.setCandy(account, 300)
        input.findViewById<View>(R.id.tvBtnConfirm).performClick()
        tapInDialog(R.id.tv_ui_confirm)
        waitUntil { lastToast() == "购买成功" }
        // The slot cost 250 candy (300 down to 50) and raised the total to 6, which the book
        // returns as total_out.
        assertEquals(50, server.candy(account))
        assertEquals("6", shadowOf(book).resultIntent.getStringExtra("total_out"))
        // Buying the slot does not save the pending text; the server still has only the first
        // memory.
        assertEquals(listOf("已有的记忆"), memories("1003"))

        // A third confirm of the same dialog now fits and is saved, and the server's total slot
        // count reads 6.
        input.findViewById<View>(R.id.tvBtnConfirm).performClick()
        waitUntil { memories("1003").size == 2 }
        assertEquals("6", character("1003").memory_total_slot)
    }

    /** Opens the add dialog of [book], types [text] and confirms; the dialog. */
    private fun write(book: MemoryBookActivity, text: String): android.app.Dialog {
        // The book's own button opens the add dialog. The dialog's confirm button shares the same
        // id, so it is looked up in the dialog.
        book.findViewById<View>(R.id.tvBtnConfirm).performClick()
        val dialog = dialogWith(R.id.edtInput)
        dialog.findViewById<EditText>(R.id.edtInput).setText(text)
        dialog.findViewById<View>(R.id.tvBtnConfirm).performClick()
        return dialog
    }

    /** The memories the server keeps for the signed-in user with [aiId], newest first. */
    private fun memories(aiId: String): List<String?> =
        call(MemoryListsApi().apply { id = aiId; page = 1; size = 50 }, object : ResponseClass<HttpData<MemoryListsApi.Bean>>() {})
            .getData()!!.getList().orEmpty().map { it.content }
}
