package com.evtenix.mobile.ui.flow.path;

import android.view.View;
import android.view.ViewGroup;

import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;

/**
 * Swaps the paths shown by a container view; subclasses do the view work in performTraversal.
 */
public abstract class PathContainer {

    /**
     * The paths of the current or most recent traversal of a container, kept in a tag of the
     * container view.
     */
    protected static final class TraversalState {
        private Path fromPath;
        private History.ViewState fromViewState;
        private Path toPath;
        private History.ViewState toViewState;

        void setNextEntry(Path path, History.ViewState viewState) {
            this.fromPath = this.toPath;
            this.fromViewState = this.toViewState;
            this.toPath = path;
            this.toViewState = viewState;
        }

        public Path fromPath() {
            return fromPath;
        }

        public Path toPath() {
            return toPath;
        }

        public void saveViewState(View view) {
            fromViewState.save(view);
        }

        public void restoreViewState(View view) {
            toViewState.restore(view);
        }
    }

    private final int tagKey;

    protected PathContainer(int tagKey) {
        this.tagKey = tagKey;
    }

    /**
     * Completes at once when the current child already shows the destination's top path.
     */
    public final void executeTraversal(PathContainerView view, Flow.Traversal traversal,
            final Flow.TraversalCallback callback, boolean shouldRemoveAllViews) {
        final View oldChild = view.getCurrentChild();
        Path path = traversal.destination.top();
        ViewGroup containerView = view.getContainerView();
        TraversalState traversalState = ensureTag(containerView);

        if (oldChild != null && path.equals(traversalState.toPath)) {
            callback.onTraversalCompleted();
            return;
        }

        traversalState.setNextEntry(path, traversal.destination.currentViewState());
        performTraversal(containerView, traversalState, traversal.direction, callback, shouldRemoveAllViews);
    }

    /**
     * shouldRemoveAllViews: only the new view is to stay in the container afterwards.
     */
    protected abstract void performTraversal(ViewGroup container, TraversalState traversalState,
            Flow.Direction direction, Flow.TraversalCallback callback, boolean shouldRemoveAllViews);

    private TraversalState ensureTag(ViewGroup container) {
        TraversalState traversalState = (TraversalState) container.getTag(tagKey);
        if (traversalState == null) {
            traversalState = new TraversalState();
            container.setTag(tagKey, traversalState);
        }
        return traversalState;
    }
}
