/* Stand-in for the unserved BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): written from this app's calls only; a working RecyclerView adapter with a data list, a header and a footer container, an empty view, a load-more row, item click listeners and expandable items. */
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions: [header container] [data items, or the empty view when the data is empty]
 * [footer container] [load-more row]. The containers count as one position each, and only while
 * they hold views. Listener positions are positions in the data list.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    // View types of the rows that are not data items; far from the item types the app uses.
    public static final int HEADER_VIEW = 0x10000111;
    public static final int LOADING_VIEW = 0x10000222;
    public static final int FOOTER_VIEW = 0x10000333;
    public static final int EMPTY_VIEW = 0x10000555;

    // Load-more row states. The row shows while a listener is set, the data is not empty and the
    // state is not END.
    private static final int LOAD_MORE_IDLE = 0;    // binding the row asks for the next page
    private static final int LOAD_MORE_LOADING = 1; // asked; waits for loadMoreComplete/End/Fail
    private static final int LOAD_MORE_FAIL = 2;    // shows the retry text; a click asks again
    private static final int LOAD_MORE_END = 3;     // no further pages; the row is hidden

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private int mLoadMoreStatus = LOAD_MORE_IDLE;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    /** Replaces the data (null means empty) and resets the load-more row to idle. */
    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreStatus = LOAD_MORE_IDLE;
        notifyDataSetChanged();
    }

    /** The item at this data position, or null when out of range. */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    // ---- header, footer, empty view ----

    public int addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = newContainer(header.getContext());
        }
        mHeaderLayout.addView(header);
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
        return mHeaderLayout.getChildCount() - 1;
    }

    public int addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = newContainer(footer.getContext());
        }
        mFooterLayout.addView(footer);
        if (mFooterLayout.getChildCount() == 1) {
            notifyItemInserted(getHeaderLayoutCount() + bodyCount());
        }
        return mFooterLayout.getChildCount() - 1;
    }

    /** 1 while at least one header view was added, else 0. */
    public int getHeaderLayoutCount() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    /** The view shown (between header and footer) while the data is empty. */
    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mEmptyLayout.removeAllViews();
        detach(emptyView);
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mEmptyLayout.addView(emptyView, lp);
        notifyDataSetChanged();
    }

    private LinearLayout newContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private int footerCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    private boolean isEmptyShown() {
        return mData.isEmpty() && mEmptyLayout != null && mEmptyLayout.getChildCount() > 0;
    }

    private int bodyCount() {
        return isEmptyShown() ? 1 : mData.size();
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        boolean wasShown = isLoadMoreShown();
        mLoadMoreListener = listener;
        mLoadMoreStatus = LOAD_MORE_IDLE;
        notifyLoadMoreRow(wasShown);
    }

    /** The page arrived; the row asks for the next one when it is bound again. */
    public void loadMoreComplete() {
        boolean wasShown = isLoadMoreShown();
        mLoadMoreStatus = LOAD_MORE_IDLE;
        notifyLoadMoreRow(wasShown);
    }

    /** No further pages: the row goes away until setNewData or loadMoreComplete. */
    public void loadMoreEnd() {
        boolean wasShown = isLoadMoreShown();
        // Here END hides the row; the library's loadMoreEnd() keeps the row and shows its
        // no-more-data view, and hides it only for loadMoreEnd(true).
        mLoadMoreStatus = LOAD_MORE_END;
        notifyLoadMoreRow(wasShown);
    }

    /** The row shows the retry text; clicking it asks for the page again. */
    public void loadMoreFail() {
        boolean wasShown = isLoadMoreShown();
        mLoadMoreStatus = LOAD_MORE_FAIL;
        notifyLoadMoreRow(wasShown);
    }

    private boolean isLoadMoreShown() {
        return mLoadMoreListener != null && !mData.isEmpty() && mLoadMoreStatus != LOAD_MORE_END;
    }

    private void notifyLoadMoreRow(boolean wasShown) {
        boolean shown = isLoadMoreShown();
        int position = getHeaderLayoutCount() + bodyCount() + footerCount();
        if (wasShown && shown) {
            notifyItemChanged(position);
        } else if (wasShown) {
            notifyItemRemoved(position);
        } else if (shown) {
            notifyItemInserted(position);
        }
    }

    private View newLoadMoreView(Context context) {
        final TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadMoreStatus == LOAD_MORE_FAIL) {
                    mLoadMoreStatus = LOAD_MORE_IDLE;
                    bindLoadMore(view);
                }
            }
        });
        return view;
    }

    private void bindLoadMore(TextView view) {
        if (mLoadMoreStatus == LOAD_MORE_IDLE) {
            mLoadMoreStatus = LOAD_MORE_LOADING;
            // Posted, so that the listener may change the data outside the layout pass.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMoreRequested();
                    }
                }
            });
        }
        // The library draws this row from its own load-more layout, with a progress bar and
        // separate loading, failed and end views; here it is a plain TextView with two fixed
        // texts.
        view.setText(mLoadMoreStatus == LOAD_MORE_FAIL ? "加载失败，点击重试" : "正在加载...");
    }

    // ---- expandable items (positions are adapter positions, headers included) ----

    /** Inserts the sub items of the item at this position; returns how many were inserted. */
    public int expand(int position) {
        int count = expandItem(position - getHeaderLayoutCount(), false);
        notifyExpanded(position, count);
        return count;
    }

    /** Like expand, and also expands the inserted sub items, recursively. */
    public int expandAll(int position, boolean animate, boolean notify) {
        int count = expandItem(position - getHeaderLayoutCount(), true);
        if (notify) {
            notifyExpanded(position, count);
        }
        return count;
    }

    /** Removes the shown sub items (and theirs) of the item at this position; returns how many. */
    public int collapse(int position) {
        int count = collapseItem(position - getHeaderLayoutCount());
        if (count > 0) {
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
        }
        return count;
    }

    private void notifyExpanded(int position, int count) {
        if (count > 0) {
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, count);
        }
    }

    private IExpandable expandableAt(int index) {
        if (index < 0 || index >= mData.size()) {
            return null;
        }
        Object item = mData.get(index);
        return item instanceof IExpandable ? (IExpandable) item : null;
    }

    @SuppressWarnings("unchecked")
    private int expandItem(int index, boolean deep) {
        IExpandable item = expandableAt(index);
        if (item == null || item.isExpanded()) {
            return 0;
        }
        List<T> subs = item.getSubItems();
        if (subs == null || subs.isEmpty()) {
            return 0;
        }
        item.setExpanded(true);
        mData.addAll(index + 1, subs);
        int count = subs.size();
        if (deep) {
            // From the last one, so that the positions of the earlier ones stay put.
            for (int i = subs.size() - 1; i >= 0; i--) {
                count += expandItem(index + 1 + i, true);
            }
        }
        return count;
    }

    private int collapseItem(int index) {
        IExpandable item = expandableAt(index);
        if (item == null || !item.isExpanded()) {
            return 0;
        }
        List<?> subs = item.getSubItems();
        int n = subs == null ? 0 : Math.min(subs.size(), mData.size() - index - 1);
        int count = 0;
        for (int i = 0; i < n; i++) {
            count += collapseItem(index + 1 + i);
        }
        mData.subList(index + 1, index + 1 + n).clear();
        item.setExpanded(false);
        return count + n;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        // While the empty view shows, the header and footer rows stay counted here; by default the
        // library drops them then, unless setHeaderFooterEmpty turns them on.
        return getHeaderLayoutCount() + bodyCount() + footerCount() + (isLoadMoreShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return HEADER_VIEW;
        }
        if (index < bodyCount()) {
            return isEmptyShown() ? EMPTY_VIEW : getDefItemViewType(index);
        }
        return index - bodyCount() < footerCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    /** The view type of the item at this data position. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** The layout inflated for data items of this view type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        switch (viewType) {
            case HEADER_VIEW:
                return (K) new BaseViewHolder(detach(mHeaderLayout));
            case FOOTER_VIEW:
                return (K) new BaseViewHolder(detach(mFooterLayout));
            case EMPTY_VIEW:
                return (K) new BaseViewHolder(detach(mEmptyLayout));
            case LOADING_VIEW:
                return (K) new BaseViewHolder(newLoadMoreView(mContext));
            default:
                View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
                final K holder = (K) new BaseViewHolder(view);
                // Set before convert runs, so an adapter's own itemView listeners replace these.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                            mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getAdapterPosition();
                        return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                                && mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
                    }
                });
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMore((TextView) holder.itemView);
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
        }
    }

    /** In a grid, the header, footer, empty and load-more rows take the whole width. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup items = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    boolean special = type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW;
                    return special ? grid.getSpanCount() : items.getSpanSize(position);
                }
            });
        }
    }
}
