/*
 * Reads and writes little-endian integers in byte arrays, least significant byte first. DataReader
 * uses it to parse payload fields, and the decoder uses it to read checksums and split key values
 * into bytes.
 */
package com.ralverex.nixie.license.activation.data;

public class ByteUtil {
    
    public static int readUnsignedByte(byte[] data, int offset) {
        // Masking with 0xFF turns a signed byte into a value from 0 to 255.
        return (int)(data[offset] & 0xFF);
    }

    public static long readLong(byte[] data, int offset) {
        long value = 0;
        // Each byte is sign-extended, shifted and then masked to its own 8-bit slot, so a negative
        // byte does not set the higher bits. For example, bytes FF 00 ... give 255.
        value |= ((long)data[offset++] << 0) & 0xff;
        value |= ((long)data[offset++] << 8) & 0xff00;
        value |= ((long)data[offset++] << 16) & 0xff0000;
        value |= ((long)data[offset++] << 24) & 0xff000000L;
        value |= ((long)data[offset++] << 32) & 0xff00000000L;
        value |= ((long)data[offset++] << 40) & 0xff0000000000L;
        value |= ((long)data[offset++] << 48) & 0xff000000000000L;
        value |= ((long)data[offset++] << 56) & 0xff00000000000000L;
        return value;
    }

    /**
     * Returns the 32-bit value as a long so it is never negative; for example, FF FF FF FF gives
     * 4294967295.
     */
    public static long readInt(byte[] data, int offset) {
        long value = 0;
        value |= ((long)data[offset++] << 0) & 0xff;
        value |= ((long)data[offset++] << 8) & 0xff00;
        value |= ((long)data[offset++] << 16) & 0xff0000;
        value |= ((long)data[offset++] << 24) & 0xff000000L;
        return value;
    }

    public static int readShort(byte[] data, int offset) {
        int value = 0;
        value |= ((int)data[offset++] << 0) & 0xff;
        value |= ((int)data[offset++] << 8) & 0xff00;
        return value;
    }

    
    /**
     * Writes only the low four bytes of value, so the array needs four bytes of room from offset.
     * For example, 0x12345678 becomes 78 56 34 12.
     */
    public static void writeLong(byte[] data, int offset, long value) {
        data[offset++] = (byte) ((value >> 0) & 0xff);
        data[offset++] = (byte) ((value >> 8) & 0xff);
        data[offset++] = (byte) ((value >> 16) & 0xff);
        data[offset++] = (byte) ((value >> 24) & 0xff);
    }
    
}
