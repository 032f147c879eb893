/*
 * Decodes line-wrapped Base64 text and encodes bytes as a single unwrapped line.
 */
package com.obbenix.base.tool;

/**
 * Base64 编解码（java.util.Base64）
 */
public class Base64 {
    private Base64() {}

    // MIME 解码：容忍换行
    public static byte[] decode(String str) {
        return java.util.Base64.getMimeDecoder().decode(str);
    }

    /**
     * Output uses the standard alphabet with padding and no line breaks.
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
