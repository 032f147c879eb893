/*
 * Serves the page's file actions: turning a picked Uri into a readable local path, handing uploads
 * to the WebSocket transfer manager, and queuing downloads with the system DownloadManager.
 * getFilePathByUri prefers a readable media-store path and otherwise copies the content into the
 * cache directory. Picture downloads register a DownLoadReceiver for the completion broadcast and
 * give it the task id, so it can react to its own download.
 */
package com.obbenix.base.common.file;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.URLUtil;
import android.net.Uri;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.tool.FileUtils;
import com.obbenix.base.tool.UtilPub;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers behind the page's pick, upload and download calls.
 */
public class FileHelper {

    public static String getFilePathByUri(Context context, Uri uri) {
        // file: Uris already hold the path; for any other scheme the Uri's last path segment is
        // the fallback name for a copy.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        // content: 先取媒体库中的文件路径
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The DATA column may be missing, or may point to a file this app cannot read, so
                // it is used only when the file is readable; otherwise the provider's display
                // name, when present, replaces the fallback name.
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = data < 0 ? null : cursor.getString(data);
                if (UtilPub.isNotEmpty(path) && new File(path).canRead()) {
                    return path;
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && UtilPub.isNotEmpty(cursor.getString(display))) {
                    name = cursor.getString(display);
                }
            }
        } catch (Exception e) {
            // A failed query is only logged, and the copy below is still tried.
            e.printStackTrace();
        }
        // 没有路径时复制到应用缓存目录
        File copy = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        // new File(name).getName() keeps only the last segment, so a name containing slashes still
        // lands directly in the cache directory; an earlier copy with the same name is
        // overwritten.
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // If openInputStream returns null, in.read throws, the catch logs it and the method
            // returns null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void upload(Long userId, String url, String token, String path, String contactId, String messageId) {
        // 交给 WebSocket 文件传输，进度经 notifyWeb 通知页面
        Constant.wsTransManager.changeUser(userId);
        Constant.wsTransManager.upload(url, token, contactId, messageId, path, 0, "", true, "");
    }

    public static void downLoad(String url, BaseActivity activity) {
        // 下载到下载目录（downloadDir("") 即 Download 根目录），完成后通知栏提示
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // guessFileName derives the name from the URL, for example ".../a/report.pdf" gives
        // "report.pdf".
        enqueue(manager, url, new File(FileUtils.downloadDir("")), URLUtil.guessFileName(url, null, null));
    }

    public static void downPciture(String url, String userId, BaseActivity activity, boolean showAlert) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        String fileName = URLUtil.guessFileName(url, null, null);
        // Unlike downLoad, the destination is the directory FileUtils.pictrueDirExists returns for
        // this user.
        long taskId = enqueue(manager, url, FileUtils.pictrueDirExists(userId), fileName);
        // 任务完成后提示保存目录（showAlert）或打开文件
        DownLoadReceiver receiver = new DownLoadReceiver(activity, manager, taskId, fileName, userId, showAlert);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // 完成广播由系统的下载进程发出，需 EXPORTED
        if (Build.VERSION.SDK_INT >= 33)
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else
            activity.registerReceiver(receiver, filter);
    }

    /**
     * data must be a JSONObject; a missing or empty "url" does nothing, and this path always asks
     * for the directory alert.
     */
    public static void downLoadUrlFile(Object data, BaseActivity activity) {
        JSONObject jsonData = (JSONObject) data;
        String url = jsonData.optString("url");
        if (UtilPub.isNotEmpty(url))
            downPciture(url, jsonData.optString("userId"), activity, true);
    }

    // 交给系统 DownloadManager 下载到 dir/fileName，返回任务 id
    private static long enqueue(DownloadManager manager, String url, File dir, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The destination is a file Uri inside dir, which DownloadManager writes itself.
        request.setDestinationUri(Uri.fromFile(new File(dir, fileName)));
        return manager.enqueue(request);
    }
}
