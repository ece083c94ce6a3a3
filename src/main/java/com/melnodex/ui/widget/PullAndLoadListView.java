package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its {@link OnLoadMoreListener} for the next page once the last item comes
 * into view. The caller reports each page's arrival with {@link #setCanLoadMore(boolean)}.
 */
public class PullAndLoadListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private AbsListView.OnScrollListener extScrollListener;
    private boolean canLoadMore;
    private boolean loading;

    public PullAndLoadListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Sets whether more pages exist; also ends the current load. */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        loading = false;
    }

    /** Does nothing: this list has no pull-to-refresh to switch (LatestListView adds one). */
    public void setRefreshable(boolean refreshable) {
    }

    /** An extra listener that receives every scroll callback. */
    public void setOnExtScrollListener(AbsListView.OnScrollListener listener) {
        extScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (extScrollListener != null) {
            extScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (extScrollListener != null) {
            extScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && canLoadMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
