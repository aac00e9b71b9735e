/*
 * A LinearLayout that, while the hosting activity's mAddPlaylstIndicator flag is set, takes every
 * touch above a 70 dp bottom strip for itself instead of passing it to children. Those touches go
 * to a GestureDetector whose onDown calls the activity's onBypassedClick. Touches inside the
 * bottom strip, and all touches while the flag is clear, follow normal dispatch.
 */
package com.zalbevel.audvisorapp.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;

public class ZalbevelHomeLayout extends LinearLayout implements GestureDetector.OnGestureListener {

    /**
     * In dp; each constructor converts it to pixels with the display density.
     */
    private static final int BOTTOM_PADDING = 70;
    private GestureDetector mGestureDetector;
    private int mBottomPadding;

    /**
     * All three constructors perform the same setup, covering creation from code, from XML and
     * from XML with a style.
     */
    public ZalbevelHomeLayout(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, this);
        mBottomPadding = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, BOTTOM_PADDING,
                getResources().getDisplayMetrics());
    }

    public ZalbevelHomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, this);
        mBottomPadding = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, BOTTOM_PADDING,
                getResources().getDisplayMetrics());
    }

    public ZalbevelHomeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, this);
        mBottomPadding = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, BOTTOM_PADDING,
                getResources().getDisplayMetrics());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The context must be an ZalbevelHomeScreenActivity, otherwise this cast throws
        // ClassCastException on every touch.
        if (((ZalbevelHomeScreenActivity)getContext()).mAddPlaylstIndicator) {
            float y = ev.getY();
            // A touch is taken when y is at or above height minus the strip: with height 1000 px
            // and a 210 px strip, y 700 is taken and y 900 goes to children.
            if(!(y > getHeight() - mBottomPadding)) {
                mGestureDetector.onTouchEvent(ev);
                // Returning true consumes the event without calling super, so no child sees it.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called for each down event the detector receives; its return value is not used, since
     * dispatchTouchEvent returns true regardless.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        ((ZalbevelHomeScreenActivity)getContext()).onBypassedClick();
        return false;
    }

    /**
     * The remaining gesture callbacks do nothing; only onDown has an effect.
     */
    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
