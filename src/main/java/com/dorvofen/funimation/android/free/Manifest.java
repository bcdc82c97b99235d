/*
 * Holds the name of the free build's custom cloud-to-device messaging permission.
 */
package com.dorvofen.funimation.android.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorvofen.funimation.android.free.permission.C2D_MESSAGE";
    }
}
