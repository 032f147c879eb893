/*
 * Sets up the process once at start-up. It records itself as the static instance, asks the
 * subclass for its adapter, copies the package version into Constant, builds the server URLs from
 * the adapter, starts the image loader, and tracks each created activity until that activity is
 * destroyed. exitApp finishes the tracked activities and then hands control to the subclass
 * through onAppExit. Subclasses supply the adapter, main activity, app id and echo-server flag
 * through the abstract methods.
 */
package com.obbenix.base.pub;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obbenix.base.common.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the running application, its adapter and its open activities.
 */
public abstract class BaseApplication extends Application {
    /**
     * Set in onCreate, so getApplication returns null until the platform has run onCreate.
     */
    private static BaseApplication application;
    private final List<Activity> activities = new ArrayList<>();
    private ApplicationAdapter adapter;

    public static BaseApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // The adapter must exist before buildURL below reads its server URL.
        adapter = intAdapter();
        // If the package lookup fails, the trace is printed and the Constant version fields keep
        // whatever they held before.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Constant.VERSION_NAME = info.versionName;
            Constant.VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Constant.buildURL(adapter.getServerUrl());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public String getProviderAuth() {
        return getPackageName() + ".FileProvider";
    }

    public String getAppId() {
        return regAppId();
    }

    /**
     * 关闭所有打开的页面并退出
     */
    public void exitApp() {
        // Iterates over a copy so that activities removed by the destroy callback do not disturb
        // the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        onAppExit();
    }

    protected abstract ApplicationAdapter intAdapter();

    public abstract Class getMainActivity();

    protected abstract void onAppExit();

    protected abstract String regAppId();

    public abstract boolean needEchoServer();
}
