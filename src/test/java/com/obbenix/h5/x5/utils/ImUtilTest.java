/*
 * Checks that logging in from the page with toLogin points the shared file-transfer manager's
 * downloads at a per-user folder and stores the user id as the push alias. The manufacturer and
 * foreground state are set first, and getShared is called before toLogin, so that the push client
 * has been started.
 */
package com.obbenix.h5.x5.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.obbenix.Page;
import com.obbenix.base.common.Constant;
import com.obbenix.base.common.ws.file.WsTransManager;
import com.obbenix.h5.push.ImObtainTest;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ImUtilTest {

    @Test
    public void toLoginSwitchesDownloadFolderAndPushAlias() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        ImObtainTest.importance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Page page = Page.launch();
        page.call("{\"func\":\"getShared\"}"); // 小米手机上启动推送客户端
        page.call("{\"func\":\"toLogin\",\"userId\":\"4711\"}");
        assertTrue(Page.lastAnswer().getBoolean("isOk"));
        Field path = WsTransManager.class.getDeclaredField("downloadPath");
        path.setAccessible(true);
        // The download folder ends in download followed by the user id.
        assertTrue(((String) path.get(Constant.wsTransManager)).endsWith("/download/4711"));
        // The alias is read back from the mipush preferences.
        assertEquals("4711", page.activity.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("alias", null));
    }
}
