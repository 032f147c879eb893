/*
 * Posts a file through the page's postPic and postFile functions to a local UploadServer, and
 * reads what the callback received. post() polls the DWebView log until the newest script is a
 * window.cb call, then parses its argument. That argument may be a JSON object, a string holding
 * JSON, or JSON null. A new server comes with each test instance and is stopped after each test.
 */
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

    /** Calls func with file and the page's postUrl; returns what the page got: the server's answer, or null. */
    private Object post(String func, File file) throws Exception {
        page.call(new JSONObject().put("func", func).put("type", "image/png").put("fileUrl", file.getPath())
                .put("postUrl", "http://127.0.0.1:" + server.port() + "/upload").put("token", "tk").put("biz", "album").toString());
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            Page.idle();
            List<String> sent = Page.sent();
            if (!sent.isEmpty() && sent.get(sent.size() - 1).startsWith("window.cb(")) {
                String js = sent.get(sent.size() - 1);
                // JSONTokener reads a single value. A quoted string is parsed a second time as an
                // object, while an object or JSON.NULL is returned as it is.
                Object answer = new JSONTokener(js.substring("window.cb(".length(), js.lastIndexOf(')'))).nextValue();
                return answer instanceof String ? new JSONObject((String) answer) : answer;
            }
        }
        return null;
    }

    private File picked() throws Exception {
        File file = new File(page.activity.getCacheDir(), "pic.png");
        Files.write(file.toPath(), "png bytes".getBytes());
        return file;
    }

    @Test
    public void postPic() throws Exception {
        JSONObject answer = (JSONObject) post("postPic", picked());
        // The server stores the file in a folder named after the biz value, giving album/pic.png.
        assertEquals("album/pic.png", answer.getString("message"));
        assertEquals("png bytes", new String(Files.readAllBytes(server.dir.resolve("album/pic.png"))));
    }

    @Test
    public void postFile() throws Exception {
        // 9 is the byte length of "png bytes".
        assertEquals(9, ((JSONObject) post("postFile", picked())).getInt("size"));
    }

    @Test
    public void appPrivateDataIsNotPosted() throws Exception {
        // A file under shared_prefs in the app's data directory must get a null answer and leave
        // the server's folder empty.
        File prefs = new File(page.activity.getDataDir(), "shared_prefs/mipush.xml");
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), "<map/>".getBytes());
        assertEquals(JSONObject.NULL, post("postFile", prefs));
        assertEquals(0, server.dir.toFile().list().length);
    }
}
