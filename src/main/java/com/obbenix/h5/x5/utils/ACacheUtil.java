/*
 * Answers the page's set, get and delete cache requests. Each entry point first calls init, which
 * stores the activity and callback on the shared instance and extracts the key. Every outcome
 * reaches the page through that stored callback as isOk, msg and data.
 */
package com.obbenix.h5.x5.utils;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.x5.cache.ACache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 页面的缓存：{key, value, time(秒，可不传，不传则不过期)}，存在 ACache 中。
 */
public class ACacheUtil {
    private static ACacheUtil instance = new ACacheUtil();
    private BaseActivity activity;
    private JFunction callback;

    private ACacheUtil() {
    }

    public static ACacheUtil getInstance() {
        return instance;
    }

    public void setCache(BaseActivity activity, Object data, JFunction callback) {
        String key = init(activity, data, callback);
        if (key != null) {
            JSONObject json = (JSONObject) data;
            // A missing value is stored as an empty string. A missing time gives -1, which ACache
            // treats as no expiry.
            ACache.get(activity).put(key, json.optString("value"), json.optInt("time", -1));
            callBackJS(true, "缓存成功", "");
        }
    }

    public void getCache(BaseActivity activity, Object data, JFunction callback) {
        String key = init(activity, data, callback);
        if (key != null) {
            String value = ACache.get(activity).getAsString(key);
            // Null covers a missing file, an expired entry and a stored non-string value alike.
            if (value == null) {
                callBackJS(false, "缓存不存在或已过期", "");
            } else {
                callBackJS(true, "", value);
            }
        }
    }

    public void delCache(BaseActivity activity, Object data, JFunction callback) {
        String key = init(activity, data, callback);
        if (key != null) {
            ACache.get(activity).remove(key);
            // Reports success whether or not an entry existed.
            callBackJS(true, "删除成功", "");
        }
    }

    // 记下 activity 与回调，返回 key；没有 key 时答复页面并返回 null
    private String init(BaseActivity activity, Object data, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        // The data must be a JSONObject. A key made only of spaces is rejected like a missing one.
        String key = ((JSONObject) data).optString("key");
        if (UtilPub.isEmptyStr(key)) {
            callBackJS(false, "key不能为空", "");
            return null;
        }
        return key;
    }

    private void callBackJS(boolean isOk, String msg, String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        callback.apply(map);
    }
}
