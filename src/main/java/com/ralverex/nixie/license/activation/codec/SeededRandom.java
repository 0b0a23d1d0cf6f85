/*
 * Generates 32-bit pseudo-random values from one static seed that every caller shares through the
 * single instance. setSeed has to come before nextBytes for the sequence to be repeatable. Each
 * nextLong XORs the seed with 123456789, applies a multiply and subtract step wrapped to 32 bits,
 * and XORs the result back before storing it.
 */
package com.ralverex.nixie.license.activation.codec;

import com.ralverex.nixie.license.activation.data.ByteUtil;

public class SeededRandom {
    static long seed;

    private static SeededRandom instance = new SeededRandom();

    public static SeededRandom getInstance() {
        return instance;
    }

    public void setSeed(long seed) {
        SeededRandom.seed = seed;
    }

    public byte[] nextBytes(int i) {
        // Returns 4*i bytes, each group holding the low four little-endian bytes of one nextLong
        // value.
        byte[] a = new byte[4*i];
        for(int j = 0; j < i; j++) {
            byte[] bytes = nextFourBytes();
            System.arraycopy(bytes, 0, a, j*4, 4);
        }
        return a;
    }

    public long nextLong() {
        long x = 123_456_789;

        long h = seed ^= x;
        long k = h/12_773;
        long ss = (12_773 * k);

        ss = UInt32.wrap(ss);

        long n = UInt32.wrap(h - ss);
        n = 16_807 * n;
        n = UInt32.wrap(n);

        long k1 = k * 2_836;

        k1 = UInt32.wrap(k1);

        n = n - k1;
        n = UInt32.wrap(n);
        seed = n;

        if(n < 0) seed = UInt32.wrap(n - 1);

        long ret = seed;
        // Stores the XORed value, so the next call's XOR gets back the plain result before
        // stepping again.
        seed = ret ^ x;
        return ret;
    }

    public byte[] nextFourBytes() {
        long next = nextLong();
        byte[] bytes = new byte[4];
        ByteUtil.writeLong(bytes, 0, next);
        return bytes;
    }
}
