/*
 * Sets up the application: installs multidex, starts the push and crash-report libraries, sets the
 * log directory, and publishes an AppConfig through the shared App object during onCreate.
 * getResources resets the configuration to defaults on each call, which pins the font scale at the
 * default.
 */
package com.talviren.ttzc.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.Bugly;
import com.talviren.commonlib.base.App;
import com.talviren.commonlib.base.AppConfig;
import com.talviren.commonlib.base.BaseApplication;
import com.talviren.commonlib.base.LogConfig;
import com.talviren.commonlib.utils.LogDirectory;
import com.talviren.ttzc.AppConstants;

public class AppApplication extends BaseApplication {

    /** The secondary dex files are installed before anything else of the app runs. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex needs the base context attached first, so this follows super.attachBaseContext.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        JPushInterface.init(this);
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
        LogConfig.Companion.setLogDir(LogDirectory.INSTANCE.getLogDirectory(this));
        AppConfig config = new AppConfig();
        config.appName = "示例应用";
        config.appKey = "";
        config.baseUrl = "http://backend.example/api/forward/";
        config.appId = AppConstants.APP_ID;
        config.appSecret = "";
        config.channel = "";
        App.INSTANCE.setConfig(config);
        // the K3 lobby's server-line list, on the same backend
        App.INSTANCE.getModel().setDomainUrl("http://backend.example/Api/Ajax/lines");
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();//设置默认
        // Writes a default Configuration into this Resources object, so text is sized at the
        // default font scale of 1.0 whatever the system setting; this runs on every getResources
        // call.
        res.updateConfiguration(config, res.getDisplayMetrics() );
        return res;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a non-default font scale triggers the reset; the returned Resources is ignored,
        // because the call is made for its side effect.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }


}
