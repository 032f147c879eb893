/*
 * Builds and drives an X5 web view. init creates a DWebView inside the given root view, wires
 * page-load and chrome callbacks, applies settings, loads the home URL and registers JSBridge plus
 * each custom bridge from the H5 adapter. Each page start arms a timer whose task posts to
 * mHandler, which stops loading and shows a timeout dialog unless onPageFinished cancels the timer
 * first. EventBus MessageEvents and notifications from Constant.wsTransManager are turned into
 * JavaScript calls in the page. init must run before the methods that use mWebView, and destroy
 * undoes the EventBus registration.
 */
package com.obbenix.h5.x5.webview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.common.ws.file.Util;
import com.obbenix.base.common.ws.file.WsFileState;
import com.obbenix.base.common.ws.file.WsWebNotify;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.activity.MessageEvent;
import com.obbenix.h5.application.H5Application;
import com.obbenix.h5.x5.utils.PhotoUtil;
import com.obbenix.h5.x5.webview.wendu.DWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Only the one-argument constructor registers this object with Constant.wsTransManager; the
 * no-argument constructor leaves it unregistered.
 */
public class WebViewTool implements WsWebNotify {
    private static final String JS_BRIDGE_NAME = "android";
    public static final int MSG_OPEN_TEST_URL = 0;
    public static final int MSG_INIT_UI = 1;
    private DWebView mWebView;
    public String storageUrl;
    private boolean mNeedTestPage = false;
    //打开本地路径的返回值
    public static ValueCallback mUploadMessage;
    //文件选择的请求码
    public static final int FILECHOOSER_RESULTCODE = 1;

    private BaseActivity activity;
    private IJavaScriptCall jsCallback;
    public WebViewTool() {
    }

    ProgressDialog progressFirst;
    public WebViewTool(IJavaScriptCall callback) {
        this.jsCallback = callback;
        // Registration happens here, before init creates mWebView, which is why both notify
        // methods check for null.
        Constant.wsTransManager.setWsWebNotify(this);
    }

    /**
     * Time of the last back check in milliseconds, or 0 when the next call starts a new debounce
     * window.
     */
    private long lastBackMiles;
    private boolean isLoadJs = false;
    /**
     * Page-load timeout in milliseconds, counted again from each onPageStarted.
     */
    private long timeout = 15000;

    /**
     * Counts page starts, so the loading dialog and transparent background apply only to the first
     * page.
     */
    private int enterTimes = 0;


    //页面加载超时的消息码
    private final int TIME_OUT_CODE = 5011;
    /**
     * The handler binds to the looper of the thread that constructs this object. Timer tasks run
     * on a background thread, so they pass the timeout here to stop loading and show the dialog on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT_CODE) {
                mWebView.stopLoading();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("页面加载超时，请检查您的网络...");
                // The button only closes the dialog; loading stays stopped.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        }
    };
    /**
     * The host of this URL decides which links stay inside the web view.
     */
    private String mHomeUrl;
    private Timer timer;

    public void init(final BaseActivity activity, ViewGroup rootView, String homeUrl) {
        this.activity = activity;
        this.mHomeUrl = homeUrl;
        //注册EventBus
        EventBus.getDefault().register(this);
        mWebView = new DWebView(activity, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(mWebView, params);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.e("hao", "   URL2:" + url);
                // 只有首页所在站点的页面在本视图（带 JS 桥）中打开，外部链接交给系统浏览器
                if (Uri.parse(mHomeUrl).getHost().equalsIgnoreCase(String.valueOf(Uri.parse(url).getHost()))) {
                    webView.loadUrl(url);
                } else {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Both branches handle the URL themselves, so true is returned every time;
                // same-host pages load through the explicit loadUrl call above.
                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                Log.e("hao", "var3:" + isReload + "   URL4:" + url);
                super.doUpdateVisitedHistory(webView, url, isReload);
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                Log.e("hao", "   URL3:" + url);
                super.onLoadResource(webView, url);
            }

            //页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The post-increment means only the very first start sees 0.
                if (enterTimes++ == 0) {//第一次进入的时候
                    getRealView().setBackgroundColor(Color.TRANSPARENT);
                    progressFirst = ProgressDialog.show(activity, null,
                            "请稍后,正在加载.....");
                }
                //页面加载超时计时，先停掉上一页面的计时
                if (timer != null) {
                    timer.cancel();
                }
                // The task cancels pageTimer, its own timer, rather than the field, because a
                // later page start may already have replaced timer.
                final Timer pageTimer = timer = new Timer();
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = TIME_OUT_CODE;
                        mHandler.sendMessage(m);
                        pageTimer.cancel();
                        pageTimer.purge();
                    }
                };
                // The first run comes after timeout ms. The 1 ms period would repeat it, but the
                // task cancels its own timer after sending one message.
                timer.schedule(tt, timeout, 1);
            }

            //页面加载结束
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Only the first page created progressFirst; later finishes find it already
                // dismissed.
                if (progressFirst != null)
                    if (progressFirst.isShowing()) {
                        progressFirst.dismiss();
                    }
                // Cancelling before the timeout fires means no timeout dialog for this page.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            private View myNormalView;
            private View myVideoView;
            private IX5WebChromeClient.CustomViewCallback callback;

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // acceptType and capture are ignored; photo capture starts every time.
                mUploadMessage = uploadMsg;
                PhotoUtil.getPhotoUtil().takePhoto(activity);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            }

            @Override
            public void onHideCustomView() {
                // The X5 callback is told once and then cleared, so a second hide does not call it
                // again.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(null, url, message, jsResult);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }
        });
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // JavaScript must be on for the bridges registered below to be reachable.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (MODE_PRIVATE) creates or reuses app-private directories for the app
        // cache, databases and geolocation data.
        webSetting.setAppCachePath(activity.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(activity.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(activity.getDir("geolocation", 0).getPath());
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Page loads skip the HTTP cache, so pages come from the network even though the app cache
        // is enabled.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        long time = System.currentTimeMillis();
        // An empty home URL leaves the view blank until loadUrl is called.
        if (UtilPub.isNotEmpty(homeUrl)) {
            mWebView.loadUrl(homeUrl);
        }
        // Measures only the loadUrl call itself, which returns before the page finishes loading.
        TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - time));
        // createInstance must come before getInstance.
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();
        DWebView.setWebContentsDebuggingEnabled(true);
        JSBridge jsBridge = new JSBridge();
        jsBridge.setContext(activity);
        if (UtilPub.isNotEmpty(storageUrl)) {
            JSBridge.storageUrl = storageUrl;
        }
        // The main bridge is added with a null namespace, while custom bridges are added under
        // their map keys.
        mWebView.addJavascriptObject(jsBridge, null);
        for (Map.Entry<String, AbsCusBridge> cusBridge : H5Application.getH5Adapter().getCusBridge().entrySet()) {
            AbsCusBridge bridge = cusBridge.getValue();
            // Each custom bridge gets the activity before registration, like JSBridge above.
            bridge.setContext(activity);
            mWebView.addJavascriptObject(bridge, cusBridge.getKey());
        }
    }

    /**
     * 跳转路由接口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(final MessageEvent messageEvent) {
        // Posting onto the view's queue runs the script after any pending view work.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The message is escaped and placed inside quotes. For example, it's becomes
                // routerSelect('it\'s'), and a null message becomes the text "null".
                mWebView.evaluateJavascript("javascript:routerSelect('"
                                + escapeJs(String.valueOf(messageEvent.getMessage())) + "')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
            }
        });

    }

    // 转义后再拼入单引号包裹的 JS 字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first; done later, they would also double the backslashes added
        // for quotes. For example, a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void destroy() {
        // Pairs with the register call in init.
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * A call within 50 ms of the previous one returns false and restarts the window, while any
     * other call resets the window to 0. For example, calls at 1000, 1030 and 1200 ms go as
     * follows: the first checks history, the second is refused (30 < 50), and the third clears the
     * window and checks history.
     */
    public boolean canGoBack() {
        long nowMiles = System.currentTimeMillis();
        if (lastBackMiles == 0) {
            lastBackMiles = nowMiles;
        } else {
            //防止快速点击
            if (nowMiles - lastBackMiles < 50) {
                lastBackMiles = nowMiles;
                return false;
            }
            lastBackMiles = 0;
        }
        if (mWebView != null && mWebView.canGoBack()) {
            return true;
        }
        return false;
    }

    public void goBack() {
        // Needs init to have run, since mWebView is only created there.
        mWebView.goBack();
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public View getRealView() {
        return mWebView;
    }

    @Override
    public void notify(WsFileState wsFileState) {
        if (mWebView != null) {
            // The state is serialized to JSON, escaped and passed to notifyWeb through a
            // javascript: URL.
            String callbackJs = "javascript:notifyWeb('" + escapeJs(String.valueOf(Util.jsonToString(wsFileState))) + "')";
            loadUrl(callbackJs);
        }
    }

    @Override
    public void notify(String callbackJs) {
        // The string is loaded as given, without escaping, so the caller must supply a complete
        // javascript: URL.
        if (mWebView != null) {
            loadUrl(callbackJs);
        }
    }
}
