/*
 * Uploads one file plus form fields as a multipart POST on the shared OkHttpClient, and reports
 * back asynchronously through the JsCallback given to the constructor. postPic and postUploadFile
 * only adapt their arguments to postFile. The callback runs on an OkHttp background thread, not
 * the UI thread.
 */
package com.obbenix.base.common.http;

import com.obbenix.base.tool.UtilPub;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以 multipart/form-data 异步上传文件，服务器应答文本交给回调。
 */
public class OkJs {

    public interface JsCallback {
        /**
         * result: 服务器应答文本（失败为 null）；msg: 失败原因（成功为空）
         */
        void apply(String result, String msg);
    }

    /**
     * One static client is shared by every OkJs, so connections and threads are reused across
     * uploads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final JsCallback callback;

    public OkJs(JsCallback callback) {
        this.callback = callback;
    }

    public void postPic(String type, String fileUrl, String postUrl, String token, Map<String, String> params) {
        postFile(new File(fileUrl), type, postUrl, token, params);
    }

    public void postUploadFile(File file, String type, String url, String token, Map<String, String> params) {
        postFile(file, type, url, token, params);
    }

    /**
     * type 为文件的 MIME 类型，可为空
     */
    public void postFile(File file, String type, String postUrl, String token, Map<String, String> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // params must not be null; each entry becomes a text field placed before the "file" part.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        // A null type becomes "", which MediaType.parse cannot parse and turns into null, so the
        // file part is then sent without a Content-Type.
        body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse(type == null ? "" : type)));
        Request.Builder request = new Request.Builder().url(postUrl).post(body.build());
        if (UtilPub.isNotEmpty(token)) {
            request.header("X-Access-Token", token);
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.apply(null, "上传失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status, error codes included, counts as a response: its body text goes
                // to the callback with an empty msg, and try-with-resources closes the response.
                try (Response res = response) {
                    callback.apply(res.body().string(), "");
                }
            }
        });
    }
}
