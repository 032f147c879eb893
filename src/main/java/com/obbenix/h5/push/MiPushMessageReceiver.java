/*
 * Receives Xiaomi push callbacks, logs each one and keeps the latest topic, alias, regId and
 * accept-time window in this receiver instance's fields. For message callbacks, a non-empty topic
 * takes priority and alias is stored only when there is no topic. Command and register results
 * change fields only when the result code is 0. When the SDK asks for permissions, it launches
 * MiPushPermissionActivity if the app targets API 23 or above.
 */
package com.obbenix.h5.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obbenix.h5.push.core.IConsts;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * 小米推送消息
 */
public class MiPushMessageReceiver extends PushMessageReceiver implements IConsts {

    private String mAccount;
    private String mRegId;
    private String mAlias;
    private String mTopic;
    /**
     * Start and end of the accepted delivery window, filled from the two arguments of a successful
     * accept-time command.
     */
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String mTitle = message.getTitle();
        String mContent = message.getDescription();
        Log.v("com.obbenix.h5", "onReceivePassThroughMessage is called. " + message.toString());
        Log.v("com.obbenix.h5", "onReceivePassThroughMessage is called. " + mTitle + "---" + mContent);
        // Only one field is set per message, and an empty topic and alias leave both unchanged;
        // values are never cleared here.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v("com.obbenix.h5", "onNotificationMessageClicked is called. " + message.getTitle() + "---" + message.getDescription());
        Log.v("com.obbenix.h5", "onNotificationMessageClicked is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String mTitle = message.getTitle();
        String mContent = message.getDescription();
        Log.v("com.obbenix.h5", "onNotificationMessageArrived is called. " + mTitle + "---" + mContent);
        Log.v("com.obbenix.h5", "onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }


    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.e("com.obbenix.h5", "onRequirePermissions is called. need permission" + arrayToString(permissions));
        // Runtime permission requests only exist for apps targeting API 23 (M) or later; older
        // targets get no activity.
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            // MiPushPermissionActivity reads this same "permissions" extra.
            intent.putExtra("permissions", permissions);
            intent.setComponent(new ComponentName(context.getPackageName(), MiPushPermissionActivity.class.getCanonicalName()));
            // NEW_TASK is needed because a receiver context is not an activity;
            // EXCLUDE_FROM_RECENTS keeps the helper out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    /**
     * Current time as month-day and 12-hour clock time, for example "03-07 02:15:09".
     */
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * Each element is followed by a space, after a leading space; for example {"a","b"} gives " a
     * b ".
     */
    public String arrayToString(String[] strings) {
        int len=strings.length;
        String stringx=" ";
        for(int i=0;i<len;i++) {
            stringx=stringx+strings[i]+" ";
        }
        return stringx;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Either argument is null when the list is null or too short, so commands with fewer
        // arguments store null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // A result code of 0 means the command succeeded; any other code is only logged with its
        // reason.
        if (message.getResultCode() == 0) {
            Log.i("com.obbenix.h5", "miPush command result " + command + ": " + cmdArg1);
            // Commands are matched by these exact strings, and an unknown command leaves every
            // field unchanged.
            switch (command) {
                case "register":
                    mRegId = cmdArg1;
                    break;
                case "set-alias":
                    mAlias = cmdArg1;
                    break;
                case "unset-alias":
                    mAlias = null;
                    break;
                case "accept-time":
                    mStartTime = cmdArg1;
                    mEndTime = cmdArg2;
                    break;
                // Clears the topic on this command string as written; subscribe-topic below sets
                // it to the first argument.
                case "unsubscibe-topic":
                    mTopic = null;
                    break;
                case "subscribe-topic":
                    mTopic = cmdArg1;
                    break;
                default:
                    break;
            }
        } else {
            Log.e("com.obbenix.h5", "miPush command result " + command + " errorCode:" + message.getResultCode() + ",reason: " + message.getReason());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // A failed registration leaves mRegId as it was.
        if (message.getResultCode() == 0) {
            Log.i("com.obbenix.h5", "miPush register result " + command + ": " + cmdArg1);
            mRegId = cmdArg1;
        } else {
            Log.e("com.obbenix.h5", "miPush register result " + command + " errorCode:" + message.getResultCode() + ",reason: " + message.getReason());
        }
    }
}
