package com.zalbevel.audvisorapp.android.intf;

import com.zalbevel.audvisorapp.android.views.CustomScrollView;

public interface ScrollViewListener {
    /**
     * Passes the scrolling view along with its new and old scroll positions.
     */
    void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY);
}
