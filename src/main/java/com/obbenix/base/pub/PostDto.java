/*
 * Immutable carrier of a code, a message and an optional data map. The two-argument constructor
 * leaves data null, so callers of getData must handle null.
 */
package com.obbenix.base.pub;

import java.util.Map;

/**
 * 事件/应答的载体：code、msg 及可选的数据
 */
public class PostDto {
    private final String code;
    private final String msg;
    private final Map<String, Object> data;

    public PostDto(String code, String msg) {
        this(code, msg, null);
    }

    public PostDto(String code, String msg, Map<String, Object> data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
