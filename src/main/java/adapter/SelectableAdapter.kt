package adapter

/**
 * Selection of an adapter's items by position: single or multiple, with a maximum count.
 */
interface SelectableAdapter<T> {
    fun setSelectMode(mode: Int)
    fun getSelectMode(): Int
    fun reset()
    fun setMaxSelectCount(count: Int)
    fun clearSelection()
    fun isSingleSelectMode(): Boolean
    fun getSelectedItems(): List<T>
    fun getSelectedPositions(): Set<Int>
    fun getLastSelectedItem(): T?
    fun getLastSelectedPosition(): Int
    fun selectPositions(vararg positions: Int)
    fun setSelectionListener(listener: (Set<Int>) -> Unit)
    fun selectedMap(): Map<Int, T>
    fun isSelected(position: Int): Boolean
}
