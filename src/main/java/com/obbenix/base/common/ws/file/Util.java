/*
 * Converts between objects and fastjson text or UTF-8 bytes, and computes CRC32 checksums over a
 * slice of a byte array, for the file transfer messages.
 */
package com.obbenix.base.common.ws.file;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class Util {

    private Util() {
    }

    /**
     * Decodes only len bytes from offset, so a payload can be parsed in place after a packet
     * header.
     */
    public static <T> T utf8ToJson(byte[] buffer, int offset, int len, Class<T> cls) {
        String str = new String(buffer, offset, len, StandardCharsets.UTF_8);
        return JSONObject.parseObject(str, cls);
    }

    public static byte[] jsonToUtf8(Object obj) {
        String str = JSONObject.toJSONString(obj);
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static <T> T stringToJson(String str, Class<T> cls) {
        return JSONObject.parseObject(str, cls);
    }

    public static String jsonToString(Object obj) {
        return JSONObject.toJSONString(obj);
    }

    /**
     * The result lies in 0 to 2^32−1, which is why it is returned as a long.
     */
    public static long crc32(byte[] buffer, int offset, int len) {
        CRC32 crc32 = new CRC32();
        crc32.update(buffer, offset, len);
        return crc32.getValue();
    }
}
