package com.velvinex.kinohubster;

/** Build constants; no build plugin generates this class here. This is a debug build. */
public final class BuildConfig {
    public static final boolean DEBUG = true;

    private BuildConfig() {}
}
