package com.dorvofen.funimation.android.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
