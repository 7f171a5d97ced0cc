// Stand-in for the JPush SDK (cn.jpush.android.api), which the registry does not serve.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** No push service here: init only records the application context. */
public class JPushInterface {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Log.i("JPushInterface", "init: stand-in, no push service connected");
    }
}
