package com.lormelin;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
