// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which the registry does not serve.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of T, one row layout per item, with an optional header row and
 * footer row (each a vertical LinearLayout holding the added views). Positions given to the item
 * click listener and to getItem are data positions (header not counted).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 0x111;
    private static final int TYPE_FOOTER = 0x333;

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;

    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private RecyclerView mRecyclerView;

    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoading;
    private boolean mLoadMoreEnd;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** The item at a data position, or null when the position is out of range. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the list (the given instance is kept, not copied) and re-opens load-more. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoading = false;
        mLoadMoreEnd = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(getHeaderCount() + start, newData.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** The listener is called once each time the last data row is bound, until loadMoreEnd(). */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mLoading = false;
        mLoadMoreEnd = false;
    }

    /** No more pages: the load-more listener is not called again (until setNewData). */
    public void loadMoreEnd() {
        mLoading = false;
        mLoadMoreEnd = true;
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = newContainer(header.getContext());
        }
        mHeaderLayout.addView(header);
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = newContainer(footer.getContext());
        }
        mFooterLayout.addView(footer);
        if (mFooterLayout.getChildCount() == 1) {
            notifyItemInserted(getHeaderCount() + mData.size());
        }
    }

    private static LinearLayout newContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private int getHeaderCount() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getFooterCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The library can show an empty view when there is no data; here an empty list with no
        // header or footer gives zero items.
        return getHeaderCount() + mData.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        if (position >= getHeaderCount() + mData.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_HEADER) {
            return (K) new BaseViewHolder(mHeaderLayout);
        }
        if (viewType == TYPE_FOOTER) {
            return (K) new BaseViewHolder(mFooterLayout);
        }
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        // Always a plain BaseViewHolder cast to K, where the library creates the adapter's own K
        // subclass by reflection; a subclass K here fails with ClassCastException where it is used
        // as that type.
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderCount());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        int index = position - getHeaderCount();
        convert(holder, mData.get(index));
        // Load-more fires when the last data row is bound, with no loading row after it as the
        // library adds. Here, with no loadMoreComplete, only setNewData, setOnLoadMoreListener and
        // loadMoreEnd clear mLoading, so the listener is not called again after addData alone.
        if (index == mData.size() - 1) {
            requestLoadMore();
        }
    }

    private void requestLoadMore() {
        if (mLoadMoreListener == null || mLoading || mLoadMoreEnd) {
            return;
        }
        mLoading = true;
        final RequestLoadMoreListener listener = mLoadMoreListener;
        // Posted so the listener may change the data: this runs while the RecyclerView lays out.
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            });
        } else {
            listener.onLoadMoreRequested();
        }
    }
}
