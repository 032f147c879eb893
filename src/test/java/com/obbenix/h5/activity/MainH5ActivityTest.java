/*
 * Exercises the main web activity through the Page harness: what launch sets up, the bridge's
 * call-and-answer path, back-key handling and a hidden passcode exit. It also covers lifecycle
 * notices to the page, link routing and the loading dialogs. Most checks read the JavaScript and
 * URLs the page has been sent through Page.sent, or reach the system WebView's shadow through
 * Page.systemView. Two private fields of WebViewTool are opened by reflection so that the loading
 * timeout can be shortened and its pending message inspected.
 */
package com.obbenix.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.obbenix.Page;
import com.obbenix.h5.application.H5Application;
import com.obbenix.h5.x5.cache.ACache;
import com.obbenix.h5.x5.webview.WebViewTool;
import com.obbenix.im.BuildConfig;
import com.obbenix.im.activity.MainActivity;
import com.obbenix.im.application.MyApplication;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainH5ActivityTest {

    @Test
    public void launchShowsHomePageWithBridge() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before launch must be gone afterwards, so launch clears the app's
        // notifications.
        nm.notify(1, new android.app.Notification());
        Page page = Page.launch();
        assertTrue(app instanceof MyApplication);
        assertEquals(app, H5Application.getContext());
        assertEquals(Color.parseColor("#4091DB"), page.activity.getWindow().getStatusBarColor());
        assertEquals(0, shadowOf(nm).size());
        // The first thing loaded is the home page URL with a t query parameter appended.
        assertTrue(Page.sent().get(0).startsWith(BuildConfig.H5_PAGE_URL + "?t="));
        assertEquals(page.webView, ((ViewGroup) page.activity.findViewById(com.obbenix.h5.R.id.webView1)).getChildAt(0));
        assertNotNull(shadowOf(page.systemView()).getJavascriptInterface("_dsbridge"));
        // Launch also stores an sso flag of TRUE in the cache.
        assertEquals(Boolean.TRUE, ACache.get(app).getAsObject("sso"));
    }

    @Test
    public void sharedImagePathIsCachedForThePage() {
        // An imagePath extra on the launch intent is copied into the cache under storageUrl.
        Robolectric.buildActivity(MainActivity.class, new android.content.Intent().putExtra("imagePath", "/sdcard/a.png")).setup();
        assertEquals("/sdcard/a.png", ACache.get(RuntimeEnvironment.getApplication()).getAsString("storageUrl"));
    }

    @Test
    public void pageCallRoundTrip() throws Exception {
        Page page = Page.launch();
        // A registered method returns empty data at once and delivers its real answer later
        // through the callback; an unknown func is refused in the immediate return.
        assertEquals("", new JSONObject(page.call("{\"func\":\"sendMessage\",\"title\":\"t\"}")).getString("data"));
        JSONObject answer = Page.lastAnswer();
        assertTrue(answer.getBoolean("isOk"));
        assertEquals("true", answer.getString("data"));
        assertEquals("没有注册当前方法", new JSONObject(page.call("{\"func\":\"nothing\"}")).getString("data"));
    }

    @Test
    public void backKeyGoesBackThenAsksThenExits() {
        Page page = Page.launch();
        // With history to go back to, the back key navigates the WebView instead of leaving.
        shadowOf(page.systemView()).setCanGoBack(true);
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(page.systemView()).getGoBackInvocations());

        shadowOf(page.systemView()).setCanGoBack(false);
        // Without history, the first press only shows a toast and the second finishes the
        // activity.
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(page.activity.isFinishing());
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(page.activity.isFinishing());
    }

    /**
     * Variant of the main activity that registers the exit passcode 1234 before the base onCreate
     * runs; the passcode test builds this class.
     */
    public static class CodeActivity extends MainActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            regExitCode("1234");
            super.onCreate(savedInstanceState);
        }
    }

    private static AlertDialog pressBack(CodeActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be an earlier one that is already closed, so only a showing
        // AlertDialog counts; anything else gives null.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null if there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void passcodeExitOnSixthQuickPress() {
        CodeActivity activity = Robolectric.buildActivity(CodeActivity.class).setup().get();
        // Five quick presses fall one short of the six that open the passcode dialog.
        assertEquals(null, pressBack(activity, 5));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // a pause starts the count again
        assertEquals(null, pressBack(activity, 5));

        // This press is the sixth since the pause, so it opens the dialog.
        AlertDialog dialog = pressBack(activity, 1);
        findEditText(dialog.getWindow().getDecorView()).setText("0000");
        // A wrong passcode shows a toast and leaves the activity running; the looper is idled so
        // that the click's work completes before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("口令不对", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After a wrong try, six quick presses open the dialog again, and the right passcode
        // finishes the activity.
        dialog = pressBack(activity, 6);
        findEditText(dialog.getWindow().getDecorView()).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeTellThePage() {
        Page page = Page.launch();
        // Pausing tells the page through callBack with 'true', and resuming with 'false'.
        page.controller.pause();
        assertEquals("javascript:callBack('true')", last());
        page.controller.resume();
        assertEquals("javascript:callBack('false')", last());
        page.controller.pause().stop().destroy();
        // Destroying the activity must unregister its WebViewTool from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(page.activity.mWebView));
    }

    /**
     * Last JavaScript or URL the page was sent.
     */
    private static String last() {
        return Page.sent().get(Page.sent().size() - 1);
    }

    @Test
    public void linksOutsideTheHomeSiteOpenInTheBrowser() {
        Page page = Page.launch();
        android.webkit.WebViewClient client = shadowOf(page.systemView()).getWebViewClient();
        // A page on the same site as the home page, made by swapping index.html for list.html.
        String inside = BuildConfig.H5_PAGE_URL.replace("index.html", "list.html");
        client.shouldOverrideUrlLoading(page.systemView(), inside);
        assertEquals(inside, shadowOf(page.systemView()).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page.systemView(), "https://outside.example/");
        // An outside link is not loaded in the WebView, so the last loaded URL stays unchanged; a
        // view intent for it is started instead.
        assertEquals(inside, shadowOf(page.systemView()).getLastLoadedUrl());
        android.content.Intent browser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://outside.example/", browser.getDataString());
    }

    @Test
    public void pageLoadingDialogs() throws Exception {
        Page page = Page.launch();
        WebViewTool tool = page.activity.mWebView;
        Field timeout = WebViewTool.class.getDeclaredField("timeout");
        timeout.setAccessible(true);
        // Shortens the page-load timeout to 100 ms so that the test can wait past it.
        timeout.set(tool, 100L);
        android.webkit.WebViewClient client = shadowOf(page.systemView()).getWebViewClient();

        // A page start shows a progress dialog, and its finish hides that dialog.
        client.onPageStarted(page.systemView(), "https://page/", null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(page.systemView(), "https://page/");
        assertFalse(progress.isShowing());

        client.onPageStarted(page.systemView(), "https://page/2", null); // a redirect starts the next page at once
        client.onPageStarted(page.systemView(), "https://page/3", null);
        client.onPageFinished(page.systemView(), "https://page/3");
        Thread.sleep(500);
        Field handler = WebViewTool.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        // Message 5011 must not be queued after waiting well past 100 ms, even though two starts
        // came before the single finish.
        assertFalse(((android.os.Handler) handler.get(tool)).hasMessages(5011)); // no timeout message

        client.onPageStarted(page.systemView(), "https://page/4", null);
        // A start with no finish outlasts the 100 ms timeout; idling the main looper then lets the
        // timeout alert appear with its title.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("页面加载超时，请检查您的网络...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
