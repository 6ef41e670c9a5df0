/*
 * Keeps the screen history as an unmodifiable list of entries, bottom first, each pairing a state
 * object with its own ViewState. A History never changes: buildUpon copies the entry list into a
 * Builder, push and pop work on that copy, and build wraps the result. The copy is shallow, so
 * entries kept across histories keep their saved view state.
 */
package com.evtenix.mobile.ui.flow;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An immutable stack of screens, each with the view state saved for it. The top is the current
 * screen.
 */
public final class History {
    /** Bottom first. */
    private final List<Entry> entries;

    private History(List<Entry> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    public static History single(Object state) {
        return new Builder(Collections.<Entry>emptyList()).push(state).build();
    }

    public Builder buildUpon() {
        return new Builder(entries);
    }

    public int size() {
        return entries.size();
    }

    @SuppressWarnings("unchecked")
    public <T> T top() {
        // Throws IndexOutOfBoundsException on an empty history. The cast is unchecked, so a wrong
        // T fails where the caller assigns the result.
        return (T) entries.get(entries.size() - 1).state;
    }

    public ViewState currentViewState() {
        return entries.get(entries.size() - 1).viewState;
    }

    /**
     * Walks the states from the bottom (oldest) to the top.
     */
    public <T> Iterator<T> reverseIterator() {
        final Iterator<Entry> iterator = entries.iterator();
        return new Iterator<T>() {
            @Override public boolean hasNext() {
                return iterator.hasNext();
            }

            @SuppressWarnings("unchecked")
            @Override public T next() {
                return (T) iterator.next().state;
            }
        };
    }

    public static final class Builder {
        private final List<Entry> entries;

        private Builder(List<Entry> entries) {
            // This is a new list holding the same Entry objects, so editing it leaves the source
            // History untouched.
            this.entries = new ArrayList<Entry>(entries);
        }

        Builder push(Object state) {
            entries.add(new Entry(state));
            return this;
        }

        public Object pop() {
            // Throws IndexOutOfBoundsException when nothing is left to pop.
            return entries.remove(entries.size() - 1).state;
        }

        public History build() {
            return new History(entries);
        }
    }

    /**
     * The saved view hierarchy state of one entry, kept while the entry stays in the history.
     */
    public static final class ViewState {
        private SparseArray<Parcelable> viewState;

        public void save(View view) {
            // A fresh array on each save replaces the previous snapshot rather than merging into
            // it.
            SparseArray<Parcelable> state = new SparseArray<Parcelable>();
            view.saveHierarchyState(state);
            viewState = state;
        }

        public void restore(View view) {
            // This does nothing for an entry that was never saved.
            if (viewState != null) {
                view.restoreHierarchyState(viewState);
            }
        }
    }

    private static final class Entry {
        final Object state;
        /**
         * A newly pushed entry starts without saved state, even when it equals a screen popped
         * earlier.
         */
        final ViewState viewState = new ViewState();

        Entry(Object state) {
            this.state = state;
        }
    }
}
