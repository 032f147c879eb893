/*
 * Checks the page's voice recording. Starting sends repeated sound-level updates through the same
 * window.cb callback, stopping answers with the recorded length, and the level timer stops
 * afterwards. The last lines start and stop a bare MediaRecordData with no file or callback, which
 * must not throw.
 */
package com.obbenix.h5.x5.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.obbenix.Page;

import java.time.Duration;
import java.util.List;

import cn.obdelin.audiorecord.recorder.MediaRecordData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceObtainTest {

    @Test
    public void voice() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Page page = Page.launch();
        page.call("{\"func\":\"voice\",\"type\":\"start\"}");
        // 30 ms of simulated main-looper time must be enough for at least two level updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // the sound level reaches the page again and again, so the page's callback must stay
        int levels = 0;
        for (String js : Page.sent()) {
            if (js.startsWith("window.cb(") && js.contains("录音中")) {
                assertFalse(js, js.contains("delete window.cb"));
                levels++;
            }
        }
        assertTrue(levels >= 2);
        Thread.sleep(50);
        page.call("{\"func\":\"voice\",\"type\":\"stop\"}");
        assertEquals("录音结束", Page.lastAnswer().getString("msg"));
        // The stop answer's data must be at least the 50 ms the test slept in real time.
        assertTrue(Page.lastAnswer().getLong("data") >= 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // A next scheduled time of zero means no task is left on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the level timer stopped

        MediaRecordData plain = new MediaRecordData(); // no file, no callback
        plain.startRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        plain.stopRecord();
    }
}
