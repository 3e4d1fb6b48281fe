package base;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter with item, item long-press and child-view click listeners. The position
 * passed to a listener is the clicked holder's position in this adapter. When attached to a
 * RecyclerView without a layout manager it sets the one {@link #createLayoutManager(Context)}
 * gives (a vertical list by default).
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Called when an item is clicked. */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    /** The same as {@link OnItemClickListener}. */
    public interface ItemClickListener extends OnItemClickListener {
    }

    /** Called when a registered child view of an item is clicked. */
    public interface OnChildClickListener {
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }

    /** The same as {@link OnChildClickListener}. */
    public interface ChildClickListener extends OnChildClickListener {
    }

    /** Called when an item is long-pressed; returns whether the press was handled. */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position);
    }

    private final Context mContext;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;
    private final SparseArray<OnChildClickListener> mChildClickListeners = new SparseArray<>();

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public String getString(@StringRes int id) {
        return mContext.getString(id);
    }

    /** The RecyclerView this adapter is attached to, or null. */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
        notifyClickersChanged();
    }

    /** The same as {@link #setOnItemClickListener(OnItemClickListener)}. */
    public void setItemClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
        notifyClickersChanged();
    }

    /** Calls the listener when the child view with this id of any item is clicked. */
    public void setOnChildClickListener(@IdRes int id, OnChildClickListener listener) {
        mChildClickListeners.put(id, listener);
        notifyClickersChanged();
    }

    /** The same as {@link #setOnChildClickListener(int, OnChildClickListener)}. */
    public void setChildClickListener(@IdRes int id, OnChildClickListener listener) {
        setOnChildClickListener(id, listener);
    }

    /** The same as {@link #setOnChildClickListener(int, OnChildClickListener)}. */
    public void addChildClick(@IdRes int id, OnChildClickListener listener) {
        setOnChildClickListener(id, listener);
    }

    /** The same as {@link #setOnChildClickListener(int, OnChildClickListener)}. */
    public void addChildClickViewIds(@IdRes int id, OnChildClickListener listener) {
        setOnChildClickListener(id, listener);
    }

    /** The same as {@link #setOnChildClickListener(int, OnChildClickListener)}. */
    public void addOnChildClickListener(@IdRes int id, OnChildClickListener listener) {
        setOnChildClickListener(id, listener);
    }

    private void notifyClickersChanged() {
        if (mRecyclerView != null) {
            notifyDataSetChanged();
        }
    }

    /** Wires the listeners to the holder's views; called on every bind. */
    protected void bindClickListeners(@NonNull VH holder) {
        View itemView = holder.itemView;
        itemView.setOnClickListener(mItemClickListener == null ? null : v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(mRecyclerView, v, position);
            }
        });
        itemView.setOnLongClickListener(mItemLongClickListener == null ? null : v -> {
            int position = holder.getBindingAdapterPosition();
            return position != RecyclerView.NO_POSITION
                    && mItemLongClickListener.onItemLongClick(mRecyclerView, v, position);
        });
        for (int i = 0; i < mChildClickListeners.size(); i++) {
            View child = itemView.findViewById(mChildClickListeners.keyAt(i));
            OnChildClickListener listener = mChildClickListeners.valueAt(i);
            if (child != null) {
                child.setOnClickListener(listener == null ? null : v -> {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onChildClick(mRecyclerView, v, position);
                    }
                });
            }
        }
    }

    /** The layout manager set when attached to a RecyclerView that has none. */
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return onCreateLayoutManager(context);
    }

    /** The same as {@link #createLayoutManager(Context)}. */
    public RecyclerView.LayoutManager onCreateLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        if (recyclerView.getLayoutManager() == null) {
            RecyclerView.LayoutManager manager = createLayoutManager(mContext);
            if (manager != null) {
                recyclerView.setLayoutManager(manager);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }
}
