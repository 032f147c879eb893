/*
 * Hosts the app's H5 home page in a WebViewTool and decides what the back key does. onCreate
 * prepares the window, adds a timestamp parameter to the home URL from the H5 adapter, caches
 * storageUrl and an sso flag in ACache for ImObtain to pick up, and only then loads the page. The
 * back key walks web history first. Once no history is left, exit() quits on a second press, or,
 * after regExitCode has set a code, asks for that code once enough quick presses have piled up.
 */
package com.obbenix.h5.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.R;
import com.obbenix.h5.application.H5Application;
import com.obbenix.h5.x5.cache.ACache;
import com.obbenix.h5.x5.webview.IJavaScriptCall;
import com.obbenix.h5.x5.webview.WebViewTool;

import org.json.JSONException;
import org.json.JSONObject;

public class MainH5Activity extends BaseActivity implements IJavaScriptCall {
    private String exitCode;
    /**
     * Back presses counted at the root page; exit() and mHandler both change it, always on the
     * main thread.
     */
    private int exitClickNum = 0;
    private boolean exitUseCode = false;
    /**
     * Only message 0 is sent to this handler, and each one clears the press count, so in passcode
     * mode presses must come less than a second apart to keep adding up.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitClickNum = 0;//1秒后恢复0点击
        }
    };
    private ACache mCache;
    /**
     * Created with the activity instance as the activity is built, before onCreate, so onCreate
     * can read its storageUrl before calling init.
     */
    public WebViewTool mWebView=new WebViewTool(this);

    /**
     * An empty or null code leaves the plain double-press exit in place; a non-empty one switches
     * exit() to the passcode path for good.
     */
    protected void regExitCode(String exitCode) {//可以不用配置
        if (UtilPub.isNotEmpty(exitCode)) {
            this.exitUseCode = true;
            this.exitCode = exitCode;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.getWindow().setStatusBarColor(Color.parseColor("#4091DB"));
        setContentView(R.layout.activity_main);
        //获取webview区域的布局
        ViewGroup viewGroup = findViewById(R.id.webView1);
        String url = H5Application.getH5Adapter().getHomePageUrl();
        if (url.indexOf("?") > 1) {
            url = url + "&t=" + System.currentTimeMillis();
        } else {
            url = url + "?t=" + System.currentTimeMillis();
        }
        mCache = ACache.get(this);
        if (UtilPub.isNotEmpty(mWebView.storageUrl)) {
            // Kept for 300 seconds (5 * 60); ImObtain.init reads this key and then deletes it.
            mCache.put("storageUrl", mWebView.storageUrl, 5 * 60);
        }
        // ImObtain reads a missing sso entry as true too, so this flag only matters within its
        // 300-second life.
        mCache.put("sso", true, 5 * 60);
        // Runs after the cache writes, so anything the page starts during init can already find
        // storageUrl and sso.
        mWebView.init(this, viewGroup, url);
    }

    @Override
    public void onJsCall(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Web history comes first; the exit logic runs only when the WebView has nowhere to go
            // back to.
            if (mWebView.canGoBack()) {
                mWebView.goBack(); //后退
                return true;//已处理
            } else {
                exit();//退出app
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        if (this.exitUseCode) {
            //需要输入口令
            if (exitClickNum < 5) {
                exitClickNum++;
                // Dropping the pending reset before posting a new one makes the one-second window
                // start again at every press.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Reset before showing the dialog, so after Cancel the user has to press six times
                // again to reopen it.
                exitClickNum = 0;
                //创建dialog监听
                DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Swallows the first back event while the dialog is up; together with
                        // setCancelable(false), only the two buttons close it.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };

                final EditText editText = new EditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请输入退出口令").setIcon(android.R.drawable.ic_dialog_info).
                        setView(editText).setOnKeyListener(keylistener).setCancelable(false).
                        setNegativeButton("取消", null);
                builder.setPositiveButton("确定", (dialog, which) -> {
                    String code = editText.getText().toString();
                    // exitCode is non-null here, since exitUseCode only becomes true when
                    // regExitCode got a non-empty code; a wrong entry shows a toast and leaves the
                    // dialog's result without effect.
                    if (exitCode.equals(code)) {
                        BaseApplication.getApplication().exitApp();
                    } else {
                        Toast.makeText(getApplicationContext(), "口令不对", Toast.LENGTH_SHORT).show();
                    }

                });
                builder.show();
            }
        } else {
            // Without a passcode, the first press shows a toast and sets the count to 1; the next
            // press shuts down the socket manager and exits the app.
            if (exitClickNum < 1) {//点击
                exitClickNum++;
                Toast.makeText(getApplicationContext(), "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
            } else {
                Constant.wsTransManager.shutdown();
                BaseApplication.getApplication().exitApp();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView first, then shuts down the shared wsTransManager, but only when one
        // exists.
        if (mWebView != null) {
            mWebView.destroy();
        }
        if(Constant.wsTransManager!=null){
            Constant.wsTransManager.shutdown();
        }
        super.onDestroy();
    }
}
