/*
 * Builds per-user storage paths under the app's own directories and maps file extensions to MIME
 * types through MyMimeMap.
 */
package com.obbenix.base.tool;

import android.os.Environment;

import com.obbenix.base.common.file.MyMimeMap;
import com.obbenix.base.pub.BaseApplication;

import java.io.File;
import java.util.Locale;

/**
 * 用户的下载目录和文件类型
 */
public class FileUtils {

    /**
     * 用户的下载目录，相对于应用的 files 目录（base64 文件存这里）
     */
    public static String downDir(String userId) {
        // Returns a relative path such as download/42 for user 42; callers resolve it against the
        // files directory.
        return "download/" + userId;
    }

    /**
     * DownloadManager 下载保存的目录：应用外部存储 Download/<userId>
     */
    public static String downloadDir(String userId) {
        File root = BaseApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(root, userId).getPath();
    }

    /**
     * 用户的图片下载目录（即 downloadDir），不存在则创建
     */
    public static File pictrueDirExists(String userId) {
        File dir = new File(downloadDir(userId));
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * 按扩展名取 MIME 类型，未知的扩展名给任意类型
     */
    public static String getMIMEtype(String path) {
        int dot = path.lastIndexOf('.');
        String type = dot < 0 ? null : MyMimeMap.getMimeMap().get(path.substring(dot).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
