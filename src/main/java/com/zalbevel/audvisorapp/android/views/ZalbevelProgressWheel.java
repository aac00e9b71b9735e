/*
 * Draws a circular progress indicator: a thin grey full ring and a thicker teal arc that starts at
 * twelve o'clock and sweeps clockwise. Setting a percentage converts it to degrees and requests a
 * redraw. Each draw fits a square from the shorter side of the view and draws both strokes on the
 * same circle.
 */
package com.zalbevel.audvisorapp.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalbevel.audvisorapp.android.R;

public class ZalbevelProgressWheel extends View {
    public static final String TAG = ZalbevelProgressWheel.class.getSimpleName();

    // Sizes (with defaults in DP)
    private static final int WHEEL_RIM_WIDTH_DP = 1;
    private static final int WHEEL_PROGRESS_WIDTH_DP = 2;

    // Colors (with defaults)
    private int mProgressColor = getResources().getColor(
            R.color.secondary_teal
    );
    /**
     * Field initializers run after super() and before the constructor body, so both colours are
     * ready when init builds the paints.
     */
    private int mRimColor = getResources().getColor(
            R.color.progress_indicator_grey
    );

    // Paints
    private Paint mRim;
    private Paint mProgress;

    // Rectangles
    private RectF mViewBounds;

    // Sizes
    private int mLayoutWidth, mRimWidth, mLayoutHeight, mProgressWidth;

    /**
     * Returns degrees, not percent: 25 percent set earlier reads back as 90.
     */
    public float getCurrentProgress() {
        return mCurrentProgress;
    }


    private float mCurrentProgress;

    public ZalbevelProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Converts percent to degrees with no clamping, e.g. 50 becomes 180 and 150 becomes 540, which
     * drawArc renders as a full circle.
     */
    public void setPercentProgress(float progress) {
        this.mCurrentProgress = (progress * 360) / 100;
        invalidate();
    }

    private void init() {
        Resources resources = getResources();
        mProgressWidth = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, WHEEL_PROGRESS_WIDTH_DP,
                resources.getDisplayMetrics());
        mRimWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, WHEEL_RIM_WIDTH_DP,
                resources.getDisplayMetrics());

        mRim = new Paint();
        mRim.setColor(mRimColor);
        mRim.setStyle(Paint.Style.STROKE);
        mRim.setStrokeWidth(mRimWidth);
        mRim.setAntiAlias(true);

        mProgress = new Paint();
        mProgress.setColor(mProgressColor);
        mProgress.setStyle(Paint.Style.STROKE);
        mProgress.setStrokeWidth(mProgressWidth);
        mProgress.setAntiAlias(true);

        mViewBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mLayoutWidth = getWidth();
        mLayoutHeight = getHeight();

        // The square is anchored at the top-left; insetting by half the stroke keeps the thick
        // stroke inside it, plus a 10 px margin. For a 200 by 150 px view with a 6 px stroke, the
        // bounds run from 13 to 137 on both axes.
        int rectSide = Math.min(mLayoutHeight, mLayoutWidth);
        int adjust = 10;
        mViewBounds.set(
                mProgressWidth/2 + adjust, // left
                mProgressWidth/2 + adjust, // top
                rectSide - mProgressWidth/2 - adjust, // right
                rectSide - mProgressWidth/2 - adjust // bottom
        );

        // background rim
        canvas.drawArc(mViewBounds, 0, 360, false, mRim);

        // progress arc
        canvas.drawArc(mViewBounds, -90, mCurrentProgress, false, mProgress);

        super.onDraw(canvas);
    }
}
