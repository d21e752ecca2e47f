package com.norratix.cam_capi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
