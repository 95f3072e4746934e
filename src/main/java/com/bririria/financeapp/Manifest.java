/*
 * Permission name kept as a compile-time constant, which referencing code inlines.
 */
package com.bririria.financeapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bririria.financeapp.permission.JPUSH_MESSAGE";
    }
}
