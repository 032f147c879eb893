/*
 * Drives the capture features end to end on a simulated device: the page's scanQR and video calls,
 * and the standalone photo screen. Each flow starts an activity for a result and plays the camera
 * or scanner by writing bytes or feeding preview frames. It then hands the result back and checks
 * what the page or the EventBus subscriber received. The started field links openScanner to
 * answer, so answer must follow the openScanner call whose result it delivers.
 */
package com.obbenix.base.func.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbenix.Page;
import com.obbenix.base.R;
import com.obbenix.base.func.zxing.android.CaptureActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Photo results posted on the default EventBus land here, but only while the test is
     * registered, which only openCameraActivity does.
     */
    private final List<CameraEventMessage> events = new ArrayList<>();

    @Subscribe
    public void onEvent(CameraEventMessage message) {
        events.add(message);
    }

    @Before
    public void setUp() {
        Page.newDevice();
    }

    /**
     * Unregisters after every test so that a subscriber left from one test cannot receive events
     * posted in the next.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static void grant(String permission) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** The camera app writes what it took to EXTRA_OUTPUT. */
    private static void write(IntentForResult started, byte[] bytes) throws Exception {
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
    }

    /**
     * Intent that launched the current scanner, kept so that answer can deliver the scanner's
     * result against that same request.
     */
    private Intent started;

    /** Starts the scanning screen the page asked for and lets the system create its preview surface. */
    private CaptureActivity openScanner(Page page) throws Exception {
        page.call("{\"func\":\"scanQR\"}");
        // The page's scanQR call must have started the scanner for a result; its intent is also
        // what the scanner activity is built with.
        started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The fake surface holder never creates a surface on its own, so each callback registered
        // on it is fired by hand, as the system would do once the preview exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return capture;
    }

    private void answer(Page page, Activity capture) {
        // Replays the scanner's own result code and data as the answer to the request held in
        // started, then idles so that the page's callback runs.
        shadowOf(page.activity).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Page.idle();
    }

    @Test
    public void scanQR() throws Exception {
        grant(Manifest.permission.CAMERA);
        Page page = Page.launch();
        CaptureActivity capture = openScanner(page);
        // Reads the scanner's private camera field so that preview frames can be pushed through
        // the shadow camera.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // NV21 holds a 640x480 luma plane of 307200 bytes plus half as many chroma bytes, 460800
        // in all; filling every byte with 255 gives a blank white frame.
        byte[] frame = new byte[640 * 480 * 3 / 2]; // NV21, all white
        java.util.Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing()); // no code in the frame: keeps scanning
        BitMatrix qr = new QRCodeWriter().encode("https://vendor-one.example/qr?id=7", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Paints the 300x300 code into the luma plane at column 170 and row 90, which
                // centres it: (640-300)/2 = 170 and (480-300)/2 = 90. Dark modules become 0 and
                // light ones 255.
                frame[(y + 90) * 640 + x + 170] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded frame ends the scan: the activity finishes and the camera is released before
        // the page gets its answer.
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        answer(page, capture);
        JSONObject ok = Page.lastAnswer();
        assertTrue(ok.getBoolean("isOk"));
        assertEquals("https://vendor-one.example/qr?id=7", ok.getString("data"));

        // A second scan, left with the back key, must end as a cancellation carrying the cancel
        // message rather than a result.
        capture = openScanner(page);
        capture.getOnBackPressedDispatcher().onBackPressed();
        answer(page, capture);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertEquals("取消扫码", Page.lastAnswer().getString("msg"));
    }

    @Test
    public void openCameraActivity() throws Exception {
        EventBus.getDefault().register(this);
        // The photo screen starts the system camera as soon as it is set up, so the request is
        // already queued.
        ActivityController<OpenCameraActivity> shot = Robolectric.buildActivity(OpenCameraActivity.class).setup();
        IntentForResult started = shadowOf(shot.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // Three bytes written to the output URI let the test recognise the file later by its
        // length.
        write(started, new byte[]{1, 2, 3});
        shadowOf(shot.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(shot.get().isFinishing());
        assertEquals(1, events.size());
        assertTrue(events.get(0).isOk());
        // The event's url must name the file the camera wrote, hence its length of exactly 3.
        assertEquals(3, new File((String) events.get(0).getPostDto().getData().get("url")).length());

        ActivityController<OpenCameraActivity> cancel = Robolectric.buildActivity(OpenCameraActivity.class).setup();
        started = shadowOf(cancel.get()).getNextStartedActivityForResult();
        // A cancelled photo still finishes the screen but posts no event, so the count stays at
        // one.
        shadowOf(cancel.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancel.get().isFinishing());
        assertEquals(1, events.size());
    }

    @Test
    public void video() throws Exception {
        grant(Manifest.permission.CAMERA);
        Page page = Page.launch();
        page.call("{\"func\":\"video\"}");
        IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        // Writes 1000 bytes as the clip; the answer's fileSize must report exactly this count.
        write(started, new byte[1000]);
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Page.idle();
        JSONObject ok = Page.lastAnswer();
        assertTrue(ok.getBoolean("isOk"));
        // fileName must be the last path segment of the file named in data.
        assertEquals(new File(ok.getString("data")).getName(), ok.getString("fileName"));
        assertEquals(1000, ok.getLong("fileSize"));

        page.call("{\"func\":\"video\"}");
        started = shadowOf(page.activity).getNextStartedActivityForResult();
        // A cancelled recording answers the page with isOk false.
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Page.idle();
        assertFalse(Page.lastAnswer().getBoolean("isOk"));
    }
}
