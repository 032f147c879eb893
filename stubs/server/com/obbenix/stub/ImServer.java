package com.obbenix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;

/**
 * Stand-in for the IM server that WsHelper.connect opens (Constant.HOST_URL with http -> ws; set it with
 * Constant.buildURL("127.0.0.1:<port>")). Listens on 127.0.0.1, refuses a handshake without ?token=<token>,
 * answers a ping (a bare 4-byte header) with a ping and every other frame with a frame of the same type whose
 * JSON body names the user and carries back what was received.
 */
public class ImServer extends LocalWsServer {
    private final String token;

    public ImServer(String token, int port) throws Exception {
        super(port);
        this.token = token;
        begin();
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
        if (!request.getResourceDescriptor().endsWith("?token=" + token)) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "token 无效");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] b = new byte[message.remaining()];
        message.get(b);
        if (b.length < 4) {
            conn.close(CloseFrame.PROTOCOL_ERROR, "包长度错误");
            return;
        }
        JSONObject reply = new JSONObject();
        if (b.length > 4) {
            String text = new String(b, 4, b.length - 4, StandardCharsets.UTF_8);
            Object in = JSON.isValidObject(text) ? JSON.parseObject(text) : text;
            reply.put("received", in);
            reply.put("text", in instanceof JSONObject ? "你好，" + ((JSONObject) in).getString("userName") : text);
        }
        send(conn, b[3], reply.isEmpty() ? new byte[0] : reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
