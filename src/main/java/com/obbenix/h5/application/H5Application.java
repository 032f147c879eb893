/*
 * Abstract application base for H5 apps. In onCreate it stores a weak reference to itself and the
 * adapter returned by the subclass's initH5Adapter in static fields, so getContext and
 * getH5Adapter only give usable values after onCreate has run. It also names MainH5Activity as the
 * main activity.
 */
package com.obbenix.h5.application;

import android.content.Context;

import com.obbenix.base.pub.BaseApplication;
import com.obbenix.h5.activity.MainH5Activity;

import java.lang.ref.WeakReference;

public abstract class H5Application extends BaseApplication {
    private static WeakReference<Context> mContext;
    private static H5ApplicationAdapter h5ApplicationAdapter;//h5页面的一些配置信息，子类继承初始化

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = new WeakReference<>(this);
        h5ApplicationAdapter=initH5Adapter();
    }

    @Override
    protected void onAppExit() {

    }

    public static Context getContext() {
        return mContext.get();
    }

    /**
     * Called once from onCreate; MainH5Activity later reads its home page URL from the returned
     * adapter.
     */
    protected abstract H5ApplicationAdapter initH5Adapter();

    public static H5ApplicationAdapter getH5Adapter(){
        return h5ApplicationAdapter;
    }

    @Override
    public Class getMainActivity() {
        return MainH5Activity.class;
    }
}
