package com.evtenix.mobile.ui.pathview;

import com.evtenix.mobile.ui.flow.Flow;

/**
 * Implemented by children of FramePathContainerView. When removeOnBackPressed is false, the
 * container reports the press as handled without navigating, and the exit direction is only read
 * when it is true.
 */
public interface FlowView {
    /**
     * Whether this view should be removed from the view stack when the container handles
     * a back press.  If false, your view should handle removing itself from the view stack via
     * {@link com.evtenix.mobile.ui.flow.Flow#goBack(com.evtenix.mobile.ui.flow.Flow.Direction)},
     * with your preferred transition direction.
     */
    boolean removeOnBackPressed();

    /**
     * Returns the direction that this entire view should exit the stack with.
     */
    Flow.Direction getFlowExitDirection();

    /**
     * Returns the direction that this entire view should go back with.
     */
    Flow.Direction getFlowBackDirection();

    /**
     * Returns the direction that this entire view should enter the stack with.
     */
    Flow.Direction getFlowEnterDirection();

    /**
     * Called when this view is added to the view stack by the container.
     */
    void onViewAdded();

    /**
     * Called when this view is removed from the view stack by the container.
     */
    void onViewRemoved();
}
