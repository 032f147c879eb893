/*
 * Checks the page's cache calls. Values set with setCache are read back with getCache, and a time
 * limit makes an entry expire. delCache removes an entry, after which reading it fails with the
 * not-found message.
 */
package com.obbenix.h5.x5.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        ask(page, "'func':'setCache','key':'a','value':'1'");
        // A time of 1 gives key b a one-second lifetime, so the 1100 ms wait outlasts it.
        ask(page, "'func':'setCache','key':'b','value':'2','time':1");
        assertEquals("1", ask(page, "'func':'getCache','key':'a'").getString("data"));
        assertEquals("2", ask(page, "'func':'getCache','key':'b'").getString("data"));
        Thread.sleep(1100); // 过期
        assertFalse(ask(page, "'func':'getCache','key':'b'").getBoolean("isOk"));
        assertTrue(ask(page, "'func':'delCache','key':'a'").getBoolean("isOk"));
        JSONObject missing = ask(page, "'func':'getCache','key':'a'");
        assertFalse(missing.getBoolean("isOk"));
        assertEquals("缓存不存在或已过期", missing.getString("msg"));
    }

    /**
     * Calls are written with single quotes for readability and swapped to double quotes to form
     * JSON; the page's answer is returned.
     */
    private static JSONObject ask(Page page, String call) throws Exception {
        page.call("{" + call.replace('\'', '"') + "}");
        return Page.lastAnswer();
    }
}
