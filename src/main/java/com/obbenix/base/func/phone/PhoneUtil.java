/*
 * Opens the dialer with a number taken from the page's JSON and reports through the callback
 * whether the dialer could be started; it never places the call itself.
 */
package com.obbenix.base.func.phone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.UtilPub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 拨打电话：打开拨号界面并填好号码 {"phone": "..."}
 */
public class PhoneUtil {
    private static PhoneUtil instance = new PhoneUtil();
    private BaseActivity activity;
    private JFunction callback;

    private PhoneUtil() {
    }

    public static PhoneUtil getInstance() {
        return instance;
    }

    public void callPhone(BaseActivity activity, Object data, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        // data must be a JSONObject; optString gives "" when "phone" is missing.
        String phone = ((JSONObject) data).optString("phone");
        if (UtilPub.isEmptyStr(phone)) {
            callBackJS(false, "电话号码为空", null);
            return;
        }
        // ACTION_DIAL 只打开拨号界面，不需要 CALL_PHONE 权限
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone.trim(), null));
        try {
            activity.startActivity(intent);
            // On success the callback gets the number as given, untrimmed.
            callBackJS(true, "", phone);
        } catch (ActivityNotFoundException e) {
            callBackJS(false, "没有可用的拨号应用", null);
        }
    }

    void callBackJS(boolean isOk, String msg, String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        callback.apply(map);
    }
}
