/*
 * Lets the page pick any openable file. fileChoose checks storage permission, registers itself as
 * a hook on the activity and starts a chooser. The result comes back in onActivityResult, is
 * turned into a local path by FileHelper.getFilePathByUri, and is reported to the callback with
 * name and size. The single shared instance keeps the last activity and callback, so a second call
 * before the first result replaces them.
 */
package com.obbenix.base.common.file;

import android.app.Activity;
import android.content.Intent;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择任意文件，回传路径、文件名和大小（不上传）。
 */
public class FileObtain implements IActivityHook {

    private static final int REQUEST_CHOOSE_FILE = 4528;
    private BaseActivity activity;
    private JFunction callback;

    private static FileObtain instance = new FileObtain();

    private FileObtain() {
    }

    public static FileObtain getInstance() {
        return instance;
    }

    public void fileChoose(Object data, BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        // When permission is missing, no chooser starts and the callback is not called.
        boolean grantSDPermission = PermissionUtil.grantSDPermission(activity,
                PermissionUtil.PERMISSIONS_STORAGE, "请授予存储权限，否则影响部分使用功能");
        if (!grantSDPermission) {
            //没有权限
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // addHook must come before startActivityForResult, because BaseActivity binds queued hooks
        // to the request code at start.
        activity.addHook(this);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CHOOSE_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            path = FileHelper.getFilePathByUri(activity, data.getData());
        }
        // A cancelled pick, a missing Uri and a failed copy all give the same "未选择文件" failure.
        if (UtilPub.isEmpty(path)) {
            callBackJS(false, "未选择文件", "");
            return;
        }
        callBackJS(true, "", path);
    }

    private void callBackJS(boolean isOk, String msg, String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        if (isOk) {
            File file = new File(data);
            map.put("fileName", file.getName());
            map.put("fileSize", file.length());
        }
        callback.apply(map);
    }
}
