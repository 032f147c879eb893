package com.obbenix.base.tool.device;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AlbumUtil {

    /**
     * 分享进来的图片的文件路径：file: 取其路径；content: 取媒体库里的路径，没有则复制到应用 files/share 下。
     * 取不到时返回 ""。
     */
    public static String getImagePath(Activity activity, Uri uri, Intent intent) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (UtilPub.isNotEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 名字只取最后一段并加时间前缀，不会跳出 share 目录
        File dir = new File(activity.getFilesDir(), "share");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + new File(String.valueOf(uri.getLastPathSegment())).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return "";
        }
    }
}
