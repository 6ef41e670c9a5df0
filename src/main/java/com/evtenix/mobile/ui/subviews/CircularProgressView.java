/*
 * Draws a ring-shaped progress indicator: a full-circle track, a secondary arc and a primary arc
 * on top, each sized by a progress value where 100 is a full circle. Progress is either set
 * directly or animated by ObjectAnimator, which calls the one-argument
 * setPrimaryProgress/setSecondaryProgress setters by property name and reads the getters for start
 * values. onSizeChanged builds the rectangle that onDraw strokes, and the most recent animator is
 * kept so attach and detach can start or cancel it.
 */
package com.evtenix.mobile.ui.subviews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;

import com.evtenix.core.util.Log;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * A class which represents a circular progress bar which can dynamically update it's state.
 */
public class CircularProgressView extends View {

    /**
     * Constants
     */
    private static double M_PI_2 = Math.PI / 2;

    /**
     * Private
     */
    private Paint progressPaintBackground, progressPaintPrimary, progressPaintSecondary;
    private Context context;
    /**
     * Colors are ARGB ints and widths are stroke widths in pixels; progress values are
     * percentages, so 100 sweeps the whole circle.
     */
    private int primaryProgress, secondaryProgress, backgroundColor, progressBarWidth, size, backgroundWidth, primaryColor, secondaryColor;
    private float padding;
    private int target;
    /**
     * Holds only the most recently started animator, so after setProgress animates both arcs,
     * attach and detach reach only the primary one.
     */
    private ObjectAnimator animation;
    /**
     * Bounds of the ring, created in onSizeChanged; onDraw needs it non-null, which holds once the
     * view has been sized.
     */
    private RectF drawingRect;

    public CircularProgressView(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Init the view and background properties.
     *
     * @param context The current context of the view.
     */
    private void init (Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        backgroundColor = ContextCompat.getColor(this.context, android.R.color.darker_gray);
        // Default stroke widths are 8 dp in pixels, e.g. density 2.0 gives 16 px; the int cast
        // drops any fraction.
        backgroundWidth = (int) (8 * density);
        primaryColor = ContextCompat.getColor(this.context, android.R.color.holo_orange_dark);
        progressBarWidth = (int) (8 * density);
        secondaryColor = ContextCompat.getColor(this.context, android.R.color.holo_orange_light);

        // Extra inset of the ring inside the view's own padding, scaled through AutoUtils from a
        // value of 30.
        padding = AutoUtils.getPercentWidthSize(30);
        // Each paint strokes an outline with flat butt ends, so arcs stop exactly at their sweep
        // angle; only color and width differ between the three paints.
        progressPaintBackground = new Paint() {{

            setDither(true);
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Cap.BUTT);
            setStrokeJoin(Join.BEVEL);
            setAntiAlias(true);
        }};

        progressPaintBackground.setColor(backgroundColor);
        progressPaintBackground.setStrokeWidth(backgroundWidth);

        progressPaintPrimary = new Paint() {{

            setDither(true);
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Cap.BUTT);
            setStrokeJoin(Join.BEVEL);
            setAntiAlias(true);
        }};
        progressPaintPrimary.setColor(primaryColor);
        progressPaintPrimary.setStrokeWidth(progressBarWidth);

        progressPaintSecondary = new Paint() {{

            setDither(true);
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Cap.BUTT);
            setStrokeJoin(Join.BEVEL);
            setAntiAlias(true);
        }};
        progressPaintSecondary.setColor(secondaryColor);
        progressPaintSecondary.setStrokeWidth(progressBarWidth);

        primaryProgress = 0;
    }

    /**
     * With animation the value moves over 500 ms through the reflective setter; otherwise it jumps
     * and the view redraws at once.
     */
    public void setPrimaryProgress(int primaryProgress, boolean shouldAnimate) {
        if(shouldAnimate)
            animateProgress("primaryProgress", primaryProgress);
        else {
            this.primaryProgress = primaryProgress;
            invalidate();
            requestLayout();
        }
    }

    public void setSecondaryProgress(int secondaryProgress, boolean shouldAnimate) {
        if(shouldAnimate)
            animateProgress("secondaryProgress", secondaryProgress);
        else {
            this.secondaryProgress = secondaryProgress;
            invalidate();
            requestLayout();
        }
    }

    public void setProgress(int primaryProgress, int secondaryProgress, boolean shouldAnimate) {
        // Posting queues the update on the view's UI-thread message queue, so callers off the UI
        // thread can use this method.
        post(new Runnable() {
            @Override
            public void run() {
                if (shouldAnimate) {
                    // Secondary starts first and primary second, so the animation field ends up
                    // holding the primary animator.
                    animateProgress("secondaryProgress", secondaryProgress);
                    animateProgress("primaryProgress", primaryProgress);
                } else {
                    CircularProgressView.this.primaryProgress = primaryProgress;
                    CircularProgressView.this.secondaryProgress = secondaryProgress;
                    invalidate();
                    requestLayout();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles run clockwise from 3 o'clock, so 270 is 12 o'clock and a negative sweep goes
        // counterclockwise; e.g. primaryProgress 25 gives a sweep of -90, from 12 o'clock to 9
        // o'clock. Drawing in this order puts primary over secondary over the track.
        canvas.drawArc(drawingRect, 270, 360, false, progressPaintBackground);
        canvas.drawArc(drawingRect, 270, -((secondaryProgress / 100f) * 360), false, progressPaintSecondary);
        canvas.drawArc(drawingRect, 270, -((primaryProgress / 100f) * 360), false, progressPaintPrimary);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidth = getMeasuredWidth();
        int specHeight = getMeasuredHeight();

        if (specHeight == 0) {
            specHeight = specWidth;
        }

        if (specWidth == 0) {
            specWidth = specHeight;
        }

        int w = specWidth - this.getPaddingLeft() - this.getPaddingRight();
        int h = specHeight - this.getPaddingTop() - this.getPaddingBottom();

        // Both sides come from the width spec's size, so the content is square whatever the height
        // spec says; e.g. width size 200 with 10 px padding on every side measures 220 by 220.
        w = h = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(this.getPaddingLeft() + w + this.getPaddingRight(), this.getPaddingTop() + h + this.getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring is inset by padding plus the view's own padding; e.g. a 220 px view with
        // padding 30 and view padding 10 gives (40, 40, 180, 180). Strokes are centred on this
        // path, so half the stroke width lies outside it.
        drawingRect = new RectF(
                padding + getPaddingLeft(),
                padding + getPaddingTop(),
                w - size - padding - getPaddingRight(),
                h - size - padding - getPaddingBottom()
        );
    }

    /**
     * Color and width setters only update the paint and do not invalidate, so the change shows on
     * the next redraw.
     */
    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        progressPaintSecondary.setColor(secondaryColor);
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        progressPaintPrimary.setColor(primaryColor);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        progressPaintBackground.setColor(backgroundColor);
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
        progressPaintBackground.setStrokeWidth(backgroundWidth);
    }

    public void setProgressBarWidth(int progressBarWidth) {
        this.progressBarWidth = progressBarWidth;
        progressPaintPrimary.setStrokeWidth(progressBarWidth);
        progressPaintSecondary.setStrokeWidth(progressBarWidth);
    }

    /**
     * ObjectAnimator given a single target value calls this getter to find where the animation
     * starts.
     */
    public int getPrimaryProgress() {
        return this.primaryProgress;
    }

    public int getSecondaryProgress() {
        return this.secondaryProgress;
    }

    /*
     * Use for Java reflection to access primaryProgress for object animation
     */
    public void setPrimaryProgress(int target) {
        this.primaryProgress = target;
    }

    /*
     * Use for Java reflection to access secondaryProgress for object animation
     */
    public void setSecondaryProgress(int target) {
        this.secondaryProgress = target;
    }

    /**
     * Use for java reflection to shift the progress on a the ring. Setting the target to 0 reverses the circle.
     *
     * @param target The target progress int from 0 - 100 to animate towards
     */
    private void animateProgress(String property, int target) {
        // Each call builds a new animator and replaces the field; an animator started earlier for
        // the other property keeps running.
        animation = ObjectAnimator.ofInt(this, property, target);
        animation.setDuration(500);
        animation.setInterpolator(new FastOutSlowInInterpolator());

        // Needed because the reflective setters only store the value; without this invalidate the
        // arc would not move during the animation.
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int value = (int) animation.getAnimatedValue();
                    invalidate();
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });

        animation.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the last animator when the view is attached again.
        if(animation != null)
            animation.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the animator from updating a view that is no longer in a
        // window.
        if(animation != null)
            animation.cancel();
    }
}
