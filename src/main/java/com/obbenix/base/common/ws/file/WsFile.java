/*
 * Holds the state of one file transfer for a contact and message. Status moves from init to
 * transfer, ending in finish or error. Alongside it sit an ack-wait flag with retry counters, the
 * first error recorded, and the piece index used for progress. Subclasses build the next request
 * in next and consume replies in ack and pieceAck.
 */
package com.obbenix.base.common.ws.file;

import com.obbenix.base.common.ws.file.message.IFilePackage;

import java.nio.file.Paths;

public abstract class WsFile {
    static final int STATUS_INIT = 0;
    public static final int MAX_REPEAT_COUNT = 3;
    static final int STATUS_TRANS = 1;
    static final int STATUS_FINISH = 2;
    static final int STATUS_ERROR = 3;
    protected final String messageId;
    protected final String contactId;
    protected String path;
    protected String fileName;
    protected String base64;
    protected String filePath;
    protected boolean notify;
    protected String keepName;
    protected int len;
    protected int height;
    protected int width;
    protected int fileSize;
    protected int pieceIndex;
    private int status;
    private boolean waitAck;
    private int errCode;
    private String errMsg;
    private int openCount;
    private int sendCount;

    WsFile(String contactId, String messageId) {
        this.contactId = contactId;
        this.messageId = messageId;
        this.status = STATUS_INIT;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns to init for a fresh attempt unless a limit is hit. More than MAX_REPEAT_COUNT
     * unanswered sends fails the file. So does a fourth reset, since openCount rises on each call
     * that passes the first test.
     */
    void reset() {
        this.waitAck = false;

        if (this.sendCount > MAX_REPEAT_COUNT) {
            this.setError(-1, "多次重发数据失败");
        } else if (++this.openCount > MAX_REPEAT_COUNT) {
            this.setError(-1, "重试多次发送数据失败");
        } else {
            this.status = STATUS_INIT;
        }
    }

    public boolean isInit() {
        return this.status == STATUS_INIT;
    }

    public boolean isTrans() {
        return this.status == STATUS_TRANS;
    }

    public boolean isFinish() {
        return this.status == STATUS_FINISH;
    }

    boolean isWaitAck() {
        return this.waitAck;
    }

    /**
     * sendCount counts sends since the last acknowledged reply; clearing the flag on an ack zeroes
     * it.
     */
    void setWaitAck(boolean waitAck) {
        this.waitAck = waitAck;
        if (waitAck) {
            this.sendCount++;
        } else {
            this.sendCount = 0;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    boolean hasError() {
        return this.errCode != 0;
    }

    int getErrCode() {
        return this.errCode;
    }

    String getErrMsg() {
        return this.errMsg;
    }

    /**
     * Only the first error is kept, and later calls are ignored, so the reported code and message
     * describe the first failure.
     */
    void setError(int code, String msg) {
        if (this.errCode == 0) {
            Log.d(WsClient.TAG, String.format("error: %d, %s", code, msg));
            this.errCode = code;
            this.errMsg = msg;
            this.status = STATUS_ERROR;
        }
    }

    int getProgress() {
        return calcProcess(this.isFinish(), this.pieceIndex, this.fileSize);
    }

    static String getFileName(String path) {
        String ret = "";
        if (path != null) {
            ret = Paths.get(path).getFileName().toString();
        }
        return ret;
    }

    /**
     * Unfinished transfers report 1 to 99, so 100 always means finished. With 262144-byte pieces,
     * index 2 of a 1000000-byte file gives 2 × 262144 × 100 / 1000000 = 52. Index 0 gives 0, shown
     * as 1, and index 4 gives 104, shown as 99. The long cast keeps the product from overflowing
     * int.
     */
    static int calcProcess(boolean finish, int pos, int fileSize) {
        int ret;
        if (finish) {
            ret = 100;
        } else if (fileSize <= 0) {
            ret = 0;
        } else {
            // 每个分片 256K
            ret = Math.round(pos * (long) IFilePackage.FILE_PIECE_SIZE * 100 / fileSize);
            if (ret <= 0) {
                ret = 1;
            } else if (ret >= 100) {
                ret = 99;
            }
        }
        return ret;
    }

    /**
     * The size includes the header. Bytes 0 to 2 hold that total in the form WsClient reads with
     * readMediumInt, byte 3 holds the id, and the rest stay zero for the caller to fill.
     */
    public static byte[] createNodeBuffer(int size, byte id) {
        byte[] buffer = new byte[size];
        WsPackage.writeMediumInt(buffer, size);
        buffer[3] = id;
        return buffer;
    }

    static byte[] createJsonBuffer(Object obj) {
        return Util.jsonToUtf8(obj);
    }

    abstract byte[] next();

    abstract boolean ack(byte[] buffer, int offset, int len);

    abstract boolean isUpload();

    abstract boolean pieceAck(byte[] buffer, int offset, int len);
}
