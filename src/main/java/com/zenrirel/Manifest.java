/*
 * Holds the app's cloud-to-device messaging permission name.
 */
package com.zenrirel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenrirel.permission.C2D_MESSAGE";
    }
}
