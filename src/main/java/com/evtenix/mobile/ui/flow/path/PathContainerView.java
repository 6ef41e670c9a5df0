package com.evtenix.mobile.ui.flow.path;

import android.view.ViewGroup;

import com.evtenix.mobile.ui.flow.Flow;

/**
 * A view that shows paths as its children and dispatches traversals to a PathContainer.
 */
public interface PathContainerView extends Flow.Dispatcher {
    /** The child showing the current path, null when there is none. */
    ViewGroup getCurrentChild();

    ViewGroup getContainerView();
}
