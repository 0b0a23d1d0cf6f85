/*
 * Holds three fields taken from a decoded activation payload: a type byte, an expiry value and an
 * activation code. read pulls a fixed sequence of values from a DataReader, and that order must
 * match the byte layout ActivationDecoder hands it.
 */
package com.ralverex.nixie.license.activation;

import com.ralverex.nixie.license.activation.data.DataReader;

import java.io.IOException;

public class ActivationInfo {
    private byte type;
    private long expiry;
    private String activationCode;

    private ActivationInfo(){}

    public static ActivationInfo create() {
        return new ActivationInfo();
    }

    public void read(DataReader reader) throws IOException {
        int v = (byte)reader.readByte();

        type = (byte)reader.readByte();

        // p, v and t are thrown away, but each read still has to happen so the stream moves
        // forward to the code and expiry fields.
        int p = reader.readShort();
        p = reader.readByte();
        p = (int)reader.readInt();

        p = reader.readByte();
        long t = reader.readLong();

        p = reader.readByte();
        // readString gives null for a zero length byte, so getCode can return null.
        String code = reader.readString();
        long exp = reader.readLong();

        this.activationCode = code;
        this.expiry = exp;
    }

    public long getExpiry() {
        return expiry;
    }

    public String getCode() {
        return activationCode;
    }

    public byte getType() {
        return type;
    }

}
