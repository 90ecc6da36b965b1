package com.zenrirel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
