package com.evtenix.core.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Lifts a view, such as a button bar, above the soft keyboard. The window is full screen, so it
 * is not resized when the keyboard opens; instead the view is moved up by the part of it that the
 * keyboard covers, and moved back when the keyboard closes.
 */
public class ViewReSizer {
    private View view;
    private ViewTreeObserver observer;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    public void activateResizing(final View view) {
        deActivateResizing();
        if (view == null) {
            return;
        }
        this.view = view;
        listener = () -> {
            Rect visible = new Rect();
            view.getWindowVisibleDisplayFrame(visible);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Bottom edge where the view would be without the lift already applied.
            float bottom = location[1] - view.getTranslationY() + view.getHeight();
            view.setTranslationY(-Math.max(0, bottom - visible.bottom));
        };
        // Kept so the listener can be removed after the view has been detached.
        observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(listener);
        listener.onGlobalLayout();
    }

    public void deActivateResizing() {
        if (view == null) {
            return;
        }
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
        view.setTranslationY(0);
        view = null;
        observer = null;
        listener = null;
    }
}
