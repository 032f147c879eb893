/*
 * Checks that the page's adaptIM and wsConnect calls open a websocket to a local IM server and
 * relay its messages to the page as window.cb answers. The answers arrive from another thread, so
 * the helper polls the JavaScript the page has been sent. The test then stops the server and waits
 * for the disconnect answer.
 */
package com.obbenix.base.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obbenix.Page;
import com.obbenix.base.common.Constant;
import com.obbenix.stub.ImServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WsHelperTest {

    /** The page's answers so far, waiting until there are at least n. */
    private static List<JSONObject> answers(int n) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds in all, and idles the page each round
        // so that answers posted to the main looper are delivered.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            Page.idle();
            List<JSONObject> list = new ArrayList<>();
            for (String js : Page.sent()) {
                if (js.startsWith("window.cb(")) {
                    // Strips the 10-character "window.cb(" prefix and the closing parenthesis,
                    // leaving the JSON argument.
                    list.add(new JSONObject(js.substring(10, js.length() - 1)));
                }
            }
            if (list.size() >= n) {
                return list;
            }
        }
        fail("fewer than " + n + " answers");
        return null;
    }

    @Test
    public void adaptImThenWsConnectBringsTheImServersAnswerToThePage() throws Exception {
        ImServer server = new ImServer("tk42", 0);
        Page page = Page.launch();
        // Asks the server for its actual port rather than assuming one, and points the base URL at
        // it before the page connects.
        Constant.buildURL("127.0.0.1:" + server.getPort());
        page.call("{\"func\":\"adaptIM\",\"accessToken\":\"tk42\",\"userId\":\"7\",\"userName\":\"张三\",\"timestamp\":\"1700000000\"}");
        page.call("{\"func\":\"wsConnect\"}");

        // The first answer reports the connection; the second carries the server's greeting, whose
        // content is itself a JSON string naming the user given to adaptIM.
        List<JSONObject> list = answers(2);
        assertEquals("连接成功", list.get(0).getString("msg"));
        JSONObject data = list.get(1).getJSONObject("data");
        assertEquals(1, data.getInt("type"));
        JSONObject content = new JSONObject(data.getString("content"));
        assertEquals("你好，张三", content.getString("text"));
        assertEquals("7", content.getJSONObject("received").getString("userId"));

        server.stop(1000);
        assertEquals("连接断开", answers(3).get(2).getString("msg"));
    }
}
