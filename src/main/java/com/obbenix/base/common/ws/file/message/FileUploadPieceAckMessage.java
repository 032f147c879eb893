package com.obbenix.base.common.ws.file.message;

/**
 * Server reply (type 12) to one upload piece; finish is set once the whole file is stored.
 */
public class FileUploadPieceAckMessage {
    private int sessionId;
    private int pieceIndex;  //已收到的分片索引
    private boolean finish;  //上传完成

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

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
