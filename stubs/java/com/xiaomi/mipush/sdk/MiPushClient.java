// Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk); no push service is rebuilt.
// Registering reaches no server: it keeps the app id/key and alias in the "mipush" shared preferences,
// and no regId is ever handed out, so getRegId gives null.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("appId", appId).putString("appKey", appKey).apply();
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }
}
