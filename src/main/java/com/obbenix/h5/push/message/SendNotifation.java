/*
 * Posts a local system notification built from a JSON title and content, then reports the outcome
 * to a JS callback as a map of isOk, msg and data. send stores the callback and rejects input
 * where both fields are empty. On Android O and later it creates the notification channel when
 * absent, then posts a notification whose tap opens the app's launch activity. clearMessage
 * cancels all of the app's notifications, and one shared instance holds the callback and the id
 * counter.
 */
package com.obbenix.h5.push.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.UtilPub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SendNotifation {
    private static SendNotifation instance = new SendNotifation();
    private static final String CHANNEL_ID = "message";
    private BaseActivity activity;
    private JFunction callback;
    /**
     * Incremented before each notify, so ids start at 1 and each message gets its own notification
     * instead of replacing the previous one.
     */
    private int notifyId;

    private SendNotifation() {
    }

    public static SendNotifation getInstance() {
        return instance;
    }

    /**
     * params must be a JSONObject or the cast throws; optString gives an empty string for a
     * missing key.
     */
    public void send(BaseActivity activity, JFunction callback, Object params) {
        this.callback = callback;
        String title = ((JSONObject) params).optString("title");
        String content = ((JSONObject) params).optString("content");
        // Only input with both fields empty is rejected; a title alone or content alone is still
        // posted.
        if (UtilPub.isEmptyStr(title) && UtilPub.isEmptyStr(content)) {
            callBackJS(false, "消息内容为空", "");
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // 点击通知打开应用
        PendingIntent open = PendingIntent.getActivity(activity, 0,
                activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // 每条消息一个通知，留在通知栏直到用户回到应用（clearMessage）
        manager.notify(++notifyId, new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
        callBackJS(true, "", "true");
    }

    public void clearMessage(BaseActivity activity) {
        this.activity = activity;
        NotificationManager manager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * The callback must already be set; send assigns it before any path reaches this method.
     */
    void callBackJS(boolean isOk, String msg, String data) {
        Map<String, Object> result = new HashMap<>();
        result.put("isOk", isOk);
        result.put("msg", msg);
        result.put("data", data);
        this.callback.apply(result);
    }
}
