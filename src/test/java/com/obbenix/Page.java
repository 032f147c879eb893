package com.obbenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.ws.file.WsFileClient;
import com.obbenix.h5.x5.webview.wendu.DWebView;
import com.obbenix.im.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: launches MainActivity as the launcher does and plays the page's script.
 */
public class Page {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DWebView webView;

    private Page(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = (DWebView) activity.mWebView.getRealView();
    }

    public static Page launch() {
        return launch(null);
    }

    /** MainActivity started with the given intent (null: as the launcher starts it), on a fresh device. */
    public static Page launch(Intent intent) {
        newDevice();
        return new Page(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /** A new test is a new process: FileProvider forgets the last one's folders, no transfers run; the device has shared storage. */
    public static void newDevice() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        synchronized (Constant.wsTransManager.clients) {
            Constant.wsTransManager.clients.forEach(WsFileClient::close);
            Constant.wsTransManager.clients.clear();
        }
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** The system web view under the X5 view, for Robolectric's ShadowWebView. */
    public android.webkit.WebView systemView() {
        return (android.webkit.WebView) webView.getView();
    }

    /** Calls JSBridge.call as the page's script does; returns what the call returned. */
    public String call(String data) throws Exception {
        DWebView.BridgeInterface bridge = (DWebView.BridgeInterface) shadowOf(systemView()).getJavascriptInterface(DWebView.BRIDGE_NAME);
        String args = new JSONObject().put("data", new JSONObject(data)).put("_dscbstub", "cb").toString();
        String ret = bridge.call("call", args);
        idle();
        return ret;
    }

    /** Every piece of JavaScript the app has sent to the page so far. */
    public static List<String> sent() {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DWebView")) {
            if (item.throwable == null) {
                list.add(item.msg);
            }
        }
        return list;
    }

    /** The last answer to the page's callback, as the JSON text it was called with. */
    public static JSONObject lastAnswer() throws Exception {
        List<String> sent = sent();
        for (int i = sent.size() - 1; i >= 0; i--) {
            String js = sent.get(i);
            if (js.startsWith("window.cb(")) {
                return new JSONObject(js.substring("window.cb(".length(), js.lastIndexOf(')')));
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
