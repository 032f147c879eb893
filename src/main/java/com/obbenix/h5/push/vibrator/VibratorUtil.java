/*
 * Gives the page a one-shot vibration and the device's default notification sound through a single
 * shared instance, which keeps the last activity passed in.
 */
package com.obbenix.h5.push.vibrator;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;
import com.obbenix.h5.x5.cache.ACache;

public class VibratorUtil {
    private static VibratorUtil instance = new VibratorUtil();
    private BaseActivity activity;
    private JFunction callback;
    private ACache mCache;

    private VibratorUtil() {
    }

    public static VibratorUtil getInstance() {
        return instance;
    }

    public void vibrator(BaseActivity activity) {
        this.activity = activity;
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Durations in milliseconds alternate off and on: wait 100, vibrate 1000, wait 100,
        // vibrate 1000, about 2.2 seconds in all; repeat index -1 plays the pattern once.
        long[] pattern = {100, 1000, 100, 1000}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);
    }

    public void playRingTone(BaseActivity activity) {
        this.activity = activity;
        //初始化为系统声音
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //初始化为手机已有铃声。
        Ringtone rt = RingtoneManager.getRingtone(this.activity, uri);
        rt.play();
    }
}
