/*
 * Exercises the page's permission, picker, camera and upload functions through the bridge. Each
 * test grants the needed permissions on the application and calls a function. It then answers the
 * activity the app started for a result, as the picker or camera would, and reads the callback's
 * JSON from the DWebView log. Files from another app are offered as content URIs through the
 * FileProvider. Uploads finish off the main looper, so those tests poll, idling between sleeps,
 * until an answer appears.
 */
package com.obbenix.base.common.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.obbenix.Page;
import com.obbenix.base.common.Constant;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.tool.ToolsTest;
import com.obbenix.stub.UploadServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a freshly launched
     * activity and its own shadow.
     */
    private final Page page = Page.launch();
    private final ShadowActivity shadow = shadowOf(page.activity);

    private void grant(String... permissions) {
        shadowOf(page.activity.getApplication()).grantPermissions(permissions);
    }

    /** A file another app offers through its provider. */
    private Uri offered(String name) throws Exception {
        // The default content, "file bytes", is ten bytes long, which is the fileSize the picker
        // tests expect.
        return offered(name, "file bytes".getBytes());
    }

    private Uri offered(String name, byte[] bytes) throws Exception {
        File file = new File(page.activity.getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        return FileProvider.getUriForFile(page.activity, "com.jgxxzx.zzeyt.FileProvider", file);
    }

    /** The picker or camera answers the activity that was started last. */
    private void answer(int resultCode, Intent data) {
        // getNextStartedActivityForResult consumes the pending start, so each answer pairs with
        // one started activity. Idle then delivers the app's callback to the page.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
        Page.idle();
    }

    @Test
    public void permission() throws Exception {
        // Without permission, the app only requests it and answers nothing, so lastAnswer is null.
        // After the grant, the same call answers at once.
        page.call("{\"func\":\"permission\"}");
        assertNull(Page.lastAnswer());
        assertNotNull(shadow.getLastRequestedPermission());
        grant(PermissionObtain.PERMISSIONS_STORAGE);
        page.call("{\"func\":\"permission\"}");
        assertEquals("授权成功", Page.lastAnswer().getString("data"));
    }

    @Test
    public void toPermission() throws Exception {
        page.call("{\"func\":\"toPermission\"}");
        // Opens the all-files-access settings screen for this package and answers isOk right away,
        // without waiting for a result.
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.getAction());
        assertEquals("package:com.jgxxzx.zzeyt", started.getDataString());
        assertTrue(Page.lastAnswer().getBoolean("isOk"));
    }

    @Test
    public void isPermission() throws Exception {
        ShadowAppOpsManager ops = shadowOf(page.activity.getSystemService(AppOpsManager.class));
        for (int mode : new int[]{AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_ALLOWED}) {
            // The answer follows the manage_external_storage app-op mode for this uid and package:
            // MODE_ALLOWED gives 已授权, and MODE_ERRORED gives the other text.
            ops.setMode("android:manage_external_storage", Process.myUid(), "com.jgxxzx.zzeyt", mode);
            page.call("{\"func\":\"isPermission\"}");
            assertEquals(mode == AppOpsManager.MODE_ALLOWED ? "已授权" : "暂未受权", Page.lastAnswer().getString("data"));
        }
    }

    @Test
    public void albumChoose() throws Exception {
        grant(PhotoObtain.PERMISSIONS_STORAGE_CAMERA);
        File picked = new File(page.activity.getFilesDir(), "album.jpg");
        Files.write(picked.toPath(), "jpeg".getBytes());
        page.call("{\"func\":\"albumChoose\"}");
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), Page.lastAnswer().getString("data"));
    }

    @Test
    public void photoAlbum() throws Exception {
        grant(PhotoObtain.PERMISSIONS_STORAGE);
        page.call("{\"func\":\"photoAlbum\"}");
        answer(Activity.RESULT_OK, new Intent().setData(offered("photo.png")));
        JSONObject answer = Page.lastAnswer();
        // no media store path: a copy in the app's cache
        assertEquals(new File(page.activity.getCacheDir(), "photo.png").getPath(), answer.getString("data"));
        // Ten is the length of the default offered content.
        assertEquals(10, answer.getLong("fileSize"));
    }

    /** Takes a photo as the camera does: writes it to EXTRA_OUTPUT, then answers. */
    private JSONObject takePhoto(String call) throws Exception {
        grant(PhotoObtain.PERMISSIONS_STORAGE_CAMERA);
        page.call(call);
        // peek leaves the start pending, so answer() can consume it after the photo is written to
        // the URI given in EXTRA_OUTPUT.
        Intent camera = shadow.peekNextStartedActivityForResult().intent;
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("jpeg".getBytes());
        }
        answer(Activity.RESULT_OK, null);
        return Page.lastAnswer();
    }

    @Test
    public void takePhoto() throws Exception {
        JSONObject answer = takePhoto("{\"func\":\"takePhoto\"}");
        assertEquals(4, new File(answer.getString("data")).length());
        // Without isUpload, no WebSocket transfer client is registered.
        assertTrue(Constant.wsTransManager.clients.isEmpty());
    }

    @Test
    public void takePhotoAndUpload() throws Exception {
        JSONObject answer = takePhoto("{\"func\":\"takePhoto\",\"isUpload\":true,\"userId\":7,\"url\":\"ws://127.0.0.1:9/file\","
                + "\"token\":\"tk\",\"contactId\":\"c1\",\"messageId\":\"m1\"}");
        assertTrue(answer.getBoolean("isOk")); // handed to the WebSocket file transfer
        // Only the registration of a client for message m1 is checked, not that it reached the ws
        // address.
        assertTrue(Constant.wsTransManager.clients.get(0).sameMessageId("m1"));
    }

    @Test
    public void fileChoose() throws Exception {
        grant(PermissionUtil.PERMISSIONS_STORAGE);
        page.call("{\"func\":\"fileChoose\"}");
        answer(Activity.RESULT_OK, new Intent().setData(offered("report.pdf")));
        JSONObject answer = Page.lastAnswer();
        assertEquals("report.pdf", answer.getString("fileName"));
        assertEquals(10, answer.getLong("fileSize"));
        page.call("{\"func\":\"fileChoose\"}");
        answer(Activity.RESULT_CANCELED, null);
        assertFalse(Page.lastAnswer().getBoolean("isOk"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real image decoding
    public void fileUploadChoose() throws Exception {
        UploadServer server = UploadServer.start();
        try {
            byte[] png = Base64.getDecoder().decode(ToolsTest.PNG);
            grant(FileUploadObtain.PERMISSIONS_STORAGE);
            page.call("{\"func\":\"fileUploadChoose\",\"formId\":\"F1\",\"token\":\"tk\"}");
            answer(Activity.RESULT_OK, new Intent().setData(offered("scan.png", png)));
            JSONObject answer = null;
            // Waits up to 200 rounds of 50 ms, about ten seconds, idling the main looper each
            // round so that callbacks posted by the upload run.
            for (int i = 0; i < 200 && answer == null; i++) {
                Thread.sleep(50);
                Page.idle();
                answer = Page.lastAnswer();
            }
            assertEquals("emcip_yj_file/scan.png", answer.getString("data"));
            assertArrayEquals(png, Files.readAllBytes(server.dir.resolve("emcip_yj_file/scan.png")));
            String base64 = answer.getString("base64");
            // The answer also carries the image as a data URI. The MIME decoder tolerates line
            // breaks inside the base64 text.
            assertTrue(base64.startsWith("data:image/png;base64,"));
            assertArrayEquals(png, Base64.getMimeDecoder().decode(base64.substring("data:image/png;base64,".length())));
        } finally {
            server.stop();
        }
    }

    @Test
    public void fileUploadChooseFailure() throws Exception {
        grant(FileUploadObtain.PERMISSIONS_STORAGE);
        page.call("{\"func\":\"fileUploadChoose\"}");
        // A result without a URI is reported twice: as an errorHandler script and as a callback
        // with msg 文件异常.
        answer(Activity.RESULT_OK, new Intent()); // the picker answers without a Uri
        assertTrue(Page.sent().stream().anyMatch(js -> js.startsWith("javascript:errorHandler({")));
        assertEquals("文件异常", Page.lastAnswer().getString("msg"));

        page.call("{\"func\":\"fileUploadChoose\"}");
        answer(Activity.RESULT_OK, new Intent().setData(offered("form.txt"))); // the upload server is down
        // Keeps polling while the last answer is still the previous failure, until the upload
        // attempt gives its own answer.
        for (int i = 0; i < 200 && "文件异常".equals(Page.lastAnswer().getString("msg")); i++) {
            Thread.sleep(50);
            Page.idle();
        }
        assertFalse(Page.lastAnswer().getBoolean("isOk"));
        assertTrue(Page.lastAnswer().getString("msg").startsWith("上传失败："));
    }
}
