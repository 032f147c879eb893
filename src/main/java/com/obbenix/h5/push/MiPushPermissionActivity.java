/*
 * Activity with no layout, started by MiPushMessageReceiver with the permissions the push SDK
 * needs. If any of them is not yet granted it asks for the whole set and waits for the result;
 * otherwise it registers push again at once and finishes. After the permission result it registers
 * again when allowed and closes.
 */
package com.obbenix.h5.push;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class MiPushPermissionActivity extends Activity{
    private static final int PERMISSION_REQUEST = 1;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // 先判断是否有权限。
        for(int i=0;i<permissions.length;i++){
            // The first permission not granted triggers a request for the whole array, and the
            // return keeps the activity open until onRequestPermissionsResult runs.
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSION_REQUEST);
                return;
            }
        }
        // 已全部授权：不用再请求，直接重新注册推送
        MiPush.reInitPush(this);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // Becomes true when at least one entry is granted, so re-registration runs if any
            // requested permission was granted; an empty results array leaves it false.
            boolean allGranted = false;
            for(int i=0;i<grantResults.length;i++){
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    allGranted = true;
                }
            }

            if (allGranted) {
                Log.w("PermissionActivity", "Permissions granted:");
                MiPush.reInitPush(this);
            }

            // Closes whether or not permissions were granted, but only for this activity's own
            // request code.
            finish();
        }
    }
}
