/*
 * Holds permission names as string constants, grouped in the nested permission class, one constant
 * per permission.
 */
package com.tortator.ngl;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String ngl="getui.permission.GetuiService.com.english.ngl";
        public static final java.lang.String JPUSH_MESSAGE="com.tortator.ngl.permission.JPUSH_MESSAGE";
    }
}
