/*
 * Drives one WsFile over a WsClient connection. Once connected it sends the file's first request.
 * Each acknowledgement of the matching direction is handed to the file and followed by the next
 * request. After every step the file's state is reported to the optional WsWebNotify listener, and
 * the connection is closed once the file finishes.
 */
package com.obbenix.base.common.ws.file;

import com.obbenix.base.common.ws.file.message.IFilePackage;

public class WsFileClient extends WsClient implements IFilePackage {
    private final WsFile wsFile;
    WsWebNotify wsWebNotify;

    public WsFileClient(WsFile wsFile, WsWebNotify wsWebNotify) {
        super();
        this.wsFile = wsFile;
        this.wsWebNotify = wsWebNotify;
    }

    @Override
    protected void handleConnected() {
        this.sendNext();
    }

    @Override
    protected void handleMessage(int id, byte[] buffer, int offset, int len) {
        // Replies for the other direction and unknown ids are ignored. The boolean results of ack
        // and pieceAck go unused, since sendNext learns of failures through hasError.
        switch (id) {
            case TYPE_UPLOAD_ACK: // 上传应答
                if (this.wsFile.isUpload()) {
                    this.wsFile.ack(buffer, offset, len);
                    this.sendNext();
                }
                break;
            case TYPE_UPLOAD_PIECE_ACK: // 上传分片应答
                if (this.wsFile.isUpload()) {
                    this.wsFile.pieceAck(buffer, offset, len);
                    this.sendNext();
                }
                break;
            case TYPE_DOWNLOAD_ACK: // 下载应答
                if (!this.wsFile.isUpload()) {
                    this.wsFile.ack(buffer, offset, len);
                    this.sendNext();
                }
                break;
            case TYPE_DOWNLOAD_PIECE_ACK: // 下载分片应答
                if (!this.wsFile.isUpload()) {
                    this.wsFile.pieceAck(buffer, offset, len);
                    this.sendNext();
                }
                break;
        }
    }

    /**
     * An error, or a null from next, sends only a state report and nothing on the socket; a
     * finished file is reported before close, so the listener sees the final state.
     */
    private void sendNext() {
        if (this.wsFile.hasError()) {
            this._sendDownloadIpcMessage();
            return;
        }

        if (this.wsFile.isFinish()) {
            this._sendDownloadIpcMessage();
            this.close();
        } else {
            byte[] buffer = this.wsFile.next();
            if (buffer != null) {
                this.send(buffer);
                this._sendDownloadIpcMessage();
            } else {
                this._sendDownloadIpcMessage();
            }
        }
    }

    /**
     * The argument must be non-null, since equals is called on it.
     */
    public boolean sameMessageId(String messageId) {
        return messageId.equals(this.wsFile.getMessageId());
    }

    private void _sendDownloadIpcMessage() {
        // Reports go out only when a listener is set and the file's notify flag is true; the
        // snapshot carries progress plus the error code and message, with code 0 meaning no error.
        if (null != this.wsWebNotify && this.wsFile.notify) {

            WsFileState ipcMessage = new WsFileState();
            ipcMessage.setMessageId(wsFile.messageId);
            ipcMessage.setPath(this.wsFile.path);
            ipcMessage.setContactId(this.wsFile.contactId);
            ipcMessage.setHeight(this.wsFile.height);
            ipcMessage.setWidth(this.wsFile.width);
            ipcMessage.setFinish(this.wsFile.isFinish());
            ipcMessage.setProcess(this.wsFile.getProgress());
            ipcMessage.setFileName(this.wsFile.fileName);
            ipcMessage.setFileSize(this.wsFile.fileSize);
            ipcMessage.setLen(this.wsFile.len);
            ipcMessage.setBase64(this.wsFile.base64);
            ipcMessage.setCode(this.wsFile.getErrCode());
            ipcMessage.setErrMsg(this.wsFile.getErrMsg());

            this.wsWebNotify.notify(ipcMessage);
        }
    }
}
