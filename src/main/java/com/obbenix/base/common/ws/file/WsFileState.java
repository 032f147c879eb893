/*
 * Plain bean for one transfer, whose fields the page reads as JSON: the message and contact ids,
 * the file name, size and dimensions, progress, completion and error. The setters do no checking,
 * so ranges such as process 0-100, and code 0 meaning no error, hold only if the code that fills
 * the bean keeps them.
 */
package com.obbenix.base.common.ws.file;

/**
 * State of one transfer as the page receives it in notifyWeb(json).
 */
public class WsFileState {
    private String messageId;
    private String contactId;
    private String path;  //服务器上文件路径
    private String fileName;
    /**
     * fileSize is an int, so a size above Integer.MAX_VALUE, about 2 GiB, cannot be held.
     */
    private int fileSize;
    private int width;
    private int height;
    private int len;
    private String base64;
    /**
     * finish and process are separate fields; nothing here derives one from the other.
     */
    private boolean finish;  //传输完成
    private int process;  //进度 0-100
    /**
     * Because code defaults to 0, a new state reads as error-free until setCode is called.
     */
    private int code;  //错误码，0 无错误
    private String errMsg;  //错误信息

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
