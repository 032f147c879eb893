/*
 * Resolves a shared image Uri to a file path through FileHelper. It returns an empty string
 * instead of null when the Uri is missing or cannot be resolved.
 */
package com.obbenix.base.tool.device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obbenix.base.common.file.FileHelper;

public class AlbumUtil {

    /**
     * 分享进来的图片的文件路径，与选取文件同一取法（file: 取其路径；content: 取媒体库里的路径，没有则复制一份）。
     * 取不到时返回 ""。
     */
    public static String getImagePath(Activity activity, Uri uri, Intent intent) {
        String path = uri == null ? null : FileHelper.getFilePathByUri(activity, uri);
        return path == null ? "" : path;
    }
}
