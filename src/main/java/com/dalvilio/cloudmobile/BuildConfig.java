package com.dalvilio.cloudmobile;

/** Build settings read by the code. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dalvilio.cloudmobile";
    public static final String BUILD_TYPE = "release";
}
