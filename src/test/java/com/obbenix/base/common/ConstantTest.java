/*
 * Checks how Constant parses a server address into its static SERVER_IP, HOST_URL and UPLOAD_URL
 * fields and into ServerDesc values, and how ServerParam.loadParam copies a JSON object into its
 * parameters. Both tests change static state that other tests share, so the second resets the two
 * parameters it sets in a finally block.
 */
package com.obbenix.base.common;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.obbenix.base.common.Constant.ServerDesc;
import com.obbenix.base.common.Constant.ServerParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {
    @Test
    public void buildUrl() {
        Constant.buildURL("erp.upload-host.example:8080/app");
        assertEquals("erp.upload-host.example", Constant.SERVER_IP);
        assertEquals("http://erp.upload-host.example:8080/app", Constant.HOST_URL);
        assertEquals("http://erp.upload-host.example:8080/app/attach/upload.do", Constant.UPLOAD_URL);

        // An https address without a port expects 443. A two-segment path comes back as the app
        // name with its leading slash, while a one-segment path like /app comes back without it.
        ServerDesc https = Constant.getServerDesc("https://no/a/b");
        assertEquals(443, https.port);
        assertEquals("/a/b", https.getAppName());
        assertEquals("app", Constant.getServerDesc("http://no/app").getAppName());
        assertEquals("no:80/x", Constant.getServerUrl(new ServerDesc("no", 80, "x"), false));
    }

    @Test
    public void loadParamReadsAppIdSegment() {
        JsonObject json = new JsonObject();
        // The value is a JSON map keyed by app id, and only the zzeyt entry is expected to be
        // used.
        json.addProperty("SERVER_VERSION_NAME", "{\"zzeyt\":\"1.0.9\",\"other\":\"9.9\"}");
        json.addProperty("HTTP_TIME_OUT", "30");
        json.addProperty("PRINT_DELAY_SEC", "");
        try {
            ServerParam.loadParam(json);
            assertEquals("1.0.9", ServerParam.SERVER_VERSION_NAME.getValue());
            assertEquals(30, ServerParam.HTTP_TIME_OUT.getValueAsInt());
            assertEquals("0", ServerParam.PRINT_DELAY_SEC.getValue());   // empty keeps the old value
        } finally {
            ServerParam.SERVER_VERSION_NAME.modifyValue("");
            ServerParam.HTTP_TIME_OUT.modifyValue("");
        }
    }
}
