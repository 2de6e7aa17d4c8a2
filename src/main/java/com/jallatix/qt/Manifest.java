/*
 * Exposes a single custom permission name as a public string constant.
 */
package com.jallatix.qt;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jallatix.qt.permission.JPUSH_MESSAGE";
    }
}
