package com.obbenix.base.common.http;

import static org.junit.Assert.assertEquals;

import com.obbenix.Page;
import com.obbenix.stub.UploadServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    private final Page page = Page.launch();
    private final UploadServer server = new UploadServer(false, 0);

    public PostTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Calls func with a file and the page's postUrl; returns the server's answer the page got. */
    private JSONObject post(String func) throws Exception {
        File file = new File(page.activity.getCacheDir(), "pic.png");
        Files.write(file.toPath(), "png bytes".getBytes());
        page.call(new JSONObject().put("func", func).put("type", "image/png").put("fileUrl", file.getPath())
                .put("postUrl", "http://127.0.0.1:" + server.port() + "/upload").put("token", "tk").put("biz", "album").toString());
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            Page.idle();
            List<String> sent = Page.sent();
            if (!sent.isEmpty() && sent.get(sent.size() - 1).startsWith("window.cb(")) {
                String js = sent.get(sent.size() - 1);
                return new JSONObject((String) new JSONTokener(js.substring("window.cb(".length())).nextValue());
            }
        }
        return null;
    }

    @Test
    public void postPic() throws Exception {
        JSONObject answer = post("postPic");
        assertEquals("album/pic.png", answer.getString("message"));
        assertEquals("png bytes", new String(Files.readAllBytes(server.dir.resolve("album/pic.png"))));
    }

    @Test
    public void postFile() throws Exception {
        assertEquals(9, post("postFile").getInt("size"));
    }
}
