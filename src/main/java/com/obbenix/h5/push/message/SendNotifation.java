package com.obbenix.h5.push.message;

import android.app.NotificationManager;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Single eagerly created instance; callback holds whatever send last set, so replies go to the
 * most recent caller.
 */
public class SendNotifation {
    private static SendNotifation instance = new SendNotifation();
    private BaseActivity activity;
    private JFunction callback;

    private SendNotifation() {
    }

    public static SendNotifation getInstance() {
        return instance;
    }

    public void send(BaseActivity activity, JFunction callback, Object params) {
        this.callback = callback;
        // Replies at once with isOk true, an empty msg and data "true".
        callBackJS(true, "", "true");
    }

    public void clearMessage(BaseActivity activity) {
        this.activity = activity;
        this.callback = callback;
        NotificationManager manager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
        // Removes every notification this app has shown.
        manager.cancelAll();
    }

    void callBackJS(boolean isOk, String msg, String data) {
        Map<String, Object> result = new HashMap<>();
        result.put("isOk", isOk);
        result.put("msg", msg);
        result.put("data", data);
        this.callback.apply(result);
    }
}
