/*
 * Keeps one binary WebSocket connection to a URL carrying a token query parameter and leaves
 * message handling to subclasses. open records the target and starts an asynchronous connect.
 * Library callbacks then report connection, errors, close and incoming frames. onTimer, which the
 * owner must call repeatedly, drives reconnection with a growing randomized delay, keep-alive
 * sends and an idle check. Incoming frames must carry a HEADER_SIZE header whose first three bytes
 * give the package size and whose fourth gives the message id. The socket field is shared between
 * caller and library threads.
 */
package com.obbenix.base.common.ws.file;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.obbenix.base.common.ws.file.message.IFilePackage;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class WsClient extends WebSocketAdapter {
    public static final int ERR_FORCE = 4;
    public static final int ERR_REMOVE_CLOSE = 2; // 连接被关闭
    public static final int ERR_CONNECT = 3; // 连接
    public static final int ERR_HEAD_SIZE = 10; // 协议长度
    public static final int ERR_PACKAGE_SIZE = 11; // 包大小
    static final String TAG = "ws";
    private static final String SERVER = "ws://echo.websocket.org";
    private static final int TS_TIMER = 2000;
    private static final int TS_MIN_RECONNECT_TIME = 10 * 1000;
    private static final int TS_MAX_RECONNECT_TIME = 5 * 60 * 1000;
    private static final int TS_PING = 120 * 1000;
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private WebSocket socket;
    private String url;
    private String token;
    private int connectCount;
    private long lastConnectTime;
    private long lastSendTime;
    private long lastRecvTime;
    private boolean active;
    private String lastError;


    /**
     * When a socket is open and the token matches, the call returns early; any other call resets
     * the retry count and reconnects, dropping a current socket first.
     */
    public void open(String url, String token) {
        // 已经连接过
        if (this.isConnected() && token.equals(this.token)) {
            return;
        }

        this.active = true;
        this.url = url;
        this.connectCount = 0;
        this.token = token;

        this.connect();
    }

    /**
     * The three timestamps are reset so the ping, receive and reconnect timers all count from this
     * attempt. With a null token no socket is created, and onTimer keeps calling back here after
     * each delay.
     */
    private void connect() {
        this.disconnect(1, String.format("reconnect %d times", this.connectCount));

        if (this.token != null) {
            String url = String.format("%s?token=%s", this.url, this.token);
            long ts = System.currentTimeMillis();
            this.lastConnectTime = this.lastSendTime = this.lastRecvTime = ts;
            this.connectCount++;

            try {
                // connectAsynchronously returns at once, and the outcome arrives later through
                // onConnected or onConnectError. If creation throws, socket stays null and onTimer
                // retries later.
                this.socket = new WebSocketFactory().createSocket(url, CONNECT_TIMEOUT)
                        .setFrameQueueSize(5)
                        .setMissingCloseFrameAllowed(false).addListener(this)
                        .connectAsynchronously();
            } catch (IOException e) {
                Log.d("ws", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Frames sent while the socket is not open are dropped without notice. send and disconnect
     * lock this client, so a library thread cannot null the socket between check and use.
     */
    public synchronized void send(byte[] buffer) {
        if (this.isConnected()) {
            this.lastSendTime = System.currentTimeMillis();
            this.socket.sendBinary(buffer);
        }
    }

    /**
     * Nulling socket makes later library callbacks for the old socket fail the identity checks in
     * onConnectError and onDisconnected.
     */
    private synchronized void disconnect(int error, String msg) {
        if (this.socket != null) {
            this.lastError = String.format("disconnect %d,%s", error, msg);
            Log.d("ws", this.lastError);
            this.socket.disconnect();
            this.socket = null;
        }
    }

    public void close() {
        this.active = false;
        this.disconnect(ERR_FORCE, "force close");
    }

    private boolean isConnected() {
        return this.socket != null && this.socket.isOpen();
    }

    /**
     * Returns whether the client is still active, so the caller can stop its timer once this
     * reports false.
     */
    public boolean onTimer() {
        if (this.active) {
            long ts = System.currentTimeMillis();
            if (this.isConnected()) {
                // No frame for three ping periods, 360 seconds, counts as a dead connection; the
                // next call after that reconnects, because lastConnectTime is long past.
                if (ts - this.lastRecvTime > 3 * TS_PING) {
                    this.disconnect(5, "pong time out");
                } else if (ts - this.lastSendTime > TS_PING) {
                    if (this.handleCheck()) {
                        this.send(new byte[IFilePackage.HEADER_SIZE]);
                    } else {
                        this.active = false;
                        this.disconnect(6, "idle time out");
                    }
                }
            } else {
                if (ts - this.lastConnectTime > this._delayConnectTime()) {
                    this.connect();
                }
            }
        }

        return this.active;
    }

    /**
     * The base delay is connectCount times 2 seconds, clamped to 10 seconds to 5 minutes, plus a
     * random extra of up to half of it. With connectCount 3, 6000 ms rises to 10000, giving 10000
     * to 14999 ms. With connectCount 200, 400000 ms is cut to 300000, giving 300000 to 449999 ms.
     */
    private int _delayConnectTime() {
        int time = this.connectCount * TS_TIMER;
        if (time < TS_MIN_RECONNECT_TIME) {
            time = TS_MIN_RECONNECT_TIME;
        }
        if (time > TS_MAX_RECONNECT_TIME) {
            time = TS_MAX_RECONNECT_TIME;
        }
        int inc = (int) Math.floor(time * Math.random() / 2.0);
        time += inc;
        return time;
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        // Resetting the count returns the reconnect delay to its minimum for the next drop.
        this.connectCount = 0;
        this.handleConnected();
        Log.d("ws", "onConnected: 连接成功");
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
        // A late callback of a socket that has since been replaced leaves the new one alone.
        if (websocket != this.socket) {
            return;
        }
        this.disconnect(ERR_CONNECT, "connecting error");
        Log.d("ws", "onConnectError: 连接失败," + exception.getMessage());
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        if (websocket != this.socket) {
            return;
        }
        this.disconnect(ERR_REMOVE_CLOSE, "remote close");
        Log.d("ws", "onDisconnected: 断开连接");
    }

    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
        // Any frame, even one rejected below, counts as proof of life for the receive timeout.
        this.lastRecvTime = System.currentTimeMillis();

        int len = binary.length;
        if (len < IFilePackage.HEADER_SIZE) {
            this.disconnect(ERR_HEAD_SIZE, String.format("head size error. %d", binary.length));
            return;
        }

        int size = WsPackage.readMediumInt(binary);
        // Outside this range the connection is dropped, and onTimer reconnects later.
        if (size < IFilePackage.HEADER_SIZE || size > IFilePackage.PACKAGE_MAX_SIZE) {
            this.disconnect(ERR_PACKAGE_SIZE, String.format("package size error. %d", size));
            return;
        }

        // Java bytes are signed, so an id byte of zero or of 0x80 to 0xFF is not dispatched; the
        // body passed on runs from after the header to the end of the frame.
        byte id = binary[3];
        if (id > 0) {
            this.handleMessage(id, binary, IFilePackage.HEADER_SIZE, len - IFilePackage.HEADER_SIZE);
        }
    }

    protected abstract void handleConnected();

    protected abstract void handleMessage(int id, byte[] buffer, int offset, int len);

    protected boolean handleCheck() {
        return true;
    }
}
