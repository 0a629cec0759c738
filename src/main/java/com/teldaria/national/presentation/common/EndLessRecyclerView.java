/*
 * Extends RecyclerView so that scrolling near the end of the list asks a registered Loader for
 * more items. Each scroll reads the child count, the total item count and the first visible
 * position. A loading flag and the last seen total keep a new request from firing until the item
 * count has grown.
 */
package com.teldaria.national.presentation.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndLessRecyclerView extends RecyclerView {

    private static final Logger LOG = LoggerFactory.getLogger(EndLessRecyclerView.class);
    private static final int VISIBLE_THRESHOLD = 3;

    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private Loader loader;

    public interface Loader {
        void loadMore();
    }

    public EndLessRecyclerView(final Context context) {
        super(context);

        init();
    }

    public EndLessRecyclerView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EndLessRecyclerView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        reset();

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // Assumes a LinearLayoutManager is set, since findFirstVisibleItemPosition comes
                // from it.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // The count grew since the last request, so the pending load counts as done.
                    if (totalItemCount > previousTotalItemCount) {
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                    }
                }

                // Fires when within the threshold of the end: 20 items with 5 visible and the
                // first at 12 gives 20 - 5 = 15 <= 12 + 3, so more are requested.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
                    LOG.info("Loading more items...");

                    // Set before the call, so no further request fires until the item count grows.
                    loading = true;

                    if (loader != null) {
                        loader.loadMore();
                    }
                }
            }
        });
    }

    /**
     * Leaves the loading flag as is; the next scroll that sees any items clears it again.
     */
    public void reset() {
        previousTotalItemCount = 0;
        totalItemCount = 0;
    }

    public void setLoader(final Loader loader) {
        this.loader = loader;

        reset();
    }

}
