/*
 * Lets a view claim a back press; returning true consumes it.
 */
package com.evtenix.mobile.ui.pathview;

public interface BackHandler {
    boolean onBackPressed();
}
