/*
 * Declares a custom permission name as a constant string for use in code.
 */
package com.zenmebex.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.ibm.gatherdigtal.analyticssales2015.permission.C2D_MESSAGE";
    }
}
