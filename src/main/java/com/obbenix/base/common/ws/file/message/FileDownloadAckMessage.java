/*
 * Holds the server's answer to a download request: the file size, the session id that a
 * FileDownloadPieceMessage also carries, and the file's modification time. It does not extend
 * FileAckMessage, so it has no code or msg.
 */
package com.obbenix.base.common.ws.file.message;

/**
 * Server reply (type 4) to a download request.
 */
public class FileDownloadAckMessage {
    private int size;  //文件大小
    private int sessionId;  //文件传输会话ID
    private long modifyTime;  //文件修改时间

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
