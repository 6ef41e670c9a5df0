/*
 * Hands a view's width and height to a callback, at once when layout has already sized it,
 * otherwise from a pre-draw listener that removes itself and fires once.
 */
package com.evtenix.mobile.ui.pathview;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PathViewUtility {
    public interface OnMeasuredCallback {
        void onMeasured(View view, int width, int height);
    }

    private PathViewUtility() {
    }

    /**
     * Calls back at once when the view already has a size, otherwise once, just before its next
     * draw.
     */
    public static void waitForMeasure(final View view, final OnMeasuredCallback callback) {
        int width = view.getWidth();
        int height = view.getHeight();

        // Zero in either dimension counts as not yet sized, so a 0 by 200 view waits for the
        // pre-draw.
        if (width > 0 && height > 0) {
            callback.onMeasured(view, width, height);
            return;
        }

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                final ViewTreeObserver observer = view.getViewTreeObserver();
                // Removing from an observer that is no longer alive would throw.
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }

                callback.onMeasured(view, view.getWidth(), view.getHeight());
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }
}
