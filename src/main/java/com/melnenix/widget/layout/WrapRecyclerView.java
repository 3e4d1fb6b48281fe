/*
 * Shows header and footer views around a list by wrapping whatever adapter is set in a private
 * WrapAdapter, which is what RecyclerView actually receives. Positions run as headers, then the
 * real adapter's items, then footers. The wrapper maps each position and each change notice from
 * the real adapter by adding or subtracting the header count. Headers and footers get negative
 * view types, which sets them apart from the real adapter's types, and they are bound to plain
 * holders that are never rebound.
 */
package com.melnenix.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header and footer views around its adapter's items.
 */
public final class WrapRecyclerView extends RecyclerView {

    /**
     * One wrapper lives as long as the view, so headers and footers added before or after
     * setAdapter are kept when the adapter changes.
     */
    private final WrapAdapter mWrapAdapter = new WrapAdapter();

    public WrapRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // RecyclerView always receives the wrapper, so getAdapter returns the wrapper, not the
        // adapter passed here; a null adapter leaves only the headers and footers.
        mWrapAdapter.setRealAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    public void addHeaderView(View view) {
        mWrapAdapter.mHeaders.add(view);
        // A full refresh is used because the new header shifts every later position by one.
        mWrapAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V addHeaderView(@LayoutRes int id) {
        // The layout is inflated with this view as parent but not attached, so its root gets
        // RecyclerView layout params. The cast to V is unchecked and fails at the caller if V is
        // wrong.
        View view = LayoutInflater.from(getContext()).inflate(id, this, false);
        addHeaderView(view);
        return (V) view;
    }

    public void addFooterView(View view) {
        mWrapAdapter.mFooters.add(view);
        mWrapAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V addFooterView(@LayoutRes int id) {
        View view = LayoutInflater.from(getContext()).inflate(id, this, false);
        addFooterView(view);
        return (V) view;
    }

    /** Headers, then the real adapter's items, then footers; header and footer view types are negative. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class WrapAdapter extends Adapter<ViewHolder> {

        private final List<View> mHeaders = new ArrayList<>();
        private final List<View> mFooters = new ArrayList<>();
        private Adapter mRealAdapter;
        // Forwards the real adapter's notices with positions moved past the headers: with 2
        // headers, an insert at real position 0 is reported at 2.
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(mHeaders.size() + start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, @Nullable Object payload) {
                notifyItemRangeChanged(mHeaders.size() + start, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(mHeaders.size() + start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(mHeaders.size() + start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                // Moves are passed on as a full refresh, not as a move.
                notifyDataSetChanged();
            }
        };

        void setRealAdapter(Adapter adapter) {
            // The old adapter is unregistered first so its notices no longer reach this wrapper.
            if (mRealAdapter != null) mRealAdapter.unregisterAdapterDataObserver(mObserver);
            mRealAdapter = adapter;
            if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
            notifyDataSetChanged();
        }

        private int realCount() {
            return mRealAdapter == null ? 0 : mRealAdapter.getItemCount();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            if (mRealAdapter != null) mRealAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + realCount() + mFooters.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 headers, 3 items and 1 footer: positions 0 and 1 give -1 and -2; positions 2
            // to 4 give the real adapter's types for its items 0 to 2; position 5 gives -1000 - (3
            // - 3) = -1000.
            if (position < mHeaders.size()) return -1 - position;
            int real = position - mHeaders.size();
            // The real adapter's types must not be negative, or they would be taken for header or
            // footer types.
            if (real < realCount()) return mRealAdapter.getItemViewType(real);
            return -1000 - (real - realCount());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Decodes the types made by getItemViewType: -1000 is footer 0, -1001 is footer 1, and
            // -1 to -999 are headers 0 to 998.
            if (viewType <= -1000) return new FixedHolder(detached(mFooters.get(-1000 - viewType)));
            if (viewType < 0) return new FixedHolder(detached(mHeaders.get(-1 - viewType)));
            return mRealAdapter.onCreateViewHolder(parent, viewType);
        }

        /** A header or footer shown elsewhere meanwhile comes back to the list. */
        private static View detached(View view) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            return view;
        }

        /** A holder's binding-adapter position counts from the real adapter's first item, not from the headers. */
        @Override
        public int findRelativeAdapterPositionIn(@NonNull Adapter<? extends ViewHolder> adapter, @NonNull ViewHolder holder, int position) {
            // Always subtracts the header count, whichever nested adapter is asked about.
            return position - mHeaders.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header and footer views are shown as given, so there is nothing to bind.
            if (holder instanceof FixedHolder) return;
            mRealAdapter.onBindViewHolder(holder, position - mHeaders.size());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof FixedHolder) return;
            // The payload form is forwarded too, so partial updates sent through
            // onItemRangeChanged with a payload reach the real adapter.
            mRealAdapter.onBindViewHolder(holder, position - mHeaders.size(), payloads);
        }
    }

    /**
     * Holds a header or footer view; its class is what lets onBindViewHolder skip it.
     */
    private static final class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }
}
