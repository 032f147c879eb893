/*
 * Records a video for the page. video checks camera permission, prepares a timestamped .mp4 in the
 * app's movies directory, registers itself as a hook and starts the camera app. onActivityResult
 * then reports the file's path, name and size, or a failure, to the stored callback. The shared
 * instance keeps the last activity, callback and file.
 */
package com.obbenix.base.func.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 录像：用相机应用录制视频，返回文件路径、名称和大小
 */
public class VideoObtain implements IActivityHook {
    private final static int RESULT_VIDEO_CAPTURE = 4526;

    private BaseActivity activity;
    private JFunction callback;
    private File videoFile;

    private static VideoObtain instance = new VideoObtain();

    private VideoObtain() {
    }

    public static VideoObtain getInstance() {
        return instance;
    }

    public void video(BaseActivity activity, JFunction callback, Object data) {
        this.activity = activity;
        this.callback = callback;
        // Without permission, no recording starts and the callback is not called.
        if (!PermissionUtil.grantCameraPermission(activity)) {
            //没有权限
            return;
        }
        // The file is not created here; the camera app writes it through the FileProvider Uri.
        videoFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_" + System.currentTimeMillis() + ".mp4");
        activity.addHook(this);
        CameraUtils.capture(activity, MediaStore.ACTION_VIDEO_CAPTURE, videoFile, RESULT_VIDEO_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK alone is not enough: an OK result that wrote nothing counts as failure, and
        // length is 0 for a file that does not exist.
        if (resultCode == Activity.RESULT_OK && videoFile.length() > 0) {
            callBackJS(true, "", videoFile);
        } else {
            callBackJS(false, "未录制视频", null);
        }
    }

    private void callBackJS(boolean isOk, String msg, File file) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", file == null ? "" : file.getAbsolutePath());
        if (file != null) {
            map.put("fileName", file.getName());
            map.put("fileSize", file.length());
        }
        callback.apply(map);
    }
}
