/*
 * Requests storage permission on behalf of a JavaScript caller and reports success through a
 * JFunction callback. permission stores the activity and callback on the shared singleton before
 * checking. When the permission is already granted it replies at once with isOk true. When
 * grantSDPermission returns false, it returns without calling back, so the caller gets no reply
 * from this call. Nothing here registers the object as an activity hook, and its onActivityResult
 * does nothing.
 */
package com.obbenix.base.common.file;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PermissionObtain implements IActivityHook {

    private static final int REQUEST_OPEN_FILE = 4527;
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String token;
    private Long userId;
    private String formId;
    private String messageId;
    private String url;
    private String fileName;
    private File file;
    private Cursor cursor;
    private String contactId;
    private String filePath;
    private BaseActivity activity;
    private JFunction callback;


    /**
     * Eagerly created singleton; each call to permission overwrites the stored activity and
     * callback.
     */
    private static PermissionObtain instance = new PermissionObtain();

    private PermissionObtain() {
    }

    public static PermissionObtain getInstance() {
        return instance;
    }

    public void permission(Object obj, BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        boolean grantSDPermission = PermissionUtil.grantSDPermission(activity,
                PERMISSIONS_STORAGE, "请授予存储权限，否则影响部分使用功能");
        if (!grantSDPermission) {
            //没有权限
            return;
        }
        // A success reply leaves msg empty and puts the confirmation text in data.
        callBackJS(true, "","授权成功");
    }

    private void callBackJS(boolean isOk, String msg, String data) {
        callBackJS(isOk, msg,data, "", 0);
    }

    /**
     * The map holds only isOk, msg and data.
     */
    private void callBackJS(boolean isOk, String msg,String data, String filename, int filesize) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        callback.apply(map);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
