/*
 * Builds two 16-entry hash tables, firstKeys from the model code and secondKeys from the serial
 * number, plus a mask table. ActivationDecoder reads these tables together by index.
 */
package com.ralverex.nixie.license.activation.codec;

public class KeyTables {

    int[] masks = {1, 2, 3, 4, 5, 6, 7};

    private long[] firstKeys;
    private long[] secondKeys;

    public KeyTables(String serialNumber, String modelCode) {
        for (int i = 0; i < masks.length; i++) {
            // ANDing with 0xFF leaves these small values unchanged.
            masks[i] = masks[i] & 0xFF;
        }

        firstKeys = HashUtil.hashes(modelCode, 16);
        secondKeys = HashUtil.hashes(serialNumber, 16);
    }


    public int[] getMasks() {
        return masks;
    }

    public long[] getFirstKeys() {
        return firstKeys;
    }

    public long[] getSecondKeys() {
        return secondKeys;
    }

}
