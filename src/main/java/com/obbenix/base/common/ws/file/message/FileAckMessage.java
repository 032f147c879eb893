package com.obbenix.base.common.ws.file.message;

/**
 * Base of the server replies that carry a result: code 0 is success, otherwise msg tells why.
 */
public abstract class FileAckMessage {
    private int code;  //0 成功
    private String msg;  //错误信息

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The package type id of the reply (IFilePackage.TYPE_*).
     */
    public abstract byte getType();
}
