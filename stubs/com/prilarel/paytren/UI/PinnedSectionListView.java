/*
 * Stand-in for the open-source PinnedSectionListView widget (a ListView whose section headers stay
 * pinned at the top; the app keeps it in its own UI package), which no registry serves: a plain
 * ListView with the adapter interface the app implements. Nothing is pinned.
 */
package com.prilarel.paytren.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {

        /**
         * The real widget calls this to pick pinned rows; this stub never does.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
