/*
 * JSON reply to an upload request. WsFileUpload.ack() reads the server path, session id and start
 * piece from it, along with the inherited code and message.
 */
package com.obbenix.base.common.ws.file.message;

public class FileUploadAckMessage extends FileAckMessage {
    private int pieceIndex; //传输数据的初始索引
    /**
     * The shown upload code does not read this; it sends pieces of the fixed FILE_PIECE_SIZE.
     */
    private int pieceSize; //传输数据块大小
    private String path;    //服务器上文件路径
    private int sessionId;  //文件传输会话ID

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getPieceSize() {
        return pieceSize;
    }

    public void setPieceSize(int pieceSize) {
        this.pieceSize = pieceSize;
    }

    public int getPieceIndex() {
        return pieceIndex;
    }

    public void setPieceIndex(int pieceIndex) {
        this.pieceIndex = pieceIndex;
    }

    /**
     * Tags this message as the upload reply type.
     */
    @Override
    public byte getType() {
        return IFilePackage.TYPE_UPLOAD_ACK;
    }
}
