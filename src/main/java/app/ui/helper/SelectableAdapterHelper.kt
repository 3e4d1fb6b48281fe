/*
 * Holds a RecyclerView selection as an ordered map from position to item, so the adapter only
 * reacts to changes. toggleItem is the entry point: it adds or removes one position within
 * maxSelectCount. After any change it passes the selected positions to the listener. Reaching the
 * limit goes to a max listener, or to a toast when no listener is set.
 */
package app.ui.helper

import adapter.SelectableAdapter
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import manager.ActivityStack

/**
 * RecyclerView选择通用适配辅助类
 *
 * 特点：
 * 1. Adapter只是响应选择变化事件，不参与选择的管理
 * 2. 可用于不同类型的Adapter
 */
class SelectableAdapterHelper<T> : SelectableAdapter<T> {

    private var selectMode: Int = 1
    private var maxSelectCount: Int = Int.MAX_VALUE

    /**
     * Insertion order makes the "last selected" getters return the most recently added entry.
     */
    private val selectedItems = linkedMapOf<Int, T>()
    private var onMaxReached: ((Int) -> Unit)? = null
    private var showMaxToast: Boolean = true


    private var onSelectionChanged: ((Set<Int>) -> Unit)? = null

    override fun setSelectMode(mode: Int) {
        this.selectMode = mode
    }

    override fun getSelectMode(): Int = selectMode

    /**
     * Restores single selection: max 1 in mode 1.
     */
    override fun reset() {
        setMaxSelectCount(1)
        setSelectMode(1)
    }

    override fun setMaxSelectCount(count: Int) {
        this.maxSelectCount = count
    }

    override fun clearSelection() {
        selectedItems.clear()
        notifySelectionChanged()
    }

    override fun isSingleSelectMode(): Boolean {
        return maxSelectCount == 1 && selectMode == 1
    }

    override fun getSelectedItems(): List<T> = selectedItems.values.toList()

    /**
     * This is the map's own key view, not a copy, so it reflects later toggles. The listener
     * receives the same view.
     */
    override fun getSelectedPositions(): Set<Int> = selectedItems.keys

    override fun getLastSelectedItem(): T? = getSelectedItems().lastOrNull()

    /**
     * Returns 0 when nothing is selected.
     */
    override fun getLastSelectedPosition(): Int = getSelectedPositions().lastOrNull() ?: 0

    override fun selectPositions(vararg positions: Int) {
        throw UnsupportedOperationException("Please implement this method in your adapter")
    }

    override fun setSelectionListener(listener: (Set<Int>) -> Unit) {
        this.onSelectionChanged = listener
    }

    override fun selectedMap(): Map<Int, T> = selectedItems.toMap()

    override fun isSelected(position: Int): Boolean {
        return selectedItems.containsKey(position)
    }

    fun toggleItem(position: Int, item: T, itemCount: Int) {
        // With max 1 in mode 1, tapping the selected item does nothing. With max 1 in any other
        // mode it deselects. Tapping another item with max 1 clears the map first, so the new item
        // replaces the old one.
        if (selectedItems.containsKey(position)) {
            if (isSingleSelectMode()) return
            selectedItems.remove(position)
        } else {
            if (maxSelectCount == 1) selectedItems.clear()
            // With max 3 and three items selected, a fourth tap reports the limit, changes nothing
            // and skips the selection callback.
            if (selectedItems.size >= maxSelectCount) {
                notifyMaxReached()
                return
            }
            selectedItems[position] = item
        }
        notifySelectionChanged()
    }

    fun setMaxListener(listener: ((Int) -> Unit)?, showToast: Boolean = true) {
        this.onMaxReached = listener
        this.showMaxToast = showToast
    }

    private fun notifyMaxReached() {
        // A max listener replaces the toast. The toast appears only when no listener is set and
        // showMaxToast is true.
        onMaxReached?.invoke(maxSelectCount) ?: run {
            if (showMaxToast) {
                val context = ActivityStack.getInstance().getTopActivity()
                Toaster.show(String.format(context.getString(R.string.select_max_hint), maxSelectCount))
            }
        }
    }

    private fun notifySelectionChanged() {
        onSelectionChanged?.invoke(selectedItems.keys)
    }
}
