package com.evtenix.mobile.ui.flow.path;

import android.content.Context;

/**
 * A screen in the history. Subclasses decide equality.
 */
public abstract class Path {

    /**
     * A factory that uses the parent context as it is and has nothing to release.
     */
    public static PathContextFactory contextFactory() {
        return new PathContextFactory() {
            @Override public Context setUpContext(Path path, Context parentContext) {
                return parentContext;
            }

            @Override public void tearDownContext(Context context) {
            }
        };
    }

    /**
     * The path whose PathContext the given context is, or wraps.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Path> T get(Context context) {
        PathContext pathContext = PathContext.get(context);
        if (pathContext == null) {
            throw new IllegalArgumentException("Supplied context has no Path");
        }
        return (T) pathContext.path;
    }
}
