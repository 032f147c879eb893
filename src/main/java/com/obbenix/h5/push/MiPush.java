/*
 * Implements IMsgPush on top of Xiaomi's MiPushClient. The constructor registers with the APP_ID
 * and APP_KEY constants, but only when the code runs in the app's main process. login sets the
 * numeric user id as the alias. reInit and the static reInitPush register again with no process
 * check, and reInitPush uses the application context so callers without an instance, such as
 * MiPushPermissionActivity, can call it.
 */
package com.obbenix.h5.push;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.obbenix.h5.push.core.IConsts;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPush implements IMsgPush, IConsts {
    private  static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private  static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private Context context;

    private static final String TAG = "com.example.app";

    public MiPush(Context context) {
        this.context = context;
        initMiPush();
    }


    @Override
    public void login(long userId) {
        // The user id goes in as a decimal string; the null last argument gives no category.
        MiPushClient.setAlias(context, String.valueOf(userId),null );
    }

    @Override
    public void reInit() {
        MiPushClient.registerPush(context,APP_ID,APP_KEY);
    }

    private void initMiPush(){
        if(shouldInit()){
            MiPushClient.registerPush(context, APP_ID , APP_KEY);
        }else{
            Log.e(TAG,"miPush init error.");
        }
    }


    public static void reInitPush(Context context){
        MiPushClient.registerPush(context.getApplicationContext(), APP_ID , APP_KEY);
    }

    // 仅在主进程中注册推送
    private boolean shouldInit() {
        // Returns true only when a running process has our pid and a name equal to the package
        // name; processes declared with a ":name" suffix fail the name test and skip registration.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
