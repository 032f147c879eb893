package com.obbenix.base.common.ws.file.message;

/**
 * Download request (type 3): the server path of the file.
 */
public class FileDownloadMessage {
    private String path;  //服务器上文件路径

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
