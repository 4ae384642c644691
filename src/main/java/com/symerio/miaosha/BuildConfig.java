package com.symerio.miaosha;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
