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

        Page.launch(forwarded).call("{\"func\":\"getShared\"}");
        assertEquals(path, new JSONObject(Page.lastAnswer().getString("data")).getString("storageUrl"));
    }

    @Test
    public void imageSharedIntoRunningAppGoesToRouterSelect() throws Exception {
        Page page = Page.launch();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.jpg");
        page.controller.newIntent(share(Uri.fromFile(file)));
        Page.idle();
        assertTrue(Page.sent().contains("javascript:routerSelect('" + file.getPath() + "')"));
    }

    private static Intent share(Uri uri) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
        UserSelectActivity activity = Robolectric.buildActivity(UserSelectActivity.class, send).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }
}
