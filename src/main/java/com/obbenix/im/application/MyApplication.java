/*
 * Configures the shared H5Application base for this build. It fills an ApplicationAdapter with the
 * server URL from BuildConfig and uses the same guide image for both background resources. It
 * gives the H5 layer the page URL and names MainActivity as the main screen. It also supplies the
 * application id for registration, turns off the echo server and does nothing on exit.
 */
package com.obbenix.im.application;

import com.obbenix.base.pub.ApplicationAdapter;
import com.obbenix.h5.application.H5Application;
import com.obbenix.h5.application.H5ApplicationAdapter;
import com.obbenix.im.BuildConfig;
import com.obbenix.im.R;
import com.obbenix.im.activity.MainActivity;

public class MyApplication extends H5Application {
    @Override
    protected ApplicationAdapter intAdapter() {
        ApplicationAdapter adapter = new ApplicationAdapter();
        adapter.setServerUrl(BuildConfig.SERVER_URL);
        adapter.setBackgroundResource(R.mipmap.pic_guide_dev);
        adapter.setGuideBackgroundResource(R.mipmap.pic_guide_dev);
        return adapter;
    }

    @Override
    public Class getMainActivity() {
        return MainActivity.class;
    }

    @Override
    protected H5ApplicationAdapter initH5Adapter() {
        H5ApplicationAdapter adapter = new H5ApplicationAdapter(BuildConfig.H5_PAGE_URL);
        return adapter;
    }

    @Override
    protected void onAppExit() {}

    @Override
    protected String regAppId() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public boolean needEchoServer() {
        return false;
    }

}
