/*
 * Turns base64 document data from a web page into a .docx file inside the app's private files
 * directory, under a per-user download folder. getBase64StringFromBlobUrl builds a javascript: URL
 * that fetches a blob URL, reads it as a data URL and hands the result to the page bridge
 * Android.getBase64FromBlobData. getBase64FromBlobData checks storage permission first.
 * convertToGifAndProcess then builds the target path and checks, through isWithin, that it stays
 * inside the download folder. Finally saveFileToPath strips the data-URL prefix, decodes the data
 * and writes it, and the listener receives the absolute path.
 */
package com.obbenix.base.common.file;

import android.Manifest;
import android.content.Context;
import android.util.Base64;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.tool.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadBlobFileJSInterface {
    private Context mContext;
    private DownloadGifSuccessListener mDownloadGifSuccessListener;
    private BaseActivity activity;

    //storage
    public static String[] PERMISSIONS_STORAGE_CAMERA_AUDIO = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public DownloadBlobFileJSInterface(BaseActivity a, Context context) {
        mContext = context;
        activity = a;
    }

    public interface DownloadGifSuccessListener {
        void downloadGifSuccess(String filePath);
    }

    public void setDownloadGifSuccessListener(DownloadGifSuccessListener listener) {
        mDownloadGifSuccessListener = listener;
    }

    public void getBase64FromBlobData(String base64Data, String fileName, String userId) {
        // When grantSDPermission returns false, the data is dropped without saving. The message
        // string is passed along for that utility to use.
        if (!PermissionUtil.grantSDPermission(activity, PERMISSIONS_STORAGE_CAMERA_AUDIO, "请授予存储权限，否则影响部分使用功能"))
            return;
        convertToGifAndProcess(base64Data, fileName, userId);
    }

    //获得二进制流
    public static String getBase64StringFromBlobUrl(String fileUrl) {
        // Only URLs starting with "blob" get the fetch script. Any other URL yields a script that
        // just logs to the console.
        if (fileUrl.startsWith("blob")) {
            // fileUrl is inserted as-is into a single-quoted JS string. Only a 200 response is
            // read, and reader.result is a data URL such as "data:<type>;base64,...", which
            // saveFileToPath later strips.
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '" + fileUrl + "', true);" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobFile = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobFile);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            Android.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();";
        }
        return "javascript: console.log('It is not a Blob URL');";
    }

    //保存为 docx 文件并通知监听器
    private void convertToGifAndProcess(String base64Data, String fileName, String userId) {
        File filesDir = mContext.getFilesDir();
        File downDir = new File(filesDir.getAbsolutePath() + "/" + FileUtils.downDir(userId));
        // fileName "report" gives <filesDir>/<downDir(userId)>/report.docx. The .docx extension is
        // always appended.
        String gifPath = filesDir.getAbsolutePath() + "/" + FileUtils.downDir(userId) + "/" + fileName + ".docx";
        File path = new File(gifPath);
        try {
            // Rejects a target outside downDir, a downDir outside filesDir, or a target that is
            // downDir itself. For example, fileName "../x" resolves canonically to a sibling of
            // downDir and fails the second check, so nothing is written.
            if (!isWithin(filesDir, downDir) || !isWithin(downDir, path) || path.getCanonicalPath().equals(downDir.getCanonicalPath()))
                return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The listener hears only of a file whose bytes were decoded and written.
        if (saveFileToPath(base64Data, path) && mDownloadGifSuccessListener != null)
            mDownloadGifSuccessListener.downloadGifSuccess(path.getAbsolutePath());
    }


    /**
     * Canonical paths resolve ".." and symlinks. Appending the separator keeps "/a/files2" from
     * counting as inside "/a/files", and an equal path counts as within.
     */
    public static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    //保存文件到指定的位置
    private boolean saveFileToPath(String b64data, File imagePath) {
        try {
            if (!imagePath.exists()) {
                File parent = imagePath.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                imagePath.createNewFile();
            }
            // Only this exact Word data-URL prefix is removed. Data with any other MIME prefix
            // keeps it in the string given to the decoder.
            String base64Data = b64data.replaceFirst("data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,", "");
            byte[] imagedata = Base64.decode(base64Data, Base64.DEFAULT);
            try (FileOutputStream fo = new FileOutputStream(imagePath)) {
                fo.write(imagedata);
                fo.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
