/*
 * The view acts as its own scroll listener and turns reaching the last row into at most one paging
 * request at a time. isLoading blocks further requests until setLoadCompleted. footAdded records
 * whether the footer is in the list, so it is added and removed exactly once per load.
 */
package com.privoto.plugin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.privoto.plugin.R;

/**
 * Paging list: when the user scrolls to the last item it shows the loading footer
 * (ixrevan_foot_view) and calls OnLoadMoreListener.onLoadMore() once; the caller ends the load with
 * setLoadCompleted(), which removes the footer and allows the next call. Callers add their own
 * "no more data" footers.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private View footView;
    private boolean footAdded;
    private boolean isLoading;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        footView = LayoutInflater.from(context).inflate(R.layout.ixrevan_foot_view, this, false);
        // Registered on itself, so an outside setOnScrollListener call would replace this listener
        // and stop paging.
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setLoadCompleted() {
        isLoading = false;
        // Calling setLoadCompleted with no footer added, for example after a first page load, only
        // clears isLoading.
        if (footAdded) {
            removeFooterView(footView);
            footAdded = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling stops, so a fling past the end triggers once as it settles.
        // getCount() > 0 is needed because an empty list would otherwise match, with both sides
        // equal to -1.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && onLoadMoreListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            isLoading = true;
            // Added as non-selectable. It raises getCount by one while present, and footers added
            // by callers count there too.
            addFooterView(footView, null, false);
            footAdded = true;
            // The flags are set before the callback, so a caller may call setLoadCompleted
            // synchronously inside onLoadMore.
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
