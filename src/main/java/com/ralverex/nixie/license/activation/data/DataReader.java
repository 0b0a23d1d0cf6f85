/*
 * Reads little-endian bytes, shorts, ints and longs, plus length-prefixed ASCII strings, from an
 * InputStream through a 256-byte buffer. Each read overwrites the buffer from the start. Reads go
 * in sequence, so callers must ask for fields in exactly the order they were written.
 */
package com.ralverex.nixie.license.activation.data;

import java.io.IOException;
import java.io.InputStream;

public class DataReader {
    
    private InputStream input;
    byte[] buffer;

    public DataReader(InputStream input) {
        this.input = input;
        buffer = new byte[256];
    }

    /**
     * Calls read again until all n bytes are in place, because one InputStream.read may return
     * fewer. The end of the stream throws IOException.
     */
    private void fill(int offset, int n) throws IOException {
        int ln = input.read(buffer, offset,n);
        if(ln == -1) throw new IOException("The stream has ended");
        if(ln < n) fill(offset+ln, n -ln);
    }

    public int readByte() throws IOException {
        fill(0, 1);
        int ret = ByteUtil.readUnsignedByte(buffer, 0);
        return ret;
    }

    public long readLong() throws IOException {
        fill(0, 8);
        long ret = ByteUtil.readLong(buffer, 0);
        return ret;
    }

    public String readString() throws IOException {
        int z = input.read();
        if(z == -1) throw new IOException("The stream has ended.");
        // The prefix byte is the length plus one: 0 means null, 1 means empty, and 6 means five
        // characters.
        if(z == 0) return null;
        if(z == 1) return "";
        int n = z-1;
        fill(0, n);
        String ret = new String(buffer, 0, n, "ASCII");
        return ret;
    }

    public long readInt() throws IOException {
        fill(0, 4);
        long ret = ByteUtil.readInt(buffer, 0);
        return ret;
    }

    public int readShort() throws IOException {
        fill(0, 2);
        return ByteUtil.readShort(buffer, 0);    
    }

}
