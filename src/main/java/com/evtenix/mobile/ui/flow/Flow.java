package com.evtenix.mobile.ui.flow;

import android.content.Context;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Holds the history of screens and hands each change of it to the dispatcher. Changes queue up:
 * one that is asked for while a traversal runs starts when that traversal completes.
 */
public final class Flow {
    static final String FLOW_SERVICE = "com.evtenix.mobile.ui.flow.Flow.FLOW_SERVICE";

    public enum Direction {
        ADD_LEFT_IN_ANIMATE,
        REMOVE_LEFT_OUT_ANIMATE,
        BACKWARD_ANIMATE,
        FORWARD_ANIMATE,
        DOWNWARD_OUT_ANIMATE,
        UPWARD_IN_ANIMATE,
        REMOVE,
        ADD,
        REPLACE
    }

    /**
     * Shows the destination of a traversal and calls back when done. The boolean is the one given
     * to setHistory (false for set and goBack): true asks the container to keep only the new view.
     */
    public interface Dispatcher {
        void dispatch(Traversal traversal, TraversalCallback callback, boolean shouldRemoveAllViews);
    }

    public interface TraversalCallback {
        void onTraversalCompleted();
    }

    public static final class Traversal {
        public final History destination;
        public final Direction direction;

        Traversal(History destination, Direction direction) {
            this.destination = destination;
            this.direction = direction;
        }
    }

    public static Flow get(View view) {
        return get(view.getContext());
    }

    public static Flow get(Context context) {
        return (Flow) context.getSystemService(FLOW_SERVICE);
    }

    static boolean isFlowSystemService(String name) {
        return FLOW_SERVICE.equals(name);
    }

    /**
     * Already the destination while a traversal runs: the history is replaced before dispatch.
     */
    private History history;
    private Dispatcher dispatcher;
    private boolean traversing;
    private final ArrayDeque<PendingTraversal> queue = new ArrayDeque<PendingTraversal>();

    Flow(History history) {
        this.history = history;
    }

    public History getHistory() {
        return history;
    }

    /**
     * Starts dispatching; with nothing queued the current history is shown with REPLACE.
     */
    void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        if (!traversing && queue.isEmpty()) {
            move(new PendingTraversal(Direction.REPLACE, false) {
                @Override History destination() {
                    return history;
                }
            });
        } else {
            next();
        }
    }

    public void setHistory(final History newHistory, Direction direction, boolean shouldRemoveAllViews) {
        move(new PendingTraversal(direction, shouldRemoveAllViews) {
            @Override History destination() {
                return newHistory;
            }
        });
    }

    /**
     * Pushes newTop. When an equal entry is already in the history, the entries from it up are
     * dropped first, so newTop takes its place.
     */
    public void set(final Object newTop, Direction direction) {
        move(new PendingTraversal(direction, false) {
            @Override History destination() {
                int count = 0;
                for (Iterator<Object> it = history.reverseIterator(); it.hasNext(); count++) {
                    if (it.next().equals(newTop)) {
                        break;
                    }
                }
                History.Builder builder = history.buildUpon();
                for (int i = count; i < history.size(); i++) {
                    builder.pop();
                }
                return builder.push(newTop).build();
            }
        });
    }

    /**
     * Returns false when there is nothing to go back to.
     */
    public boolean goBack(Direction direction) {
        if (history.size() <= 1 && queue.isEmpty()) {
            return false;
        }
        move(new PendingTraversal(direction, false) {
            @Override History destination() {
                // Queued changes may have shrunk the history meanwhile.
                if (history.size() <= 1) {
                    return null;
                }
                History.Builder builder = history.buildUpon();
                builder.pop();
                return builder.build();
            }
        });
        return true;
    }

    private void move(PendingTraversal pendingTraversal) {
        queue.add(pendingTraversal);
        next();
    }

    private void next() {
        while (!traversing && dispatcher != null && !queue.isEmpty()) {
            PendingTraversal pendingTraversal = queue.poll();
            History destination = pendingTraversal.destination();
            if (destination == null) {
                continue;
            }
            traversing = true;
            history = destination;
            dispatcher.dispatch(new Traversal(destination, pendingTraversal.direction), new TraversalCallback() {
                @Override public void onTraversalCompleted() {
                    traversing = false;
                    next();
                }
            }, pendingTraversal.shouldRemoveAllViews);
        }
    }

    /**
     * A queued change; its destination is worked out from the history when its turn comes, null
     * when there is nothing to do.
     */
    private abstract static class PendingTraversal {
        final Direction direction;
        final boolean shouldRemoveAllViews;

        PendingTraversal(Direction direction, boolean shouldRemoveAllViews) {
            this.direction = direction;
            this.shouldRemoveAllViews = shouldRemoveAllViews;
        }

        abstract History destination();
    }
}
