/*
 * A frame layout that holds the current screen as its topmost child, hands screen changes to a
 * PathContainer, and handles back presses. Touch input is blocked for the length of a traversal:
 * dispatch sets the disabled flag, and the wrapped callback clears it after notifying the caller.
 * A back press goes first to the top child if it is a BackHandler, then to its FlowView removal
 * policy, and otherwise becomes a backward Flow step.
 */
package com.evtenix.mobile.ui.pathview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.flow.path.PathContainer;
import com.evtenix.mobile.ui.flow.path.PathContainerView;

public class FramePathContainerView extends FrameLayout implements PathContainerView, BackHandler {
    /**
     * Performs the actual view swaps; the public constructor supplies a SimplePathContainer keyed
     * by the screen switcher tag.
     */
    private final PathContainer container;
    private boolean disabled;

    public FramePathContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, new SimplePathContainer(R.id.screen_switcher_tag, Path.contextFactory()));
    }

    protected FramePathContainerView(Context context, AttributeSet attrs, PathContainer container) {
        super(context, attrs);
        this.container = container;
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false drops every touch while a traversal is running, so no input reaches
        // half-swapped views.
        if (disabled) return false;
        return super.dispatchTouchEvent(event);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public ViewGroup getCurrentChild() {
        // The top child has the last index; with no children the index is -1 and getChildAt
        // returns null, which onBackPressed checks for.
        return (ViewGroup) getContainerView().getChildAt(getChildCount() - 1);
    }

    @Override
    public void dispatch(Flow.Traversal traversal, final Flow.TraversalCallback callback, boolean shouldRemoveAllViews) {
        disabled = true;
        container.executeTraversal(this, traversal, new Flow.TraversalCallback() {
            @Override public void onTraversalCompleted() {
                callback.onTraversalCompleted();
                // Touches are re-enabled only after the caller's callback has run, so if a
                // traversal never completes they stay blocked.
                disabled = false;
            }
        }, shouldRemoveAllViews);
    }

    @Override
    public void addView(View view) {
        super.addView(view);
    }

    @Override public boolean onBackPressed() {
        ViewGroup currentChild = getCurrentChild();

        if (currentChild != null) {
            if (currentChild instanceof BackHandler && ((BackHandler) currentChild).onBackPressed()) {
                return true;
            } else {
                Flow.Direction exitDirection = Flow.Direction.BACKWARD_ANIMATE;

                if (currentChild instanceof FlowView) {
                    FlowView flowView = (FlowView) currentChild;

                    if (flowView.removeOnBackPressed()) {
                        exitDirection = flowView.getFlowExitDirection();
                    } else {
                        // A FlowView that opts out of removal consumes the press without
                        // navigating and must leave the stack itself.
                        return true;
                    }
                }

                return Flow.get(currentChild).goBack(exitDirection);
            }
        }

        return false;
    }

    @Override
    public ViewGroup getContainerView() {
        return this;
    }
}
