/*
 * Swaps the child views of a container when the flow moves to a new path, using the Flow.Direction
 * to decide whether to inflate, reuse, keep or remove views. performTraversal builds a PathContext
 * for the target path and inflates the layout named by the path class's @Layout annotation, which
 * is cached per class. It then either replaces all children at once, or waits for the new view to
 * be measured, runs an animation, removes outgoing views, prunes children whose path is not in the
 * history, and calls the traversal callback. FlowView children are told when they are added and
 * removed.
 */
package com.evtenix.mobile.ui.pathview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtenix.app.MainActivity;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.flow.path.PathContainer;
import com.evtenix.mobile.ui.flow.path.PathContext;
import com.evtenix.mobile.ui.flow.path.PathContextFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Swaps the views of a container, with a transition chosen by the flow direction, when the active screen changes.
 */
public class SimplePathContainer extends PathContainer {

    private final PathContextFactory contextFactory;
    /**
     * Shared by every instance and never evicted; it maps a path class to its layout resource id.
     */
    private static final Map<Class, Integer> PATH_LAYOUT_CACHE = new LinkedHashMap<Class, Integer>();

    /**
     * The tagKey is handed to the base container, which keeps the traversal state in view tags under that key.
     */
    public SimplePathContainer(int tagKey, PathContextFactory contextFactory) {
        super(tagKey);
        this.contextFactory = contextFactory;
    }

    @Override
    protected void performTraversal(
            final ViewGroup containerView, final PathContainer.TraversalState traversalState,
            final Flow.Direction direction, final Flow.TraversalCallback callback, final boolean shouldRemoveAllViews) {
        PathContext oldPath;

        // The first child's context carries the current PathContext; an empty container falls back
        // to the root context of the container itself.
        if (containerView.getChildCount() > 0) {
            oldPath = PathContext.get(containerView.getChildAt(0).getContext());
        } else {
            oldPath = PathContext.root(containerView.getContext());
        }

        final PathContext finalOldPath = oldPath;

        final Path finalToPath = traversalState.toPath();
        // Built from the old context and the target path; later, destroyNotIn is called on
        // outgoing contexts with this one as the argument.
        final PathContext context = PathContext.create(oldPath, finalToPath, contextFactory);

        View newChild = null;

        // Directions that add a view inflate the target layout with the new context, so the view
        // tree can reach its path; saved state for that path is restored before the view is
        // attached.
        if (shouldAddNewView(direction)) {
            final int layout = getLayout(finalToPath);
            newChild = LayoutInflater.from(context).cloneInContext(context).inflate(layout, containerView, false);
            traversalState.restoreViewState(newChild);
        } else if ((direction == Flow.Direction.REMOVE_LEFT_OUT_ANIMATE || direction == Flow.Direction.REMOVE) &&
                    containerView.getChildCount() > 1) {
            // For REMOVE and REMOVE_LEFT_OUT_ANIMATE nothing is inflated, and the child just below
            // the top (index count - 2) becomes the revealed view. With a single child, newChild
            // stays null.
            newChild = containerView.getChildAt(containerView.getChildCount() - 2);
        }

        View previousChild = null;

        // Only when there is a previous path is the top child treated as outgoing, with its state
        // saved so that returning to it can restore it.
        if (traversalState.fromPath() != null) {
            previousChild = containerView.getChildAt(containerView.getChildCount() - 1);
            traversalState.saveViewState(previousChild);
        }

        // On the first screen or on REPLACE there is no animation: every child is dropped, the new
        // view is added at once, and the callback fires before returning.
        if (previousChild == null || direction == Flow.Direction.REPLACE) {
            containerView.removeAllViews();
            containerView.addView(newChild);
            if (newChild instanceof FlowView) {
                ((FlowView) newChild).onViewAdded();
            }
            oldPath.destroyNotIn(context, contextFactory);
            callback.onTraversalCompleted();
        } else {
            final View finalPreviousChild = previousChild;

            if (shouldAddNewView(direction)) {
                // Any child whose path has the same class as the new one is removed first, so a
                // screen type is not stacked twice.
                removeIfAlreadyAdded(containerView, newChild);
                containerView.addView(newChild);
                if (newChild instanceof FlowView) {
                    ((FlowView) newChild).onViewAdded();
                }
            }

            // DOWNWARD_OUT_ANIMATE, for example, inflates nothing, so the outgoing view serves as
            // both ends of the animation and slides itself down.
            if (newChild == null) {
                newChild = finalPreviousChild;
            }

            final View finalNewChild = newChild;
            // Animation distances come from view width and height, so the transition waits until
            // the new view has been measured.
            PathViewUtility.waitForMeasure(newChild, new PathViewUtility.OnMeasuredCallback() {
                @Override
                public void onMeasured(View view, int width, int height) {
                    runAnimation(containerView, finalPreviousChild, view, direction, new Flow.TraversalCallback() {
                        @Override
                        public void onTraversalCompleted() {
                            // This branch keeps only the new view; every other one gets
                            // onViewRemoved and its context torn down.
                            if (shouldRemoveAllViews) {
                                for (int i = 0; i < containerView.getChildCount(); i++) {
                                    if (containerView.getChildAt(i) != finalNewChild) {
                                        release(containerView.getChildAt(i), context);
                                    }
                                }
                                // Clearing and then re-adding leaves the new view as the only
                                // child, at index 0.
                                containerView.removeAllViews();
                                containerView.addView(finalNewChild);
                            } else {
                                // ADD, ADD_LEFT_IN_ANIMATE and UPWARD_IN_ANIMATE keep the previous
                                // view beneath the new one, so it can be revealed later without
                                // being inflated again.
                                if (shouldRemoveOldView(direction)) {
                                    if (finalPreviousChild instanceof FlowView) {
                                        ((FlowView) finalPreviousChild).onViewRemoved();
                                    }
                                    containerView.removeView(finalPreviousChild);
                                    finalOldPath.destroyNotIn(context, contextFactory);
                                }
                            }

                            // Drop children whose path is neither in the history nor the target path.
                            ArrayList<View> viewsToRemove = new ArrayList<View>();
                            boolean viewExistsInHistory = false;
                            for (int i = 0; i < containerView.getChildCount(); i++) {
                                View currentView = containerView.getChildAt(i);
                                Path current = Path.get(currentView.getContext());

                                // History is read from the activity's Flow and walked from newest
                                // to oldest, stopping at the first match.
                                Iterator reverseIterator = Flow.get(MainActivity.getInstance()).getHistory().reverseIterator();
                                boolean viewExistsInContainer = false;
                                while (reverseIterator.hasNext()) {
                                    Path next = (Path) reverseIterator.next();
                                    // A child is kept if its path equals a history entry or the
                                    // target path. For example, with history [A, B] and target C,
                                    // children for A, B and C stay, while a child for D is queued
                                    // for removal.
                                    viewExistsInContainer = current.equals(next) || finalToPath.equals(current);
                                    if (viewExistsInContainer) {
                                        viewExistsInHistory = true;
                                        break;
                                    }
                                    viewExistsInHistory = false;
                                }
                                if (!viewExistsInHistory)
                                    viewsToRemove.add(currentView);
                            }
                            // Removal is deferred to this list so that views vanishing mid-loop do
                            // not disturb the index-based scan above.
                            while (viewsToRemove.size() != 0) {
                                release(viewsToRemove.get(0), context);
                                containerView.removeView(viewsToRemove.get(0));
                                viewsToRemove.remove(0);
                            }

                            // The caller hears of completion only after the animation, the
                            // removals and the pruning have all finished.
                            callback.onTraversalCompleted();
                        }
                    });
                }
            });
        }

    }

    /** A view leaving the container: its removal hook, then its path context torn down. */
    private void release(View child, PathContext context) {
        if (child instanceof FlowView) {
            ((FlowView) child).onViewRemoved();
        }
        // The context torn down is the child's own, checked against the new path's context.
        PathContext.get(child.getContext()).destroyNotIn(context, contextFactory);
    }

    public void removeIfAlreadyAdded(ViewGroup containerView, View newChild) {
        for (int j = 0; j < containerView.getChildCount(); j++) {
            View currentView = containerView.getChildAt(j);
            Path pathOfAddedView = Path.get(newChild.getContext());
            // Matching is by path class, not by path equality, so two paths of the same class with
            // different arguments count as the same screen.
            boolean viewAlreadyAddedIntoContainerView = Path.get(currentView.getContext()).getClass().equals(pathOfAddedView.getClass());
            if (viewAlreadyAddedIntoContainerView)
                containerView.removeView(currentView);
        }
    }

    public boolean shouldAddNewView(Flow.Direction direction) {
        // Only DOWNWARD_OUT_ANIMATE, REMOVE and REMOVE_LEFT_OUT_ANIMATE reuse an existing view
        // instead of inflating one.
        return direction != Flow.Direction.DOWNWARD_OUT_ANIMATE && direction != Flow.Direction.REMOVE &&
                direction != Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    public boolean shouldRemoveOldView(Flow.Direction direction) {
        // Only UPWARD_IN_ANIMATE, ADD and ADD_LEFT_IN_ANIMATE leave the outgoing view in the
        // container after the transition.
        return direction != Flow.Direction.UPWARD_IN_ANIMATE && direction != Flow.Direction.ADD &&
                direction != Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }

    protected int getLayout(Path path) {
        Class type = path.getClass();
        Integer layout = PATH_LAYOUT_CACHE.get(type);

        if (layout == null) {
            Layout annotation = (Layout) type.getAnnotation(Layout.class);
            // A path class without @Layout cannot be shown; the error names that class, and
            // nothing is cached for it.
            if (annotation == null) {
                throw new IllegalArgumentException(
                        String.format("@%s annotation not found on class %s",
                                Layout.class.getSimpleName(), type.getName()));
            }

            layout = annotation.value();
            // The annotation is read once per class, so later traversals skip the reflection.
            PATH_LAYOUT_CACHE.put(type, layout);
        }

        return layout;
    }

    /**
     * Runs the transition for the given direction and notifies the callback when it ends.
     */
    private void runAnimation(final ViewGroup containerView, View from, View to, Flow.Direction direction,
                              final Flow.TraversalCallback callback) {
        Animator animation = createTransition(from, to, direction);
        // The traversal callback fires from onAnimationEnd, so removals wait for the whole set to
        // finish.
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onTraversalCompleted();
            }
        });
        animation.start();
    }

    /**
     * Creates the container transition animation from the "from" view to the "to" view.
     */
    private Animator createTransition(final View from, final View to, Flow.Direction direction) {
        // With a width of 1080, BACKWARD_ANIMATE slides the old view from its current offset to
        // +1080 while the new view moves from -1080 to 0; FORWARD_ANIMATE mirrors this. A
        // single-value ofFloat starts from the view's current translation.
        if (direction == Flow.Direction.BACKWARD_ANIMATE || direction == Flow.Direction.FORWARD_ANIMATE) {
            boolean backward = direction == Flow.Direction.BACKWARD_ANIMATE;

            float fromTranslation;
            float toTranslation;

            if (backward) {
                fromTranslation = from.getWidth();
                toTranslation = -to.getWidth();
            } else {
                fromTranslation = -from.getWidth();
                toTranslation = to.getWidth();
            }

            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(from, "translationX", fromTranslation));
            set.play(ObjectAnimator.ofFloat(to, "translationX", toTranslation, 0));
            return set;
        } else if (direction == Flow.Direction.UPWARD_IN_ANIMATE) {
            // Only the incoming view moves, rising from one view-height below into place, while
            // the old view stays still beneath it.
            float toTranslation = to.getHeight();

            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(to, "translationY", toTranslation, 0));
            return set;
        } else if (direction == Flow.Direction.DOWNWARD_OUT_ANIMATE) {
            // Here "to" is the outgoing view, because performTraversal passes the previous child
            // when nothing is inflated; it slides from 0 down by its own height.
            float fromTranslation = to.getHeight();

            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(to, "translationY", 0, fromTranslation));
            return set;
        } else if (direction == Flow.Direction.ADD_LEFT_IN_ANIMATE) {
            // Same motion as FORWARD_ANIMATE, but the old view stays in the container afterwards.
            float fromTranslation = -from.getWidth();
            float toTranslation = to.getWidth();

            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(from, "translationX", fromTranslation));
            set.play(ObjectAnimator.ofFloat(to, "translationX", toTranslation, 0));
            return set;
        } else if (direction == Flow.Direction.REMOVE_LEFT_OUT_ANIMATE) {
            float fromTranslation = from.getWidth();
            float toTranslation = to.getWidth();

            AnimatorSet set = new AnimatorSet();
            // The old view slides right by its width while the revealed view comes in from the
            // left, starting one width off-screen.
            set.play(ObjectAnimator.ofFloat(from, "translationX", 0, fromTranslation));
            set.play(ObjectAnimator.ofFloat(to, "translationX", -toTranslation, 0));
            return set;
        } else if (direction == Flow.Direction.REMOVE) {
            float fromTranslation = from.getWidth();
            float toTranslation = to.getWidth();

            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(from, "translationX", 0, fromTranslation));
            set.play(ObjectAnimator.ofFloat(to, "translationX", -toTranslation, 0));
            // Zero duration: REMOVE uses the REMOVE_LEFT_OUT_ANIMATE motion but finishes at once,
            // still ending through onAnimationEnd.
            set.setDuration(0);
            return set;
        }

        // Any other direction gets a no-op animation.
        return new AnimatorSet();
    }
}
