/*
 * Drives a stacked deck of adapter-supplied cards inside ZalbevelStackView. It keeps a window of
 * consecutive adapter positions, from mHighLightedItemIndex (front, last child) to
 * mBottomItemIndex (back, child 0), lays the children out as nested inset cards, and turns touch
 * gestures into moves through that window. A drag on the front card ends in showNext, whose fly
 * animation hides the card and requests layout; onLayout then sees mNext and lets
 * adjustViewsForNext drop that view and add the next card at the back. A leftward swipe goes
 * through showPrevious, which updates the indexes and requests layout so onLayout calls
 * adjustViewForPrevious. A downward drag fans the cards out through adjustCards, and
 * SwipeDownRunnable then either collapses them or asks the view for its unstacked controller,
 * while isBusyLayouting, cleared by delayed handler posts, makes onTouchEvent reject events during
 * a change.
 */
package com.zalbevel.audvisorapp.android.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.adapter.HomeStackAdapter;
import com.zalbevel.audvisorapp.android.common.HintCardHelper;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;
import com.zalbevel.audvisorapp.android.intf.ZalbevelStackListener;
import com.zalbevel.audvisorapp.android.intf.BaseStackController;
import com.flurry.android.FlurryAgent;

/**
 * Implements the BaseStackController callbacks, including gesture-detector style ones; of those,
 * only onSingleTapUp does anything, and all other touch handling lives in onTouchEvent.
 */
public class Stack implements BaseStackController {
/**
 *
 * This is a controller class for {@linkplain ZalbevelStackView}.
 * This class encapsulates various gestures and how they should manipulate Views in the {@linkplain ZalbevelStackView}.
 *
 */

	private Context context;
	/**
	 * The view whose children this class adds, removes, measures and lays out; every child index
	 * below refers to its child list.
	 */
	private ZalbevelStackView mAdapterView;	
	/**
	 * Adapter position of the backmost visible card, held by child 0 of the stack view.
	 */
	private int mBottomItemIndex;
	/**
	 * Adapter position of the front card, held by the last child; onLayout fills children from
	 * mBottomItemIndex down to this value, so the two bound an inclusive window.
	 */
	private int mHighLightedItemIndex;
	private HomeStackAdapter mAdapter;
	private ZalbevelStackListener mZalbevelStackListener;
	
	/**
	 * Bottom strip, in dp, that layouts leave empty and where touches other than ACTION_UP are
	 * ignored; converted to pixels in the constructor.
	 */
	private static final int BOTTOM_PADDING = 70;
	/**
	 * Per-level card insets in dp; each card further back is raised by one vertical step and
	 * narrowed by one horizontal step on each side.
	 */
	private static final int DEFAULT_VERTICAL_OFFSET = 11;
	private static final int DEFAULT_HORIZONTAL_OFFSET = 12;
	/**
	 * Window size; the back index is set DEFAULT_CHILD_COUNT - 1 positions after the front one
	 * where the adapter has enough items.
	 */
	private static final int DEFAULT_CHILD_COUNT = 3;

	private int mHorizontalOffset;
	private int mVerticalOffset;
	private int mBottomPadding;
	/**
	 * True while the front card follows the finger after a rightward drag of more than 60 px;
	 * ACTION_UP flies it away and clears this.
	 */
	private boolean mIsViewLocked;
	/**
	 * Touch point at ACTION_DOWN, later the latest point while the front card or a swipe-down is
	 * dragged; while nothing is locked, the 60 px and 100 px thresholds are measured from it.
	 */
	private int mXPosition;
	private int mYPosition;
	/**
	 * Set by showNext and showPrevious and consumed by the next onLayout, which picks
	 * adjustViewsForNext or adjustViewForPrevious from them and clears the flag.
	 */
	private boolean mNext;
	private boolean mPrevious;
	/**
	 * ACTION_DOWN point, kept for the whole gesture; the dragged card's translation and rotation
	 * are measured from it.
	 */
	private int mXAnim;
	private int mYAnim;
	/**
	 * While true, onTouchEvent rejects every event; set when a card change starts and cleared by
	 * delayed posts after layout or listener notification, or directly when a request has nothing
	 * to do.
	 */
	private boolean isBusyLayouting;
	/**
	 * Set once the back card is the adapter's last item, so adjustViewsForNext only removes the
	 * flown card and adds none.
	 */
	private boolean mReachAddLimitInNext;
	/**
	 * Set by showPrevious when the window held fewer than three positions; adjustViewForPrevious
	 * then keeps the back child, so the stack grows by one card.
	 */
	private boolean mReachRemoveLimitInPrevious;
	private boolean mToggle;
	/**
	 * Handler bound to the looper of the thread that built this controller, used for all delayed
	 * work: prefetching, listener callbacks, clearing the busy flag and the swipe-down steps.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Directions picked in onTouchEvent and passed to showNext, which matches them against the
	 * ANIM_* values; those number the top corners the other way round, so a FLY_TOP_LEFT drag (1)
	 * selects ANIM_FLY_TOP_RIGHT and reaches flyAnimation as FLY_TOP_RIGHT (0), whose sign flips
	 * send the card up and to the left as dragged.
	 */
	private static final int FLY_TOP_RIGHT = 0;
	private static final int FLY_TOP_LEFT = 1;
	private static final int FLY_BOTTOM_RIGHT = 2;
	private static final int FLY_BOTTOM_LEFT = 3;
	
	/**
	 * MODE values of showNext; ANIM_FLY_AUTOMATICALLY is passed straight to flyAnimation, which
	 * gives it a fixed target and angle.
	 */
	private static final int ANIM_FLY_TOP_LEFT = 0;
	private static final int ANIM_FLY_TOP_RIGHT = 1;
	private static final int ANIM_FLY_BOTTOM_RIGHT = 2;
	private static final int ANIM_FLY_BOTTOM_LEFT = 3;	
	private static final int ANIM_FLY_AUTOMATICALLY = 4;
	
	private static final int DEFAULT_CHILD_COUNT_IN_SWIPE_DOWN = 9;
	private static final int BACKGROUND_CHILD_OFFSET = 15;	

	private static final long HINT_CARD_FLY_TIME_OUT = 7000;

	/**
	 * Adapter position of the card last added at the back during a swipe-down; reset to
	 * mBottomItemIndex on ACTION_DOWN and advanced in adjustCards.
	 */
	private int mSwipeBottomIndex;
	
	/**
	 * Set by adjustCards when a swipe-down needs a card past the adapter's end; the next release
	 * or SwipeDownRunnable step then switches to the unstacked controller.
	 */
	private boolean mReachedSwipeDownLimit = false;
	private SwipeDownRunnable mSwipeDownRunnable = new SwipeDownRunnable();
	/**
	 * Static, so every Stack instance shares it; true from the 100 px downward drag until the
	 * swipe-down ends, and it stops onLayout from re-running the stacked layout meanwhile.
	 */
	public static boolean isViewLockedForSwipeDown;
	/**
	 * True while SwipeDownRunnable keeps reposting itself; onTouchEvent rejects every event during
	 * that time.
	 */
	private boolean mIsSwipeDownRunning;	
	private int mMovableViewCount = 1;	
	
	/**
	 * Converts the dp constants to pixels with the view's display metrics; at a density of 3 the
	 * 11 dp vertical offset becomes 33 px and the 70 dp padding 210 px.
	 */
	public Stack(ZalbevelStackView zalbevelStackView, Context context)
	{
		this.context = context;
		this.mAdapterView = zalbevelStackView;
		mVerticalOffset=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_VERTICAL_OFFSET, mAdapterView.getResources().getDisplayMetrics());
		mHorizontalOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HORIZONTAL_OFFSET, mAdapterView.getResources().getDisplayMetrics());
		mBottomPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BOTTOM_PADDING, mAdapterView.getResources().getDisplayMetrics());
		
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Does nothing without an adapter or with no items. An empty stack view is filled from
		// scratch; otherwise a pending next or previous step is applied to the existing children.
		Log.v(TAG, "Form onLayout : " + changed);
		if (mAdapter == null || mAdapter.getCount() == 0)
			return;
		final int count = mAdapterView.getChildCount();

		// Builds children from the back card to the front one, so the last child, drawn on top, is
		// mHighLightedItemIndex; missing layout params default to MATCH_PARENT in both directions.
		if (count == 0) {
			int i = 0;
			View view;
			for (int index = mBottomItemIndex; index >=mHighLightedItemIndex; index--, i++) {
				view = mAdapter.getView(index, null, mAdapterView);
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				if(layoutParams == null)
				{
					layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				}
				mAdapterView.addViewWhileLayout(view, i, layoutParams, false);
			}

			// Prefetches at most six cards after the back one, fewer near the end: with 10 items
			// and a back index of 2 it asks for positions 3 to 8, with 5 items only 3 and 4.
			int maxCardsToPrefetch = 6;
			if (mAdapter.getCount() - 1 - mBottomItemIndex < 6) maxCardsToPrefetch = mAdapter.getCount() - 1 - mBottomItemIndex;
			PreFetchFollowingCards(mBottomItemIndex + 1, maxCardsToPrefetch);
			
			
		} else {
			if (mNext) {
				adjustViewsForNext();
				// Checked after adjustViewsForNext, so the card at the last adapter position is
				// still added by that call and only later steps add none.
				if (mBottomItemIndex == mAdapter.getCount() - 1) {
					mReachAddLimitInNext = true;
				}
				mNext = false;
			} else if (mPrevious) {
				adjustViewForPrevious();
				mPrevious = false;
			}
		}
		
		
		// Skipped during a swipe-down so the fanned-out positions set by adjustCards and
		// positionChildrenUniformly are not overwritten.
		if(!isViewLockedForSwipeDown)
		{
			measureAndPositionChildren();		
		}				
	}

	
	
	/**
	 * Asks the adapter for views at startIndex up to startIndex + noOfCardsToPrefetch - 1 on a
	 * later handler turn and keeps none of them; nothing is posted for a count of zero or less,
	 * and the first exception ends the loop.
	 */
	private void PreFetchFollowingCards(final int startIndex, final int noOfCardsToPrefetch) {
		if (noOfCardsToPrefetch > 0) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					int index = startIndex;
					int highLimitIndex = startIndex + noOfCardsToPrefetch; 
					Log.v("InsightCardCache", "Will getView prefetch cards from insight : " + index + " to " + highLimitIndex + " Adapter count : " + mAdapter.getCount());
					while (index < highLimitIndex) {
						Log.v("InsightCardCache", "Will prefetch cards from insight : " + index + " to " + highLimitIndex + " Adapter count : " + mAdapter.getCount());
						try {
							mAdapter.getView(index, null, mAdapterView);
							index++;
						} catch(Exception e) {
							e.printStackTrace();
							break;
						}
						
					}
				}
			}, 1); 
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isGestureHandled = true;
	
		int action = event.getAction();		
		
		// Parsed as (in the bottom strip and not ACTION_UP) or swipe-down running, so a running
		// swipe-down rejects ACTION_UP too; a false return leaves the event unhandled.
		if((event.getY() > mAdapterView.getHeight() - mBottomPadding) && action!=MotionEvent.ACTION_UP || mIsSwipeDownRunning)
		{
			return false;
		}		
		
		if(isBusyLayouting)
		{
			isGestureHandled = false;
			return isGestureHandled;
		}
		
		switch (action) {
		// Starts a gesture: the last and origin points are both the down point, the stack view's
		// action flag is reset so one gesture triggers one action, and the swipe-down index
		// restarts from the back card.
		case MotionEvent.ACTION_DOWN:
			mXPosition = (int) event.getX();
			mYPosition = (int) event.getY();
			mXAnim = mXPosition;
			mYAnim = mYPosition;
			mAdapterView.setGotAction(false);
			mSwipeBottomIndex = mBottomItemIndex;
			isViewLockedForSwipeDown = false;
			break;
		case MotionEvent.ACTION_UP:
			int xDiffAnim = mXPosition - mXAnim;
			int yDiffAnim = mYPosition - mYAnim;
			
			// A release after dragging the front card; with a single card left the stack is reset
			// to position 0 instead of flying the card away.
			if(mIsViewLocked)
			{
				isBusyLayouting = true;
				
				if(mBottomItemIndex==mHighLightedItemIndex)
				{
					setCurrentItem(0,true, false, false);
					if(mZalbevelStackListener!=null)
					{
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mZalbevelStackListener.onCardChanged(mHighLightedItemIndex, 0);
								isBusyLayouting =  false;
							}
						}, 300);
						
						
					}
					
				}
				else
				{
					// Work out where the card flies off to, following the drag direction
				
					if (yDiffAnim == 0)
						yDiffAnim = 1;
					// Scales the drag vector so its larger component reaches a quarter past the
					// view: 200 px left and 100 px up on an 800 px wide view give rate 2,
					// horOffset 1000 and verOffset 500. yDiffAnim was raised to 1 above, so the
					// division is never by zero.
					float horOffset = 0, verOffset = 0;
					float rate = Math.abs((float) xDiffAnim / yDiffAnim);
					if (rate >= 1.0f) {
						horOffset = mAdapterView.getWidth() + mAdapterView.getWidth()/4;
						verOffset = (horOffset / rate);
					} else {
						verOffset = mAdapterView.getHeight() + mAdapterView.getHeight()/4;
						horOffset = (verOffset * rate);
					}
				
					// Rotation target of one degree per 20 px; flyAnimation sets its sign by
					// direction.
					float toAngle = (horOffset - mXAnim)/20;					
					if(xDiffAnim<0 && yDiffAnim<0)
					{												
						showNext(FLY_TOP_LEFT, (int)horOffset, (int)verOffset, toAngle);
					}
					else if(xDiffAnim>0 && yDiffAnim<0)
					{
						showNext(FLY_TOP_RIGHT, (int)horOffset, (int)verOffset, toAngle);
					}
					else if(xDiffAnim<0 && yDiffAnim>0)
					{
						showNext(FLY_BOTTOM_LEFT,(int)horOffset, (int)verOffset, toAngle);
					}
					else if(xDiffAnim>0 && yDiffAnim>0)
					{
						showNext(FLY_BOTTOM_RIGHT, (int)horOffset, (int)verOffset, toAngle);
					}
					else if((xDiffAnim == 0) || (yDiffAnim == 0))
					{
					    // Reached only when xDiffAnim is 0, because a zero yDiffAnim was already
					    // turned into 1; the card then animates to zero offset before it is
					    // hidden.
					    showNext(FLY_TOP_LEFT, 0, 0, toAngle);
					}
				}
				
				mXPosition = (int) event.getX();
				mYPosition = (int) event.getY();
			}
			
			// Release during a swipe-down: a front card whose top is at or below a third of the
			// height minus the bottom padding finishes the fan-out downward, a higher one runs
			// back up; both go through SwipeDownRunnable.
			View view = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// Check for swipe down
			if (view != null && view.getTop() >= mAdapterView.getHeight()/3-mBottomPadding && isViewLockedForSwipeDown && !mReachedSwipeDownLimit) {				
				mSwipeDownRunnable.setDirection(true);
				mHandler.postDelayed(mSwipeDownRunnable, 3);			
			} 
			else if(view != null && view.getTop() < mAdapterView.getHeight()/3 -mBottomPadding && isViewLockedForSwipeDown && !mReachedSwipeDownLimit)
			{				
				mSwipeDownRunnable.setDirection(false);
				mHandler.postDelayed(mSwipeDownRunnable, 3);
			}
			else if (mReachedSwipeDownLimit) {
				// The swipe-down already ran past the adapter's last card, so the stack switches
				// straight to unstacked mode; the controller swap comes 200 ms after the listener
				// is told.
				mReachedSwipeDownLimit = false;
				
				mZalbevelStackListener.onStackModeChanged(ZalbevelStackView.StackFactory.STATE_UNSTACK);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapterView
								.changeStackController(
										ZalbevelStackView.StackFactory.STATE_UNSTACK,
										mHighLightedItemIndex == 0 ? mHighLightedItemIndex
												: mHighLightedItemIndex );
						mAdapterView.setCardChangeListener(mZalbevelStackListener);
						mIsSwipeDownRunning = false;
						isViewLockedForSwipeDown = false;
					}
				}, 200);			
			}			
			// Every release ends any front-card drag.
			mIsViewLocked = false;
			break;
		case MotionEvent.ACTION_MOVE:			
			// While the front card is locked it follows the finger: translation is the offset from
			// the down point and rotation one degree per 20 px of horizontal offset, so 100 px to
			// the right gives 5 degrees.
			if(mIsViewLocked && mAdapterView.getChildCount() > 0 && !isViewLockedForSwipeDown)
			{
				View v = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				int xDiff = 0, yDiff = 0;
				if(v!=null)
				{
					xDiff = (int) event.getX() - mXPosition;
					yDiff = (int) event.getY() - mYPosition;
					float angle = (event.getX()-mXAnim)/20;
					v.setRotation(angle);
					v.setTranslationX(event.getX()-mXAnim);
					v.setTranslationY(event.getY()-mYAnim);
					mXPosition = (int) event.getX();
					mYPosition = (int) event.getY();				
				}				
				return true;
			}
		
			// Horizontal distance is start minus current, so positive means the finger moved left;
			// vertical is current minus start, so positive means downward.
			int xDiff = mXPosition - (int) event.getX();
			int yDiff = (int) event.getY() - mYPosition;
			// The context must be ZalbevelHomeScreenActivity or this cast throws. A leftward move
			// over 60 px steps back one card; a rightward one over 60 px only locks the top card
			// for dragging.
			if ((xDiff) > 60 && !mAdapterView.isGotAction() && ((ZalbevelHomeScreenActivity)context).getPageState() == 0 && !isViewLockedForSwipeDown)  {
				isBusyLayouting = true;
				showPrevious();
				mAdapterView.setGotAction(true);
			} 
			else if((xDiff) < -60 && !mAdapterView.isGotAction() && ((ZalbevelHomeScreenActivity)context).getPageState() == 0 && !isViewLockedForSwipeDown  && mAdapterView.getChildCount() > 0)
			{				
				mIsViewLocked = true;
				mAdapterView.setGotAction(true);
				mXPosition = (int) event.getX();
				mYPosition = (int) event.getY();
			}
			
			// A downward drag over 100 px starts a swipe-down when more than one card is shown and
			// the front card is not one of the hint cards; the cards are first laid out at uniform
			// size before adjustCards moves them.
			if ((yDiff) > 100 && !mAdapterView.isGotAction() && ((ZalbevelHomeScreenActivity)context).getPageState() == 0 && !isViewLockedForSwipeDown && mAdapterView.getChildCount() > 1 && mAdapterView.getChildAt(mAdapterView.getChildCount() - 1).getTag() != HintCardHelper.DUMMY_URL_HINT_1 && mAdapterView.getChildAt(mAdapterView.getChildCount() - 1).getTag() != HintCardHelper.DUMMY_URL_HINT_2)
			{
				isViewLockedForSwipeDown = true;					
				positionChildrenUniformly();	
				mXPosition = (int) event.getX();
				mYPosition = (int) event.getY();				
				FlurryAgent.logEvent(Constants.EVENT_INSIGHT_SCREEN_SWIPE_DOWN_MOTION);
				return true;
			}
			// Each later move shifts the front card by the vertical delta since the previous
			// event.
			if(isViewLockedForSwipeDown && !mReachedSwipeDownLimit)
			{				
				int y = (int) event.getY()-mYPosition;
				adjustCards(y);
				mXPosition = (int) event.getX();
				mYPosition = (int) event.getY();
				return true;
			}		
			break;
		default:
			break;
		}
		return isGestureHandled;
	}

	/**
	 * Runs from onLayout after showNext has advanced both indexes: the flown front child is
	 * removed and, unless the add limit is set, the card at the new mBottomItemIndex joins at
	 * child 0 behind the rest. When a listener is set it hears of the change 200 ms later, which
	 * is also when the busy flag clears.
	 */
	@Override
	public void adjustViewsForNext() {
	
		
		final View view = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		 mAdapterView.removeViewInLayout(view);
		 
		 if (!mReachAddLimitInNext) {
			 View v = mAdapter.getView(mBottomItemIndex, null, mAdapterView);
			 PreFetchFollowingCards(mBottomItemIndex + 1, 1);
	
			 ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
	
			 if(layoutParams == null)
			 {
				 layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			 }
	
			 mAdapterView.addViewWhileLayout(v, 0, layoutParams, false);			 
		 }
		if(mZalbevelStackListener!=null)
		{
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mZalbevelStackListener.onCardChanged(mHighLightedItemIndex, 0);
					isBusyLayouting=false;	/* Busy layouting flag */					
				}
			},200);			
			
		}		
		 
	}

	/**
	 * Runs from onLayout after showPrevious has lowered mHighLightedItemIndex: the card for that
	 * position is added as the last, front child while invisible, and 10 ms later animatePrevious
	 * slides it in. The back child is removed unless showPrevious set the remove limit.
	 */
	@Override
	public void adjustViewForPrevious() {
			final View v = mAdapter.getView(mHighLightedItemIndex, null, mAdapterView);
			// Warms the position before the new front card, which a further step back would need.
			if (mHighLightedItemIndex > 0) {
				PreFetchFollowingCards(mHighLightedItemIndex - 1, 1);
			}
			ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
			if(layoutParams == null)
			{
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
			v.setVisibility(View.INVISIBLE);	
			mAdapterView.addViewWhileLayout(v, mAdapterView.getChildCount(), layoutParams, false);
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					animatePrevious();
					
				}
			}, 10);
			
			if(!mReachRemoveLimitInPrevious)
			{
				final View view = mAdapterView.getChildAt(0);			
				mAdapterView.removeViewInLayout(view);
			}
			if(mZalbevelStackListener!=null)
			{
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mZalbevelStackListener.onCardChanged(mHighLightedItemIndex, 0);
						isBusyLayouting=false;	/* Busy layouting flag */						
					}
				}, 200);		

			}		
	}

	/**
	 * Advances the window by one and flies the front card away; the layout change waits for the
	 * animation end, which hides the card and requests layout so onLayout runs adjustViewsForNext.
	 * With one card left nothing moves and the busy flag clears.
	 */
	@Override
	public void showNext(int MODE, int toX, int toY, float toAngle) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			isBusyLayouting=false;	/* Busy layouting flag */
			return;
		}
		
		if(mBottomItemIndex == mHighLightedItemIndex)
		{
			isBusyLayouting=false;	/* Busy layouting flag */
			return;
		}
		
		mNext = true;
		mPrevious = false;
		// Each index is clamped to the last adapter position, so at the end only the front index
		// moves: with 5 items and a window of 3 to 4, the step gives 4 to 4.
		mBottomItemIndex++;
		if (mBottomItemIndex >= mAdapter.getCount()) {
			mBottomItemIndex--;
		}

		mHighLightedItemIndex++;
		if (mHighLightedItemIndex >= mAdapter.getCount()) {
			mHighLightedItemIndex--;
		}	
		
		
		
		switch (MODE) {
		case ANIM_FLY_TOP_RIGHT:
			flyAnimation(FLY_TOP_RIGHT, toX, toY, toAngle);
			break;

		case ANIM_FLY_TOP_LEFT:
			flyAnimation(FLY_TOP_LEFT, toX, toY, toAngle);
			break;
		case ANIM_FLY_BOTTOM_RIGHT:
			flyAnimation(FLY_BOTTOM_RIGHT, toX, toY, toAngle);
			break;
		case ANIM_FLY_BOTTOM_LEFT:
			flyAnimation(FLY_BOTTOM_LEFT, toX, toY, toAngle);
			break;
		case ANIM_FLY_AUTOMATICALLY:			
			flyAnimation(ANIM_FLY_AUTOMATICALLY, toX, toY, toAngle);
			break;	

		default:
			break;
		}

	
	}

	/**
	 * Steps back one card unless already at position 0. If back and front are less than two apart,
	 * e.g. front 4 and back 5, only the front drops (to 3), widening the window; otherwise both
	 * drop and the add limit clears because a back card will be removed. The requested layout
	 * reaches adjustViewForPrevious through mPrevious.
	 */
	@Override
	public void showPrevious() {
		if (mAdapter != null && mAdapter.getCount() != 0 && mHighLightedItemIndex != 0) {
				
				mPrevious = true;
				mNext = false;

				if (mBottomItemIndex - mHighLightedItemIndex < 2) {
					mHighLightedItemIndex--;
					mReachRemoveLimitInPrevious = true;
				} else {
					mReachRemoveLimitInPrevious = false;
					mReachAddLimitInNext = false;

					mHighLightedItemIndex--;
					mBottomItemIndex--;
				}

				
				mAdapterView.requestLayout();
		} else {			
				/* Nothing will be laid out, so the busy flag is cleared here */
				Log.v(TAG,"Action for : returning from previous");
				isBusyLayouting=false;	/* Busy layouting flag */
		}
	}

	/**
	 * Resets the window to the first DEFAULT_CHILD_COUNT positions: 10 items give front 0 and back
	 * 2, 2 items give back 1, and a count of 3 or less sets the add limit. With shouldRelayout the
	 * children are dropped so the next onLayout rebuilds them; the busy flag clears after the next
	 * measureAndPositionChildren.
	 */
	@Override
	public void setAdapter(HomeStackAdapter adapter, boolean shouldRelayout) {
		isBusyLayouting = true;
		
		mAdapter = adapter;
		mReachAddLimitInNext = false;
		mReachRemoveLimitInPrevious = false;

		mBottomItemIndex = mAdapter.getCount() < DEFAULT_CHILD_COUNT ? mAdapter.getCount()-1 : (DEFAULT_CHILD_COUNT - 1);
		mHighLightedItemIndex = 0;

		if (mAdapter.getCount() <= DEFAULT_CHILD_COUNT) {
			mReachAddLimitInNext = true;
		}
		
		if(shouldRelayout)
		{
			mAdapterView.removeAllViewsInLayout();
			mAdapterView.requestLayout();
		}
	}

	@Override
	public int getStackTopAdapterIndex() {
		return mHighLightedItemIndex;
	}

	@Override
	public int getStackBottomAdapterIndex() {
		return mBottomItemIndex;
	}

	@Override
	public void setCardChangeListener(
			ZalbevelStackListener zalbevelStackListener) {
		mZalbevelStackListener = zalbevelStackListener;
	}

	@Override
	public boolean isSwipeDownRunning() {		
		return mIsSwipeDownRunning;
	}	

	@Override
	public boolean onDown(MotionEvent e) {		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
		
	}

	/**
	 * Forwards a tap to the front card's expert image as a click; the tap is reported handled
	 * whether or not it hit the image.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		View v = mAdapterView.getChildAt(mAdapterView.getChildCount()-1);
		if(v!=null)
		{
			ImageView iv =(ImageView) v.findViewById(R.id.homepage_expert_image);
			if(iv!=null)
			{
				int x = (int)e.getX();
				int y = (int)e.getY();			
				// The tap opens the expert image only when it falls within that image's bounds, taken
				// in the stack's coordinates as the tap is, and page state is 0.
				Rect bounds = new Rect();
				iv.getDrawingRect(bounds);
				mAdapterView.offsetDescendantRectToMyCoords(iv, bounds);
				if((x>bounds.left && x<bounds.right) && (y>bounds.top && y<bounds.bottom) && ((ZalbevelHomeScreenActivity)context).getPageState() ==  0)
				{
					iv.performClick();				
				}
			}
			
		}
		
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	/**
	 * Lays children out as nested cards: child i of count is inset by (count - i) horizontal
	 * offsets on each side and pushed down by i vertical offsets, so the front child is widest and
	 * lowest. With 3 children, a 1080 px view and a 36 px offset, child 0 spans 108 to 972 and the
	 * front child 36 to 1044.
	 */
	private void measureAndPositionChildren()
	{
		final int count = mAdapterView.getChildCount();
		Log.v(TAG, "Total no. of children : " + count);
		for (int i = 0; i < count; i++) {
			final View child = mAdapterView.getChildAt(i);
			int height = 0;
			int width = 0;
			
			// A single card gets one offset of inset on each side and starts one vertical offset
			// down.
			if(count == 1)
			{
				height = mAdapterView.getHeight() - mVerticalOffset - mBottomPadding;
				width = mAdapterView.getWidth() - mHorizontalOffset*2;
			}
			else
			{
				height = mAdapterView.getHeight() - (count-i) * mVerticalOffset - mBottomPadding;
				width = mAdapterView.getWidth() - (count-i) *2* mHorizontalOffset;
			}
			child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					 View.MeasureSpec.makeMeasureSpec(height-35, View.MeasureSpec.EXACTLY));
			
			 int left = (count-i) * mHorizontalOffset;
			 int right =  mAdapterView.getWidth() - (count-i) * mHorizontalOffset;
			 
			 int top;
			 int bottom;
			 
			 if(count == 1)
			 {
				 top = mVerticalOffset;
				 bottom = child.getMeasuredHeight() + (2 * mVerticalOffset);
			 }
			 else
			 {
				 top = i * mVerticalOffset;
				 bottom =  child.getMeasuredHeight() + mVerticalOffset * i;
			 }			 
			 
			 child.layout(left, top, right,bottom);
		}
		
		// Ends a busy period 100 ms after the layout that completes it.
		if(isBusyLayouting)
		{
			mHandler.postDelayed(
					new Runnable() {

					@Override
					public void run() {
						isBusyLayouting=false;	/* Busy layouting flag */						
						}}, 100);
		}
	}
	
	/**
	 * Animates the front child's bounds, with the default animator duration, to a one-offset
	 * horizontal inset, with top and bottom each pulled in by (count - 1) vertical offsets.
	 */
	private void doResetAnimation()
	{
		final int count = mAdapterView.getChildCount();
		if(count>0)
		{
			final View view = mAdapterView.getChildAt(mAdapterView.getChildCount() -1);
			int left = 1 * mHorizontalOffset;
			int right =  mAdapterView.getWidth() - 1 * mHorizontalOffset;
			int top = (count-1) * mVerticalOffset;
			int bottom = mAdapterView.getHeight() - (count-1) * mVerticalOffset;
			
			ObjectAnimator topAnimatior = ObjectAnimator.ofObject(view, "top",
					new IntEvaluator(), view.getTop(), top);
			ObjectAnimator leftAnimatior = ObjectAnimator.ofObject(view, "left",
					new IntEvaluator(), view.getLeft(), left);
			ObjectAnimator righttAnimatior = ObjectAnimator.ofObject(view, "right",
					new IntEvaluator(), view.getRight(), right);
			ObjectAnimator bottomAnimatior = ObjectAnimator.ofObject(view, "bottom",
					new IntEvaluator(), view.getBottom(), bottom);
			
			AnimatorSet set = new AnimatorSet();
			set.playTogether(leftAnimatior, topAnimatior, bottomAnimatior, righttAnimatior);
			set.start();
		}
		
	}

	/**
	 * Moves the front child by translation and rotation over 300 ms; each direction sets the
	 * signs, so FLY_TOP_RIGHT negates both offsets and the angle while FLY_BOTTOM_RIGHT keeps all
	 * three positive. ANIM_FLY_AUTOMATICALLY ignores the arguments and uses 25 degrees, a quarter
	 * past the view width to the right and 200 px down.
	 */
	private void flyAnimation(final int mode, int toX, int toY, float toAngle) {
		if (mAdapterView.getChildCount() > 0) {
			final View view = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);

			float toDeg = 0f;
			
			
			switch (mode) {
			case FLY_TOP_RIGHT:
				toDeg = -toAngle;
				toX = -toX;
				toY = -toY;
				break;
			case FLY_TOP_LEFT:
				toDeg = toAngle;
				toY = -toY;		
				break;
			case FLY_BOTTOM_LEFT:
				toDeg = -toAngle;
				toX = -toX;
				break;
			case FLY_BOTTOM_RIGHT:
				toDeg = toAngle;
				break;
			case ANIM_FLY_AUTOMATICALLY:
				toDeg = 25f;
				toX =  mAdapterView.getWidth() + mAdapterView.getWidth()/4;
				toY = 200;
				break;

			default:
				break;
			}

			ObjectAnimator translationXAnimator = ObjectAnimator.ofObject(view,
					"TranslationX", new FloatEvaluator(),
					view.getTranslationX(), toX);
			ObjectAnimator translationYAnimator = ObjectAnimator.ofObject(view,
					"TranslationY", new FloatEvaluator(),
					view.getTranslationY(),  toY);
			ObjectAnimator rotationAnimator = ObjectAnimator.ofObject(view,
					"Rotation", new FloatEvaluator(), view.getRotation(), toDeg);
			
			translationXAnimator.setDuration(300);					
			translationYAnimator.setDuration(300);
			rotationAnimator.setDuration(300);			
			AnimatorSet set = new AnimatorSet();
			set.playTogether(translationXAnimator, translationYAnimator,
					rotationAnimator);
						
			set.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				// Hiding the card and requesting layout is what lets onLayout run
				// adjustViewsForNext, where the view is removed.
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
					mAdapterView.requestLayout();					
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			set.start();
		}
	}

	/**
	 * Slides the newly added front child in from one view width to the right and 200 px down while
	 * turning it from 25 degrees to 0 over 300 ms; the child becomes visible when the animation
	 * starts, and an exception is printed and skipped.
	 */
	private void animatePrevious() {
		try {
			final View v = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			final ObjectAnimator objectAnimator = ObjectAnimator.ofObject(v,
					"Rotation", new IntEvaluator(), 25, 0);
			final ObjectAnimator xAnimator = ObjectAnimator.ofObject(v,
					"TranslationX", new IntEvaluator(), mAdapterView.getWidth(), 0);
			
			final ObjectAnimator yAnimator = ObjectAnimator.ofObject(v,
					"TranslationY", new IntEvaluator(), 200, 0);
			
			xAnimator.setDuration(300);
									
			yAnimator.setDuration(300);
			objectAnimator.setDuration(300);
			final AnimatorSet set = new AnimatorSet();
			set.playTogether(xAnimator, yAnimator, objectAnimator);
		
			set.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					v.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			
						
			set.start();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores positions outside the adapter. A step of exactly one either way without relayout is
	 * animated through showNext or showPrevious; any other request rebuilds the window from the
	 * given front position with the back index capped at the last item, so on 10 items index 8
	 * gives 8 to 9 and sets the add limit.
	 */
	@Override
	public void setCurrentItem(int index, boolean shouldRelayout, boolean isFromUnStack, boolean isHintCardRemoved) {
		
		if(mAdapter==null || ((mAdapter!=null) && (index < 0 || index >= mAdapter.getCount())))
		{
			return;
		}	
		
		if(index-mHighLightedItemIndex==1 && !shouldRelayout)
		{			
			showNext(ANIM_FLY_AUTOMATICALLY, 0, 0, 0);
			return;
		}
		else if(mHighLightedItemIndex-index == 1 && !shouldRelayout)
		{
			showPrevious();
			return;
		}
      		
		isBusyLayouting = true;
		mReachAddLimitInNext = false;

		mHighLightedItemIndex = index;

		mBottomItemIndex = ((mHighLightedItemIndex + DEFAULT_CHILD_COUNT - 1) >= mAdapter.getCount()) ? mAdapter.getCount() - 1 : (mHighLightedItemIndex + DEFAULT_CHILD_COUNT - 1);
		
		if ((mAdapter.getCount() <= DEFAULT_CHILD_COUNT) || (mBottomItemIndex >= mAdapter.getCount() - 1)) {
			mReachAddLimitInNext = true;
		}	
		
		Log.v(TAG,"Setting current item as : " + index + "  Highlighted item : " + mHighLightedItemIndex);
		
		// The modes differ in which children survive: coming from the unstacked view keeps
		// matching ones, a plain jump removes all for onLayout to rebuild, and after a hint card
		// removal the children stay and are renumbered.
		if(isFromUnStack)
		{
			removeSelectedChildren();
		}
		else if(!isHintCardRemoved)
		{
			mAdapterView.removeAllViewsInLayout();
		} else if (isHintCardRemoved) {
			// Numbers children from the front (last child) backward starting at index; children
			// with a String tag keep it and store the number under R.integer.key_position, the
			// others get the number as their tag.
			int tempTag = index;
			int j = mAdapterView.getChildCount()-1;
			while (j >= 0) {
				View childView = mAdapterView.getChildAt(j);
				if (childView.getTag() instanceof String) {
					childView.setTag(R.integer.key_position, tempTag++);
				} else {
					childView.setTag(tempTag++);
				}
				j--;
			}
		}
		mAdapterView.requestLayout();
	}

	/**
	 * With more than DEFAULT_CHILD_COUNT children, keeps only those whose position tag lies in the
	 * window, drops the second child tagged 0, and adds adapter views at child 0 for window
	 * positions with no child; otherwise it removes all children so onLayout rebuilds from
	 * scratch.
	 */
	private void removeSelectedChildren() {
		if(mAdapterView.getChildCount() > DEFAULT_CHILD_COUNT)
		{
			for(int i = 0 ; i < mAdapterView.getChildCount() ; i++ )
			{
				final View view = mAdapterView.getChildAt(i);
				view.setTranslationY(0);
				view.setTranslationX(0);
				
				Object object = view.getTag();
				if(!(object instanceof String))	{
					int pos = ((Integer)object).intValue();
					if(pos < mHighLightedItemIndex || pos > mBottomItemIndex)
					{
						mAdapterView.removeViewInLayout(view);
						// Stepping i back after a removal keeps the child that shifted into this
						// slot from being skipped.
						i--;
					}
				} else if (object instanceof String) {
					int pos = ((Integer)view.getTag(R.integer.key_position)).intValue();
					if(pos < mHighLightedItemIndex || pos > mBottomItemIndex)
					{
						mAdapterView.removeViewInLayout(view);
						i--;
					}
				}
			}
			// Among children with an Integer tag of 0, the second one found is removed.
			int count = 0;
			for(int i = 0 ; i < mAdapterView.getChildCount() ; i++ )
			{
				final View view = mAdapterView.getChildAt(i);
				
				Object object = view.getTag();
				if(!(object instanceof String)) {
					int pos = ((Integer)object).intValue();
					if(pos == 0)
					{
						if(count == 1)
						{
							mAdapterView.removeViewInLayout(view);
							break;
						}
						count++;
					}
				}
			}
			
			// Add unaccounted children if any
			int mBottomMostUnfilledItemIndex = mHighLightedItemIndex;			
			Log.v(TAG, "Form remove selected children :  Highlight index : " + mHighLightedItemIndex + " Bottom index : " + mBottomItemIndex);
			// Walks each window position from front to back and checks all children's position
			// tags for it; a position with no child gets a new adapter view at index 0.
			while(mBottomMostUnfilledItemIndex <= mBottomItemIndex)
			{
				boolean isBottomItemAccounted = false;
				for(int i = 0 ; i < mAdapterView.getChildCount() ; i++ )
				{
					final View view = mAdapterView.getChildAt(i);
					int pos = 0;
					if(view.getTag() instanceof String) {
						pos = (Integer) view.getTag(R.integer.key_position);
					} else {
						pos = (Integer) view.getTag();
					}
					if(pos == mBottomMostUnfilledItemIndex)
					{
						isBottomItemAccounted = true;
						break;
					}
				}
				
				if(!isBottomItemAccounted) {
					View v = mAdapter.getView(mBottomMostUnfilledItemIndex, null, mAdapterView);												 
					ViewGroup.LayoutParams layoutParams = v.getLayoutParams();					 
					if(layoutParams == null)
					{
						layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					}					 
					mAdapterView.addViewWhileLayout(v, 0, layoutParams, false);
				}
				mBottomMostUnfilledItemIndex++;
			}			
		}
		else
		{
			mAdapterView.removeAllViewsInLayout();
		}
	}
			
	/**
	 * Gives every child the same width, one horizontal offset in from each side, and the same
	 * height, with tops one vertical offset apart, as the starting shape for a swipe-down.
	 */
	private void positionChildrenUniformly() {		
		int count = mAdapterView.getChildCount();					
		for (int i = 0; i < count; i++) {
			final View child = mAdapterView.getChildAt(i);
			int width = mAdapterView.getWidth() -  mHorizontalOffset * 2;
			int height = mAdapterView.getHeight() - mBottomPadding;
			child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					 View.MeasureSpec.makeMeasureSpec(height-35, View.MeasureSpec.EXACTLY));
						
			 int left = mHorizontalOffset;
			 int right = mAdapterView.getWidth() - mHorizontalOffset;
			 
			 int top = i * mVerticalOffset;
			 int bottom =  child.getMeasuredHeight() + mVerticalOffset * i;
			 			 
			 child.layout(left, top, right,bottom);
		}
	}

	/**
	 * Moves the front card's top by y while pinning its bottom to the padding line, then walks
	 * toward child 0 placing each card one step, an eighth of the usable height, above the next
	 * until a top falls to that step or less. With a 1000 px view, 200 px padding and the front
	 * top at 350, the step is 100 and the cards behind get tops 250, 150 and 50.
	 */
	private void adjustCards(int y)
	{		
		int offset = (mAdapterView.getHeight() - mBottomPadding) / 8;		
		View view = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);		
		// lay out bottom most card
		int left = view.getLeft();
		int right = view.getRight();
		int bottom = mAdapterView.getHeight()- mBottomPadding;
		
		view.layout(left, view.getTop()+y, right, bottom);
		
		int top = view.getTop();
		int minPos = offset; // Min y-coord from top where top should not go. Future views will be added at this top position.
		int childCount = mAdapterView.getChildCount() - 1;  // Index to the top view
		
		while (top > minPos) {
			childCount--;
			top -= minPos;
			
			// Running out of children means the fan-out needs a card past the current back one:
			// the next adapter item is inserted as child 0 with its top at 0, and childCount rises
			// by one because the former child 0 now sits at index 1. Past the adapter's end the
			// swipe-down limit is set instead.
			if (childCount == 0)
			{
				// Final bottom card
				View v = null;
				mSwipeBottomIndex++;
				if(mSwipeBottomIndex <= mAdapter.getCount()-1)
				{
					v = mAdapter.getView(mSwipeBottomIndex, null, mAdapterView);
				}
				else
				{
					mReachedSwipeDownLimit = true;
					mSwipeBottomIndex--;
				}

				if (v != null)
				{
					ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
					if(layoutParams == null)
					{
						layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					 }			
					 mAdapterView.addViewWhileLayout(v, 0, layoutParams, false);
					 int width = mAdapterView.getWidth() -  mHorizontalOffset * 2;
					 int height = mAdapterView.getHeight() - mBottomPadding;
					 v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					 View.MeasureSpec.makeMeasureSpec(height-35, View.MeasureSpec.EXACTLY));
					 v.layout(left, 0, right, bottom);
					 childCount++;
				}
			}			
			
			if (childCount >= 0) {
				View child = mAdapterView.getChildAt(childCount);
				child.layout(left, top, right, bottom);
			}
		}
	}

	/**
	 * Finishes a released swipe-down by repeating adjustCards in 40 px steps, downward or upward
	 * as set by setDirection before posting. It ends in the unstacked controller once the front
	 * card's top is within an eighth of the height above the padding line, or restores the stacked
	 * layout once that top is at most one vertical offset.
	 */
	private class SwipeDownRunnable implements Runnable
	{
		private int mDirection;
		
		public void setDirection(boolean down)
		{
			if(down)
			{
				mDirection = 1;
			}
			else
			{
				mDirection = -1;				
			}
		}
		
		@Override
		public void run() {
			
			if(!mReachedSwipeDownLimit)
			{
				adjustCards(mDirection*40);			
				View bottomMostView = mAdapterView.getChildAt(mAdapterView.getChildCount()-1);
				
				
				if(bottomMostView.getTop() >= mAdapterView.getHeight() - mBottomPadding - mAdapterView.getHeight()/8)
				{
					
					mZalbevelStackListener.onStackModeChanged(ZalbevelStackView.StackFactory.STATE_UNSTACK);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mAdapterView
									.changeStackController(
											ZalbevelStackView.StackFactory.STATE_UNSTACK,
											mHighLightedItemIndex == 0 ? mHighLightedItemIndex
													: mHighLightedItemIndex );
							mAdapterView.setCardChangeListener(mZalbevelStackListener);
							mIsSwipeDownRunning = false;
							isViewLockedForSwipeDown = false;
						}
					}, 200);
					
								
				}
				else if(bottomMostView.getTop() <= mVerticalOffset)
				{					
					// Removing from child 0 drops the back cards added by adjustCards and keeps
					// the front DEFAULT_CHILD_COUNT children.
					while(mAdapterView.getChildCount() > DEFAULT_CHILD_COUNT)
					{
						mAdapterView.removeViewInLayout(mAdapterView.getChildAt(0));
					}
										
					measureAndPositionChildren();
					mIsSwipeDownRunning = false;
					isViewLockedForSwipeDown = false;
				}
				else
				{
					mIsSwipeDownRunning = true;
					// Reposting itself without delay makes one step per handler turn until an end
					// condition is met.
					mHandler.post(this);
				}
			}
			else
			{						
				// A limit reached during the animation ends it in unstacked mode, as a release
				// past the limit does.
				mZalbevelStackListener.onStackModeChanged(ZalbevelStackView.StackFactory.STATE_UNSTACK);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapterView
								.changeStackController(
										ZalbevelStackView.StackFactory.STATE_UNSTACK,
										mHighLightedItemIndex == 0 ? mHighLightedItemIndex
												: mHighLightedItemIndex );
						mAdapterView.setCardChangeListener(mZalbevelStackListener);
						mIsSwipeDownRunning = false;
						isViewLockedForSwipeDown = false;
					}
				}, 200);					
			}
		}		
	};
}
