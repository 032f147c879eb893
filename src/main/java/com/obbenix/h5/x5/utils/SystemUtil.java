/*
 * Decides whether the app is in the background from the running-process list.
 */
package com.obbenix.h5.x5.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {

    /**
     * 应用主进程不在前台（或查不到）时为 true。
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Only the process named exactly as the package counts; a process such as
                // pkg:remote is not matched.
                if (context.getPackageName().equals(info.processName)) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also reached when the list is null or the main process is not in it.
        return true;
    }
}
