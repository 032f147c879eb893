/*
 * Runs real WebSocket file transfers between a WsTransManager and a local FileServer, both rooted
 * in temporary folders, and checks what reaches the page. Each test swaps a fresh manager into the
 * static Constant.wsTransManager before launching the page, then shuts it down and restores the
 * previous one afterwards. Progress arrives as notifyWeb scripts in the DWebView log, and states()
 * polls that log until a message's transfer has finished or failed.
 */
package com.obbenix.base.common.ws.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenix.Page;
import com.obbenix.base.common.Constant;
import com.obbenix.stub.FileServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WsTransManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when the instance is built, before setUp replaces the static, so tearDown can put
     * it back.
     */
    private final WsTransManager original = Constant.wsTransManager;
    private WsTransManager manager;
    private FileServer server;
    private File downloads;

    @Before
    public void setUp() throws Exception {
        server = new FileServer(tmp.newFolder("server").toPath());
        File root = tmp.newFolder("app");
        manager = Constant.wsTransManager = new WsTransManager(root.getPath()); // WebViewTool hooks the current one
        // With user 7, downloads land in download/7 under the root, which the downloads field
        // mirrors.
        manager.changeUser(7);
        downloads = new File(root, "download/7");
        Page.launch();
    }

    @After
    public void tearDown() throws Exception {
        manager.shutdown();
        Constant.wsTransManager = original;
        server.stop();
    }

    /** Every WsFileState the page got as notifyWeb('json') for this message, once the transfer has ended. */
    private static List<JSONObject> states(String messageId) throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            Page.idle();
            List<JSONObject> states = new ArrayList<>();
            for (String js : Page.sent()) {
                if (js.startsWith("javascript:notifyWeb('")) {
                    // 22 is the length of "javascript:notifyWeb('". Dropping the last two
                    // characters, "')", leaves the JSON that sat inside the quotes.
                    JSONObject state = new JSONObject(js.substring(22, js.length() - 2));
                    if (messageId.equals(state.getString("messageId"))) {
                        states.add(state);
                    }
                }
            }
            // A transfer has ended when its latest state says finish or carries a nonzero code. An
            // error ends it even without finish. If neither happens within about ten seconds, the
            // test fails.
            if (!states.isEmpty() && (last(states).getBoolean("finish") || last(states).getInt("code") != 0)) {
                return states;
            }
        }
        fail("transfer " + messageId + " did not end");
        return null;
    }

    private static JSONObject last(List<JSONObject> states) {
        return states.get(states.size() - 1);
    }

    @Test
    public void uploadAndDownloadMoveARealFileWithProgressToThePage() throws Exception {
        byte[] bytes = new byte[600_000]; // three pieces
        new Random(1).nextBytes(bytes);
        File source = tmp.newFile("report.bin");
        Files.write(source.toPath(), bytes);

        assertTrue(manager.upload(server.url(), "auth", "c1", "up1", source.getPath(), 0, "", true, ""));
        List<JSONObject> up = states("up1");
        JSONObject done = last(up);
        assertEquals(0, done.getInt("code"));
        assertEquals(100, done.getInt("process"));
        assertEquals("report.bin", done.getString("fileName"));
        assertEquals("report.bin", done.getString("path"));
        // 524288 of 600000 bytes is 87.4 percent, which is reported as 87.
        assertEquals(87, up.get(up.size() - 2).getInt("process")); // third piece sent: 2 x 256 KiB of 600000 bytes
        assertArrayEquals(bytes, Files.readAllBytes(server.dir.resolve("report.bin")));

        downloads.mkdirs();
        // The leftover .~tmp file is larger than the download. The exact match of copy.bin below
        // shows that none of its extra bytes remain.
        Files.write(new File(downloads, "copy.bin.~tmp").toPath(), new byte[700_000]); // left by an earlier, larger download
        assertTrue(manager.download(server.url(), "auth", "c1", "down1", "report.bin", "copy.bin", 0, bytes.length));
        List<JSONObject> down = states("down1");
        assertEquals(0, last(down).getInt("code"));
        assertEquals(100, last(down).getInt("process"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, "copy.bin").toPath()));
    }

    @Test
    public void brokenTransfersStopWithTheirError() throws Exception {
        Files.write(server.dir.resolve("a.txt"), "12345".getBytes());
        // The expected size of 9 against the real 5 ends the transfer with code -1, and leaves no
        // file under the final name.
        manager.download(server.url(), "auth", "c1", "d1", "a.txt", "a.txt", 0, 9); // the page expects another size
        JSONObject state = last(states("d1"));
        assertEquals(-1, state.getInt("code"));
        assertEquals("文件大小不匹配 9 != 5", state.getString("errMsg"));
        assertFalse(new File(downloads, "a.txt").exists());

        // Uploading a zero-length file ends with code -1.
        manager.upload(server.url(), "auth", "c1", "u1", tmp.newFile("empty.txt").getPath(), 0, "", true, "");
        state = last(states("u1"));
        assertEquals(-1, state.getInt("code"));
        assertEquals("文件名或大小错误", state.getString("errMsg")); // the server's refusal reaches the page
    }
}
