/*
 * Holds a byte array with the start position and length of the region in use; the one-argument
 * form covers the whole array.
 */
package com.obbenix.base.common.ws.file;

public class WsBuffer {
    private byte[] buffer;
    private int pos;
    private int len;

    public WsBuffer(byte[] buffer, int pos, int len) {
        this.buffer = buffer;
        this.pos = pos;
        this.len = len;
    }

    public WsBuffer(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

}
