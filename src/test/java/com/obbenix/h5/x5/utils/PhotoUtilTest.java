/*
 * Checks the web page's file input with camera capture: the chrome client starts the camera for a
 * result and hands the file's URI, or null on cancel, to the page's callback. Here the callback
 * collects every value into one list, so the second flow's result sits at index 1.
 */
package com.obbenix.h5.x5.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.obbenix.Page;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilTest {

    @Test
    public void pageFileInputTakesPhoto() throws Exception {
        Page page = Page.launch();
        ShadowActivity shadow = shadowOf(page.activity);
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Uri> got = new ArrayList<>();
        // Every value the chooser hands back is appended to the list, null included.
        ValueCallback<Uri> input = got::add;

        // <input type=file capture>: the camera takes a photo
        page.webView.getWebChromeClient().openFileChooser(input, "image/*", "camera");
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Plays the camera by writing four bytes to the output URI that the request named.
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("jpeg".getBytes());
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The URI delivered must point at the file just written, which is four bytes long.
        assertEquals(4, new File(got.get(0).getPath()).length());

        // cancelled: the page's input gets null
        page.webView.getWebChromeClient().openFileChooser(input, "image/*", "camera");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture hands null to the callback.
        assertNull(got.get(1));
    }
}
