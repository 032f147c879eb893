/*
 * Runs the app's main screen on top of MainH5Activity, whose web view shows the page. Before the
 * superclass onCreate runs, it stores the device maker and brand in static JSBridge fields, starts
 * vendor push setup, styles the status bar and hands any shared image path to the web view. Later
 * shares reach this screen through onNewIntent as EventBus messages. Pause and resume report the
 * background state to the page's JavaScript.
 */
package com.obbenix.im.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obbenix.base.common.Constant;
import com.obbenix.h5.activity.MainH5Activity;
import com.obbenix.h5.activity.MessageEvent;
import com.obbenix.h5.push.MiPush;
import com.obbenix.h5.push.message.SendNotifation;
import com.obbenix.h5.x5.utils.BadgeUtil;
import com.obbenix.h5.x5.webview.JSBridge;
import com.obbenix.im.push.HuaweiPush;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends MainH5Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        JSBridge.mobileType = manufacturer;
        JSBridge.brand = brand;

        //清除华为通知栏的图标
        if (manufacturer.contains("HUAWEI")||brand.equals("Huawei")||brand.equals("HONOR")||brand.equals("huawei")||brand.equals("honor")){
            // The Huawei branch is taken when the maker contains uppercase HUAWEI or the brand
            // exactly matches one of the four listed spellings. For example, maker "HONOR" with
            // brand "Honor" passes neither test.
            new HuaweiPush(this);
            BadgeUtil.getInstance().setBadgeCount(this, 0, -1);
        }

        // The comparison ignores case, so "Xiaomi" and "XIAOMI" both start MiPush.
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            //同步小米推送通道
           new MiPush(this);
        }

        Intent intent = getIntent();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor(Constant.backGroundColor));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Only an intent with extras has its path copied. String.valueOf turns a missing imagePath
        // key into the text "null", not a null reference.
        if (intent.getExtras()!=null){
            String imagePath = String.valueOf(intent.getExtras().get("imagePath"));
            mWebView.storageUrl=imagePath;
        }
        // Notifications are cleared through SendNotifation each time the screen is created, and
        // again in onResume.
        SendNotifation.getInstance().clearMessage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An instance that is already running gets later shares here. The path goes to EventBus
        // subscribers as a MessageEvent instead of to the web view field, and a missing key
        // arrives as "null".
        if (intent.getExtras()!=null){
            String imagePath = String.valueOf(intent.getExtras().get("imagePath"));
            EventBus.getDefault().post(new MessageEvent(imagePath));
        }
    }

    @Override
    protected void onPause() {
        // The shared flag is set before the page is told, so the page's callBack('true') and
        // JSBridge.inBackground agree.
        JSBridge.inBackground = true;
        mWebView.loadUrl("javascript:callBack('"+JSBridge.inBackground+"')");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The static device fields are rewritten on every resume. UserSelectActivity reads these
        // same fields for its Huawei check.
        JSBridge.mobileType = Build.MANUFACTURER;
        JSBridge.brand = Build.BRAND;
        if (JSBridge.mobileType.contains("HUAWEI")||Build.BRAND.equals("Huawei")||Build.BRAND.equals("HONOR")||Build.BRAND.equals("huawei")||Build.BRAND.equals("honor")){
            BadgeUtil.getInstance().setBadgeCount(this, 0, -1);
        }
        JSBridge.inBackground = false;
        // This evaluates javascript:callBack('false') in the page, the counterpart of the call in
        // onPause.
        mWebView.loadUrl("javascript:callBack('"+JSBridge.inBackground+"')");
        SendNotifation.getInstance().clearMessage(this);
        super.onResume();
    }


}
