/*
 * Shows one fragment page per chat id in a ViewPager2, building each page from a stored factory in
 * insertion order. Removal requests are emitted as RemoveChatEvent on the shared event flow. The
 * collector launched in init passes each event to handleEvent, which calls removeFragment.
 * removeFragment scrolls off the page if it is showing, then after a delay removeEntry drops the
 * entry, removes the fragment, notifies the pager, emits ChatClosedEvent and repositions the
 * current item. Weak references to created fragments back isFragmentAdded.
 */
package com.melnenix.liveai.widget

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.chat.event.ChatEvent
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AutonomousFragmentAdapter(
    private val owner: Fragment,
    private val eventBus: MutableSharedFlow<ChatEvent>,
    private val viewPager: ViewPager2?
) : FragmentStateAdapter(owner) {

    /**
     * internalTag is random per entry; createFragment writes it into the fragment's arguments as
     * INTERNAL_TAG, and removeEntry looks the fragment up by that tag.
     */
    data class FragmentEntry(
        val create: () -> Fragment,
        val internalTag: String = "frag_${UUID.randomUUID()}", // 内部管理标识
        val itemId: Long = 0L
    )

    /**
     * Keyed by chat id; the linked map keeps insertion order, so a page's position is its key's
     * index, which elementAt and indexOf rely on.
     */
    private val fragmentEntries = linkedMapOf<String, FragmentEntry>()

    private val fragmentRefs = mutableMapOf<String, WeakReference<Fragment>>()

    /**
     * Grows by one on each add, so a chat added again under the same id gets a new itemId and the
     * pager treats it as a new page.
     */
    private var nextItemId = 0L

    init {
        (owner as? Fragment)?.lifecycleScope?.launch {
            // The collector runs in the owner's lifecycleScope, so removal requests are handled
            // only while that scope is alive.
            eventBus.collect { handleEvent(it) }
        } ?: (owner as FragmentActivity).lifecycleScope.launch {
            eventBus.collect { handleEvent(it) }
        }
    }

    override fun getItemCount(): Int = fragmentEntries.size

    /**
     * elementAt walks the map, so lookup cost grows with the number of pages.
     */
    override fun getItemId(position: Int): Long = fragmentEntries.values.elementAt(position).itemId

    override fun containsItem(itemId: Long): Boolean = fragmentEntries.values.any { it.itemId == itemId }

    @SuppressLint("NotifyDataSetChanged")
    fun removeAllFragments() {
        // 直接收集所有ID的副本以避免并发修改
        fragmentEntries.keys.toList().forEach { id ->
            removeFragment(id)
        }
        // This runs right away, while the removals that removeFragment posts happen only after
        // their delay.
        notifyDataSetChanged()
    }

    fun isFragmentAdded(chatId: String): Boolean {
        // Returns false if the fragment was never created or its weak reference has been cleared.
        val fragment = fragmentRefs[chatId]?.get() ?: return false
        return fragment.isAdded
    }

    fun addFragment(chatId: String, create: () -> Fragment) {
        // With three entries the new one sits at position 3 and takes the current counter value as
        // its itemId.
        fragmentEntries[chatId] = FragmentEntry(create, itemId = nextItemId++)
        notifyItemInserted(fragmentEntries.size - 1)
    }

    // 通过事件总线请求移除指定ID的页面
    fun removeById(id: String) {
        (owner as? Fragment)?.lifecycleScope?.launch {
            eventBus.emit(ChatEvent.RemoveChatEvent(id))
        } ?: (owner as FragmentActivity).lifecycleScope.launch {
            eventBus.emit(ChatEvent.RemoveChatEvent(id))
        }
    }

    // 通过事件总线请求移除所有以key开头的页面
    fun removeByWithKey(key: String) {
        fragmentEntries.keys.filter { it.startsWith(key) }.forEach { id ->
            (owner as? Fragment)?.lifecycleScope?.launch {
                eventBus.emit(ChatEvent.RemoveChatEvent(id))
            } ?: (owner as FragmentActivity).lifecycleScope.launch {
                eventBus.emit(ChatEvent.RemoveChatEvent(id))
            }
        }
    }

    fun removeFragment(chatId: String) {
        // Without a pager this falls back to 300; with a short animation time of 200 the delay
        // below is 350 + 50 = 400 ms.
        val animationTime = viewPager?.resources?.getInteger(android.R.integer.config_shortAnimTime) ?: 300
        // 延迟：动画时长与350ms取较大者，再加50ms
        val safeDelay = maxOf(animationTime, 350) + 50

        val removeIndex = fragmentEntries.keys.indexOf(chatId)
        if (removeIndex == -1) {
            // An unknown id is still reported, with false marking that nothing was closed.
            eventBus.tryEmit(ChatEvent.ChatClosedEvent(chatId, false))
            return
        }
        val currentPosition = viewPager?.currentItem ?: 0
        // Example: removing the shown page 1 of 4 scrolls to page 2; removing the shown last page
        // 3 targets 4, which is clamped to 3, so the pager stays put.
        if (removeIndex == currentPosition && fragmentEntries.size > 1) {
            val targetPosition = removeIndex + 1
            viewPager?.setCurrentItem(targetPosition.coerceAtMost(fragmentEntries.size - 1), true)
        } else if (removeIndex < currentPosition) {
            // 前方移除时不在此滚动，移除后由adjustCurrentItem补偿位置
        }

        // The index and position are read when the delay ends, and the entry is removed only
        // after the scroll has had time to finish.
        viewPager?.postDelayed({
            // Only the pager posts this, so with no pager the entry is not removed.
            removeEntry(chatId, fragmentEntries.keys.indexOf(chatId), viewPager.currentItem)
        }, safeDelay.toLong())
    }

    /**
     * The early return makes a second delayed removal for the same id do nothing.
     */
    private fun removeEntry(id: String, removeIndex: Int, currentPosition: Int) {
        // 首先检查entry是否存在
        val entry = fragmentEntries.remove(id) ?: return

        // 获取FragmentManager
        val fm = (owner as? FragmentActivity)?.supportFragmentManager
            ?: (owner as Fragment).parentFragmentManager

        // 通过原始tag查找并移除Fragment
        fm.findFragmentByTag(entry.internalTag)?.let { fragment ->
            // 强制移除视图
            (fragment.view?.parent as? ViewGroup)?.removeView(fragment.view)
            // 提交事务
            fm.beginTransaction().remove(fragment).commit()
        }

        // 通知界面移除，并发送关闭事件
        notifyItemRemoved(removeIndex)
        // itemCount already excludes the removed entry here.
        eventBus.tryEmit(ChatEvent.ChatClosedEvent(id, true, itemCount))
        adjustCurrentItem(removeIndex, currentPosition)
    }

    /**
     * Example with 3 pages left: removing index 3 moves to 2. With current page 3 and index 1
     * removed, it moves to 2. Otherwise the current page is kept, clamped to the last index.
     */
    fun adjustCurrentItem(removeIndex: Int, currentPosition: Int) {
        val pager = viewPager ?: return
        if (fragmentEntries.isEmpty()) return
        when {
            removeIndex >= fragmentEntries.size -> {
                pager.setCurrentItem(fragmentEntries.size - 1, false)
            }
            currentPosition > removeIndex -> {
                // 前方移除时补偿滚动位置
                pager.setCurrentItem(currentPosition - 1, false)
            }
            else -> {
                val safePosition = currentPosition.coerceAtMost(fragmentEntries.size - 1)
                pager.setCurrentItem(safePosition, false)
            }
        }
    }

    override fun createFragment(position: Int): Fragment {
        val entry = fragmentEntries.values.elementAt(position)
        val fragment = entry.create().apply {
            // 将内部tag注入Fragment参数
            arguments = (arguments ?: Bundle()).apply {
                putString("INTERNAL_TAG", entry.internalTag)
            }
        }
        // Stored under the chat id at the same position, which is the key isFragmentAdded reads.
        fragmentRefs[fragmentEntries.keys.elementAt(position)] = WeakReference(fragment) // 存储弱引用
        return fragment
    }

    /**
     * Events other than RemoveChatEvent are ignored.
     */
    suspend fun handleEvent(event: ChatEvent) {
        if (event is ChatEvent.RemoveChatEvent) {
            removeFragment(event.id)
        }
    }

}
