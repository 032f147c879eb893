/*
 * Tests the push receiver and the permission screen by sending broadcasts shaped like the push
 * SDK's, then reading the receiver's private fields and the mipush preferences. sdkSends delivers
 * a broadcast, idles, and returns the manifest receiver instance that handled it, so the fields
 * are read off that object. An appId in the mipush preferences shows that registration ran; null
 * means it did not.
 */
package com.obbenix.h5.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obbenix.Page;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MiPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // sends as the SDK does; returns the manifest's receiver that got it
    private Object sdkSends(String type, String key, Serializable value) {
        // Broadcasts with the SDK's action, a type naming the event, and one payload extra.
        Intent intent = new Intent(PushMessageReceiver.ACTION).putExtra("type", type).putExtra(key, value);
        app.sendBroadcast(intent);
        Page.idle();
        // The receiver is looked up by the intent, so a receiver declared for this action must
        // exist or get(0) throws.
        return shadowOf(app).getReceiversForIntent(intent).get(0);
    }

    /**
     * Builds a register command result whose single argument is the registration id; in this test
     * a result code of 0 is the success case.
     */
    private static MiPushCommandMessage register(long code, String regId) {
        MiPushCommandMessage m = new MiPushCommandMessage();
        m.setCommand("register");
        m.setCommandArguments(Collections.singletonList(regId));
        m.setResultCode(code);
        return m;
    }

    private String registeredAppId() {
        return app.getSharedPreferences("mipush", 0).getString("appId", null);
    }

    @Test
    public void registrationResultAndPassThroughReachReceiver() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        Page.launch();
        // Launching the page on this manufacturer registers with the push service, which records
        // the appId.
        assertEquals("YOUR_MIPUSH_APP_ID", registeredAppId());

        // A successful register result stores its id on the receiver.
        Object receiver = sdkSends("register", "message", register(0, "rid-1"));
        assertEquals("rid-1", ReflectionHelpers.getField(receiver, "mRegId"));
        sdkSends("register", "message", register(70000001, "rid-2"));   // failure keeps the old id
        assertEquals("rid-1", ReflectionHelpers.getField(receiver, "mRegId"));

        MiPushMessage msg = new MiPushMessage();
        msg.setTopic("news");
        msg.setAlias("u1");
        sdkSends("pass_through", "message", msg);
        // The pass-through message's topic is kept on the receiver.
        assertEquals("news", ReflectionHelpers.getField(receiver, "mTopic"));
        assertNull(ReflectionHelpers.getField(receiver, "mAlias"));   // topic takes priority
    }

    @Test
    public void requirePermissionsOpensScreenAndGrantRegistersAgain() {
        String[] perms = {"android.permission.READ_PHONE_STATE"};
        // A permissions request from the SDK opens the permission screen with the requested list.
        sdkSends("permissions", "permissions", perms);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MiPushPermissionActivity.class.getName(), started.getComponent().getClassName());

        MiPushPermissionActivity screen = Robolectric.buildActivity(MiPushPermissionActivity.class, started).setup().get();
        // The screen asks for exactly the permissions it was given.
        assertEquals(perms[0], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial leaves the app unregistered; this test never launched the page, so nothing
        // registered earlier.
        assertNull(registeredAppId());
        screen.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("YOUR_MIPUSH_APP_ID", registeredAppId());
        // After a grant the screen registers and closes.
        assertTrue(screen.isFinishing());

        // 已全部授权时不再请求：直接重新注册并关闭
        app.getSharedPreferences("mipush", 0).edit().clear().commit();
        shadowOf(app).grantPermissions(perms);
        screen = Robolectric.buildActivity(MiPushPermissionActivity.class, started).setup().get();
        assertEquals("YOUR_MIPUSH_APP_ID", registeredAppId());
        assertTrue(screen.isFinishing());
    }
}
