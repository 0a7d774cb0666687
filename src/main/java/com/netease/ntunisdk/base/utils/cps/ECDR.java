/*
 * Loads a file's trailing total bytes and keeps the 32-bit value stored at bytes 16 to 19 as an
 * offset that callers can read and advance.
 */
package com.netease.ntunisdk.base.utils.cps;

import java.io.RandomAccessFile;

public class ECDR {
    private int offset;

    byte[] contentBytes;

    long offset(){
        // Masking reads the int as unsigned, so a stored value of -1 comes back as 4294967295.
        return offset&0xFFFFFFFFL;
    }

    void offsetIncre(int inc){
        offset+=inc;
    }

    ECDR(RandomAccessFile raf,int total){//End of central directory record
        try {
            raf.seek(raf.length()-total);
            contentBytes=new byte[total];
            raf.readFully(contentBytes);
            offset = ByteUtils.bytesToInt(
                    contentBytes[16],
                    contentBytes[17],
                    contentBytes[18],
                    contentBytes[19] );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
