/*
 * Wraps a RecyclerView in a SwipeRefreshLayout built in code and forwards the list calls to the
 * inner RecyclerView. The refresh layout starts disabled, and setRefreshListener turns it on.
 * setAdapter adds an observer that stops the spinner on onChanged, which fires on
 * notifyDataSetChanged; item-range notifications leave the spinner running, because the observer
 * overrides only onChanged.
 */
package com.melnodex.games.aiword.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A RecyclerView inside a pull-to-refresh layout. Pulling is off until a refresh listener is set;
 * the spinner stops when the adapter's data changes.
 */
public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        // While disabled, pulling the list does nothing, so no spinner can start without a
        // listener to end it.
        refreshLayout.setEnabled(false);
        recyclerView = new RecyclerView(context);
        // SwipeRefreshLayout takes a single scrolling child, and it watches that child to tell
        // when the list is at the top.
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // Each call adds one more observer to the adapter it is given.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.removeOnScrollListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Lets callers start the spinner for a refresh they begin themselves, or stop it after a
     * failed load that leaves the data unchanged.
     */
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }
}
