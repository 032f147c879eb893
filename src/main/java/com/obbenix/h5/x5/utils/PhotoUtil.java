/*
 * Starts the camera for a page file chooser and registers itself as the activity's hook, so the
 * camera result comes back to onActivityResult. Every path ends in answer, which hands a file Uri
 * or null to the pending chooser callback.
 */
package com.obbenix.h5.x5.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.func.camera.CameraUtils;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.h5.x5.webview.WebViewTool;

import java.io.File;

/**
 * 页面 <input type=file> 拍照：照片 Uri（取消时 null）交给 WebViewTool.mUploadMessage。
 */
public class PhotoUtil implements IActivityHook {

    private File photoFile;

    private static PhotoUtil photoUtil = new PhotoUtil();

    private PhotoUtil() {
    }

    public static PhotoUtil getPhotoUtil() {
        return photoUtil;
    }

    public void takePhoto(BaseActivity activity) {
        // 没有相机权限时先申请，本次回传 null 让页面可再次选择
        if (!PermissionUtil.grantCameraPermission(activity)) {
            answer(null);
            return;
        }
        activity.addHook(this);
        photoFile = new File(CameraUtils.openCamera(activity, WebViewTool.FILECHOOSER_RESULTCODE));
        // An empty path means no target file was created, so the chooser is answered with null at
        // once.
        if (photoFile.getPath().isEmpty()) {
            answer(null); // 不能生成照片文件
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success needs RESULT_OK and a non-empty file, so a cancelled shot yields null.
        boolean ok = resultCode == Activity.RESULT_OK && photoFile.length() > 0;
        answer(ok ? Uri.fromFile(photoFile) : null);
    }

    private void answer(Uri uri) {
        if (WebViewTool.mUploadMessage != null) {
            WebViewTool.mUploadMessage.onReceiveValue(uri);
            // Cleared after delivery so that one chooser callback is never answered twice.
            WebViewTool.mUploadMessage = null;
        }
    }
}
