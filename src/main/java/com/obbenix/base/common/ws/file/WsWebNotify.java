/*
 * Callback that transfer clients use to report a transfer state or a text message.
 */
package com.obbenix.base.common.ws.file;

public interface WsWebNotify {
    void notify(WsFileState state);
    void notify(String message);
}
