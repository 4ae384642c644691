/*
 * Declares the app's custom MIPUSH_RECEIVE permission name as a string constant.
 */
package com.symerio.miaosha;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.symerio.miaosha.permission.MIPUSH_RECEIVE";
    }
}
