package com.selvibex.ogden;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
