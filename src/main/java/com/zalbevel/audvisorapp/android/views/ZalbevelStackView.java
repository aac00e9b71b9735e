/*
 * An AdapterView that hands layout, touch handling and current-item control to a
 * BaseStackController, built by StackFactory for either stacked or unstacked mode. The view keeps
 * the HomeStackAdapter and gives it to whichever controller is active. Switching mode rebuilds
 * both the controller and the gesture detector and then reapplies the adapter and the chosen
 * position. The standard AdapterView adapter and selection methods are stubs: the adapter getter
 * and selected view return null and setSelection does nothing.
 */
package com.zalbevel.audvisorapp.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zalbevel.audvisorapp.android.adapter.HomeStackAdapter;
import com.zalbevel.audvisorapp.android.intf.ZalbevelStackListener;
import com.zalbevel.audvisorapp.android.intf.BaseStackController;

public class ZalbevelStackView extends AdapterView {
    private BaseStackController mBaseStackController;
    private Context context;
    /**
     * Only stored and read through its accessors; nothing in this class acts on it.
     */
    private boolean mGotAction;
    private int mStackMode;
    /**
     * Built with the active controller as its listener, so it must be rebuilt whenever the
     * controller changes.
     */
    private GestureDetector mGestureDetector;
    private HomeStackAdapter mAdapter;

    public boolean isGotAction() {
        return mGotAction;
    }

    public void setGotAction(boolean gotAction) {
        mGotAction = gotAction;
    }


    public ZalbevelStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Every view starts in stacked mode.
        mStackMode = StackFactory.STATE_STACK;
        mBaseStackController = StackFactory.getStack(mStackMode, this,
                context);

        mGestureDetector = new GestureDetector(getContext(),
                mBaseStackController);
    }

    public int getStackMode() {
        return mStackMode;
    }

    @Override
    public Adapter getAdapter() {
        return null;
    }

    /**
     * Any adapter that is not a HomeStackAdapter throws ClassCastException here. This overload
     * only stores the adapter; the two-argument form also passes it to the controller.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = (HomeStackAdapter) adapter;
    }

    public void setAdapter(Adapter adapter, boolean shouldRelayout){
        setAdapter(adapter);
        mBaseStackController.setAdapter(mAdapter, shouldRelayout);
    }

    public void setCardChangeListener(ZalbevelStackListener zalbevelStackListener) {
        mBaseStackController.setCardChangeListener(zalbevelStackListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is left entirely to the active controller.
        return mBaseStackController.onTouchEvent(event);
    }

    /**
     * Order matters: the new detector must feed the new controller, and the adapter must be set
     * before setCurrentItem. Only modes 0 and 1 produce a controller; any other mode yields null
     * from the factory. The third argument of setCurrentItem is true only in stacked mode.
     */
    public void changeStackController(int mode,int index) {
        mStackMode = mode;
        mBaseStackController = StackFactory.getStack(mode, this, context);
        mGestureDetector = new GestureDetector(getContext(),
                mBaseStackController);
        mBaseStackController.setAdapter(mAdapter, false);
        mBaseStackController.setCurrentItem(index,true,mode==StackFactory.STATE_STACK?true:false,false);
    }

    public int getStackTopAdapterIndex(){
        return mBaseStackController.getStackTopAdapterIndex();
    }

    public int getStackBottomAdapterIndex(){
        return mBaseStackController.getStackBottomAdapterIndex();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Child placement is done by the controller, not by this view.
        mBaseStackController.onLayout(changed, left, top, right, bottom);
    }

    public void setCurrentItem(int item, boolean shouldRelayout,boolean isHintRemoved){
        // Unlike changeStackController, this always passes false as the third argument.
        mBaseStackController.setCurrentItem(item,shouldRelayout,false,isHintRemoved);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int i) {

    }

    /**
     * Exposes the protected addViewInLayout so code outside the class can add cards during layout;
     * the last argument b is ignored and false is always passed.
     */
    public void addViewWhileLayout(View card, int i,
                                          ViewGroup.LayoutParams layoutParams,
                                          boolean b) {
        addViewInLayout(card, i, layoutParams, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports a handled gesture, the event goes straight to the last child,
        // the one drawn on top, and its result is returned; with no children it falls through to
        // normal dispatch.
        if(mGestureDetector.onTouchEvent(ev)){
            View child = getChildAt(getChildCount()-1);
            if (child != null) {
                return child.dispatchTouchEvent(ev);
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isSwipeDownRunning() {
        return mBaseStackController.isSwipeDownRunning();
    }

    public static class StackFactory {
        public static final int STATE_STACK = 0;
        public static final int STATE_UNSTACK = 1;

        /**
         * Mode 0 gives a Stack built with the view and context, mode 1 an UnStack built with the
         * view only, and any other mode null.
         */
        static BaseStackController getStack(int mode,
                                            ZalbevelStackView stackView, Context context) {
            BaseStackController baseStackController = null;
            switch (mode) {
                case STATE_STACK:
                    baseStackController = new Stack(
                            stackView, context);
                    break;
                case STATE_UNSTACK:
                    baseStackController = new UnStack(stackView);
                    break;
                default:
                    break;

            }
            return baseStackController;
        }

    }
}
