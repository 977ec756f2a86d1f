/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.sylanix.apps.tamil.kamarajar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
            "com.sylanix.apps.tamil.kamarajar.permission.C2D_MESSAGE";
    }
}
