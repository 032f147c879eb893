/*
 * Receives a JSON object from the page and may fail with JSONException.
 */
package com.obbenix.h5.x5.webview;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJavaScriptCall {
    void onJsCall(JSONObject jsonObject) throws JSONException;
}
