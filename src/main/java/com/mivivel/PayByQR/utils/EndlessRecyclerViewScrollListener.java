/*
 * Watches a RecyclerView's scrolling and asks for the next page when the last visible item comes
 * within a threshold of the end of the data. onScrolled compares the layout manager's item count
 * with the count recorded at the last load to tell when a requested page has arrived. It fires the
 * abstract onLoadMore at most once per arrival and resets its page counter when the count shrinks.
 * A subclass must actually add items for loading to clear.
 */
package com.mivivel.PayByQR.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 1;

    /**
     * Set by whichever constructor was used, and its concrete kind is checked with instanceof on
     * every scroll event.
     */
    RecyclerView.LayoutManager layoutManager;

    /**
     * Counted in items. The grid constructors multiply it by the span count, so 3 spans give 30
     * and the trigger stays about ten rows ahead.
     */
    private int visibleThreshold = 10;
    /**
     * Page 1 is taken as already loaded, so the first onLoadMore call receives 2.
     */
    private int currentPage = 1;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Returns the largest position across the staggered spans; an empty array gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the layout manager allocate an array sized to its span count.
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // If the total item count is zero and the previous isn't, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            // Any drop in the count restarts paging, not only a drop to zero. Loading is forced
            // back on only for an empty list, which then waits for its first page to arrive before
            // triggering again.
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            // Only growth ends a load; if onLoadMore adds nothing, loading stays true and no
            // further page is ever requested.
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reloading some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            // Example: with 20 items, a threshold of 10 and the last visible position 11, 11 + 10
            // > 20 requests page 2 with a total of 20. Loading is then set so the following scroll
            // events don't repeat the request.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }

    }

    /**
     * Receives the new page number and the item count at the moment of the request.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
