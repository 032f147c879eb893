package com.obbenix.h5.x5.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbenix.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACacheUtilTest {

    @Test
    public void pageSetsGetsAndDeletesCache() throws Exception {
        Page page = Page.launch();
        ask(page, "setCache\",\"key\":\"a\",\"value\":\"1");
        ask(page, "setCache\",\"key\":\"b\",\"value\":\"2\",\"time\":1");
        assertEquals("1", ask(page, "getCache\",\"key\":\"a").getString("data"));
        assertEquals("2", ask(page, "getCache\",\"key\":\"b").getString("data"));
        Thread.sleep(1100); // ACache 用系统时间
        assertFalse(ask(page, "getCache\",\"key\":\"b").getBoolean("isOk"));
        assertEquals(true, ask(page, "delCache\",\"key\":\"a").getBoolean("isOk"));
        JSONObject missing = ask(page, "getCache\",\"key\":\"a");
        assertFalse(missing.getBoolean("isOk"));
        assertEquals("缓存不存在或已过期", missing.getString("msg"));
    }

    private static JSONObject ask(Page page, String call) throws Exception {
        page.call("{\"func\":\"" + call + "\"}");
        return Page.lastAnswer();
    }
}
