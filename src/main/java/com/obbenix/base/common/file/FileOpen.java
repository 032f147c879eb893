package com.obbenix.base.common.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obbenix.base.tool.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FileOpen {


    /***
     * 打开对应文件
     * @param context
     * @param file
     */
    public static void openFile(Context context, File file) {
        Uri uri = null;
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider is configured to share. That exception lands in the catch below and shows the
        // toast.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件
                uri = FileProvider.getUriForFile(context, context.getPackageName()+".FileProvider", file);
                // The VM policy is built with no detection options and installed process-wide,
                // replacing whatever VM policy was active before.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

            } else {
                uri = Uri.fromFile(file);
            }
            // The read grant is given to this app's own package name.
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant travels with the intent, so the app that handles it gets temporary
            // read access to the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.d("sss","opneFile: uri "+uri.toString());
            // 执行的数据
            intent.setDataAndType(uri,
                    FileUtils.getMIMEtype(file.getPath()));
            // If no installed app handles this MIME type, startActivity throws
            // ActivityNotFoundException, which is caught below.
            context.startActivity(intent);
        }catch (Exception e){
            Toast.makeText(context,"sorry附件不能打开，请下载相关软件！",Toast.LENGTH_SHORT).show();
            Log.d("sss","loadAccessorySuccess: error " + e.toString());
        }
    }


    /**
     * 分享文件
     */
    public static void shareFile(Context context, File file){
        try {
            Intent intent;
            // A null or missing file only shows a toast; no intent is built.
            if (file != null && file.exists()) {
                intent = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //7.0以上要通过FileProvider将File转化为Uri
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    //7.0以下use fileUri
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                // The type is fixed to the Excel MIME type whatever the file's extension, so the
                // chooser offers apps that accept that type.
                intent.setType("application/vnd.ms-excel");
                // setFlags replaces every flag set so far, including the read grant added in the
                // 7.0 branch. That is why the grant is added again on the next line.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Wrapping the intent in createChooser makes the user pick the target app each
                // time.
                context.startActivity(Intent.createChooser(intent, "分享文件"));
            } else {
                Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(context,"sorry附件不能打开，请下载相关软件！",Toast.LENGTH_SHORT).show();
            Log.d("sss","loadAccessorySuccess: error " + e.toString());
        }
    }


    private static String getMimeTypeFromFile(File file) {
        String filename = file.getName();
        String mime = "*/*";
        int lastDot = filename.lastIndexOf(".");
        if (lastDot > 0) {
            String end = filename.substring(lastDot, filename.length()).toLowerCase(Locale.getDefault());
            HashMap<String, String> mimeMap = MyMimeMap.getMimeMap();
            if (!TextUtils.isEmpty(end)&&mimeMap.keySet().contains(end)) {
                mime = mimeMap.get(end);
            }
        }
        return  mime;
    }

}
