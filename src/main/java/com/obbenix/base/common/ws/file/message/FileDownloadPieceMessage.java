package com.obbenix.base.common.ws.file.message;

/**
 * Request (type 13) for one 256 KiB piece of a download.
 */
public class FileDownloadPieceMessage {
    private int sessionId;
    private int pieceIndex;  //分片索引

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getPieceIndex() {
        return pieceIndex;
    }

    public void setPieceIndex(int pieceIndex) {
        this.pieceIndex = pieceIndex;
    }
}
