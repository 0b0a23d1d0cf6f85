/*
 * Maps any long into the range 0 to 2^32-1 by adding or subtracting 2^32 until it fits; for
 * example, -1 becomes 4294967295.
 */
package com.ralverex.nixie.license.activation.codec;

public class UInt32 {
    public static long wrap(long in) {
        while(in > (long)Math.pow(2L, 32L) - 1) {
            in -= (long)Math.pow(2, 32);
        }
        
        while(in < 0) {
            in += (long)Math.pow(2, 32);
        }
        
        return in;
    }
}
