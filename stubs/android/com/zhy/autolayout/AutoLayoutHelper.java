/*
 * Stand-in for the AutoLayout library (com.zhy.autolayout): shared by the Auto layouts. When a
 * child's layout params are made from XML it notes which sizes were written in px; before the
 * first measure it scales those (width and height when positive, margins, padding, text size)
 * from the design size to the screen, each child once.
 */
package com.zhy.autolayout;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Map;
import java.util.WeakHashMap;

class AutoLayoutHelper {
    // In ascending id order, as obtainStyledAttributes wants them.
    private static final int[] ATTRS = {
            android.R.attr.textSize,
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.layout_width,
            android.R.attr.layout_height,
            android.R.attr.layout_margin,
            android.R.attr.layout_marginLeft,
            android.R.attr.layout_marginTop,
            android.R.attr.layout_marginRight,
            android.R.attr.layout_marginBottom,
    };
    private static final int TEXT_SIZE = 0, PADDING = 1, WIDTH = 6, HEIGHT = 7, MARGIN = 8;
    private static final int NONE = Integer.MIN_VALUE;

    private final ViewGroup host;
    // px values written in XML, by the layout params made for each child not yet scaled
    private final Map<ViewGroup.LayoutParams, int[]> pending = new WeakHashMap<>();

    AutoLayoutHelper(ViewGroup host) {
        this.host = host;
        AutoLayoutConifg.getInstance().initIfNeeded(host.getContext());
    }

    void read(ViewGroup.LayoutParams params, AttributeSet attrs) {
        TypedArray a = host.getContext().obtainStyledAttributes(attrs, ATTRS);
        int[] px = new int[ATTRS.length];
        boolean any = false;
        for (int i = 0; i < ATTRS.length; i++) {
            TypedValue value = a.peekValue(i);
            if (value != null && value.type == TypedValue.TYPE_DIMENSION
                    && value.getComplexUnit() == TypedValue.COMPLEX_UNIT_PX) {
                px[i] = (int) TypedValue.complexToFloat(value.data);
                any = true;
            } else {
                px[i] = NONE;
            }
        }
        a.recycle();
        if (any)
            pending.put(params, px);
    }

    /** Scales the children not yet scaled. A value the code changed since inflation is kept. */
    void adjustChildren() {
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            int[] px = pending.remove(child.getLayoutParams());
            if (px == null)
                continue;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (px[WIDTH] > 0 && lp.width == px[WIDTH])
                lp.width = AutoUtils.getPercentWidthSize(px[WIDTH]);
            if (px[HEIGHT] > 0 && lp.height == px[HEIGHT])
                lp.height = AutoUtils.getPercentHeightSize(px[HEIGHT]);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                int left = side(px, MARGIN, 0), top = side(px, MARGIN, 1);
                int right = side(px, MARGIN, 2), bottom = side(px, MARGIN, 3);
                if (left != NONE && mlp.leftMargin == left)
                    mlp.leftMargin = AutoUtils.getPercentWidthSize(left);
                if (top != NONE && mlp.topMargin == top)
                    mlp.topMargin = AutoUtils.getPercentHeightSize(top);
                if (right != NONE && mlp.rightMargin == right)
                    mlp.rightMargin = AutoUtils.getPercentWidthSize(right);
                if (bottom != NONE && mlp.bottomMargin == bottom)
                    mlp.bottomMargin = AutoUtils.getPercentHeightSize(bottom);
            }
            int left = side(px, PADDING, 0), top = side(px, PADDING, 1);
            int right = side(px, PADDING, 2), bottom = side(px, PADDING, 3);
            if (left != NONE || top != NONE || right != NONE || bottom != NONE)
                child.setPadding(
                        left != NONE && child.getPaddingLeft() == left ? AutoUtils.getPercentWidthSize(left) : child.getPaddingLeft(),
                        top != NONE && child.getPaddingTop() == top ? AutoUtils.getPercentHeightSize(top) : child.getPaddingTop(),
                        right != NONE && child.getPaddingRight() == right ? AutoUtils.getPercentWidthSize(right) : child.getPaddingRight(),
                        bottom != NONE && child.getPaddingBottom() == bottom ? AutoUtils.getPercentHeightSize(bottom) : child.getPaddingBottom());
            if (px[TEXT_SIZE] > 0 && child instanceof TextView
                    && Math.round(((TextView) child).getTextSize()) == px[TEXT_SIZE])
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentHeightSize(px[TEXT_SIZE]));
        }
    }

    // The all-sides value wins over the side's own one, as in the framework.
    private static int side(int[] px, int all, int side) {
        return px[all] != NONE ? px[all] : px[all + 1 + side];
    }
}
