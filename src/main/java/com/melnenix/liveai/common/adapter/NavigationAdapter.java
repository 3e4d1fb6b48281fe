package com.melnenix.liveai.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnenix.liveai.app.BaseListAdapter;
import com.zhike.naitangai.R;

/**
 * The bottom navigation: one icon per item in an equal-width row, the selected one in its
 * selected state. Each item has two icons: the first is used while the first item is selected
 * (the dark bar), the second otherwise.
 */
public class NavigationAdapter extends BaseListAdapter<NavigationAdapter.Item> {

    /** Called when an item is tapped; returns whether it becomes the selected item. */
    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(int position);
    }

    public static class Item {
        private final Drawable mDrawable;
        private final Drawable mAlternateDrawable;

        public Item(Drawable drawable, Drawable alternateDrawable) {
            mDrawable = drawable;
            mAlternateDrawable = alternateDrawable;
        }
    }

    private int mSelectedPosition;
    private OnItemSelectedListener mListener;

    public NavigationAdapter(Context context) {
        super(context);
        setOnItemClickListener((recyclerView, itemView, position) -> {
            if (position == mSelectedPosition) {
                return;
            }
            if (mListener == null || mListener.onNavigationItemSelected(position)) {
                setSelectedPosition(position);
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, Math.max(1, getCount()));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NavigationViewHolder();
    }

    private class NavigationViewHolder extends BaseViewHolder {

        private final ImageView mIconView = findViewById(R.id.framework_navigation_icon);

        NavigationViewHolder() {
            super(R.layout.framework_navigation_item);
        }

        @Override
        public void onBindView(int position) {
            Item item = getItem(position);
            mIconView.setImageDrawable(mSelectedPosition == 0 ? item.mDrawable : item.mAlternateDrawable);
            mIconView.setSelected(position == mSelectedPosition);
        }
    }
}
