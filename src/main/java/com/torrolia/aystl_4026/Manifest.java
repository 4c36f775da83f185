/*
 * Declares the name of one custom permission as a string constant.
 */
package com.torrolia.aystl_4026;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
    }
}
