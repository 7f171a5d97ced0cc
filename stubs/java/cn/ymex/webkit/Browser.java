/*
 * Stand-in for the cn.ymex webkit kit (not served by any registry): the app only prepares it
 * once from its lobby. This stand-in uses the system WebView, which needs no preparing, so it
 * only keeps the application context.
 */
package cn.ymex.webkit;

import android.content.Context;

public final class Browser {
    private static Context appContext;

    private Browser() {
    }

    /** Prepares the kit for the app. */
    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }
}
