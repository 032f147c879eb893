/*
 * Tests how UserSelectActivity forwards an image shared into the app: send builds an ACTION_SEND
 * intent, share runs it through a fresh UserSelectActivity and returns the intent that activity
 * started, and that intent carries the image's file path as "imagePath". The tests then give this
 * intent to a newly launched page or to a running one, and check that the path reaches the page
 * script.
 */
package com.obbenix.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.obbenix.Page;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserSelectActivityTest {

    @Test
    public void imageSharedIntoColdAppReachesPageThroughGetShared() throws Exception {
        // another app's content: Uri with no media-store path: the app keeps a copy
        Uri uri = Uri.parse("content://other.app/images/pic.png");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream("png".getBytes()));
        Intent forwarded = share(uri);
        String path = forwarded.getStringExtra("imagePath");
        assertEquals("png", new String(Files.readAllBytes(new File(path).toPath())));

        // A page launched with the forwarded intent must return the same path as storageUrl from
        // getShared.
        Page.launch(forwarded).call("{\"func\":\"getShared\"}");
        assertEquals(path, new JSONObject(Page.lastAnswer().getString("data")).getString("storageUrl"));
    }

    @Test
    public void imageSharedIntoRunningAppGoesToRouterSelect() throws Exception {
        Page page = Page.launch();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.jpg");
        // Delivers the forwarded intent to the already running page as a new intent.
        page.controller.newIntent(share(Uri.fromFile(file)));
        // Runs pending main-thread work so the page script call is sent before the check.
        Page.idle();
        // For a file: Uri the forwarded path equals the file's own path.
        assertTrue(Page.sent().contains("javascript:routerSelect('" + file.getPath() + "')"));
    }

    @Test
    public void galleryShareOfAConcreteTypeAndALaterShareAreForwarded() {
        File first = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
        File second = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.png");
        ActivityController<UserSelectActivity> controller = Robolectric.buildActivity(UserSelectActivity.class, send(Uri.fromFile(first), "image/jpeg")).setup();
        assertEquals(first.getPath(), shadowOf(controller.get()).getNextStartedActivity().getStringExtra("imagePath"));
        // The second share reaches the same activity as a new intent and must be forwarded as
        // well.
        controller.newIntent(send(Uri.fromFile(second), "image/png"));
        assertEquals(second.getPath(), shadowOf(controller.get()).getNextStartedActivity().getStringExtra("imagePath"));
    }

    private static Intent send(Uri uri, String type) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
    }

    private static Intent share(Uri uri) {
        // Each call builds a new activity; the result is null when that activity started nothing.
        UserSelectActivity activity = Robolectric.buildActivity(UserSelectActivity.class, send(uri, "image/*")).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }
}
