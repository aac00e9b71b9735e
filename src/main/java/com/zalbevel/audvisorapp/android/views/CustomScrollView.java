/*
 * Scroll changes reach onScrollChanged, which runs ScrollView's own handling and then passes the
 * view and its new and old offsets to whatever listener setScrollViewListener last stored.
 */
package com.zalbevel.audvisorapp.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zalbevel.audvisorapp.android.intf.ScrollViewListener;

/**
 * ScrollView that reports each scroll change to its ScrollViewListener.
 */
public class CustomScrollView extends ScrollView {

    /**
     * Stays null until a listener is set; scrolls before then are not reported.
     */
    private ScrollViewListener mScrollViewListener = null;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs first, so the listener sees the view after its own scroll work.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener != null) {
            // l and t are the new horizontal and vertical offsets; oldl and oldt are the previous
            // ones.
            mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
