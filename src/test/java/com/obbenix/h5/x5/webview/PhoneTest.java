/*
 * Robolectric tests that drive the web page's device functions by handing Page a JSON call whose
 * "func" names the function, then check the effect on Android shadows: broadcasts, the status bar
 * colour, the vibrator pattern, media players, notifications, started activities and EventBus
 * events. setUp must run before Page.launch so that every MediaPlayer the app creates lands in
 * players. The signal test is the only one that registers this instance with EventBus; onEvent
 * then fills codes, and tearDown unregisters it. Page.lastAnswer gives the JSON reply to the
 * latest call, with isOk, data and msg fields.
 */
package com.obbenix.h5.x5.webview;

import static org.junit.Assert.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import com.obbenix.Page;
import com.obbenix.base.R;
import com.obbenix.im.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

/**
 * JUnit makes a new instance of this class for each test, so codes and players start empty each
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * Event codes of each WebEventMessage delivered while this instance is registered, in delivery
     * order.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Shadows of the MediaPlayers created during one test, in creation order; assertRang and
     * playAudio read index 0, so the sound under test must be the first player the app makes.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The phone's ring volume is up; every sound lasts 150 ms; players the app makes are kept. */
    @Before
    public void setUp() {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        // Gives every source a 150 ms duration and no preparation delay, so a track completes
        // after 150 ms of main-looper time; playAudio's two 150 ms idles depend on this length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // Runs as each MediaPlayer is created, so a test can reach a player the app never exposes.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
    }

    @Subscribe
    public void onEvent(WebEventMessage message) {
        // signal checks the whole list, so a second posted event would fail it.
        codes.add(message.getEventCode());
    }

    @After
    public void tearDown() {
        // EventBus.getDefault is one shared bus, so an instance left registered would keep
        // collecting events after its test ends.
        EventBus.getDefault().unregister(this);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // When nothing has been broadcast, this is get(-1) and throws IndexOutOfBoundsException
        // rather than returning null.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void getSysInfo() throws Exception {
        Page page = Page.launch();
        page.call("{\"func\":\"getSysInfo\"}");
        JSONObject answer = Page.lastAnswer();
        assertTrue(answer.getBoolean("isOk"));
        // The device info arrives as a JSON string inside data, so it is parsed a second time.
        JSONObject info = new JSONObject(answer.getString("data"));
        assertEquals(Build.MODEL, info.getString("model"));
        // Fixed expected version values; they must follow the versionName and versionCode the app
        // is built with.
        assertEquals("1.0.8", info.getString("versionName"));
        assertEquals(108, info.getInt("versionCode"));
        // Compared with the width of the launched activity's own display metrics, not with a fixed
        // number.
        assertEquals(page.activity.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
    }

    @Test
    public void signal() throws Exception {
        Page page = Page.launch();
        EventBus.getDefault().register(this);
        // The call carries eventCode 7, which must reach subscribers unchanged.
        page.call("{\"func\":\"signal\",\"eventCode\":7}");
        assertEquals(Collections.singletonList(7), codes);
    }

    @Test
    public void changeSubjectColor() throws Exception {
        Page page = Page.launch();
        page.call("{\"func\":\"changeSubjectColor\",\"color\":\"#123456\"}");
        // A six-digit colour gets full alpha, so "#123456" is expected as 0xFF123456.
        assertEquals(Color.parseColor("#123456"), page.activity.getWindow().getStatusBarColor());
    }

    @Test
    public void setBadge() throws Exception {
        Page page = Page.launch();
        // With badgeType 0 and arguments 5, the badge goes out as a BADGE_COUNT_UPDATE broadcast
        // carrying the count as an int and the launcher activity's class name.
        page.call("{\"func\":\"setBadge\",\"arguments\":5,\"badgeType\":0}");
        Intent badge = lastBroadcast();
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        // 小米走 MIUI 的广播
        ShadowBuild.setManufacturer("Xiaomi");
        // The second call gives no badgeType; the manufacturer alone selects the other broadcast.
        page.call("{\"func\":\"setBadge\",\"arguments\":3}");
        // In this broadcast the count travels as the string "3", not as an int.
        assertEquals("3", lastBroadcast().getStringExtra("android.intent.extra.update_application_message_text"));
    }

    /** The Huawei launcher's badge provider, as the phone has it. */
    public static class HuaweiLauncher extends ContentProvider {
        /**
         * Bundle of the latest call; null once any method other than change_badge arrives.
         */
        Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any other method resets extras to null, so a later getInt in the test would throw a
            // NullPointerException.
            this.extras = "change_badge".equals(method) ? extras : null;
            return null;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the other methods are no-ops
         * that ContentProvider requires.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void huaweiClearsBadgeOnStart() {
        ShadowBuild.setManufacturer("HUAWEI");
        // Registers the provider under the Huawei launcher authority, so the app's call to that
        // authority reaches it.
        HuaweiLauncher launcher = Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
        // No page call is made; the badge must be cleared by launching alone.
        Page.launch();
        // The -1 default tells a missing badgenumber apart from the expected 0.
        assertEquals(0, launcher.extras.getInt("badgenumber", -1));
        assertEquals(MainActivity.class.getName(), launcher.extras.getString("class"));
    }

    private static ShadowVibrator shadowVibrator() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static void assertVibrated() {
        // In an Android vibration pattern the first value is a delay, so this is wait 100 ms,
        // vibrate 1000 ms, pause 100 ms, vibrate 1000 ms.
        assertArrayEquals(new long[]{100, 1000, 100, 1000}, shadowVibrator().getPattern());
        // -1 means the pattern plays once without repeating.
        assertEquals(-1, shadowVibrator().getRepeat());
    }

    private void assertRang() {
        ShadowMediaPlayer ring = players.get(0);
        // The ring must use the default notification sound, not a bundled resource.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), ring.getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
    }

    @Test
    public void vibrator() throws Exception {
        Page.launch().call("{\"func\":\"vibrator\"}");
        assertVibrated();
    }

    @Test
    public void playRingTone() throws Exception {
        Page.launch().call("{\"func\":\"playRingTone\"}");
        assertRang();
    }

    @Test
    public void playRingToneAndVibrator() throws Exception {
        // One call must both vibrate and ring; each check on its own passes as in the separate
        // tests.
        Page.launch().call("{\"func\":\"playRingToneAndVibrator\"}");
        assertVibrated();
        assertRang();
    }

    @Test
    public void sendAndClearMessage() throws Exception {
        Page page = Page.launch();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        page.call("{\"func\":\"sendMessage\",\"title\":\"t1\",\"content\":\"c1\"}");
        assertTrue(Page.lastAnswer().getBoolean("isOk"));
        page.call("{\"func\":\"sendMessage\",\"title\":\"t2\",\"content\":\"c2\"}");
        // Title and text are joined as "title/text" and sorted, so the check does not depend on
        // the order getAllNotifications returns.
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        Collections.sort(shown);
        // Both notifications must still be shown, so the second send must not replace the first.
        assertEquals(Arrays.asList("t1/c1", "t2/c2"), shown);
        page.call("{\"func\":\"clearMessage\"}");
        // One clearMessage cancels every notification the app posted.
        assertEquals(0, shadowOf(nm).size());
        // A blank title must be refused with isOk false and must post nothing.
        page.call("{\"func\":\"sendMessage\",\"title\":\" \"}");
        assertFalse(Page.lastAnswer().getBoolean("isOk"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void callPhone() throws Exception {
        Page page = Page.launch();
        page.call("{\"func\":\"callPhone\",\"phone\":\"10086\"}");
        Intent dial = shadowOf(page.activity).getNextStartedActivity();
        // The call must open the dialer with ACTION_DIAL, not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(Page.lastAnswer().getBoolean("isOk"));
        // A number that is only a space counts as empty.
        page.call("{\"func\":\"callPhone\",\"phone\":\" \"}");
        assertEquals("电话号码为空", Page.lastAnswer().getString("msg"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void playAudio() throws Exception {
        Page.launch().call("{\"func\":\"playAudio\"}");
        ShadowMediaPlayer beep = players.get(0);
        assertEquals(R.raw.beep, beep.getSourceResId());
        // Confirms R.raw.beep refers to the resource named beep.
        assertEquals("beep", app().getResources().getResourceEntryName(R.raw.beep));
        assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());
        // 播两遍
        ShadowLooper.idleMainLooper(150, MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());
        ShadowLooper.idleMainLooper(150, MILLISECONDS);
        // END is the shadow's state after release, so the player must be released after its second
        // play.
        assertEquals(ShadowMediaPlayer.State.END, beep.getState());
    }
}
