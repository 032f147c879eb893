/*
 * Singleton that builds the start-up data handed to the web page through a callback. init takes
 * storageUrl and sso from ACache, where MainH5Activity put them, and deletes them. It works out
 * the push token (kept in JSBridge.token), and on Xiaomi devices registers Xiaomi push when no
 * earlier "init" record exists. It then adds version and foreground state, saves the JSON as
 * "init" in ACache, and passes it to callBackJS. Both branches write the same keys; the first-run
 * branch takes mobileType from JSBridge.mobileType, while later runs reuse mobileType and terminal
 * from the stored record.
 */
package com.obbenix.h5.push;

import com.google.gson.Gson;
import com.obbenix.base.common.Constant;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.x5.cache.ACache;
import com.obbenix.h5.x5.utils.SystemUtil;
import com.obbenix.h5.x5.webview.JSBridge;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * app初始化获取Android 推送 和id唯一标识
 */

public class ImObtain {
    private static ImObtain instance = new ImObtain();
    private BaseActivity activity;
    private JFunction callback;
    private ACache mCache;
    public IMsgPush miPush;//小米推送id获取
    /**
     * Fixed value sent to MiPush.login, which sets it as the push alias.
     */
    private long userId = 12345600L;//此id不重要
    private ImObtain() {
    }

    public static ImObtain getInstance() {
        return instance;
    }


    /**
     * 获取推送信息，APP初始化
     * @param activity
     * @param function
     */
    public void init(BaseActivity activity, JFunction function) {
        this.activity = activity;
        this.callback = function;
        mCache = ACache.get(activity);
        String storageUrl = mCache.getAsString("storageUrl");
        String initKey = mCache.getAsString("init");
        Boolean sso = (Boolean) mCache.getAsObject("sso");
        // Read once and deleted, so only the first init after MainH5Activity writes them sees
        // these values; later calls send a null storageUrl and an sso of true.
        mCache.remove("storageUrl");
        mCache.remove("sso");
        Map<String, Object> reqDataMap = new HashMap<>();
        JSONObject obj;
        // When nothing is cached under "init", getAsString gives null, Gson returns null, and the
        // first-run branch below runs.
        Map<String, Object> map = new Gson().fromJson(initKey, Map.class);
        String ver = Constant.VERSION_NAME;
        // Both branches always save a regId, so once a record is stored this branch only runs
        // again if the "init" entry is gone.
        if (map == null || (UtilPub.isEmpty(String.valueOf(map.get("regId"))))) {//首次进应用调此方法
            String types=JSBridge.mobileType;
            String type = types.toLowerCase();
            // An empty manufacturer string matches neither brand, and JSBridge.token keeps
            // whatever value it had.
            if (types != null && types.length() > 0) {//判断制造商
                // The manufacturer was lower-cased above, so "Xiaomi" and "XIAOMI" both match.
                if(type.equals("xiaomi")){
                    // Read before the MiPush constructor below registers, so it holds a regId only
                    // if an earlier registration exists.
                    String miId = MiPushClient.getRegId(activity);
                    if (UtilPub.isNotEmpty(miId)){
                        JSBridge.token = miId;
                    }
                    miPush=new MiPush(activity);
                    miPush.login(userId);//手动调用
                }else if(type.equals("huawei")){

                }else{
                    // Any brand other than Xiaomi or Huawei gets a fixed "not supported on this
                    // phone" text as its token.
                    JSBridge.token = "暂不支持当前手机";
                }
            }
            reqDataMap.put("mobileType", type);
            reqDataMap.put("terminal", "android");
            reqDataMap.put("regId",
                    UtilPub.isEmptyStr(JSBridge.token) ? "暂不支持当前手机" : JSBridge.token);
            reqDataMap.put("storageUrl", storageUrl);
            reqDataMap.put("sso", sso == null || sso);
            reqDataMap.put("version", ver);
            if(SystemUtil.isBackground(activity)){
                reqDataMap.put("inBackground", true);
            }else{
                reqDataMap.put("inBackground", false);
            }
            obj = new JSONObject(reqDataMap);
            // Saved with no expiry, so the next init takes the else branch.
            mCache.put("init", obj.toString());
            callBackJS(true, "", obj.toString());
        }else{//如果重复发的话
            //发送消息
            reqDataMap.put("mobileType", String.valueOf(map.get("mobileType")));
            reqDataMap.put("terminal", String.valueOf(map.get("terminal")));
            reqDataMap.put("regId",
                    UtilPub.isEmptyStr(JSBridge.token) ? "暂不支持当前手机" : JSBridge.token);
            reqDataMap.put("storageUrl", storageUrl);
            reqDataMap.put("sso", sso == null || sso);
            reqDataMap.put("version",Constant.VERSION_NAME);
            if(SystemUtil.isBackground(activity)){
                reqDataMap.put("inBackground", true);
            }else{
                reqDataMap.put("inBackground", false);
            }
            obj = new JSONObject(reqDataMap);
            mCache.put("init",obj.toString());
            callBackJS(true, "", obj.toString());
        }
    }


    /**
     * The data entry is the JSON as a string, not a nested object; init must have set callback
     * before this runs.
     */
    void callBackJS(boolean isOk, String msg, String json) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("isOk", isOk);
        paramMap.put("msg", msg);
        paramMap.put("data", json);
        callback.apply(paramMap);
    }

}
