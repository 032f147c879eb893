package com.obbenix.stub;

import com.obbenix.base.common.ws.file.Util;
import com.obbenix.base.common.ws.file.WsFile;
import com.obbenix.base.common.ws.file.WsPackage;
import com.obbenix.base.common.ws.file.message.FileDownloadAckMessage;
import com.obbenix.base.common.ws.file.message.FileDownloadMessage;
import com.obbenix.base.common.ws.file.message.FileDownloadPieceMessage;
import com.obbenix.base.common.ws.file.message.FileUploadAckMessage;
import com.obbenix.base.common.ws.file.message.FileUploadMessage;
import com.obbenix.base.common.ws.file.message.FileUploadPieceAckMessage;
import com.obbenix.base.common.ws.file.message.IFilePackage;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;

/**
 * Stand-in for the WebSocket file server that WsTransManager.upload/download talk to (the page names its URL).
 * Listens on ws://127.0.0.1:<port>/ and speaks WsFileClient's protocol: frames with a 4-byte header (3-byte
 * little-endian size, type id), JSON bodies, 256 KiB pieces carrying session, index and CRC32. Uploads are
 * stored as dir/<bare name>, each piece checked for session, order, length and CRC; downloads serve files
 * under dir.
 */
public class FileServer extends LocalWsServer implements IFilePackage {
    public final Path dir;
    private final AtomicInteger lastSession = new AtomicInteger();
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    private static class Session {
        final File file;
        final long size;
        int next; // 上传时期待的分片

        Session(File file, long size) {
            this.file = file;
            this.size = size;
        }
    }

    public FileServer(Path dir) throws Exception {
        super(0);
        this.dir = dir.toAbsolutePath().normalize();
        begin();
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] b = new byte[message.remaining()];
        message.get(b);
        try {
            if (b.length == HEADER_SIZE) { // ping
                conn.send(new byte[]{HEADER_SIZE, 0, 0, 0});
            } else if (WsPackage.readMediumInt(b) != b.length) {
                conn.close(CloseFrame.PROTOCOL_ERROR, "包长度错误");
            } else if (b[3] == TYPE_UPLOAD) {
                upload(conn, Util.utf8ToJson(b, 4, b.length - 4, FileUploadMessage.class));
            } else if (b[3] == TYPE_UPLOAD_PIECE) {
                uploadPiece(conn, b);
            } else if (b[3] == TYPE_DOWNLOAD) {
                download(conn, Util.utf8ToJson(b, 4, b.length - 4, FileDownloadMessage.class));
            } else if (b[3] == TYPE_DOWNLOAD_PIECE) {
                downloadPiece(conn, Util.utf8ToJson(b, 4, b.length - 4, FileDownloadPieceMessage.class));
            } else {
                conn.close(CloseFrame.PROTOCOL_ERROR, "未知类型 " + b[3]);
            }
        } catch (Exception e) {
            conn.close(CloseFrame.UNEXPECTED_CONDITION, String.valueOf(e));
        }
    }

    private void upload(WebSocket conn, FileUploadMessage m) throws Exception {
        FileUploadAckMessage ack = new FileUploadAckMessage();
        String name = m.getName() == null ? "" : new File(m.getName()).getName();
        if (name.isEmpty() || m.getSize() <= 0) {
            ack.setCode(-1);
            ack.setMsg("文件名或大小错误");
        } else {
            File file = dir.resolve(name).toFile();
            Files.deleteIfExists(file.toPath());
            int id = lastSession.incrementAndGet();
            sessions.put(id, new Session(file, m.getSize()));
            ack.setSessionId(id);
            ack.setPath(name);
            ack.setPieceSize(FILE_PIECE_SIZE);
        }
        send(conn, TYPE_UPLOAD_ACK, Util.jsonToUtf8(ack));
    }

    private void uploadPiece(WebSocket conn, byte[] b) throws Exception {
        int id = (int) WsPackage.readInt(b, 4);
        int index = (int) WsPackage.readInt(b, 8);
        int len = b.length - FILE_PIECE_OFFSET;
        Session s = sessions.get(id);
        FileUploadPieceAckMessage ack = new FileUploadPieceAckMessage();
        ack.setSessionId(id);
        ack.setPieceIndex(index);
        long pos = (long) index * FILE_PIECE_SIZE;
        if (s == null || index != s.next) {
            ack.setPieceIndex(s == null ? -1 : s.next); // 顺序错：回答期待的分片
            sessions.remove(id);
        } else if (len != Math.min(FILE_PIECE_SIZE, s.size - pos) || Util.crc32(b, FILE_PIECE_OFFSET, len) != WsPackage.readInt(b, FILE_PIECE_INFO)) {
            ack.setPieceIndex(-1); // 长度或 CRC 错
            sessions.remove(id);
        } else {
            try (RandomAccessFile out = new RandomAccessFile(s.file, "rw")) {
                out.seek(pos);
                out.write(b, FILE_PIECE_OFFSET, len);
            }
            s.next++;
            ack.setFinish(pos + len == s.size);
            if (ack.isFinish()) {
                sessions.remove(id);
            }
        }
        send(conn, TYPE_UPLOAD_PIECE_ACK, Util.jsonToUtf8(ack));
    }

    private void download(WebSocket conn, FileDownloadMessage m) throws Exception {
        FileDownloadAckMessage ack = new FileDownloadAckMessage();
        Path path = m.getPath() == null ? dir : dir.resolve(m.getPath()).normalize();
        if (path.startsWith(dir) && Files.isRegularFile(path)) {
            int id = lastSession.incrementAndGet();
            sessions.put(id, new Session(path.toFile(), Files.size(path)));
            ack.setSessionId(id);
            ack.setSize((int) Files.size(path));
            ack.setModifyTime(Files.getLastModifiedTime(path).toMillis());
        } else {
            ack.setSize(-1); // 无此文件
        }
        send(conn, TYPE_DOWNLOAD_ACK, Util.jsonToUtf8(ack));
    }

    private void downloadPiece(WebSocket conn, FileDownloadPieceMessage m) throws Exception {
        Session s = sessions.get(m.getSessionId());
        long pos = (long) m.getPieceIndex() * FILE_PIECE_SIZE;
        if (s == null || pos < 0 || pos >= s.size) {
            conn.close(CloseFrame.POLICY_VALIDATION, "会话或分片错误");
            return;
        }
        int len = (int) Math.min(FILE_PIECE_SIZE, s.size - pos);
        byte[] b = WsFile.createNodeBuffer(FILE_PIECE_OFFSET + len, TYPE_DOWNLOAD_PIECE_ACK);
        WsPackage.writeInt(b, m.getSessionId(), 4);
        WsPackage.writeInt(b, m.getPieceIndex(), 8);
        try (RandomAccessFile in = new RandomAccessFile(s.file, "r")) {
            in.seek(pos);
            in.readFully(b, FILE_PIECE_OFFSET, len);
        }
        WsPackage.writeInt(b, Util.crc32(b, FILE_PIECE_OFFSET, len), FILE_PIECE_INFO);
        conn.send(b);
    }
}
