/*
 * Downloads a file in pieces of FILE_PIECE_SIZE over the packet protocol. A download request
 * carries the remote path, and its acknowledgement must report the expected size and gives a
 * session id. Then one piece request and reply follow per index until the last byte arrives.
 * Pieces are written at their offsets into filePath plus ".~tmp", which is renamed to filePath on
 * completion, and a nonzero starting position lets the transfer pick up partway.
 */
package com.obbenix.base.common.ws.file;

import com.obbenix.base.common.ws.file.message.FileDownloadAckMessage;
import com.obbenix.base.common.ws.file.message.FileDownloadMessage;
import com.obbenix.base.common.ws.file.message.FileDownloadPieceMessage;
import com.obbenix.base.common.ws.file.message.IFilePackage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WsFileDownload extends WsFile implements IFilePackage {

    private int sessionId;
    private long modifyTime;
    private int filePos;

    WsFileDownload(String contactId, String messageId, String path, String filePath, int pos, int fileSize) {
        super(contactId, messageId);

        this.path = path;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.notify = true; // 下载的进度和结果也回传给页面

        if (pos != 0) {
            // Integer division rounds down to the piece holding pos. With 262144-byte pieces, pos
            // 300000 gives index 1, so a partly received piece is fetched again from its start.
            this.pieceIndex = pos / FILE_PIECE_SIZE;
        } else {
            this.pieceIndex = 0;
        }
    }

    @Override
    int getProgress() {
        return WsFile.calcProcess(super.isFinish(), this.pieceIndex, this.fileSize);
    }

    @Override
    byte[] next() {
        // Requests strictly alternate with replies, so asking again before the ack is treated as
        // an error.
        if (super.isWaitAck()) {
            super.setError(-1, "等待应答状态，发送数据顺序错误");
            return null;
        }

        byte[] buffer = null;
        if (super.isInit()) {
            FileDownloadMessage downloadMessage = new FileDownloadMessage();
            downloadMessage.setPath(this.path);

            byte[] json = WsFile.createJsonBuffer(downloadMessage);
            // Packet size is the JSON length plus the header, and the JSON is copied in right
            // after the header.
            buffer = WsFile.createNodeBuffer(json.length + PACKAGE_HEADER_SIZE, TYPE_DOWNLOAD);
            System.arraycopy(json, 0, buffer, PACKAGE_HEADER_SIZE, json.length);
            super.setWaitAck(true);
        } else if (super.isTrans()) {
            FileDownloadPieceMessage piece = new FileDownloadPieceMessage();
            piece.setSessionId(this.sessionId);
            piece.setPieceIndex(this.pieceIndex);
            byte[] json = WsFile.createJsonBuffer(piece);
            buffer = WsFile.createNodeBuffer(json.length + PACKAGE_HEADER_SIZE, TYPE_DOWNLOAD_PIECE);
            System.arraycopy(json, 0, buffer, PACKAGE_HEADER_SIZE, json.length);
            super.setWaitAck(true);
        } else {
            super.setError(-1, "已经结束状态");
        }

        return buffer;
    }

    @Override
    boolean ack(byte[] buffer, int offset, int len) {
        boolean ret = true;
        do {
            if (super.isInit()) {
                FileDownloadAckMessage ack = Util.utf8ToJson(buffer, offset, len,
                        FileDownloadAckMessage.class);

                // A size other than the one given to the constructor stops the transfer, since
                // piece offsets and the finish test depend on it.
                if (this.fileSize == ack.getSize()) {
                    this.sessionId = ack.getSessionId();
                    super.setWaitAck(false);
                    this.modifyTime = ack.getModifyTime();
                    super.setStatus(STATUS_TRANS);
                } else {
                    super.setError(-1, String.format("文件大小不匹配 %d != %d", this.fileSize, ack.getSize()));
                    ret = false;
                    break;
                }
            } else {
                super.setError(-1, "未进入初始化状态");
                ret = false;
                break;
            }
        } while (false);

        return ret;
    }

    @Override
    boolean pieceAck(byte[] buffer, int offset, int len) {
        if (!super.isTrans()) {
            super.setError(-1, "未进入数据传输状态");
            return false;
        }

        // Clearing the wait flag first zeroes sendCount even when the checks below fail.
        super.setWaitAck(false);

        String tmpPath = this.filePath + ".~tmp";
        int sessionId;
        int pieceIndex;
        long check; // crc32
        // Opening in rw mode creates the temp file if absent, before any check; try-with-resources
        // closes it before the rename below.
        try (RandomAccessFile raf = new RandomAccessFile(tmpPath, "rw")) {
            // Reply layout: bytes 0–3 session id, 4–7 piece index, 8–11 CRC32 of the data, then
            // the piece data up to len.
            sessionId = (int) WsPackage.readInt(buffer, offset);
            pieceIndex = (int) WsPackage.readInt(buffer, offset + 4);
            // Kept as a long to compare with Util.crc32, whose values can exceed the int range.
            check = WsPackage.readInt(buffer, offset + 8);
            if (sessionId != this.sessionId) {
                super.setError(-1, "sessionId不匹配");
                return false;
            }
            if (pieceIndex != this.pieceIndex) {
                super.setError(-1, String.format("数据位置不匹配 %d != %d", this.pieceIndex, pieceIndex));
                return false;
            }

            int pos = pieceIndex * FILE_PIECE_SIZE;
            int bodyLen = len - 12;

            long crc32 = Util.crc32(buffer, offset + 12, bodyLen);
            if (crc32 != check) {
                super.setError(-1, String.format("CRC校验不匹配 %d != %d", crc32, check));
                return false;
            }

            raf.seek(pos);
            raf.write(buffer, offset + 12, bodyLen);
            // The transfer ends only when this piece ends exactly at fileSize. With fileSize
            // 600000 and 262144-byte pieces, pieces 0 and 1 end at 524288, and piece 2 carries
            // 75712 bytes, reaching 600000.
            if (pos + bodyLen == this.fileSize) {
                // Cuts off bytes that an older, larger temp file left past fileSize.
                raf.setLength(this.fileSize);
                super.setStatus(STATUS_FINISH);
            } else {
                this.pieceIndex++;
            }
        } catch (IOException e) {
            super.setError(-2, e.getMessage());
            return false;
        }

        // The rename runs after the file is closed. A failed rename uses code -2 like I/O
        // failures, while protocol mismatches use -1.
        if (super.isFinish()) {
            File f = new File(tmpPath);
            if (!f.renameTo(new File(this.filePath))) {
                super.setError(-2, "rename failed");
                return false;
            }
        }

        return true;
    }

    @Override
    boolean isUpload() {
        return false;
    }
}
