package com.orange.orangep458;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
