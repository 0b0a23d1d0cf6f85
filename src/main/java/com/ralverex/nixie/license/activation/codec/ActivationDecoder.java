/*
 * Turns an activation string into an ActivationInfo. It checks a two-character checksum prefix,
 * Base64-decodes the rest, checks a trailing four-byte checksum, and then undoes two XOR layers
 * before parsing with DataReader. The second layer mixes per-index KeyTables values with
 * SeededRandom bytes seeded from tableHash, so the decoded fields depend on the tables. A mismatch
 * in either checksum throws IOException.
 */
package com.ralverex.nixie.license.activation.codec;

import android.util.Base64;

import com.ralverex.nixie.license.activation.ActivationInfo;
import com.ralverex.nixie.license.activation.data.ByteUtil;
import com.ralverex.nixie.license.activation.data.DataReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ActivationDecoder {
    /**
     * Sums the chars from start, keeping the sum below 4096. It then encodes the low and high 6
     * bits as one char each from 0-9, A-Z, a-z or '+', and 63 stays '-'. For example, a sum of 65
     * gives a1=1 and a2=1, so the result is "11".
     */
    public static String checksum(String in, int start) {
        int nn = 0;
        for(int i = start; i < in.length(); i++) {
            nn += in.charAt(i);
            if(nn >= 4096) nn %= 4096;
        }

        int a1 = nn & 0x3f;
        int a2 = (nn & 0xfc0) >> 6;
        char a = '-';
        char b = '-';
        if( a1 < 10) a = (char)(a1 + '0');
        else if ( a1 >= 10 && a1 < 36) a = (char)(a1 + 'A'-10);
        else if ( a1 >= 36 && a1 < 62) a = (char)(a1 + 'a'-36);
        else if ( a1 == 62) a = '+';
            
        if( a2 < 10) b = (char)(a2 + '0');
        else if ( a2 >= 10 && a2 < 36) b = (char)(a2 + 'A'-10);
        else if ( a2 >= 36 && a2 < 62) b = (char)(a2 + 'a'-36);
        else if ( a2 == 62) b = '+';

        return ""+a+b;
    }
    
    public static ActivationInfo decode(String key, KeyTables keyTables, Long[] hours) throws IOException {
        String cc = checksum(key, 2);
        String kcc = key.substring(0, 2);
        
        if(!kcc.equals(cc)) throw new IOException("Wrong activation code!");
        
        ActivationInfo activationInfo = ActivationInfo.create();

        String str1 = key.substring(2, 12);

        // The Base64 payload starts at index 12, while the prefix checksum covers everything from
        // index 2.
        String str3 = key.substring(12, key.length());

        byte[] bytes = Base64.decode(str3, Base64.DEFAULT);
        // The last four bytes hold a little-endian checksum of all the bytes before them.
        long cc2 = ByteUtil.readInt(bytes, bytes.length -4);
        long cc3 = UInt32.wrap(Checksum.compute(bytes, 0, bytes.length-4, 2011L));
        
        if(cc2 != cc3) throw new IOException("Wrong activation code!");

        long tableHash = tableHash(keyTables);

        SeededRandom.getInstance().setSeed(UInt32.wrap(2011L+tableHash));
        // nextBytes(16) returns 64 bytes, so the data region must not be longer than 64 bytes.
        byte[] random = SeededRandom.getInstance().nextBytes(16);

        byte b0 = bytes[0];

        byte b1 = bytes[1];

        // XORs bytes 2 up to the trailing checksum with byte 1; bytes 0 and 1 stay as they are.
        for(int i = 2; i < bytes.length-4; i ++) {
            bytes[i] = (byte)(bytes[i] ^ b1);
        }

        // Bytes 2 to 5, now unmasked, hold the hour count in little-endian order.
        hours[0] = ByteUtil.readInt(bytes, 2);

        int padding = bytes[(bytes.length-1)-4];

        // The byte just before the checksum is a padding count. For example, with 40 bytes and
        // padding 3: idx=40-4-3-1=32 and dataLength=26, which covers bytes 6 to 31.
        int idx = (bytes.length-4)-padding-1;

        int v0 = bytes[idx];
        int idx2 = idx+1;
        String str4 = new String(bytes, idx2, v0);

        byte t0 = bytes[idx2 + v0 +0];
        byte t1 = bytes[idx2 + v0 +1];
        byte t2 = bytes[idx2 + v0 +2];

        int dataLength = idx-6;

        for(int i = 0; i < dataLength; i++) {

            int length = keyTables.getSecondKeys().length;
            // Wraps i over the 16-entry tables, so i=17 uses k=1.
            int k = i >= length ? i % length : i;

            // Only the low four bytes of each key are written, in little-endian order.
            byte[] n20 = new byte[4];
            ByteUtil.writeLong(n20, 0, keyTables.getSecondKeys()[k]);

            byte[] n2 = new byte[4];
            ByteUtil.writeLong(n2, 0, keyTables.getFirstKeys()[k]);

            // Each data byte is XORed with bytes 1 and 3 of the first key, bytes 0 and 1 of the
            // second key, and the random byte at the same index.
            int x = bytes[6+i] ^ n2[1];
            x = (byte)(x ^ n2[3]) ^ n20[0];
            x = (byte)(x ^ n20[1]);
            x = (byte)(x ^ random[i]);
            bytes[6+i] = (byte)x;
        }

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        DataReader reader = new DataReader(byteArrayInputStream);

        // Skips bytes 0 to 5, including the hour count, and four more bytes, so
        // ActivationInfo.read starts at byte 10.
        for(int i = 0; i < 6; i++) {
            reader.readByte();
        }
        reader.readInt();

        activationInfo.read(reader);

        return activationInfo;
    }

    /**
     * Folds the key pairs into one 32-bit value. For each pair it adds the second key, XORs in the
     * first key, and adds a mask taken from the first six entries in turn, wrapping to 32 bits
     * after each addition.
     */
    public static long tableHash(KeyTables keyTables) {
        int length = keyTables.getSecondKeys().length;
        long h = 0;

        for(int i = 0; i < length; i++) {
            long x = UInt32.wrap(h + keyTables.getSecondKeys()[i]);
            x = x ^ keyTables.getFirstKeys()[i];
            h = UInt32.wrap(x + keyTables.getMasks()[i % 6]);
        }
        return h;
    }
}
