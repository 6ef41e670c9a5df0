/*
 * An EditText that shows a clear button as its right compound drawable and empties the text when
 * that button is tapped. setup installs the button while keeping the selection and sets its alpha
 * from whether text is present; onTouchEvent detects releases over the button strip, clears the
 * text, re-runs setup and notifies the optional EditTextClearedListener.
 */
package com.evtenix.mobile.ui.subviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.zhy.autolayout.utils.AutoUtils;

@SuppressLint("AppCompatCustomView")
public class ClearableEditText extends EditText {

    /**
     * Alpha values for the clear button: 0 hides it, 0x60 (96 of 255) shows it faint.
     */
    private static final int VISIBILITY_DISABLED = 0x00;
    private static final int VISIBILITY_ENABLED = 0x60;

    private EditTextClearedListener listener;
    private boolean visible = false;
    private Drawable clearButton;
    private Typeface typeface;

    public ClearableEditText(Context context) {
        super(context);
        init(null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // mutate gives this view its own drawable state, so changing its alpha does not affect
        // other uses of the same resource.
        clearButton = ContextCompat.getDrawable(getContext(), R.drawable.met_ic_clear).mutate();
        setup();
    }

    public void setup() {
        int selectionStart, selectionEnd;

        selectionStart = getSelectionStart();
        selectionEnd = getSelectionEnd();

        // Keeps the existing left, top and bottom drawables and puts the clear button on the
        // right.
        Drawable drawables[] = getCompoundDrawables();
        compoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], clearButton, drawables[3]);

        setSelection(selectionStart, selectionEnd);

        // In this class the alpha is recomputed only when setup runs, that is at construction and
        // after a clear.
        clearButton.setAlpha(TextUtils.isEmpty(getText()) ? VISIBILITY_DISABLED : VISIBILITY_ENABLED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // A release counts when it lands in the rightmost strip as wide as the right
            // drawable's bounds; e.g. width 300 with a 36 px button matches x from 264. With no
            // right drawable the lookup throws, which is logged and the touch goes to super.
            if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (getWidth() - getCompoundDrawables()[2].getBounds().width())) {
                // With empty text the release is handled normally, so the hidden button does
                // nothing.
                if (TextUtils.isEmpty(getText()))
                    return super.onTouchEvent(event);

                setText("");
                setup();
                invalidate();
                if (null != listener)
                    listener.edittextCleared();
                // Returning true consumes the release instead of passing it on to EditText.
                return true;
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return super.onTouchEvent(event);
    }

    /**
     * setCompoundDrawables draws with each drawable's existing bounds, so bounds are set first:
     * intrinsic size for left, top and bottom, and a square sized by AutoUtils for the right one.
     */
    public void compoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        if (left != null)
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        if (right != null) {
            int clearSize = AutoUtils.getPercentWidthSize(60);
            right.setBounds(0, 0, clearSize, clearSize);
        }
        if (top != null)
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        if (bottom != null)
            bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        setCompoundDrawables(left, top, right, bottom);
    }

    public interface EditTextClearedListener {
        void edittextCleared();
    }

    public void setEditTextClearedListener(EditTextClearedListener listener) {
        this.listener = listener;
    }
}
