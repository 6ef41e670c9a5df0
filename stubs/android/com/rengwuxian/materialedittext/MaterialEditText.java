/*
 * Stand-in for the MaterialEditText library (com.rengwuxian.materialedittext), in the customised
 * form this app calls (setCrossColor, setError2, setTypedTextColor, setRightIcon): an edit text
 * that draws its own underline (the primary colour while focused, the error colour in error) and
 * its error text under the line, and, once a cross colour is set, a clear cross at its right end
 * while it has focus and text; a tap on the cross clears the text. Only android: attributes are
 * read; no floating label is enabled, so its colour is only kept.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

public class MaterialEditText extends AppCompatEditText {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint errorPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int primaryColor, underlineColor, errorColor, floatingLabelTextColor, crossColor;
    private boolean crossEnabled, crossPressed;
    private CharSequence error;
    private float density;
    // room under the text for the line and one line of error text, and at the right for the cross
    private int errorRoom, crossRoom;

    public MaterialEditText(Context context) {
        super(context);
        init(null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        density = getResources().getDisplayMetrics().density;
        errorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = errorPaint.getFontMetrics();
        errorRoom = (int) Math.ceil(10 * density + metrics.descent - metrics.ascent);
        crossRoom = (int) (32 * density);

        TypedValue accent = new TypedValue();
        primaryColor = getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                ? accent.data : getCurrentTextColor();
        underlineColor = (getCurrentTextColor() & 0x00FFFFFF) | 0x44000000;
        errorColor = 0xFFE7492E;
        floatingLabelTextColor = getCurrentHintTextColor();

        // The underline is drawn here; the platform's edit text background would add a second one.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null)
            setBackground(null);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + errorRoom);
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
        invalidate();
    }

    public void setFloatingLabelTextColor(int color) {
        floatingLabelTextColor = color;
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setErrorColor(int color) {
        errorColor = color;
        invalidate();
    }

    /** Colour of the clear cross; the first call turns the cross on. */
    public void setCrossColor(int color) {
        crossColor = color;
        if (!crossEnabled) {
            crossEnabled = true;
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + crossRoom, getPaddingBottom());
        }
        invalidate();
    }

    /** The colour of the typed text. */
    public void setTypedTextColor(int color) {
        setTextColor(color);
    }

    /** Shows the icon as the right compound drawable, keeping the others. */
    public void setRightIcon(Drawable icon) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], icon, drawables[3]);
    }

    /** Shows the error under the line in the error colour (no popup); null clears it. */
    @Override
    public void setError(CharSequence error) {
        this.error = error;
        invalidate();
    }

    public void setError2(String error) {
        setError(error);
    }

    @Override
    public CharSequence getError() {
        return error;
    }

    private boolean isCrossShown() {
        return crossEnabled && hasFocus() && isEnabled() && length() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (crossPressed || isCrossShown()) {
            boolean onCross = event.getX() >= getWidth() - crossRoom;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (onCross) {
                        crossPressed = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (crossPressed)
                        return true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (crossPressed) {
                        crossPressed = false;
                        if (onCross)
                            setText("");
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    crossPressed = false;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getScrollX(), right = getScrollX() + getWidth();
        float lineTop = getScrollY() + getHeight() - errorRoom;
        boolean thick = error != null || hasFocus();
        paint.setColor(error != null ? errorColor : hasFocus() ? primaryColor : underlineColor);
        canvas.drawRect(left, lineTop, right, lineTop + (thick ? 2 : 1) * density, paint);

        if (error != null) {
            errorPaint.setColor(errorColor);
            CharSequence text = TextUtils.ellipsize(error, errorPaint,
                    Math.max(0, getWidth() - getPaddingLeft()), TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), left + getPaddingLeft(),
                    lineTop + 6 * density - errorPaint.getFontMetrics().ascent, errorPaint);
        }

        if (isCrossShown()) {
            float cx = right - crossRoom / 2f;
            float cy = getScrollY() + (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
            float arm = 5 * density;
            paint.setColor(crossColor);
            paint.setStrokeWidth(2 * density);
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, paint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, paint);
        }
    }
}
