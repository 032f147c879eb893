package com.obbenix.stub;

import com.obbenix.base.common.ws.file.WsFile;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Base of the WebSocket stand-ins (FileServer, ImServer): listens on 127.0.0.1, takes binary frames only, and
 * sends frames with the app's 4-byte header (3-byte size, type id).
 */
abstract class LocalWsServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    LocalWsServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /** Starts the server and waits until it listens; a subclass calls it once its fields are set. */
    void begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    static void send(WebSocket conn, byte type, byte[] body) {
        byte[] b = WsFile.createNodeBuffer(body.length + 4, type);
        System.arraycopy(body, 0, b, 4, body.length);
        conn.send(b);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.close(CloseFrame.REFUSE, "只收二进制帧");
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
