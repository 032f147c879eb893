/*
 * Gives page-facing bridge objects the activity set through setContext. It also turns a DWebView
 * CompletionHandler into the JFunction that helpers answer through.
 */
package com.obbenix.h5.x5.webview;

import com.obbenix.base.common.active.BaseActivity;
import com.obbenix.base.pub.JFunction;
import com.obbenix.h5.x5.webview.wendu.CompletionHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the objects that the page calls through DWebView.
 */
public abstract class AbsCusBridge {
    protected BaseActivity context;

    public void setContext(BaseActivity context) {
        this.context = context;
    }

    protected JFunction buildCallBack(CompletionHandler<Object> handler) {
        // Every answer goes to doHandler, which subclasses may override; the default completes and
        // ends the call.
        return result -> doHandler(handler, result);
    }

    /**
     * Each answer goes to the page and the call stays open for the next.
     */
    protected JFunction buildKeepAliveCallBack(CompletionHandler<Object> handler) {
        return result -> handler.setProgressData(result);
    }

    protected void doHandler(CompletionHandler<Object> handler, Object result) {
        handler.complete(result);
    }

    protected Map<String, String> buildParamsMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value is converted with optString, so {"n":5} gives "5" and a nested object
            // gives its JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
