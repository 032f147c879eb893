package com.obbenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbenix.h5.x5.webview.wendu.DWebView;
import com.obbenix.im.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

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
        return new Page(Robolectric.buildActivity(MainActivity.class).setup());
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
