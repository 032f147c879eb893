/*
 * Hands a JavaScript string to the page through the WsWebNotify registered on
 * Constant.wsTransManager, running it on the activity's UI thread; when none is registered, the
 * script is dropped.
 */
package com.obbenix.base.common.file;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.ws.file.WsWebNotify;

/**
 * 把 js 交给页面：经 Constant.wsTransManager 里登记的 WebViewTool 执行。
 */
public class LoadUrlView {
    private final BaseActivity activity;

    public LoadUrlView(BaseActivity activity) {
        this.activity = activity;
    }

    public void loadUrl(String js) {
        WsWebNotify notify = Constant.wsTransManager.getWsWebNotify();
        if (notify != null) {
            activity.runOnUiThread(() -> notify.notify(js));
        }
    }
}
