/*
 * Describes a file before upload: its name, size and modification time, plus a server path used
 * when resuming and a name to keep. It does not extend FileAckMessage.
 */
package com.obbenix.base.common.ws.file.message;

/**
 * Upload request (type 1): the file the client is about to send.
 */
public class FileUploadMessage {
    private String name;  //文件名
    private String path;  //服务器上文件路径，续传时使用
    /**
     * size is an int, so a file of 2 GiB or more does not fit.
     */
    private int size;  //文件大小
    private long modifyTime;  //文件修改时间
    private String keepName;  //保留的文件名

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getKeepName() {
        return keepName;
    }

    public void setKeepName(String keepName) {
        this.keepName = keepName;
    }
}
