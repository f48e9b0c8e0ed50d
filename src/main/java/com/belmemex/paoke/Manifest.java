/*
 * Holds the app's custom permission name as a string constant.
 */
package com.belmemex.paoke;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.belmemex.paoke.permission.JPUSH_MESSAGE";
    }
}
