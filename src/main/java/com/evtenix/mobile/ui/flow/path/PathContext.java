package com.evtenix.mobile.ui.flow.path;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context of a path's views. It answers the path service itself and hands every other
 * service on to its base.
 */
public final class PathContext extends ContextWrapper {
    private static final String SERVICE_NAME = "com.evtenix.mobile.ui.flow.path.PathContext";
    /** Null for the root. */
    final Path path;
    /** The context below every path's own. */
    private final Context rootContext;

    private PathContext(Context baseContext, Path path, Context rootContext) {
        super(baseContext);
        this.path = path;
        this.rootContext = rootContext;
    }

    public static PathContext root(Context baseContext) {
        return new PathContext(baseContext, null, baseContext);
    }

    /**
     * Keeps the context of preserve when it is for the same path, otherwise sets up a new one on the
     * root.
     */
    public static PathContext create(PathContext preserve, Path path, PathContextFactory factory) {
        if (path.equals(preserve.path)) {
            return new PathContext(preserve.getBaseContext(), path, preserve.rootContext);
        }
        return new PathContext(factory.setUpContext(path, preserve.rootContext), path, preserve.rootContext);
    }

    /**
     * Tears down this path's context unless the given one is for the same path.
     */
    public void destroyNotIn(PathContext other, PathContextFactory factory) {
        if (path != null && !path.equals(other.path)) {
            factory.tearDownContext(getBaseContext());
        }
    }

    public static PathContext get(Context context) {
        return (PathContext) context.getSystemService(SERVICE_NAME);
    }

    @Override public Object getSystemService(String name) {
        if (SERVICE_NAME.equals(name)) {
            return this;
        }
        return super.getSystemService(name);
    }
}
