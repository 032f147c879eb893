/*
 * Takes the logged-in user id from the page and passes it to Constant.wsTransManager.changeUser.
 * When ImObtain holds a miPush client, the id also goes to its login. The page is then answered
 * through the callback stored on the shared instance.
 */
package com.obbenix.h5.x5.utils;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;
import com.obbenix.h5.push.ImObtain;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 页面登录后告诉 app 当前用户：切换下载目录，有推送客户端时设置推送别名。
 */
public class ImUtil {
    private static ImUtil instance = new ImUtil();
    private BaseActivity activity;
    private JFunction callback;

    private ImUtil() {
    }

    public static ImUtil getInstance() {
        return instance;
    }

    public void toLogin(BaseActivity activity, JSONObject jsonObject, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        // optLong gives 0 when userId is absent or not a number, so 0 is treated as missing.
        long userId = jsonObject.optLong("userId");
        if (userId == 0) {
            callBackJS(false, "用户id不能为空", "");
            return;
        }
        Constant.wsTransManager.changeUser(userId);
        if (ImObtain.getInstance().miPush != null) {
            ImObtain.getInstance().miPush.login(userId);
        }
        // The id is returned as text; for example, 42 becomes "42".
        callBackJS(true, "登录成功", String.valueOf(userId));
    }

    private void callBackJS(boolean isOk, String msg, String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        callback.apply(map);
    }
}
