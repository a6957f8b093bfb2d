package com.dradavio.bons_sons;

/**
 * Build constants; the debug logging reads DEBUG.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.dradavio.bons_sons";
}
