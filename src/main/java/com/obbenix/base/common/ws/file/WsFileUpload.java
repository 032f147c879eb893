/*
 * Runs the client side of one upload as a state machine. next() builds the frame for the current
 * state, and ack() and pieceAck() read the server's JSON replies and move the state on. In the
 * init state it sends a request carrying name, path, size, modify time and keepName. The reply
 * gives the server path, a session id and the starting piece, and switches to transfer. Each
 * transfer frame carries one file piece and must be acknowledged before the next one; the wait-ack
 * flag enforces this.
 */
package com.obbenix.base.common.ws.file;

import com.obbenix.base.common.ws.file.message.FileUploadAckMessage;
import com.obbenix.base.common.ws.file.message.FileUploadMessage;
import com.obbenix.base.common.ws.file.message.FileUploadPieceAckMessage;
import com.obbenix.base.common.ws.file.message.IFilePackage;
import com.obbenix.base.tool.UtilPub;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Keeps the server-assigned session id and the file's modify time, which are sent back with every
 * request.
 */
public class WsFileUpload extends WsFile implements IFilePackage {
   private int sessionId;
   private final long fileTime;

   /**
    * A resume offset becomes a whole piece index, so a partial piece is sent again: offset 600000
    * / 262144 gives piece 2, which restarts at byte 524288. An empty fileName falls back to the
    * name taken from filePath.
    */
   WsFileUpload(String contactId, String messageId, String filePath, int offset, int fileSize, long fileTime, int width, int height,
                int len, String base64, String fileName, boolean notify, String keepName) {
      super(contactId, messageId);

      this.filePath = filePath;
      this.fileSize = fileSize;
      this.fileTime = fileTime;
      this.notify = notify;
      this.keepName = keepName;
      if (UtilPub.isEmpty(fileName)) {
         this.fileName = getFileName(this.filePath);
      } else {
         this.fileName = fileName;
      }
      this.width = width;
      this.height = height;
      this.len = len;
      this.base64 = base64;
      if (offset > 0) {
         this.pieceIndex = offset / IFilePackage.FILE_PIECE_SIZE;
      } else {
         this.pieceIndex = 0;
      }
   }

   @Override
   byte[] next() {
      // Only one frame may be in flight, so a call made before the reply arrives is an error and
      // produces nothing.
      if (super.isWaitAck()) {
         super.setError(-1, "等待服务器应答，不能发送数据");
         return null;
      }
      if (super.isInit()) {
         FileUploadMessage message = new FileUploadMessage();

         message.setName(this.fileName);
         message.setPath(this.path);
         message.setSize(this.fileSize);
         message.setModifyTime(this.fileTime);
         message.setKeepName(keepName);
         byte[] bBuffer = createJsonBuffer(message);
         // The frame is a PACKAGE_HEADER_SIZE header followed by the JSON body copied in right
         // after it.
         byte[] bPackage = createNodeBuffer(bBuffer.length + IFilePackage.PACKAGE_HEADER_SIZE, IFilePackage.TYPE_UPLOAD);

         System.arraycopy(bBuffer, 0, bPackage, IFilePackage.PACKAGE_HEADER_SIZE, bBuffer.length);

         super.setWaitAck(true);
         return bPackage;
      }
      if (super.isTrans()) {
         try (RandomAccessFile fileIn = new RandomAccessFile(this.filePath, "r")) {
            byte bPackage[] = createNodeBuffer(IFilePackage.PACKAGE_MAX_SIZE, IFilePackage.TYPE_UPLOAD_PIECE);

            // Positions the file at the first byte of the current piece.
            fileIn.seek(this.pieceIndex * IFilePackage.FILE_PIECE_SIZE);
            // The body starts at byte 16 and PACKAGE_MAX_SIZE minus 16 equals FILE_PIECE_SIZE, so
            // one read fills at most one piece.
            int nRead = fileIn.read(bPackage, FILE_PIECE_OFFSET, bPackage.length - FILE_PIECE_OFFSET);
            // End of file or an empty read returns null without setting an error.
            if (nRead <= 0) {
               return null;
            }
            super.setWaitAck(true);
            // Header layout: bytes 0 to 2 hold the total frame length, 4 to 7 the session id, 8 to
            // 11 the piece index and 12 to 15 the CRC32 of the body.
            nRead += FILE_PIECE_OFFSET;
            WsPackage.writeMediumInt(bPackage, nRead);
            WsPackage.writeInt(bPackage, this.sessionId, 4);
            WsPackage.writeInt(bPackage, this.pieceIndex, 8);

            // A short last piece is trimmed: a 1000-byte read gives a 1016-byte frame with the CRC
            // taken over those 1000 bytes.
            if (nRead < bPackage.length) {
               WsPackage.writeInt(bPackage, Util.crc32(bPackage, FILE_PIECE_OFFSET, nRead - FILE_PIECE_OFFSET), FILE_PIECE_INFO);
               byte bResult[] = new byte[nRead];
               System.arraycopy(bPackage, 0, bResult, 0, bResult.length);
               return bResult;
            }
            // A full piece is sent as the whole 262160-byte buffer.
            WsPackage.writeInt(bPackage,
                  Util.crc32(bPackage, FILE_PIECE_OFFSET, bPackage.length - FILE_PIECE_OFFSET), FILE_PIECE_INFO);
            return bPackage;
         } catch (IOException e) {
            super.setError(-1, "文件访问异常: " + e.getMessage());
            return null;
         }
      }
      // Reached when the state is neither init nor transfer.
      super.setError(-1, "已经结束状态，无数据传输");
      return null;
   }

   @Override
   boolean isUpload() {
      return true;
   }

   @Override
   boolean ack(byte[] bBuff, int nOff, int nLen) {
      // The reply only matters before transfer starts; in other states it is ignored and reports
      // success.
      if (super.isInit()) {
         FileUploadAckMessage message = Util.utf8ToJson(bBuff, nOff, nLen, FileUploadAckMessage.class);
         if (message == null) {
            setError(-2, "json parse error");
            return false;
         }
         // The server's piece index replaces the one derived from the local offset, so the server
         // decides where resuming starts.
         this.path = message.getPath();
         this.sessionId = message.getSessionId();
         this.pieceIndex = message.getPieceIndex();
         super.setWaitAck(false);

         // A non-zero code turns the server's message into the error, and the state stays at init.
         if (message.getCode() != 0) {
            setError(message.getCode(), message.getMsg());
            return false;
         }
         super.setStatus(STATUS_TRANS);
      }
      return true;
   }

   @Override
   boolean pieceAck(byte[] bBuff, int nOff, int nLen) {
      if (super.isTrans()) {
         // Clears the wait flag first, so the flag is already off when a check below fails.
         super.setWaitAck(false);

         FileUploadPieceAckMessage message = Util.utf8ToJson(bBuff, nOff, nLen, FileUploadPieceAckMessage.class);
         if (message == null) {
            setError(-2, "json parse error");
            return false;
         }
         // A reply for another session or another piece stops the transfer rather than skipping or
         // repeating data.
         if (this.sessionId != message.getSessionId()) {
            super.setError(-1, "SESSION ID 不匹配");
            return false;
         }
         if (this.pieceIndex != message.getPieceIndex()) {
            super.setError(-1, "数据传输顺序出错");
            return false;
         }
         // Without the finish flag the index moves on, and the next call to next() reads the
         // following piece.
         if (message.isFinish()) {
            super.setStatus(STATUS_FINISH);
         } else {
            this.pieceIndex += 1;
         }
      }
      return true;
   }

}
