/*
 * Frame type tags and the layout sizes shared by uploads and downloads.
 */
package com.obbenix.base.common.ws.file.message;

public interface IFilePackage {
    byte TYPE_UPLOAD = 1;
    byte TYPE_UPLOAD_ACK = 2;
    byte TYPE_DOWNLOAD = 3;
    byte TYPE_DOWNLOAD_ACK = 4;
    byte TYPE_UPLOAD_PIECE = 11;
    byte TYPE_UPLOAD_PIECE_ACK = 12;
    byte TYPE_DOWNLOAD_PIECE = 13;
    byte TYPE_DOWNLOAD_PIECE_ACK = 14;
    int HEADER_SIZE = 4;
    int PACKAGE_HEADER_SIZE = 4;
    /**
     * 262144 bytes of data plus the 16-byte piece header, 262160 in all.
     */
    int PACKAGE_MAX_SIZE = 1024*256 + 16;
    int FILE_PIECE_SIZE = 1024*256;
    /**
     * Offset of the 4-byte CRC32 within a piece header.
     */
    int FILE_PIECE_INFO = 12;       //数据块信息部位
    int FILE_PIECE_OFFSET = 16;       //数据块内容部位
}
