/*
 * Receives images shared from other apps and passes them on to MainActivity. For an ACTION_SEND
 * intent with an image/ type, it resolves the stream URI to a path with AlbumUtil. It then points
 * the same intent at MainActivity with the path in the imagePath extra, starts it and finishes, so
 * this screen does not stay open. The incoming action, type and other extras go along on the
 * reused intent.
 */
package com.obbenix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.tool.device.AlbumUtil;
import com.obbenix.h5.x5.utils.BadgeUtil;
import com.obbenix.h5.x5.webview.JSBridge;

public class UserSelectActivity extends BaseActivity {


    /**
     * Stays empty when the intent is not an image share. The value persists on this instance
     * across onNewIntent calls.
     */
    public String imagePath="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (action.equals(Intent.ACTION_SEND) && type.startsWith("image/")) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            imagePath = AlbumUtil.getImagePath(this, imageUri, intent);
        }
        // Uses the JSBridge maker and brand values that MainActivity stores, and applies the same
        // Huawei test to reset the badge count to 0.
        if (JSBridge.mobileType.contains("HUAWEI") || JSBridge.brand.equals("Huawei") || JSBridge.brand.equals("HONOR") || JSBridge.brand.equals("huawei") || JSBridge.brand.equals("honor")) {
            BadgeUtil.getInstance().setBadgeCount(this, 0, -1);
        }
        getWindow().setStatusBarColor(Color.parseColor("#478edb"));
        Bundle bundle=new Bundle();
        // setClass retargets the received intent rather than building a new one, so MainActivity
        // gets the original extras plus imagePath.
        intent.setClass(UserSelectActivity.this,MainActivity.class);
        intent.putExtra("imagePath",imagePath);
        // The bundle is passed as start options. MainActivity reads the path from the imagePath
        // extra.
        startActivity(intent,bundle);
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new share is read from the argument; getIntent() still holds the one that created
        // this activity.
        String action = intent.getAction();
        String type = intent.getType();
        if (action.equals(Intent.ACTION_SEND) && type.startsWith("image/")) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            imagePath = AlbumUtil.getImagePath(this, imageUri, intent);
        }
        getWindow().setStatusBarColor(Color.parseColor("#478edb"));
        Bundle bundle=new Bundle();
        bundle.putString("imagePath",imagePath);
        intent.setClass(UserSelectActivity.this,MainActivity.class);
        intent.putExtra("imagePath",imagePath);
        startActivity(intent,bundle);
        finish();
    }


    /**
     * Performs the same resolve-and-forward steps as onNewIntent, but builds the target class from
     * the supplied context rather than from this activity.
     */
    private void startAct(Intent intent, Context context) {
        String action = intent.getAction();
        String type = intent.getType();
        if (action.equals(Intent.ACTION_SEND) && type.startsWith("image/")) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            imagePath = AlbumUtil.getImagePath(this, imageUri, intent);
        }
        getWindow().setStatusBarColor(Color.parseColor("#478edb"));
        Bundle bundle=new Bundle();
        bundle.putString("imagePath",imagePath);
        intent.setClass(context,MainActivity.class);
        intent.putExtra("imagePath",imagePath);
        startActivity(intent,bundle);
        finish();
    }


}
