/*
 * Exposes one custom permission name as a string constant.
 */
package com.evtenix.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.evtenix.app.permission.C2D_MESSAGE";
    }

}
