/*
 * Starts the camera app to capture a photo or video into a file owned by this app. The file is
 * passed as a FileProvider Uri with write permission so the camera app can write to it. The caller
 * gets the outcome in onActivityResult for the given request code.
 */
package com.obbenix.base.func.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.obbenix.base.pub.BaseApplication;

import java.io.File;
import java.io.IOException;

public class CameraUtils {

    private CameraUtils() {
    }

    /**
     * 生成照片文件并打开相机拍照，返回照片路径；不能生成文件时返回 ""
     */
    public static String openCamera(Activity activity, int requestCode) {
        // The name comes from the current time in milliseconds, so two calls within one
        // millisecond collide, createNewFile returns false, and the result is "".
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!file.createNewFile()) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        capture(activity, MediaStore.ACTION_IMAGE_CAPTURE, file, requestCode);
        return file.getAbsolutePath();
    }

    /**
     * 用相机应用拍摄（action 为 ACTION_IMAGE_CAPTURE 或 ACTION_VIDEO_CAPTURE），结果写入 file
     */
    public static void capture(Activity activity, String action, File file, int requestCode) {
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, BaseApplication.getApplication().getProviderAuth(), file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
