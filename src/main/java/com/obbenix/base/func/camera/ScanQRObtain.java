/*
 * Runs a QR scan through CaptureActivity and hands the outcome to a JFunction callback as a map
 * with isOk, msg and data keys. scanQR stores the activity and callback on the one shared
 * instance, checks camera permission, registers this object as a hook on the activity and starts
 * the scan. The activity then passes its result to onActivityResult, which builds the map. Because
 * state lives in a single instance, a second scanQR call replaces the callback of a scan still
 * pending.
 */
package com.obbenix.base.func.camera;

import android.content.Intent;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.permission.PermissionUtil;
import com.obbenix.base.func.zxing.android.CaptureActivity;
import com.obbenix.base.pub.IActivityHook;
import com.obbenix.base.pub.JFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码
 *
 */
public class ScanQRObtain implements IActivityHook {
    private final int RESULT_TAKE_QRCODE  = 4575;

    private BaseActivity activity;
    private JFunction callback;

    private ScanQRObtain(){

    }

    public static ScanQRObtain getInstance(){
        return instance;
    }

    private static ScanQRObtain instance = new ScanQRObtain();


    public void scanQR(BaseActivity activity, JFunction callback) {
        this.activity = activity;
        this.callback = callback;
        boolean granted = PermissionUtil.grantCameraPermission(activity);
        // Without permission the method returns before adding the hook or starting the scan, so
        // the callback is not called.
        if(!granted) return;
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.addHook(this);
        activity.startActivityForResult(intent, RESULT_TAKE_QRCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_TAKE_QRCODE){
            if(resultCode == CaptureActivity.RESULT_OK){
                if(data != null){
                    callBackJS(true, "扫码成功", data.getStringExtra("codedContent"));
                }else{
                    callBackJS(false, "扫码失败", null);
                }
            }else{
                callBackJS(false, "取消扫码", null);
            }
        }else{
            // Any other request code reaching this hook is also reported to the callback as a
            // failure.
            callBackJS(false, "扫码失败", null);
        }
    }

    void callBackJS(boolean isOk, String msg, String data){
        Map<String, Object> map = new HashMap();
        map.put("isOk", isOk);
        map.put("msg", msg);
        map.put("data", data);
        callback.apply(map);
    }
}
