/*
 * Draws a spinner: a full ring in the background color and a shorter arc in the primary color that
 * an ObjectAnimator rotates. The animator writes the angle property through setAngle on each
 * frame, and its update listener calls invalidate so onDraw paints the arc at the new angle.
 * onSizeChanged builds the drawing rectangle and starts a fresh animator. Attaching and detaching
 * restart and end that animator, and stopSpinning ends it and fills the whole ring. The setters
 * change the paints directly, so new colors and widths show on the next draw.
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
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evtenix.core.util.Log;
import com.zhy.autolayout.utils.AutoUtils;

/** A customized <code>View</code>, almost similar to an {@link android.widget.ProgressBar}.
 *  Create and manipulate it according to what you want to do.
 *  Good for suggesting ongoing processes.
 */
public class IndeterminateCircularProgressView extends View {

    private Context context;
    private RectF drawingRect;
    private Paint progressPaintBackground, progressPaintPrimary;
    /**
     * Angles and arc length are in degrees. angle is where the moving arc starts.
     */
    private int size, arcLength, backgroundColor, primaryColor, angle, target, progressBarWidth, backgroundWidth;
    /**
     * Inset in pixels taken from AutoUtils, applied on each side of the drawing rectangle on top
     * of the view's own padding.
     */
    private float padding;
    private ObjectAnimator animation;

    public IndeterminateCircularProgressView(Context context) {
        super(context);
        init(context);
    }

    public IndeterminateCircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndeterminateCircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets up the default colors, stroke widths and paints.
     *
     * @param context The context the view runs in
     */
    private void init(Context context) {
        this.context = context;

        float density = context.getResources().getDisplayMetrics().density;

        backgroundColor = ContextCompat.getColor(this.context, android.R.color.darker_gray);
        // 8 dp converted to pixels: on a density of 2.0 that is 16 px. The primary arc gets the
        // same width.
        backgroundWidth = (int) (8F * density);
        primaryColor = ContextCompat.getColor(this.context, android.R.color.holo_orange_dark);
        progressBarWidth = backgroundWidth;
        // The moving arc covers 60 of the circle's 360 degrees.
        arcLength = 60;
        padding = AutoUtils.getPercentWidthSize(30);

        // The anonymous subclass's initializer block makes each paint an anti-aliased stroke with
        // flat ends. Color and width are set right after.
        progressPaintBackground = new Paint() {
            {
                setDither(true);
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Paint.Cap.BUTT);
                setStrokeJoin(Paint.Join.BEVEL);
                setAntiAlias(true);
            }
        };

        progressPaintBackground.setColor(backgroundColor);
        progressPaintBackground.setStrokeWidth(backgroundWidth);

        progressPaintPrimary = new Paint() {
            {
                setDither(true);
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Paint.Cap.BUTT);
                setStrokeJoin(Paint.Join.BEVEL);
                setAntiAlias(true);
            }
        };

        progressPaintPrimary.setColor(primaryColor);
        progressPaintPrimary.setStrokeWidth(progressBarWidth);

        angle = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background ring starts at 270 degrees, the top, and sweeps the full circle. The arc
        // is drawn second so it sits on top. drawingRect is assigned only in onSizeChanged, which
        // layout runs before the first draw.
        canvas.drawArc(drawingRect, 270, 360, false, progressPaintBackground);
        // Angles run clockwise from the 3 o'clock position, so angle 0 starts the arc at the right
        // and 90 at the bottom.
        canvas.drawArc(drawingRect, angle, arcLength, false, progressPaintPrimary);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();

        heightSize = heightSize == 0 ? widthSize : heightSize;
        widthSize = widthSize == 0 ? heightSize : widthSize;

        widthSize = widthSize - getPaddingLeft() - getPaddingRight();
        heightSize = heightSize - getPaddingTop() - getPaddingBottom();

        // Square view sized by the width spec plus padding
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width spec of 200 px with 10 px padding on every side gives 220 x 220. The
        // height spec does not affect the result.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), width + getPaddingTop() + getPaddingBottom());
        Log.e("check size %d %d", width + getPaddingLeft() + getPaddingRight(), width + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: with w = h = 220 and 10 px view padding, the ring's centre line runs from
        // padding + 10 to 210 - padding on each axis.
        drawingRect = new RectF(padding + getPaddingLeft(), padding + getPaddingTop(), w - size - padding - getPaddingRight(), h - size - padding - getPaddingBottom());
        // Cancelling first keeps a resize from leaving a second animator running on the same
        // property.
        if (animation != null) {
            animation.cancel();
        }
        animateProgress("angle", 360);

        Log.e("check size changed %d %d", w, h);
    }

    /**
     * Recolors the ring paint instead of the view's background. The change shows on the next draw.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        progressPaintBackground.setColor(backgroundColor);
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        progressPaintPrimary.setColor(primaryColor);
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
        progressPaintBackground.setStrokeWidth(backgroundWidth);
    }

    public void setProgressBarWidth(int progressBarWidth) {
        this.progressBarWidth = progressBarWidth;
        progressPaintPrimary.setStrokeWidth(progressBarWidth);
    }

    public int getArcLength() {
        return arcLength;
    }

    /**
     * Takes effect on the next redraw, which the running animator requests on every frame.
     */
    public void setArcLength(int arcLength) {
        this.arcLength = arcLength;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    private void animateProgress(String name, int progression) {
        // Given a single target value, ObjectAnimator reads the start value from getAngle when it
        // starts. Each pass then runs from that angle up to the target, so starting from 0 gives
        // one full turn per pass.
        animation = ObjectAnimator.ofInt(this, name, progression);

        // One second per pass, linear and restarting forever: from 0 that is a steady 360 degrees
        // per second.
        animation.setDuration(1000);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.setRepeatMode(ObjectAnimator.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator itself sets the property through setAngle. This listener only
                // requests a redraw so onDraw picks up the new angle.
                try {
                    int angle = (int) animation.getAnimatedValue();
                    invalidate();
                } catch(Exception e){
                    Log.w(e);
                }
            }
        });

        animation.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Resumes the existing animator when the view returns to a window. There is none before
        // onSizeChanged has created one.
        if(animation != null) {
            animation.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(animation != null) {
            // end() jumps the animator to its final value, so angle is left at 360 after
            // detaching.
            animation.end();
        }
    }

    public void stopSpinning(){
        // A 360-degree arc drawn from angle 0 covers the background ring entirely in the primary
        // color. angle is set to 0 after end(), which had pushed it to 360.
        arcLength = 360;
        if(animation != null){
            animation.end();
        }

        angle = 0;
        invalidate();
    }

}
