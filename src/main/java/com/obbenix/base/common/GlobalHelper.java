/*
 * Collects device and app facts into a map for the caller: manufacturer, brand, model, OS release
 * and SDK level from Build, the app version from Constant, and the screen size in pixels from the
 * activity's display metrics.
 */
package com.obbenix.base.common;

import android.os.Build;
import android.util.DisplayMetrics;

import com.obbenix.base.common.active.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机信息
 */
public class GlobalHelper {

    private GlobalHelper() {
    }

    /**
     * 厂商、品牌、型号、系统版本、应用版本、屏幕尺寸(像素)
     */
    public static Map<String, Object> getSysInfo(BaseActivity activity) {
        // Pixel sizes come from the activity's resources rather than a physical screen query.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Map<String, Object> map = new HashMap<>();
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("release", Build.VERSION.RELEASE);
        map.put("sdkInt", Build.VERSION.SDK_INT);
        map.put("versionName", Constant.VERSION_NAME);
        map.put("versionCode", Constant.VERSION_CODE);
        map.put("screenWidth", dm.widthPixels);
        map.put("screenHeight", dm.heightPixels);
        return map;
    }
}
