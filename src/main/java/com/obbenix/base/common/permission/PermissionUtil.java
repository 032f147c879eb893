/*
 * Checks Android runtime permissions through EasyPermissions and asks for any that are missing.
 * Each grant method returns true only when every requested permission is already held. Otherwise
 * it starts the system request with a fixed request code and rationale text and returns false at
 * once, so the caller learns the outcome later from the activity's permission result, matched by
 * that code. The string arrays group permissions for callers that ask for several at once.
 */
package com.obbenix.base.common.permission;

import android.Manifest;
import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtil {
    public static final int ACTIVITY_CAMERA_CODE = 20001;           // 摄像页面请求权限代码
    public static final int PERMISSION_CAMERA_CODE = 10001;         // 相机权限
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE_CODE = 10002;         // SD访问权限
    public static final int PERMISSION_READ_EXTERNAL_STORAGE_CODE = 10003;
    public static final int PERMISSIONS_STORAGE_CODE = 10004;
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static String[] PERMISSIONS_STORAGE_CAMERA = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA };


    /**
     * A false result means a request is now pending, not that the user refused; the answer arrives
     * under PERMISSION_CAMERA_CODE.
     */
    public static boolean grantCameraPermission( Activity ac){
        boolean ret = false;
        if(EasyPermissions.hasPermissions(ac, CAMERA)){
            ret = true;
        }else{
            EasyPermissions.requestPermissions(ac, "请授予相机和录音以及定位相关权限，否则影响部分使用功能",
                    PermissionUtil.PERMISSION_CAMERA_CODE, CAMERA);
        }
        return ret;
    }

    public static boolean grantSDWritePermission(Activity ac){
        boolean ret = false;
        if(EasyPermissions.hasPermissions(ac, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ret = true;
        }else{
            EasyPermissions.requestPermissions(ac, "请授予SD卡写入权限，否则影响部分使用功能",
                    PermissionUtil.PERMISSION_WRITE_EXTERNAL_STORAGE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ret;
    }

    public static boolean grantSDReadPermission(Activity ac){
        boolean ret = false;
        if(EasyPermissions.hasPermissions(ac, Manifest.permission.READ_EXTERNAL_STORAGE)){
            ret = true;
        }else{
            EasyPermissions.requestPermissions(ac, "请授予SD卡读取权限，否则影响部分使用功能",
                    PermissionUtil.PERMISSION_READ_EXTERNAL_STORAGE_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return ret;
    }

    /**
     * Whatever array is passed, the request goes out under PERMISSIONS_STORAGE_CODE, so a result
     * handler sees the same code for PERMISSIONS_STORAGE and PERMISSIONS_STORAGE_CAMERA; txt is
     * shown as the rationale.
     */
    public static boolean grantSDPermission(Activity ac, String[] perm, String txt ){
        boolean ret = false;
        if(EasyPermissions.hasPermissions(ac, perm)){
            ret = true;
        }else{
            EasyPermissions.requestPermissions(ac, txt,
                    PermissionUtil.PERMISSIONS_STORAGE_CODE, perm);
        }
        return ret;
    }
}
