/*
 * Lets web-page JavaScript pick one file with the system picker, uploads it, and reports the
 * outcome back through a JFunction callback as a map. fileChoose stores the activity, callback and
 * request fields on the shared singleton, checks storage permission, registers itself as an
 * activity hook and starts the picker. onActivityResult then resolves the chosen Uri to a path,
 * posts the file with OkJs, and calls callBackJS when the upload completes. All state lives on one
 * instance, so a second fileChoose before the first result arrives replaces the activity, callback
 * and form data that the pending result will use.
 */
package com.obbenix.base.common.file;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbenix.base.common.Constant;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.http.OkJs;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.ImageUtils;
import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileUploadObtain implements IActivityHook {

    /**
     * This is the request code given to startActivityForResult; onActivityResult here does not
     * compare against it.
     */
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
     * Eagerly created singleton; every caller shares its fields.
     */
    private static FileUploadObtain instance = new FileUploadObtain();

    private FileUploadObtain() {
    }

    public static FileUploadObtain getInstance() {
        return instance;
    }

    public void fileChoose(Object obj, BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        boolean grantSDPermission = PermissionUtil.grantSDPermission(activity,
                PERMISSIONS_STORAGE, "请授予存储权限，否则影响部分使用功能");
        // Without permission the method returns without calling the callback, so JavaScript gets
        // no reply for this call.
        if (!grantSDPermission) {
            //没有权限
            return;
        }
        // obj must be an org.json.JSONObject, or the cast throws ClassCastException to the caller.
        // Missing keys become 0 through optLong and "" through optString.
        JSONObject jBean = (JSONObject) obj;
        userId = jBean.optLong("userId");
        formId = jBean.optString("formId");
        url = jBean.optString("url");
        token = jBean.optString("token");
        contactId = jBean.optString("contactId");
        messageId = jBean.optString("messageId");
        // Branches on the release string, not on SDK_INT. Exactly "11" uses GET_CONTENT with no
        // chooser. Exactly "12" uses OPEN_DOCUMENT inside a chooser. Any other value, for example
        // "13", uses GET_CONTENT inside a chooser.
        String release = Build.VERSION.RELEASE;
        if ("11".equals(release)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.addHook(this);
            activity.startActivityForResult(intent, REQUEST_OPEN_FILE);
        } else if ("12".equals(release)){
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.addHook(this);
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_OPEN_FILE);
        }else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.addHook(this);
            // Only this branch catches ActivityNotFoundException; in the other two branches it
            // propagates to the caller.
            try {
                activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_OPEN_FILE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Please install a File Manager", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // A cancelled pick, or a result with no intent, is reported as failure.
            if (data == null || resultCode != Activity.RESULT_OK) {
                callBackJS(false, "未选择文件","未选择文件");
                return;
            }
            Uri uri = data.getData();
            // FileHelper turns the picked Uri into a filesystem path, which is kept in a field
            // because the upload callback and callBackJS read it later.
            filePath = FileHelper.getFilePathByUri(activity, uri);
            // When the path cannot be resolved, a toast is shown and failure is reported to JS.
            if (UtilPub.isEmpty(filePath)) {
                Toast.makeText(activity, "不支持上传空文件", Toast.LENGTH_SHORT).show();
                callBackJS(false, "不支持上传空文件", "不支持上传空文件");
                return;
            }
            activity.grantUriPermission(activity.getPackageName(),
                    Uri.fromFile(new File(filePath)), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The response must parse as a JSON object. Its optional "message" field becomes the
            // callback's data. A failed upload (res null, err the reason) or an answer that is not
            // a JSON object is reported to JS as failure.
            OkJs okJs = new OkJs((res, err) -> {
                System.out.println("上传成功：" + res);
                JsonObject jsonObject;
                try {
                    // A null res makes the parser throw, so a failed upload with no body also ends
                    // in the RuntimeException branch.
                    jsonObject = new JsonParser().parse(res).getAsJsonObject();
                } catch (RuntimeException e) {
                    String reason = UtilPub.isEmpty(err) ? "文件异常" : err;
                    callBackJS(false, reason, reason);
                    return;
                }
                String message = "";
                if(jsonObject.has("message")){
                    message = jsonObject.get("message").getAsString();
                }
                // With no "message" field, data is empty, so callBackJS adds no file fields even
                // though isOk is true.
                callBackJS(true,"",message);
                File file = new File(filePath);
                // deleteOnExit only schedules deletion of the picked file for when the JVM exits;
                // the file stays on disk until then.
                file.deleteOnExit();
            });
            // These are the multipart form fields sent with the file. Only formId comes from the
            // JavaScript request; biz and dataId are fixed values.
            Map<String, String> param = new HashMap<>();
            param.put("biz", "emcip_yj_file");
            param.put("formId", formId);
            param.put("dataId", "sw_yj_fj");
            // The endpoint depends on the app's package id. One specific id posts over HTTPS to
            // one host, and every other package posts over plain HTTP to another host on the same
            // port and path.
            if(this.activity.getPackageName().equals("com.jgxxzx.zzeyt")){
                okJs.postUploadFile(new File(filePath), "","https://erp.upload-host.example:23312/nemcip_api/api/system/common/upload", token, param);
            }else {
                okJs.postUploadFile(new File(filePath), "","http://192.168.1.90:23312/nemcip_api/api/system/common/upload", token, param);
            }
        } catch (Exception e) {
            // Builds an error report from the stack trace, the exception message, the client
            // version and a fixed client type of 10.
            Map<String, Object> bean = new HashMap<>();
            String versionName = Constant.VERSION_NAME;
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            bean.put("celContent", sw.toString());
            bean.put("celMessage", e.getMessage());
            bean.put("celClientVersion", versionName);
            bean.put("celClientType", 10);
            JSONObject jsonObject = new JSONObject(bean);
            String s = jsonObject.toString();
            LoadUrlView loadUrlView = new LoadUrlView(activity);
            // The report is serialised to a JSON object literal and inlined as the argument of a
            // javascript: URL, so the page's errorHandler receives it as an object.
            loadUrlView.loadUrl("javascript:errorHandler(" + s + ")");
            callBackJS(false, "文件异常","文件异常");
        }
    }

    private void callBackJS(boolean isOk, String msg, String data) {
        callBackJS(isOk, msg,data, "", 0);
    }

    /**
     * fileName, fileSize and base64 are added only when isOk is true and data is non-empty.
     */
    private void callBackJS(boolean isOk, String msg,String data, String filename, int filesize) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        // Extra fields are added only on success with non-empty data. fileName, fileSize and base64
        // come from the picked file (filePath), not from data.
        if(UtilPub.isNotEmpty(data) && isOk){
            // Reads the picked file's name and byte length; this overwrites the file field.
            file = new File(filePath);
            map.put("fileName", file.getName());
            map.put("fileSize", file.length());
            if(ImageUtils.isImageFile(filePath)){
                String encode = ImageUtils.imageToBase64(filePath);
                // The data-URI prefix always says image/png, whatever the image's real format.
                map.put("base64", "data:image/png;base64," + encode);
            }else {
                map.put("base64","");
            }
        }
        callback.apply(map);
    }
}
