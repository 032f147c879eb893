/*
 * Gets an image path for JavaScript from the gallery or the camera, can upload it, and returns a
 * result map through a JFunction callback. albumChoose offers both sources in one chooser,
 * photoAlbum opens only the gallery, and takePhoto opens only the camera. Each entry point stores
 * the activity and callback on the shared singleton, checks permissions, registers itself as an
 * activity hook and starts an activity. onActivityResult turns the result into a path, calls
 * checkUpload, and then callBackJS. A camera result is found through mCameraFilePath, which the
 * entry point must set before the result arrives.
 */
package com.obbenix.base.common.file;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.ImageUtils;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoObtain implements IActivityHook {

    public static String[] PERMISSIONS_STORAGE_CAMERA = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Uri photoOutputUri;
    private BaseActivity activity;
    private JFunction callback;
    private Long userId;
    private boolean isUpload;
    /**
     * These fields, and userId and isUpload, are set only by initData. albumChoose does not call
     * it, so after albumChoose they keep whatever an earlier photoAlbum or takePhoto call stored.
     */
    private String url, token, contactId, messageId;


    private String mCameraFilePath;

    /**
     * photoAlbum starts with this code; albumChoose uses the capture code even when the user picks
     * from the gallery.
     */
    private final static int RESULT_CHOOSE_PHOTO = 4524; // 相册
    private final static int RESULT_CHOOSE_CAPTURE = 4525; // 相机

    private static PhotoObtain instance = new PhotoObtain();

    private PhotoObtain() {
    }

    public static PhotoObtain getInstance() {
        return instance;
    }

    public void albumChoose(BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        boolean grantSDPermission = PermissionUtil.grantSDPermission(activity,
                PERMISSIONS_STORAGE_CAMERA, "请授予相机和存储相关权限，否则影响部分使用功能");
        if (!grantSDPermission) {
            //没有权限
            return;
        }
        // 相册
        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        albumIntent.setType("image/*");

        // 相机
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //定义一个file作为拍照后图片存放的路径
        mCameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        //判断是否是7.0以后
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android 7.0系统解决拍照的问题
            capture.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, BaseApplication.getApplication().getProviderAuth(), new File(mCameraFilePath)));
        } else {
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        }
        // 意图
        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_TITLE, "选择应用");
        intent.putExtra(Intent.EXTRA_INTENT, albumIntent);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});

        activity.addHook(this);
        // The result arrives with the capture code whichever source was chosen. onActivityResult
        // first checks whether the camera file exists, so a gallery pick falls through to the Uri
        // branch.
        activity.startActivityForResult(intent, RESULT_CHOOSE_CAPTURE);
    }

    public void photoAlbum(Object obj,BaseActivity activity, JFunction callback) {
        initData(obj, activity, callback);
        // Only storage permissions are checked here; the camera is not used.
        boolean grantSDPermission = PermissionUtil.grantSDPermission(activity,
                PERMISSIONS_STORAGE, "请授予相机权限，否则影响部分使用功能");
        if (!grantSDPermission) {
            //没有权限
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.addHook(this);
        activity.startActivityForResult(intent, RESULT_CHOOSE_PHOTO);
    }

    private void initData(Object obj,BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        // obj must be an org.json.JSONObject, or the cast throws. isUpload defaults to false when
        // the key is missing.
        JSONObject jBean = (JSONObject) obj;
        userId = jBean.optLong("userId");
        url = jBean.optString("url");
        token = jBean.optString("token");
        contactId = jBean.optString("contactId");
        messageId = jBean.optString("messageId");
        isUpload = jBean.optBoolean("isUpload", false);
    }

    public void takePhoto(Object obj,BaseActivity activity, JFunction callback) {
        initData(obj, activity, callback);
        boolean grantSDPermission = PermissionUtil.grantSDPermission(activity,
                PERMISSIONS_STORAGE_CAMERA, "请授予相机和存储相关权限，否则影响部分使用功能");
        if (!grantSDPermission) {
            //没有权限
            return;
        }
        // The camera needs a second check through grantCameraPermission after the storage and
        // camera array check passes.
        boolean grantCameraPermission = PermissionUtil.grantCameraPermission(activity);
        if (!grantCameraPermission) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The pattern "yyyy/MM/dd" contains slashes, so the date adds three directory levels under
        // Downloads/jjim. The milliseconds follow the day with no separator, so the day digits
        // start the file name. For example, day 05 and millis 123 give
        // ".../jjim/yyyy/MM/05123.jpg".
        mCameraFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "jjim" + File.separator + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + System.currentTimeMillis() + ".jpg";
        String defaultDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "jjim" + File.separator + new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        File file = new File(defaultDir);
        try {
            // mkdirs creates the day directory and any missing parents, which include the month
            // directory the photo is written to.
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断是否是7.0以后
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android 7.0系统解决拍照的问题
            photoOutputUri = FileProvider.getUriForFile(activity, BaseApplication.getApplication().getProviderAuth(), new File(mCameraFilePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        }
        activity.addHook(this);
        activity.startActivityForResult(intent, RESULT_CHOOSE_CAPTURE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 相机拍照
        if (requestCode == RESULT_CHOOSE_CAPTURE && new File(mCameraFilePath).exists()) {
            checkUpload(mCameraFilePath);
            callBackJS(true, "",mCameraFilePath);
            return;
        }
        if(resultCode != Activity.RESULT_OK || data == null){
            // A cancelled pick sends empty data, so callBackJS adds no base64 or file fields.
            callBackJS(false,"未选择图片","");
            return;
        }
        // 相册选择
        Uri uri = data.getData();
        // A result whose intent has no Uri produces no callback at all.
        if(uri != null){
            String filePathByUri = FileHelper.getFilePathByUri(activity, uri);
            // 上传
            checkUpload(filePathByUri);
            callBackJS(true, "",filePathByUri);
        }
    }

    private void checkUpload(String path) {
        if(isUpload){
            // The upload runs through FileHelper with the stored request fields. Its outcome does
            // not change the reply sent to JavaScript.
            FileHelper.upload(userId, url, token, path, contactId, messageId);
        }
    }

    private void callBackJS(boolean isOk, String msg,  String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        // For a non-empty path such as "/sdcard/a.jpg", the reply gains base64 as a PNG-labelled
        // data URI, fileName "a.jpg", and fileSize as the file's length in bytes (0 if it does not
        // exist).
        if(UtilPub.isNotEmpty(data)){
            String encode = ImageUtils.imageToBase64(data);
            map.put("base64", "data:image/png;base64," + encode);
            File file = new File(data);
            map.put("fileName", file.getName());
            map.put("fileSize", file.length());
        }
        callback.apply(map);
    }
}
