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
    private final UploadServer server;

    public PostTest() throws Exception {
        server = new UploadServer(false, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Calls func with a file and the page's postUrl; returns the server's answer the page got. */
    private JSONObject post(String func, String token) throws Exception {
        File file = new File(page.activity.getCacheDir(), "pic.png");
        Files.write(file.toPath(), "png bytes".getBytes());
        page.call(new JSONObject().put("func", func).put("type", "image/png").put("fileUrl", file.getPath())
                .put("postUrl", "http://127.0.0.1:" + server.port() + "/upload").put("token", token).put("biz", "album").toString());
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
        JSONObject answer = post("postPic", "tk");
        assertEquals("album/pic.png", answer.getString("message"));
        assertEquals("png bytes", new String(Files.readAllBytes(server.dir.resolve("album/pic.png"))));
    }

    @Test
    public void postFileWithoutToken() throws Exception {
        // the server refuses a post without the token, and the page gets its answer
        assertEquals(401, post("postFile", "").getInt("code"));
        JSONObject answer = post("postFile", "tk");
        assertEquals(9, answer.getInt("size"));
    }
}
