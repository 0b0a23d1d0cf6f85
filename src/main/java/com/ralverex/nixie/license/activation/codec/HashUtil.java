/*
 * Produces 32-bit hashes of a string for KeyTables. hashes returns num values of the same string,
 * each using multiplier offset(8+i). hash mixes each char with 193 times its mirrored char and
 * falls back to a fixed string for null or empty input.
 */
package com.ralverex.nixie.license.activation.codec;

public class HashUtil {

    /**
     * For example, offset(8) = 64-8+41 = 97.
     */
    public static long offset(int i) {
        return (i*i)-i+41;
    }

    public static long hash(String in, long a) {
        if(in == null || in.isEmpty()) in = "141592653589793238462";
        long res = 0;
        for (int i = 0; i < in.length(); i++) {

            long n = UInt32.wrap(in.charAt(i) + 193 * in.charAt(in.length() - i - 1));
            res = res * a;
            res = UInt32.wrap(res);
            res = res + n;
            res = UInt32.wrap(res);
        }
        return res;
    }

    public static long[] hashes(String in, int num) {
        long[] arr = new long[num];
        for (int i = 0; i < num; i++) {
            long offset = offset(8 + i);
            arr[i] = hash(in, offset);
        }
        return arr;
    }

    
}
