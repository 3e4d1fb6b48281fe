package com.melnenix.liveai.app;

import android.content.Context;

import java.util.List;

import app.ui.helper.SelectableAdapterHelper;
import kotlin.Unit;

/** A list adapter where one item at a time is selected; the rows redraw when it changes. */
public abstract class BaseListAdapter2<T> extends BaseListAdapter<T> {

    /** Called when an item is checked by the user. */
    public interface ItemCallback<T> {
        void onItemChecked(int position, T item, List<T> data);
    }

    private final SelectableAdapterHelper<T> mSelectHelper = new SelectableAdapterHelper<>();
    private final ItemCallback<T> mItemCallback =
            (position, item, data) -> mSelectHelper.toggleItem(position, item, data.size());

    public BaseListAdapter2(Context context) {
        super(context);
        mSelectHelper.setMaxSelectCount(1);
        mSelectHelper.setSelectionListener(positions -> {
            notifyDataSetChanged();
            return Unit.INSTANCE;
        });
    }

    public SelectableAdapterHelper<T> getSelectHelper() {
        return mSelectHelper;
    }

    public int getSelectMode() {
        return mSelectHelper.getSelectMode();
    }

    /** Checks items: toggles the selection at the position, as a tap does. */
    public ItemCallback<T> getItemCallback() {
        return mItemCallback;
    }

    public boolean isItemSelected(int position) {
        return mSelectHelper.isSelected(position);
    }

    /** The same as {@link #isItemSelected(int)}. */
    public boolean isSelected(int position) {
        return isItemSelected(position);
    }

    /** The same as {@link #isItemSelected(int)}. */
    public boolean isSelectedPosition(int position) {
        return isItemSelected(position);
    }

    /** Selects the item at the position (the one selected before is let go). */
    public void setSelected(int position) {
        if (!isItemSelected(position)) {
            mSelectHelper.toggleItem(position, getItem(position), getCount());
        }
    }

    public void clearSelected() {
        mSelectHelper.clearSelection();
    }

    /** Redraws every row. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** The item selected last, or null. */
    public T getSelectedItem() {
        return mSelectHelper.getLastSelectedItem();
    }
}
