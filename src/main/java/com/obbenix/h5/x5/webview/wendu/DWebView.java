/*
 * Bridges page script and Java objects. The constructor exposes one BridgeInterface under
 * _dsbridge, addJavascriptObject registers target objects by namespace, and call resolves, invokes
 * and answers each page request. Script and URL loading are forced onto the main thread, and the
 * bridge thread waits there for the invocation to finish.
 */
package com.obbenix.h5.x5.webview.wendu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * X5 web view whose page calls Java objects. The page runs
 * {@code window._dsbridge.call("namespace.method", JSON.stringify({data: arg, _dscbstub: "cbName"}))}
 * (no namespace: the default object). The Java method {@code method(Object data, CompletionHandler)}
 * gets the parsed argument; the call returns {@code {"code":0,"data":<return value>}}, or code -1 with
 * the error. Answers through the handler run {@code window.cbName(<value>)} in the page.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    public static final String BRIDGE_NAME = "_dsbridge";
    private final Map<String, Object> javaScriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new BridgeInterface(), BRIDGE_NAME);
    }

    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace is stored as "", the default object. Registering the same namespace
        // again replaces the earlier object.
        javaScriptObjects.put(namespace == null ? "" : namespace, object);
    }

    @Override
    public void loadUrl(String url) {
        runOnMain(() -> {
            Log.d(TAG, url);
            super.loadUrl(url);
        });
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        runOnMain(() -> {
            Log.d(TAG, script);
            super.evaluateJavascript(script, callback);
        });
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread and otherwise posts, so bridge threads can call loadUrl
        // and evaluateJavascript.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static String toJs(Object value) {
        Object json = JSONObject.wrap(value);
        // Strings are quoted and escaped, so hi becomes "hi". Maps and collections become JSON
        // text, and null becomes null.
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    /**
     * The one object that the page sees.
     */
    public class BridgeInterface {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject ret = new JSONObject();
            try {
                JSONObject args = new JSONObject(argStr);
                Object data = args.opt("data");
                // Without _dscbstub the name is null, and every answer through the handler is
                // dropped.
                String callbackName = args.optString("_dscbstub", null);
                int dot = methodName.lastIndexOf('.');
                // ui.toast resolves to object ui and method toast. ping has no dot, so it uses the
                // default object and the whole name. An unknown namespace gives a null target,
                // whose use below throws and is answered with code -1.
                Object target = javaScriptObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
                // Finds only a public method with exactly (Object, CompletionHandler) parameters,
                // and that method must also carry @JavascriptInterface.
                Method method = target.getClass().getMethod(methodName.substring(dot + 1), Object.class, CompletionHandler.class);
                if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                    throw new NoSuchMethodException(methodName);
                }
                CompletionHandler<Object> handler = new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        answer(retValue, true);
                    }

                    @Override
                    public void complete() {
                        answer(null, true);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        answer(value, false);
                    }

                    private void answer(Object value, boolean done) {
                        if (callbackName != null) {
                            String js = "window." + callbackName + "(" + toJs(value) + ")";
                            // A final answer also deletes window.<name> so the page callback is
                            // removed, while progress answers keep it.
                            evaluateJavascript(done ? js + ";delete window." + callbackName : js, null);
                        }
                    }
                };
                FutureTask<Object> task = new FutureTask<>(() -> method.invoke(target, data, handler));
                runOnMain(task);
                // task.get blocks the bridge thread until the method has run on the main thread. A
                // null return leaves out the data key, since JSONObject.put with null removes the
                // mapping.
                ret.put("code", 0).put("data", task.get());
            } catch (Exception e) {
                Log.e(TAG, "call " + methodName, e);
                Throwable cause = e;
                // Unwraps ExecutionException and InvocationTargetException down to the root cause,
                // so the page sees text such as java.lang.IllegalStateException: busy.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // put declares JSONException, hence the inner try.
                try {
                    ret.put("code", -1).put("data", String.valueOf(cause));
                } catch (Exception ignored) {
                }
            }
            return ret.toString();
        }
    }
}
