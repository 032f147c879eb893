/*
 * Clamps the count, resolves the launcher activity, then picks one delivery route. The two
 * recognised device families get a launcher content-provider call or a vendor broadcast, and all
 * other devices get the generic broadcast. Only the provider route falls through to the generic
 * broadcast when it fails.
 */
package com.obbenix.h5.x5.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * 桌面图标角标，count 为 0 时清除。华为/荣耀走其桌面的角标接口，小米走 MIUI 的应用消息广播，
 * 其余（或厂商接口不可用时）发通用的 BADGE_COUNT_UPDATE 广播。
 */
public class BadgeUtil {
    private static BadgeUtil instance = new BadgeUtil();

    private BadgeUtil() {
    }

    public static BadgeUtil getInstance() {
        return instance;
    }

    /**
     * @param maxCount 最多显示的数，超过按它显示；-1 不限
     */
    public void setBadgeCount(Context context, int count, int maxCount) {
        setBadgeCount(context, count, maxCount, null, 0);
    }

    /**
     * @param maxCount  最多显示的数，超过按它显示；-1 不限
     * @param className 显示角标的启动 Activity，null = 应用的启动 Activity
     * @param badgeType 0 = 按厂商的方式，其他 = 只发通用广播
     */
    public void setBadgeCount(Context context, int count, int maxCount, String className, int badgeType) {
        // Any negative maxCount means no cap, and negative counts become 0. Count 120 with
        // maxCount 99 gives 99, count 120 with maxCount -1 gives 120, and count -3 gives 0.
        count = Math.max(0, maxCount < 0 ? count : Math.min(count, maxCount));
        String pkg = context.getPackageName();
        if (className == null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
            // With no launchable component there is no class to target, so no badge is sent at
            // all.
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            className = launch.getComponent().getClassName();
        }
        String maker = Build.MANUFACTURER;
        String brand = Build.BRAND;
        // The manufacturer test is case-sensitive, while the brand tests ignore case.
        if (badgeType == 0 && (maker.contains("HUAWEI") || brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honor"))) {
            Bundle extra = new Bundle();
            extra.putString("package", pkg);
            extra.putString("class", className);
            extra.putInt("badgenumber", count);
            try {
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
                // Only a provider call that does not throw ends here; an exception drops through
                // to the generic broadcast below.
                return;
            } catch (Exception e) {
                // 桌面不支持，改发通用广播
            }
        } else if (badgeType == 0 && maker.equalsIgnoreCase("xiaomi")) {
            Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            intent.putExtra("android.intent.extra.update_application_component_name", pkg + "/" + className);
            // On this route count 0 is sent as an empty text rather than "0", which clears the
            // badge.
            intent.putExtra("android.intent.extra.update_application_message_text", count == 0 ? "" : String.valueOf(count));
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", pkg);
        intent.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent);
    }
}
