/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.ixnotor.kick;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixnotor.kick.permission.C2D_MESSAGE";
    }
}
