/*
 * Holds the app's permission names as string constants for use in code.
 */
package com.drarirex;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        public static final String C2D_MESSAGE="com.drarirex.permission.C2D_MESSAGE";
    }
}
