/*
 * Lays out the cards of a HomeStackAdapter as a vertical spread inside a ZalbevelStackView. It
 * shows a window of at most nine adapter items, from mHighLightedItemIndex to mBottomItemIndex,
 * and gives each card one eighth of the height above the bottom padding. onLayout builds child
 * views for the window and positions them. Vertical drags add up in topOffset, and once it passes
 * one slot the window slides by one item through showNext or showPrevious, which swap one child
 * view at an end. Flings run an OverScroller whose positions mRunnable feeds back into
 * onTouchEvent as moves, while a single tap animates the tapped card open and switches the view to
 * the STATE_STACK controller.
 */
package com.zalbevel.audvisorapp.android.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.adapter.HomeStackAdapter;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.intf.ZalbevelStackListener;
import com.zalbevel.audvisorapp.android.intf.BaseStackController;

import java.util.ArrayList;

public class UnStack implements BaseStackController {

    /**
     * The vertical, horizontal and child-bottom offsets and BOTTOM_PADDING are dp values that the
     * constructor converts to pixels once.
     */
    private static final int DEFAULT_VERTICAL_OFFSET = 11;
    private static final int DEFAULT_HORIZONTAL_OFFSET = 12;
    private static final int CHILD_BOTTOM_OFFSET = 15;
    /**
     * The window size: at most this many adapter items have child views at once, so
     * mBottomItemIndex - mHighLightedItemIndex stays at most 8.
     */
    private static final int DEFAULT_CHILD_COUNT = 9;
    private static final int BOTTOM_PADDING = 70;
    /**
     * Static, so every instance shares it; it is true from the start of the tap animation until
     * 200 ms after that animation ends.
     */
    public static boolean mIsTransitionRunning = false;

    private ZalbevelStackView mAdapterView;

    private int mHorizontalOffset = 0;
    private int mVerticalOffset = 0;
    private int mBottomOffset = 0;
    private int mBottomPadding = 0;
    /**
     * Scroll position within the current slot in pixels, built from drag deltas in onTouchEvent;
     * onLayout passes it as the bottom edge of the first child.
     */
    private int topOffset;

    /**
     * Adapter index of child 0, the first child laid out at the top; children run from this index
     * down to mHighLightedItemIndex.
     */
    private int mBottomItemIndex;
    /**
     * Adapter index of the last child and the lowest adapter index shown; getStackTopAdapterIndex
     * reports it.
     */
    private int mHighLightedItemIndex;
    private HomeStackAdapter mAdapter;
    private ZalbevelStackListener mZalbevelStackListener;

    /**
     * Set by showPrevious when the window grows at the top without dropping its bottom item, so
     * adjustViewForPrevious keeps child 0.
     */
    private boolean mReachRemoveLimitInPrevious;
    /**
     * Set when the whole adapter fits in one window, so adjustViewsForNext removes a child without
     * adding one.
     */
    private boolean mReachAddLimitInNext;
    /**
     * True when the adapter has eight items or fewer; moves are then ignored.
     */
    private boolean mBlockScroll;
    /**
     * Set when a drag passes a slot while the bottom item is already the last adapter item; while
     * it is set, positive offsets inside a slot are not laid out.
     */
    private boolean mTopScrollLimit;
    /**
     * Y of the previous processed event, used to turn each move into a delta.
     */
    private int mYPosition;
    private Handler mHandler;

    /**
     * True while a fling drives mRunnable; it lets those moves through the bottom padding check.
     */
    private boolean isFlinging;
    private OverScroller mScroller;

    public UnStack(ZalbevelStackView adapterView) {
        mAdapterView = adapterView;
        // applyDimension returns a float pixel size and the cast truncates it; for example, 11 dp
        // at density 2.0 gives 22 px.
        mVerticalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_VERTICAL_OFFSET, mAdapterView.getResources().getDisplayMetrics());
        mHorizontalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HORIZONTAL_OFFSET, mAdapterView.getResources().getDisplayMetrics());
        mBottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CHILD_BOTTOM_OFFSET, mAdapterView.getResources().getDisplayMetrics());
        mBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BOTTOM_PADDING, mAdapterView.getResources().getDisplayMetrics());
        // Handler() binds to the constructing thread's looper, where mRunnable and the delayed
        // flag reset run.
        mHandler = new Handler();
        mScroller = new OverScroller(mAdapterView.getContext());
        // Halving the friction lets a fling travel further before the scroller stops.
        mScroller.setFriction(ViewConfiguration.getScrollFriction() / 2.0f);
    }

    /**
     * Rebuilds child views only when the view has none, as after setAdapter or setCurrentItem
     * clears them; otherwise it only repositions them. It does nothing while there is no adapter
     * or the adapter is empty.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        if (mAdapterView.getChildCount() == 0) {
            // Appending from the bottom index down puts the highest adapter index at child 0 and
            // mHighLightedItemIndex last; MATCH_PARENT params are supplied when a view has none.
            for(int i = mBottomItemIndex; i >= mHighLightedItemIndex;i--) {
                View child = mAdapter.getView(i, null, mAdapterView);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                mAdapterView.addViewWhileLayout(child, -1, lp, false);
                Log.v(TAG, "Adding child with starting index : " + i);
            }
            Log.v(TAG, "Added childs : " + mAdapterView.getChildCount() + " from : " + mBottomItemIndex + " to : " + mHighLightedItemIndex);
        }
        // With eight items or fewer every card fits a full slot, so scrolling is blocked and the
        // first child ends one slot down; for example, a usable height of 800 px gives a 100 px
        // slot.
        if (mAdapter.getCount() <= 8) {
            mBlockScroll = true;
            measureAndPositionChildrenForward(((mAdapterView.getHeight() - mBottomPadding) / 8));
        } else {
            mBlockScroll = false;
            measureAndPositionChildrenForward(topOffset);
        }
    }

    /**
     * Drops the last child, the item that just left the window at the top. Unless the whole
     * adapter fits, it inserts the view for the new mBottomItemIndex at position 0, which keeps
     * the child order. The layout starts at initialBottom 0, matching onTouchEvent resetting
     * topOffset to 0.
     */
    @Override
    public void adjustViewsForNext() {
        View previousView = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
        mAdapterView.removeViewInLayout(previousView);

        if (!mReachAddLimitInNext) {
            View newView = mAdapter.getView(mBottomItemIndex, null, mAdapterView);
            if (newView.getLayoutParams() == null) {
                newView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mAdapterView.addViewWhileLayout(newView, 0, newView.getLayoutParams(), false);
        }
        measureAndPositionChildrenForward(0);
    }

    /**
     * Removes child 0, the old bottom item, unless the window only grew, then appends the view for
     * the new mHighLightedItemIndex as the last child. It does no layout itself; onTouchEvent
     * follows it with measureAndPositionChildrenBackWard.
     */
    @Override
    public void adjustViewForPrevious() {
        View child = mAdapterView.getChildAt(0);
        if (!mReachRemoveLimitInPrevious) {
            mAdapterView.removeViewInLayout(child);
        }
        View previousView = mAdapter.getView(mHighLightedItemIndex, null, mAdapterView);
        if (previousView.getLayoutParams() == null) {
            previousView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mAdapterView.addViewWhileLayout(previousView, mAdapterView.getChildCount(), previousView.getLayoutParams(), false);
    }

    /**
     * Slides the window one item toward the end of the adapter and returns early when the window
     * holds a single item. Each index is clamped to the last adapter position separately.
     */
    @Override
    public void showNext(int anim, int toX, int toY, float toAngle) {

        Log.v(TAG, "Going to show next view");
        if (mBottomItemIndex == mHighLightedItemIndex) {
            return;
        }
        mBottomItemIndex++;
        if (mBottomItemIndex >= mAdapter.getCount()) {
            mBottomItemIndex --;
        }
        mHighLightedItemIndex++;
        if (mHighLightedItemIndex >= mAdapter.getCount()) {
            mHighLightedItemIndex --;
        }
        adjustViewsForNext();
    }

    /**
     * Slides the window one item toward the start. When the window spans fewer than nine items,
     * only the top index moves, so the window grows by one; otherwise both move. For example,
     * bottom 10 and highlighted 2 give bottom 9 and highlighted 1.
     */
    @Override
    public void showPrevious() {
        if (mHighLightedItemIndex == 0) {
            return;
        }
        if (mBottomItemIndex - mHighLightedItemIndex < 8) {
            mHighLightedItemIndex--;
            mReachRemoveLimitInPrevious = true;
        } else {
            mReachRemoveLimitInPrevious = false;
            mReachAddLimitInNext = false;
            mHighLightedItemIndex --;
            mBottomItemIndex --;
        }
        adjustViewForPrevious();
    }

    /**
     * Returns false only for touches in the bottom padding outside a fling; otherwise it returns
     * true, so later events of the gesture keep arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches in the bottom padding area are not handled unless a fling is running
        if (event.getY() > mAdapterView.getHeight() - mBottomPadding && !isFlinging) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            // A new touch stops any fling that is feeding moves and re-bases the delta on this Y.
            case MotionEvent.ACTION_DOWN:
                mYPosition = (int) event.getY();
                mAdapterView.setGotAction(false);
                mHandler.removeCallbacks(mRunnable);
                isFlinging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                // gotAction on the adapter view is cleared on down; while it is set, or scrolling
                // is blocked, moves change nothing and mYPosition is not updated.
                if(mAdapterView.isGotAction() || mBlockScroll){
                    break;
                }
                int offset = (int) event.getY() - mYPosition;
                topOffset = topOffset + offset;
                // With the end limit set and the window at the first item, an out-of-range offset
                // is pulled back 5 px inside the slot edges and the limit is cleared.
                if (mTopScrollLimit && mHighLightedItemIndex == 0 && (topOffset >= (mAdapterView.getHeight() - mBottomPadding) / 8 || topOffset <= 0)) {
                    if (topOffset >= mAdapterView.getHeight() / 8) {
                        topOffset = (mAdapterView.getHeight() / 8) - 5;
                    }else if (topOffset <= 0) {
                        topOffset = 5;
                    }
                    mTopScrollLimit = false;
                }
                // Passing one full slot moves to the next item and restarts the offset at 0; for
                // example, with a 100 px slot, an offset of 90 plus a 15 px drag gives 105, so
                // showNext runs. If the bottom item is already the last one, the limit flag is set
                // instead.
                if (topOffset >= (mAdapterView.getHeight() - mBottomPadding) / 8) {
                    if (mBottomItemIndex >= mAdapter.getCount() - 1) {
                        mTopScrollLimit = true;
                        topOffset = 0;
                        return true;
                    }
                    showNext(0, 0, 0, 0.0f);
                    topOffset = 0;
                } else if (topOffset > 0) {
                    if (mTopScrollLimit) {
                        return true;
                    }
                    measureAndPositionChildrenForward(topOffset);
                } else if (topOffset < 0) {
                    if (mHighLightedItemIndex <= 0) {
                        topOffset = 0;
                        return true;
                    }
                    mTopScrollLimit = false;
                    showPrevious();
                    measureAndPositionChildrenBackWard();
                    topOffset = (mAdapterView.getHeight() - mBottomPadding) / 8;
                }
                // The early returns above skip this update, so the next delta is measured from the
                // last event that got here.
                mYPosition = (int) event.getY();
                break;
        }
        return true;
    }

    /**
     * Polls the scroller on each run. While the fling lasts, it sends the scroller's current Y
     * through onTouchEvent as a move and reposts itself, so flings use the same scroll logic as
     * drags.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                // Down time, event time and x are 0; onTouchEvent reads only the action and y.
                MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, mScroller.getCurrY(), 0);
                onTouchEvent(event);
                event.recycle();
                mHandler.post(this);
            } else {
                isFlinging = false;
                mHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * Child 0 runs from y 0 to initialBottom plus mBottomOffset, and each later child starts at
     * the previous bottom and is one slot tall, so neighbours overlap by mBottomOffset. Every
     * child is measured to the same exact size whatever its laid-out height.
     */
    private void measureAndPositionChildrenForward(int initialBottom) {
        int childCount = mAdapterView.getChildCount();
        // A slot is one eighth of the height above the bottom padding.
        int itemHeight = (mAdapterView.getHeight() - mBottomPadding) / 8;

        int childWidth = mAdapterView.getWidth() - 2 * mHorizontalOffset;
        // The measured height is the area above the padding, less the vertical offset and a
        // further 35 px.
        int childHeight = mAdapterView.getHeight() - mVerticalOffset - mBottomPadding;
        int currentBottom = initialBottom;
        int l = 0;
        int r = mAdapterView.getWidth();
        int currentTop = 0;
        View view = mAdapterView.getChildAt(0);
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(childHeight - 35, View.MeasureSpec.EXACTLY));
            view.layout(l + mHorizontalOffset, currentTop, r - mHorizontalOffset,
                    currentBottom + mBottomOffset);
        }

        for (int i = 1; i < childCount; i++) {
            view = mAdapterView.getChildAt(i);
            if (view != null) {
                view.measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(childHeight - 35, View.MeasureSpec.EXACTLY));
                currentTop = currentBottom;
                currentBottom = currentTop + itemHeight;
                // Bottoms are clamped to the padding edge. With fewer than nine children, the last
                // child gets a bottom one full usable height below its top; for example, top 400
                // with usable height 800 gives 1200, which the next step clips to 800.
                if (currentBottom >= mAdapterView.getHeight() - mBottomPadding) {
                    currentBottom = mAdapterView.getHeight() - mBottomPadding;
                } else if (i == childCount - 1 && mAdapterView.getChildCount() < DEFAULT_CHILD_COUNT){
                    currentBottom = currentTop + (mAdapterView.getHeight() - mBottomPadding);
                }
                int tempBottom;
                // The overlap strip is added, but never past the padding edge.
                if (currentBottom + mBottomOffset > mAdapterView.getHeight() - mBottomPadding) {
                    tempBottom = mAdapterView.getHeight() - mBottomPadding;
                } else {
                    tempBottom = currentBottom + mBottomOffset;
                }
                view.layout(l + mHorizontalOffset, currentTop, r - mHorizontalOffset, tempBottom);
            }
        }
    }

    /**
     * Places child i from i slots down to i + 1 slots down plus mBottomOffset, clipped at the
     * padding edge and ignoring topOffset; onTouchEvent uses it right after showPrevious.
     */
    private void measureAndPositionChildrenBackWard() {
        int childCount = mAdapterView.getChildCount();
        int childWidth = mAdapterView.getWidth() - 2 * mHorizontalOffset;
        int childHeight = mAdapterView.getHeight() - mVerticalOffset - mBottomPadding;

        int currentBottom = (mAdapterView.getHeight() - mBottomPadding) / 8;
        int currentTop = 0;
        int l = mHorizontalOffset;
        int r = mAdapterView.getWidth() - mHorizontalOffset;
        for (int i = 0; i < childCount; i++) {
            View view = mAdapterView.getChildAt(i);
            view.measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(childHeight - 35, View.MeasureSpec.EXACTLY));
            int tempBottom;
            if (currentBottom + mBottomOffset > mAdapterView.getHeight() - mBottomPadding) {
                tempBottom = mAdapterView.getHeight() - mBottomPadding;
            } else {
                tempBottom = currentBottom + mBottomOffset;
            }
            view.layout(l, currentTop, r, tempBottom);
            currentTop += (mAdapterView.getHeight() - mBottomPadding) / 8;
            currentBottom += (mAdapterView.getHeight() - mBottomPadding) / 8;
        }
    }

    /**
     * Resets the window to the first nine items, or to all of them when there are fewer; for
     * example, 5 items give indices 0 to 4 and 30 items give 0 to 8. When shouldRelayout is set,
     * children are cleared so the next onLayout rebuilds them from the new adapter.
     */
    @Override
    public void setAdapter(HomeStackAdapter adapter, boolean shouldRelayout) {
        mAdapter = adapter;
        mReachAddLimitInNext = false;
        mReachRemoveLimitInPrevious = false;
        mBottomItemIndex = mAdapter.getCount() < DEFAULT_CHILD_COUNT ? mAdapter.getCount() - 1 : DEFAULT_CHILD_COUNT - 1;
        mHighLightedItemIndex = 0;
        if(mAdapter.getCount() <= DEFAULT_CHILD_COUNT) {
            mReachAddLimitInNext = true;
        }
        if (shouldRelayout) {
            mAdapterView.removeAllViewsInLayout();
            mAdapterView.requestLayout();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Taps above the bottom padding open the tapped card, and taps in the padding stop any fling;
     * either way the tap is consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        if (e.getY() < mAdapterView.getHeight() - mBottomPadding) {
            int clickedIndex = getViewIndex(e);
            // A tap on an overlap strip or outside every card hits no child and is consumed with
            // no action.
            if (clickedIndex < 0) {
                return true;
            }
            // The adapter position used for the mode change comes from the tapped child's tag.
            final int clickedIndexDep = getCickedViewIndex(e);
            ArrayList<Animator> animatorList = new ArrayList<>();
            // The tapped card grows: its top moves to twice mVerticalOffset and its bottom to one
            // eighth of the full height above the view's bottom.
            ObjectAnimator animator = ObjectAnimator.ofObject(mAdapterView.getChildAt(clickedIndex), "Top", new IntEvaluator(), mAdapterView.getChildAt(clickedIndex).getTop(), mVerticalOffset * 2);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                    mIsTransitionRunning = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Switches the view to the STATE_STACK controller at the tapped adapter
                    // position, hands it this listener, then reports the card and mode change; the
                    // transition flag clears 200 ms later on the handler.
                    mAdapterView.changeStackController(ZalbevelStackView.StackFactory.STATE_STACK, clickedIndexDep);
                    mAdapterView.setCardChangeListener(mZalbevelStackListener);
                    mZalbevelStackListener.onCardChanged(clickedIndexDep, 1);
                    mZalbevelStackListener.onStackModeChanged(ZalbevelStackView.StackFactory.STATE_STACK);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsTransitionRunning = false;
                        }
                    }, 200);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorList.add(animator);
            animator = ObjectAnimator.ofObject(mAdapterView.getChildAt(clickedIndex), "Bottom", new IntEvaluator(), mAdapterView.getChildAt(clickedIndex).getBottom(), mAdapterView.getHeight() - mAdapterView.getHeight() / 8);
            animatorList.add(animator);

            // Cards above the tapped one translate up by their own top to reach y 0, and the one
            // directly above stops mVerticalOffset lower; translation leaves their layout bounds
            // unchanged.
            for (int i = clickedIndex - 1; i >= 0; i--) {
                View view = mAdapterView.getChildAt(i);
                ObjectAnimator childAnimator;
                if (i == clickedIndex - 1) {
                    childAnimator = ObjectAnimator.ofObject(view, "TranslationY", new IntEvaluator(), 0, -view.getTop() + mVerticalOffset);
                } else {
                    childAnimator = ObjectAnimator.ofObject(view, "TranslationY", new IntEvaluator(), 0, -view.getTop());
                }
                animatorList.add(childAnimator);
            }


            // Cards below collapse, with top and bottom both moving to the same line, which leaves
            // them zero height.
            for (int i = clickedIndex + 1; i < mAdapterView.getChildCount(); i++) {
                View view = mAdapterView.getChildAt(i);
                ObjectAnimator childAnimator = ObjectAnimator.ofObject(view, "Top", new IntEvaluator(), view.getTop(), mAdapterView.getHeight() - mAdapterView.getHeight() / 8);
                childAnimator.setDuration(750);
                ObjectAnimator bottomAnimator = ObjectAnimator.ofObject(view, "Bottom", new IntEvaluator(), view.getBottom(), mAdapterView.getHeight() - mAdapterView.getHeight() / 8);
                animatorList.add(childAnimator);
                animatorList.add(bottomAnimator);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            // The set's duration applies to every animator in it, and all of them start together.
            animatorSet.setDuration(500);
            animatorSet.playTogether(animatorList);
            animatorSet.start();
        } else {
            mScroller.forceFinished(true);
            isFlinging = false;
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Starts a scroller fling from the lift-off Y at half the gesture's vertical velocity, bounded
     * to ±5000 px with 100 px of overscroll. It then queues mRunnable to step the fling. Any
     * exception is printed and the fling is reported as not handled.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            mYPosition = (int) e2.getY();
            mScroller.forceFinished(true);
            mScroller.fling(0, (int) e2.getY(), 0, (int) velocityY / 2, 0, 0, -5000, 5000, 0, 100);
            mHandler.post(mRunnable);
            isFlinging = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setCardChangeListener(ZalbevelStackListener zalbevelStackListener) {
        mZalbevelStackListener = zalbevelStackListener;
    }

    @Override
    public boolean isSwipeDownRunning() {
        return false;
    }

    /**
     * Returns the first child whose span, less its bottom overlap strip, strictly contains the
     * touch Y, or -1 when none does.
     */
    private int getViewIndex(MotionEvent event) {
        @SuppressWarnings("deprecation") int touchY = (int) event.getY();
        int top = -1, bottom;
        int childCount = mAdapterView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mAdapterView.getChildAt(i);
            top = child.getTop();
            bottom = child.getBottom();
            if(touchY > top && touchY < bottom - mBottomOffset) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Repeats getViewIndex's hit test but falls back to child 0 when no child is hit. It then
     * reads the adapter position from that child's tag: a String tag means the position is stored
     * under the R.integer.key_position key, and otherwise the tag itself is the Integer position.
     */
    private int getCickedViewIndex(MotionEvent event) {
        int childAdapterIndex;
        @SuppressWarnings("deprecation") int touchY = (int) event.getY();
        int top = -1, bottom = -1;
        int childIndex = 0;
        int childCount = mAdapterView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mAdapterView.getChildAt(i);
            top = child.getTop();
            bottom = child.getBottom();
            if(touchY > top && touchY < bottom - mBottomOffset) {
                childIndex = i;
                break;
            }
        }
        Object tagObj = mAdapterView.getChildAt(childIndex).getTag();
        if (tagObj instanceof String) {
            childAdapterIndex = (Integer) mAdapterView.getChildAt(childIndex).getTag(R.integer.key_position);
        } else {
            childAdapterIndex = (Integer) mAdapterView.getChildAt(childIndex).getTag();
        }
        Log.v(TAG, "Clicked item has index : " + childAdapterIndex);
        return childAdapterIndex;
    }

    /**
     * Makes index the top of the window when nine items fit from it, otherwise uses the last nine
     * items, and with nine or fewer items uses the whole adapter. For example, 20 items and index
     * 15 give 15 + 8 = 23, past the end, so the window becomes 11 to 19. A missing adapter or an
     * out-of-range index is ignored, and clearing the children makes the next onLayout rebuild
     * them.
     */
    @Override
    public void setCurrentItem(int index, boolean shouldRelayout, boolean ignore, boolean ignoreThis) {
        if (mAdapter != null && index >= 0 && index < mAdapter.getCount()) {
            Log.v(TAG, "Highlighted index is : " + index);
            if (mAdapter.getCount() <= DEFAULT_CHILD_COUNT) {
                mHighLightedItemIndex = 0;
                mBottomItemIndex = mAdapter.getCount() - 1;
            }
            else if ((index + DEFAULT_CHILD_COUNT - 1) >= mAdapter.getCount()) {
                mBottomItemIndex = mAdapter.getCount() - 1;
                mHighLightedItemIndex = mBottomItemIndex - DEFAULT_CHILD_COUNT + 1;
            } else {
                mHighLightedItemIndex = index;
                mBottomItemIndex = index + DEFAULT_CHILD_COUNT - 1;
            }
            mAdapterView.removeAllViewsInLayout();
            mAdapterView.requestLayout();
        }
    }

    /**
     * The window's top is the lowest adapter index shown, and its bottom the highest.
     */
    @Override
    public int getStackTopAdapterIndex() {
        return mHighLightedItemIndex;
    }

    @Override
    public int getStackBottomAdapterIndex() {
        return mBottomItemIndex;
    }
}
