package com.melnenix.liveai.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import base.BaseRecyclerAdapter;

/**
 * A list adapter over items of type T. Its rows are {@link BaseViewHolder}s made from a layout;
 * a holder binds a row in {@link BaseViewHolder#onBindView(int)} (or one of its other names).
 */
public abstract class BaseListAdapter<T> extends BaseRecyclerAdapter<BaseListAdapter<T>.BaseViewHolder> {

    private final List<T> mData = new ArrayList<>();
    private boolean mLastPage;

    public BaseListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        bindClickListeners(holder);
        holder.onBindView(position);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return mData.size();
    }

    /** The items; changes to this list show after a notify call. */
    public List<T> getData() {
        return mData;
    }

    /** The same as {@link #getData()}. */
    public List<T> getItems() {
        return mData;
    }

    /** Replaces the items (null: none). */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** The same as {@link #setData(List)}. */
    public void setDataList(List<T> data) {
        setData(data);
    }

    /** Appends the items (null: none). */
    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void addItem(T item) {
        addItem(mData.size(), item);
    }

    public void addItem(int position, T item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /** The same as {@link #addItem(int, Object)}. */
    public void insertItem(int position, T item) {
        addItem(position, item);
    }

    public void setItem(int position, T item) {
        mData.set(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItem(T item) {
        int position = mData.indexOf(item);
        if (position != -1) {
            removeItem(position);
        }
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /** The same as {@link #clearData()}. */
    public void clearItems() {
        clearData();
    }

    /** Whether the last page of a paged list has been loaded. */
    public boolean isLastPage() {
        return mLastPage;
    }

    public void setLastPage(boolean lastPage) {
        mLastPage = lastPage;
    }

    private View inflate(@LayoutRes int id) {
        RecyclerView parent = getRecyclerView();
        return LayoutInflater.from(getContext()).inflate(id,
                parent != null ? parent : new FrameLayout(getContext()), false);
    }

    /** A row of the list, made from a layout. */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@LayoutRes int id) {
            this(BaseListAdapter.this.inflate(id));
        }

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /** Binds the row at this position; by default calls {@link #bind(int)}. */
        public void onBindView(int position) {
            bind(position);
        }

        /** The same as {@link #onBindView(int)}; by default calls {@link #bindData(int)}. */
        public void bind(int position) {
            bindData(position);
        }

        /** The same as {@link #onBindView(int)}; by default calls {@link #onBind(int)}. */
        public void bindData(int position) {
            onBind(position);
        }

        /** The same as {@link #onBindView(int)}. */
        public void onBind(int position) {
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        public Context getContext() {
            return itemView.getContext();
        }
    }
}
