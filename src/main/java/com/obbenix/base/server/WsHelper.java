/*
 * One shared instance holds the session set by save and the callback set by connect, and both
 * static entry points write into it. Once the socket opens, handleConnected sends a login packet
 * built from the saved fields. Every later event reaches the page as a map of isOk, msg and data
 * through callBackJS.
 */
package com.obbenix.base.server;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.obbenix.base.common.Constant;
import com.obbenix.base.common.ws.file.Util;
import com.obbenix.base.common.ws.file.WsClient;
import com.obbenix.base.common.ws.file.WsFile;
import com.obbenix.base.common.ws.file.message.IFilePackage;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.tool.UtilPub;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * IM 连接：页面经 adaptIM 保存会话，wsConnect 以保存的 accessToken 连接 IM 服务器
 * （地址为 Constant.HOST_URL，http 换成 ws）。连接事件和收到的每条消息都经 keepAlive 回调交给页面。
 */
public class WsHelper extends WsClient {
    private static final byte TYPE_LOGIN = 1; // 连接后发送的登录信息
    private static final WsHelper instance = new WsHelper();
    private String userId;
    private String userName;
    private String accessToken;
    private String timestamp;
    private JFunction keepAlive;

    private WsHelper() {
    }

    public static void save(String userId, String userName, String accessToken, String timestamp) {
        instance.userId = userId;
        instance.userName = userName;
        instance.accessToken = accessToken;
        instance.timestamp = timestamp;
    }

    public static void connect(JFunction keepAlive) {
        instance.keepAlive = keepAlive;
        // The callback is stored first, so even the missing-session failure is reported to it. An
        // empty accessToken or host stops here without opening a socket.
        if (UtilPub.isEmpty(instance.accessToken) || UtilPub.isEmpty(Constant.HOST_URL)) {
            instance.callBackJS(false, "未保存IM连接信息", null);
            return;
        }
        instance.open(Constant.HOST_URL.replaceFirst("^http", "ws"), instance.accessToken);
    }

    @Override
    protected void handleConnected() {
        Map<String, Object> login = new HashMap<>();
        login.put("userId", userId);
        login.put("userName", userName);
        login.put("timestamp", timestamp);
        byte[] body = Util.jsonToUtf8(login);
        // The buffer is sized for the header plus the body. createNodeBuffer fills the header area
        // with the login type, and the JSON body is copied in right after it; for example, a
        // 40-byte body fills the bytes from PACKAGE_HEADER_SIZE to PACKAGE_HEADER_SIZE + 39.
        byte[] buffer = WsFile.createNodeBuffer(body.length + IFilePackage.PACKAGE_HEADER_SIZE, TYPE_LOGIN);
        System.arraycopy(body, 0, buffer, IFilePackage.PACKAGE_HEADER_SIZE, body.length);
        this.send(buffer);
        callBackJS(true, "连接成功", null);
    }

    @Override
    protected void handleMessage(int id, byte[] buffer, int offset, int len) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", id);
        // The payload slice is decoded as UTF-8 text, and id is passed through as the message
        // type.
        data.put("content", new String(buffer, offset, len, StandardCharsets.UTF_8));
        callBackJS(true, "", data);
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
        super.onConnectError(websocket, exception);
        callBackJS(false, "连接失败", exception.getMessage());
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
        callBackJS(false, "连接断开", null);
    }

    /**
     * Drops the event when no callback has been set through connect.
     */
    private void callBackJS(boolean isOk, String msg, Object data) {
        if (keepAlive != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("isOk", isOk);
            map.put("msg", msg);
            map.put("data", data);
            keepAlive.apply(map);
        }
    }
}
