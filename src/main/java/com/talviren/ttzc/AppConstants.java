/*
 * Holds the app identifier string as a shared constant.
 */
package com.talviren.ttzc;

public class AppConstants {
    public static final String APP_ID = "ttzc";
}
