/*
 * One shared instance keeps the current recorder between page calls. A start request stops any
 * running recording and records into voice.amr in the cache directory. A stop request ends the
 * recording and returns its length.
 */
package com.obbenix.h5.x5.voice;

import android.Manifest;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.pub.JFunction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.obdelin.audiorecord.recorder.MediaRecordData;
import org.json.JSONObject;

/**
 * 录音：页面数据 type 为 "start" 开始录音，录音中把分贝值送给页面；"stop" 停止并返回录音时长(毫秒)
 */
public class VoiceObtain {
    private BaseActivity activity;
    private JFunction callback;
    private MediaRecordData recordData;

    private static VoiceObtain instance = new VoiceObtain();

    private VoiceObtain() {
    }

    public static VoiceObtain getInstance() {
        return instance;
    }

    public void voice(BaseActivity activity, JFunction callback, Object data) {
        this.activity = activity;
        this.callback = callback;
        // Any type other than stop, including a missing one, is treated as a start request.
        if ("stop".equals(((JSONObject) data).optString("type"))) {
            if (recordData == null) {
                callBackJS(false, "未开始录音", 0L);
                return;
            }
            long length = recordData.stopRecord();
            recordData = null;
            callBackJS(true, "录音结束", length);
            return;
        }
        // When permission is not granted, the page gets no answer from this call.
        if (!PermissionUtil.grantSDPermission(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                "请授予录音权限，否则影响部分使用功能")) {
            //没有权限
            return;
        }
        if (recordData != null) {
            recordData.stopRecord();
        }
        File file = new File(activity.getCacheDir(), "voice.amr");
        // The dB lambda calls callBackJS, which reads the callback field when it runs. A later
        // call to voice therefore redirects the remaining readings to the new callback.
        recordData = new MediaRecordData(file, activity, db -> callBackJS(true, "录音中", db));
        // A failed start resets the recorder, so a later stop reports that nothing was started.
        if (!recordData.startRecord()) {
            recordData = null;
            callBackJS(false, "录音失败", 0L);
        }
    }

    private void callBackJS(boolean isOk, String msg, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        callback.apply(map);
    }
}
