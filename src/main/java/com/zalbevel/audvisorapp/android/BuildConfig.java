package com.zalbevel.audvisorapp.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 44;
    public static final String VERSION_NAME = "1.1.0 build 44";
    public static final boolean ENABLE_CRASHLYTICS = true;
    // Fields from default config.
    public static final String APPLICATION_ID = "com.zalbevel.audvisorapp.android";
}
