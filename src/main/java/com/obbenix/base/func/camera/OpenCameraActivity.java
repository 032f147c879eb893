/*
 * Shows a blank view while the camera captures a photo, then reports the outcome over EventBus as
 * a CameraEventMessage. onCreate asks CameraUtils.openCamera for a save path under request code 1;
 * an empty path posts a failure and finishes at once. The path is kept in the saved instance state
 * so it survives the activity being recreated. onActivityResult posts the path in a success
 * message only for RESULT_OK on request 1.
 */
package com.obbenix.base.func.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obbenix.base.pub.PostDto;
import com.obbenix.base.tool.ErrorUtils;
import com.obbenix.base.tool.UtilPub;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OpenCameraActivity extends AppCompatActivity {


    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        // Recreated after the system killed the app while the camera was open: the camera is
        // already writing to the saved path, so wait for its result.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            return;
        }
        // This request code of 1 must match the check in onActivityResult, or a successful capture
        // is never reported.
        url = CameraUtils.openCamera(this, 1);
        if (UtilPub.isEmpty(url)) {
            EventBus.getDefault().post(new CameraEventMessage(false, new PostDto(ErrorUtils.ERROR_CREATE_PICTURE, "不能生成照片")));
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 1){
            if(UtilPub.isNotEmpty(url)){
                Map<String, Object> map = new HashMap();
                map.put("url", url);
                EventBus.getDefault().post(new CameraEventMessage(true, new PostDto(ErrorUtils.RIGHT, "", map)));
            }
        }
        // When the capture is cancelled or the path is empty, the activity finishes without
        // posting any message, so listeners hear nothing in those cases.
        finish();
    }
}
