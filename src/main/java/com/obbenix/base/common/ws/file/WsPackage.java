/*
 * Little-endian helpers for reading and writing the 24-bit and 32-bit fields in frame headers.
 */
package com.obbenix.base.common.ws.file;

public class WsPackage {

   /**
    * Always reads bytes 0 to 2, the frame length field.
    */
   static public int readMediumInt(byte[] buff) {

      return (buff[0] & 0xff) + ((buff[1] & 0xff) << 8) + ((buff[2] & 0xff) << 16);
   }

   static public void writeMediumInt(byte buff[], int number) {
      buff[0] = ((byte) (number & 0xff));
      buff[1] = ((byte) ((number >>> 8) & 0xff));
      buff[2] = ((byte) ((number >>> 16) & 0xff));
   }

   /**
    * Only the low 32 bits of number are written, from offset up to offset+3.
    */
   static public void writeInt(byte buff[], long number, int offset) {
      buff[offset] = ((byte) (number & 0xff));
      buff[offset + 1] = ((byte) ((number >>> 8) & 0xff));
      buff[offset + 2] = ((byte) ((number >>> 16) & 0xff));
      buff[offset + 3] = ((byte) ((number >>> 24) & 0xff));
   }

   /**
    * Masking with 0xffL keeps the result unsigned, in the range 0 to 4294967295.
    */
   static public long readInt(byte buff[], int offset) {
      return (buff[offset] & 0xffL) + ((buff[offset+1] & 0xffL) << 8) + ((buff[offset+2] & 0xffL) << 16) + ((buff[offset+3] & 0xffL) << 24);
   }
}
