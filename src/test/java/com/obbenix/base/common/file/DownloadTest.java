/*
 * Drives the page's download functions through the bridge and plays the system DownloadManager's
 * part in Robolectric. Each test reads the last queued request, writes its destination file, marks
 * it successful and broadcasts ACTION_DOWNLOAD_COMPLETE. It then checks where the file landed and
 * what the app did next: a toast naming the folder, or a view intent. Other tests cover base64
 * saving behind a storage permission, and FileOpen's open and share intents, which go through the
 * same FileProvider authority.
 */
package com.obbenix.base.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.obbenix.Page;
import com.obbenix.base.tool.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Page page;

    @Before
    public void setUp() {
        page = Page.launch();
    }

    /**
     * The most recent request sits at index count minus one. Each test below reads it straight
     * after the call that queued it.
     */
    private ShadowDownloadManager.ShadowRequest lastTask() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) page.activity.getSystemService(Context.DOWNLOAD_SERVICE));
        return shadowOf(dm.getRequest(dm.getRequestCount() - 1));
    }

    /** Finishes the last task as the system would: writes the file, marks it done, broadcasts. */
    private File complete() throws Exception {
        return complete("PNG");
    }

    /**
     * The sizes and the successful status are set before the broadcast, so the task already looks
     * finished when the app handles it. Idle then runs whatever the receiver posted to the main
     * looper. content.length() counts chars, which equals the byte count only for ASCII text such
     * as the values used here.
     */
    private File complete(String content) throws Exception {
        ShadowDownloadManager.ShadowRequest task = lastTask();
        File file = new File(task.getDestination().getPath());
        Files.write(file.toPath(), content.getBytes());
        task.setTotalSize(content.length());
        task.setBytesSoFar(content.length());
        task.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        page.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, task.getId()));
        Page.idle();
        return file;
    }

    private Intent nextStarted() {
        return shadowOf(page.activity).getNextStartedActivity();
    }

    /**
     * Builds the content URI the app is expected to use, with the same authority, so the intents
     * can be compared by equality.
     */
    private Uri provided(File file) {
        return FileProvider.getUriForFile(page.activity, "com.jgxxzx.zzeyt.FileProvider", file);
    }

    @Test
    public void downLoadQueuesIntoDownloadFolder() throws Exception {
        // The file name comes from the last segment of the URL path (report.pdf), and an empty
        // user gives downloadDir("").
        page.call("{\"func\":\"downLoad\",\"url\":\"http://files.example/doc/report.pdf\"}");
        ShadowDownloadManager.ShadowRequest task = lastTask();
        assertEquals("http://files.example/doc/report.pdf", task.getUri().toString());
        assertEquals(new File(FileUtils.downloadDir(""), "report.pdf").getPath(), task.getDestination().getPath());
    }

    @Test
    public void downLoadFileWithAlertToastsFolder() throws Exception {
        page.call("{\"func\":\"downLoadFile\",\"url\":\"http://files.example/p/cat.png\",\"userId\":\"u1\",\"showAlert\":true}");
        // The file is expected in pictrueDirExists for the user, while the toast text quotes
        // downloadDir for the same user. With showAlert set, no view intent is started.
        assertEquals(new File(FileUtils.pictrueDirExists("u1"), "cat.png"), complete());
        assertEquals("示例公司：保存到：" + FileUtils.downloadDir("u1") + " 文件夹", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void downLoadFileWithoutAlertOpensFile() throws Exception {
        // Without showAlert, the finished file is opened instead: a VIEW intent carrying the
        // provider URI and the MIME type that matches the .png extension.
        page.call("{\"func\":\"downLoadFile\",\"url\":\"http://files.example/p/cat.png\",\"userId\":\"u1\"}");
        File file = complete();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(provided(file), view.getData());
        assertEquals("image/png", view.getType());
    }

    @Test
    public void downLoadUrlFileToastsFolder() throws Exception {
        page.call("{\"func\":\"downLoadUrlFile\",\"url\":\"http://files.example/p/dog.jpg\",\"userId\":\"u2\"}");
        assertEquals(new File(FileUtils.pictrueDirExists("u2"), "dog.jpg"), complete());
        assertEquals("示例公司：保存到：" + FileUtils.downloadDir("u2") + " 文件夹", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFileDownloadCompletes() throws Exception {
        // An empty body sets the total size to 0, and completion must still reach the folder
        // toast.
        page.call("{\"func\":\"downLoadUrlFile\",\"url\":\"http://files.example/p/empty.txt\",\"userId\":\"u3\"}");
        assertEquals(0, complete("").length()); // total size 0
        assertEquals("示例公司：保存到：" + FileUtils.downloadDir("u3") + " 文件夹", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downLoadBase64WritesDocxAfterPermissionAndRefusesEscape() throws Exception {
        // The base64 value carries a data: prefix that names the docx MIME type. The expected file
        // is fileName plus .docx, so report becomes report.docx.
        String call = "{\"func\":\"downLoadBase64\",\"userId\":\"u1\",\"fileName\":\"%s\",\"base64\":\""
                + "data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,"
                + Base64.encodeToString("hello".getBytes(), Base64.NO_WRAP) + "\"}";
        File docx = new File(page.activity.getFilesDir(), FileUtils.downDir("u1") + "/report.docx");
        // The first call is made without storage permission: nothing is written, and a permission
        // request is made.
        page.call(String.format(call, "report"));
        assertFalse(docx.exists());
        assertNotNull(shadowOf(page.activity).getLastRequestedPermission());

        shadowOf(page.activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.call(String.format(call, "report"));
        assertEquals("hello", new String(Files.readAllBytes(docx.toPath())));
        // A fileName that climbs two folders up must not produce files/escaped.docx.
        page.call(String.format(call, "../../escaped"));
        assertFalse(new File(page.activity.getFilesDir(), "escaped.docx").exists());
    }

    @Test
    public void openAndShareGoThroughFileProvider() throws Exception {
        File dir = new File(page.activity.getFilesDir(), FileUtils.downDir("u1"));
        dir.mkdirs();
        File file = new File(dir, "sheet.xlsx");
        Files.write(file.toPath(), "XLS".getBytes());

        FileOpen.openFile(page.activity, file);
        Intent view = nextStarted();
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", view.getType());
        assertEquals(provided(file), view.getData());
        FileOpen.openFile(page.activity, new File(FileUtils.pictrueDirExists("u1"), "x.unknown"));
        assertEquals("*/*", nextStarted().getType());

        FileOpen.shareFile(page.activity, file);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(provided(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        FileOpen.shareFile(page.activity, new File(dir, "gone.pdf"));
        assertEquals("分享文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
