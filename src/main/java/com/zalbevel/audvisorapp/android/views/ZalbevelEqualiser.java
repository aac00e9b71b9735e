/*
 * Draws five coloured vertical bars that rise and fall while playing. Turning playback on starts a
 * Handler loop that every 100 ms gives each bar a new random turn-around height, marks the bars as
 * updated and asks for a redraw; each draw then moves every bar's top edge 15 px and flips its
 * direction at the limits. The measured width is fixed to five bars plus five gaps, and a size
 * change or reset puts each bar back at its rest rectangle.
 */
package com.zalbevel.audvisorapp.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalbevel.audvisorapp.android.R;

import java.util.ArrayList;
import java.util.Random;

public class ZalbevelEqualiser extends View {

    /**
     * Holds exactly five items, built in init; every loop over indices 0 to 4 depends on that
     * count.
     */
    private ArrayList<EqualiserItem> equalisers;

    private static final int DEFAULT_BAR_WIDTH_DP = 2;

    private static final int DEFAULT_DIVIDER_WIDTH_DP = 2;

    private int mBarWidth;

    /**
     * Stays false after a reset until the next tick, so bars are drawn at rest and do not move.
     */
    private boolean isUpdated;

    private int mDividerWidth;

    private boolean isPlaying = false;

    /**
     * Each tick picks new targets; it reposts itself and invalidates only while isPlaying, so
     * clearing the flag stops the loop after the current tick.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < 5; i++) {
                equalisers.get(i).modifyItemTop();
            }
            isUpdated = true;
            if (isPlaying) {
                handler.postDelayed(this, 100);
                invalidate();
            }

        }
    };

    /**
     * 20 dp in pixels; targets fall in [mTop/4, mTop). With mTop 60 px, mTop/4 is 15 and
     * nextInt(45) gives 0 to 44, so targets run 15 to 59.
     */
    private int mTop;

    private Handler handler;

    public ZalbevelEqualiser(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Handler bound to the looper of the constructing thread, so ticks run on that thread.
        handler = new Handler();
        mTop = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                .getDisplayMetrics());
        init();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        if (!isPlaying) {
            handler.removeCallbacks(runnable);
        } else {
            // Removing any pending tick before posting keeps at most one tick queued even when
            // playback is switched on repeatedly.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 100);
        }
        this.isPlaying = isPlaying;
    }

    /**
     * Stops the loop, restores every bar to its rest rectangle and clears isUpdated so the next
     * draw does not move them.
     */
    public void resetEqualiser() {
        setPlaying(false);
        for (int i = 0; i < 5; i++) {
            equalisers.get(i).initDefaultSpecs(i);
        }
        isUpdated = false;
        invalidate();
    }

    /**
     * A closed screen takes its view off the window: the tick loop ends with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height comes from the super measurement; width is five bars plus five dividers, e.g. 2
        // dp at density 2 is 4 px each, giving 40 px.
        setMeasuredDimension(mBarWidth * 5 + mDividerWidth * 5, getMeasuredHeight());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // initDefaultSpecs reads getWidth and getHeight, so the rest rectangles must be rebuilt
        // whenever the size changes.
        for (int i = 0; i < 5; i++) {
            equalisers.get(i).initDefaultSpecs(i);
        }
        super.onSizeChanged(w, h, oldw, oldh);

    }

    private void init() {
        mBarWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BAR_WIDTH_DP, getResources()
                .getDisplayMetrics());

        mDividerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_DIVIDER_WIDTH_DP, getResources()
                .getDisplayMetrics());


        equalisers = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            EqualiserItem equaliser = new EqualiserItem();
            equalisers.add(equaliser);
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < 5; i++) {
            EqualiserItem equaliser = equalisers.get(i);
            equaliser.draw(canvas);
        }
        super.onDraw(canvas);
    }

    private int getRandomTop(int max) {
        // nextInt throws unless max is positive; mTop minus a quarter of itself is positive for
        // any mTop of 2 px or more.
        Random random = new Random();
        return random.nextInt(max);
    }

    private class EqualiserItem {

        private float top;

        private float bottom;

        private float left;

        private float right;

        private Paint paint;

        private RectF rect;

        private int mItemTop;

        private boolean mgoDown = true;

        private boolean mgoUp;


        public EqualiserItem() {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            rect = new RectF();
            mItemTop = (getRandomTop(mTop - mTop / 4)) + mTop / 4;

        }

        /**
         * Rest top uses integer division first: height 103 gives 103/5 = 20, times 4.5 = 90. Left
         * is width/5 times position, so a 40 px width places bars at 0, 8, 16, 24 and 32; colours
         * run green, orange, green, teal, green.
         */
        public void initDefaultSpecs(int position) {
            top = 0;
            switch (position) {
                case 0:
                    top = (getHeight() / 5) * 4.5f;
                    paint.setColor(getResources().getColor(R.color.secondary_green));
                    break;
                case 1:
                    top = (getHeight() / 5) * 4.5f;
                    paint.setColor(getResources().getColor(R.color.secondary_orange));
                    break;
                case 2:
                    top = (getHeight() / 5) * 4.5f;
                    paint.setColor(getResources().getColor(R.color.secondary_green));
                    break;
                case 3:
                    top = (getHeight() / 5) * 4.5f;
                    paint.setColor(getResources().getColor(R.color.secondary_teal));
                    break;
                case 4:
                    top = (getHeight() / 5) * 4.5f;
                    paint.setColor(getResources().getColor(R.color.secondary_green));
                    break;
            }
            bottom = getHeight();
            left = (getWidth() / 5) * position;
            right = left + mBarWidth;

            rect.bottom = bottom;
            rect.top = top;
            rect.left = left;
            rect.right = right;
        }

        private void modifyItemTop() {
            mItemTop = (getRandomTop(mTop - mTop / 4)) + mTop / 4;
        }

        /**
         * A larger top means a shorter bar. Trace from rest top 90 with target 40: first frame
         * moves to 105, which is at least 40, so it flips to up and climbs 15 px per frame until
         * top reaches 0 or less, then flips down toward the target again. The flip is checked
         * after drawing, so it takes effect from the next frame.
         */
        public void draw(Canvas canvas) {
            if (isUpdated) {
                if (mgoDown)
                    rect.top += 15;
                else
                    rect.top -= 15;
            }
            canvas.drawRect(rect, paint);
            if (rect.top >= mItemTop && mgoDown) {
                mgoDown = false;
                mgoUp = true;
            } else if (rect.top <= 0 && mgoUp) {
                mgoDown = true;
                mgoUp = false;
            }
        }

    }
}
