package com.melnenix.liveai.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnenix.liveai.app.BaseListAdapter;
import com.zhike.naitangai.R;

/**
 * The tabs above a pager: a horizontal row of titles, the selected one marked. A tap asks the
 * listener, which moves the selection by returning true.
 */
public class TabAdapter extends BaseListAdapter<String> {

    /** Called when a tab is tapped; returns whether it becomes the selected tab. */
    public interface OnTabSelectedListener {
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }

    /** The same as {@link OnTabSelectedListener}. */
    public interface OnTabListener extends OnTabSelectedListener {
    }

    private final boolean mFixed;
    private int mSelectedPosition;
    private OnTabSelectedListener mListener;

    /**
     * @param type  the style of the tabs (kept for the callers; all tabs look alike)
     * @param fixed whether the tabs share the row's width equally
     */
    public TabAdapter(Context context, int type, boolean fixed) {
        super(context);
        mFixed = fixed;
        setOnItemClickListener((recyclerView, itemView, position) -> {
            if (position == mSelectedPosition) {
                return;
            }
            if (mListener == null || mListener.onTabSelected(recyclerView, position)) {
                setSelectedPosition(position);
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    /** Adds a tab with this title. */
    public void setTabText(String title) {
        addItem(title);
    }

    /** The same as {@link #setTabText(String)}. */
    public void setTitle(String title) {
        addItem(title);
    }

    /** Changes the title of the tab at the position. */
    public void setItemText(int position, String title) {
        setItem(position, title);
    }

    /** The same as {@link #setItemText(int, String)}. */
    public void setItemTitle(int position, String title) {
        setItem(position, title);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        if (mSelectedPosition == position) {
            return;
        }
        int old = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    /** The same as {@link #setSelectedPosition(int)}. */
    public void setSelected(int position) {
        setSelectedPosition(position);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /** The same as {@link #setOnTabSelectedListener(OnTabSelectedListener)}. */
    public void setOnTabListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabViewHolder();
    }

    private class TabViewHolder extends BaseViewHolder {

        private final TextView mTitleView = findViewById(R.id.framework_tab_title);
        private final View mLineView = findViewById(R.id.framework_tab_line);

        TabViewHolder() {
            super(R.layout.framework_tab_item);
        }

        @Override
        public void onBindView(int position) {
            if (mFixed && getRecyclerView() != null && getCount() > 0) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = getRecyclerView().getWidth() / getCount();
                itemView.setLayoutParams(params);
            }
            boolean selected = position == mSelectedPosition;
            mTitleView.setText(getItem(position));
            mTitleView.setSelected(selected);
            mTitleView.setAlpha(selected ? 1f : 0.6f);
            mLineView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
