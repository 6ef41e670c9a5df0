package com.evtenix.mobile.ui.flow.path;

import android.content.Context;

/**
 * Makes the context a path's views live in, and releases it when the path is left.
 */
public interface PathContextFactory {
    Context setUpContext(Path path, Context parentContext);

    void tearDownContext(Context context);
}
