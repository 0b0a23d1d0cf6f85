package com.ralverex.nixie.license.activation.codec;

public class Checksum {

    /**
     * A plain 32-bit checksum of length bytes from offset: starting from seed, each unsigned byte
     * is added to the running value times 31, kept to 32 bits.
     */
    public static long compute(byte[] data, int offset, int length, long seed) {
        long sum = UInt32.wrap(seed);
        for (int i = offset; i < offset + length; i++) {
            sum = (sum * 31 + (data[i] & 0xFF)) & 0xFFFFFFFFL;
        }
        return sum;
    }
}
