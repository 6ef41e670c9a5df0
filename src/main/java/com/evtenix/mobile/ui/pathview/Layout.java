/*
 * Runtime annotation on a path class that names the layout resource its screen view is inflated
 * from.
 */
package com.evtenix.mobile.ui.pathview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    /**
     * The layout's resource value.
     */
    int value();
}
