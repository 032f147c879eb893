// Stand-in for the Xiaomi push SDK's PushMessageReceiver (com.xiaomi.mipush.sdk).
// The SDK drives the app's receiver with a plain broadcast:
//   action "com.xiaomi.mipush.RECEIVE_MESSAGE" (the manifest's receiver declares it),
//   extra "type": "pass_through" | "clicked" | "arrived" with extra "message" a MiPushMessage,
//                 "command" | "register" with extra "message" a MiPushCommandMessage,
//                 "permissions" with extra "permissions" a String[];
// onReceive hands it to the matching callback. Other intents are ignored.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction()) || intent.getStringExtra("type") == null) {
            return;
        }
        switch (intent.getStringExtra("type")) {
            case "pass_through":
                onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra("message"));
                break;
            case "clicked":
                onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra("message"));
                break;
            case "arrived":
                onNotificationMessageArrived(context, (MiPushMessage) intent.getSerializableExtra("message"));
                break;
            case "command":
                onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra("message"));
                break;
            case "register":
                onReceiveRegisterResult(context, (MiPushCommandMessage) intent.getSerializableExtra("message"));
                break;
            case "permissions":
                onRequirePermissions(context, intent.getStringArrayExtra("permissions"));
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {}

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {}

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {}

    public void onCommandResult(Context context, MiPushCommandMessage message) {}

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {}

    public void onRequirePermissions(Context context, String[] permissions) {}
}
