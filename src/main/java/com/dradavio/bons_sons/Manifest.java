/*
 * Exposes one permission name as a string constant for use in code.
 */
package com.dradavio.bons_sons;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dradavio.bons_sons.permission.C2D_MESSAGE";
    }
}
