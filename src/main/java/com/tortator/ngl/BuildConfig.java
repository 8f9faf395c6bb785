package com.tortator.ngl;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
