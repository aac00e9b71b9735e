/*
 * Contract for a controller that lays out and moves through a stack of cards backed by a
 * HomeStackAdapter. It takes touch and gesture input and reports card and mode changes to a
 * ZalbevelStackListener.
 */
package com.zalbevel.audvisorapp.android.intf;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalbevel.audvisorapp.android.adapter.HomeStackAdapter;

public interface BaseStackController extends GestureDetector.OnGestureListener {
	final String TAG = BaseStackController.class.getSimpleName();
	void setAdapter(HomeStackAdapter stackAdapter, boolean reset);

	void setCurrentItem(int index, boolean shouldRelayout,
			boolean isFromUnStack, boolean isHintCardRemoved);

	boolean onTouchEvent(MotionEvent event);

	boolean isSwipeDownRunning();

	void onLayout(boolean changed, int l, int t, int r, int b);

	void showPrevious();

	void showNext(int mode, int toX, int toY,
			float toAngle);

	void adjustViewForPrevious();

	void adjustViewsForNext();

	void setCardChangeListener(ZalbevelStackListener listener);

	int getStackTopAdapterIndex();

	int getStackBottomAdapterIndex();
}
