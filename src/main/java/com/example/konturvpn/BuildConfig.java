package com.example.konturvpn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.konturvpn.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "site";
    public static final int VERSION_CODE = 21;
    public static final String VERSION_NAME = "1.20";
    public static final boolean DEBUG = false;
    public static final boolean SITE_BUILD = true;
    public static final boolean PAYMENTS_UI = true;
}
