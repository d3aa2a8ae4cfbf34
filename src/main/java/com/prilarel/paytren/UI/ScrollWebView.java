/*
 * A WebView that passes each change of its scroll position to a single optional listener, which is
 * set through setOnScrollChangedCallback.
 */
package com.prilarel.paytren.UI;

import android.content.Context;
import android.webkit.WebView;

public class ScrollWebView extends WebView {

    private ScrollListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs first, so the listener sees the scroll already applied. With no
        // listener set, nothing is passed on.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScrolled(l, t);
    }

    public interface ScrollListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets.
         */
        void onScrolled(int l, int t);
    }

    public void setOnScrollChangedCallback(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollListener getOnScrollChangedCallback() {
        return scrollListener;
    }
}
