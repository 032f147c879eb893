/*
 * Checks the start-up info the page gets from getShared. The first call builds it from the device,
 * and a later call reuses the cached copy while the background flag follows the current process
 * state. The importance helper sets the single running process that the ActivityManager reports,
 * carrying this process's pid, and that report decides foreground or background.
 */
package com.obbenix.h5.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Process;

import com.obbenix.Page;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ImObtainTest {

    /** Plays the system's view of the app's main process. */
    public static void importance(int importance) {
        // Only one process is reported, with this pid and the given importance.
        RunningAppProcessInfo info = new RunningAppProcessInfo("com.jgxxzx.zzeyt", Process.myPid(), null);
        info.importance = importance;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void getSharedBuildsStartUpInfoThenAnswersFromCache() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        importance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Page page = Page.launch();
        JSONObject first = shared(page);
        // mobileType is the manufacturer in lower case.
        assertEquals("acme", first.getString("mobileType"));
        assertEquals("android", first.getString("terminal"));
        // regId holds a not-supported message on a device for which no push client is set up.
        assertEquals("暂不支持当前手机", first.getString("regId"));
        assertEquals("1.0.8", first.getString("version"));
        assertTrue(first.getBoolean("sso"));
        assertFalse(first.getBoolean("inBackground"));

        // 第二次走缓存分支：mobileType 取自缓存的 "init"
        ShadowBuild.setManufacturer("Other");
        importance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        JSONObject again = shared(page);
        assertEquals("acme", again.getString("mobileType"));
        // inBackground is worked out afresh: the cached importance now reports the app as in the
        // background.
        assertTrue(again.getBoolean("inBackground"));
    }

    private static JSONObject shared(Page page) throws Exception {
        // The answer's data is itself a JSON string, parsed here into an object.
        page.call("{\"func\":\"getShared\"}");
        return new JSONObject(Page.lastAnswer().getString("data"));
    }
}
