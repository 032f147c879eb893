/*
 * Asks for broad file access for a caller and reports back through a JFunction as a map with the
 * keys isOk, msg and data. The class is a single shared instance. Each public entry point first
 * stores the activity and callback that later replies use. toPermission opens the grant screen or
 * dialog and replies at once, before the user has answered. isAllPermission only reads the current
 * state. onActivityResult is empty, so the user's later choice is never sent to the callback.
 */
package com.obbenix.base.common.file;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AllPermissionObtain implements IActivityHook {
    private BaseActivity activity;
    private JFunction callback;
    private String contactId;
    private String formId;
    private String messageId;
    private Long userId;
    private String fileName;
    private String filePath;
    private File file;
    private Cursor cursor;
    private String token;
    private String url;
    private static final int REQUEST_OPEN_FILE = 0x11af;

    //storage
    public static String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Created eagerly. Since every call overwrites activity and callback, a reply goes to
     * whichever caller came last.
     */
    private static AllPermissionObtain instance = new AllPermissionObtain();

    private AllPermissionObtain() {
    }


    public static AllPermissionObtain getInstance() {
        return instance;
    }


    /**
     * 申请所有文件的读取权限
     */
    public void toPermission(Object object, BaseActivity a, JFunction f) {
        activity = a;
        callback = f;
        // The returned flag is not used, so the request below is made even when access is already
        // held.
        checkAllFilesAccess(a);
        requestAllFilesAccess(a);
        // Sent straight after launching the request, so isOk true here does not mean access was
        // granted.
        callBackJS(true, "", "");
    }

    private void requestAllFilesAccess(BaseActivity a) {
        // From Android 11 (R), all-files access is a special setting the user turns on in a system
        // screen, opened for this package through the package: URI. Older versions ask for the
        // runtime WRITE_EXTERNAL_STORAGE permission instead. Both paths use request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + a.getPackageName());
            intent.setData(uri);
            a.startActivityForResult(intent, 100);
        } else {
            ActivityCompat.requestPermissions(a, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 100);
        }
    }


    /**
     * 是否具备所有文件的读取权限
     */
    public void isAllPermission(Object object, BaseActivity a, JFunction f) {
        activity = a;
        callback = f;
        // isOk is true in both branches. Only the data text tells granted from not granted.
        if (checkAllFilesAccess(a)) {
            callBackJS(true, "", "已授权");
        } else {
            callBackJS(true, "", "暂未受权");
        }
    }


    public boolean checkAllFilesAccess(BaseActivity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return (Environment.isExternalStorageManager());
        } else {
            // Before R, holding the write permission counts as having all-files access.
            int permission = ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return (permission == PackageManager.PERMISSION_GRANTED);
        }
    }


    private void callBackJS(boolean success, String errorMsg, String data) {
        callBackJS(success, errorMsg, data, "", 0);
    }


    /**
     * sign and code are accepted but never put in the map. callback must already be set by
     * toPermission or isAllPermission, or apply fails on null.
     */
    private void callBackJS(boolean success, String
            errorMsg, String data, String sign, int code) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", success);
        map.put("msg", errorMsg);
        map.put("data", data);
        callback.apply(map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
