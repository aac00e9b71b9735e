package com.zalbevel.audvisorapp.android.intf;

import com.zalbevel.audvisorapp.android.views.CustomScrollView;

public interface ScrollViewListener {
    /**
     * Passes the scrolling view along with its start and end coordinates.
     */
    void onScrollChanged(CustomScrollView scrollView, int xStart, int yStart, int xEnd, int yEnd);
}
