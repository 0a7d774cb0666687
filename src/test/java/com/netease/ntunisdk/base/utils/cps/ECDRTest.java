/*
 * Checks that ECDR reads the central directory offset from the 22-byte end record of a ZIP file.
 * The first test uses a real archive. The second uses a hand-made record whose offset has its top
 * bit set.
 */
package com.netease.ntunisdk.base.utils.cps;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ECDRTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void offsetPointsAtTheCentralDirectory() throws Exception {
        File zip = folder.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("some content".getBytes());
        }
        // A ZIP written with no archive comment ends in a 22-byte end record, so reading 22 bytes
        // from the end finds it.
        try (RandomAccessFile raf = new RandomAccessFile(zip, "r")) {
            ECDR ecdr = new ECDR(raf, 22);
            raf.seek(ecdr.offset());
            // A central directory header begins with the bytes 'P','K',1,2, which readInt reads
            // big-endian as 0x504b0102.
            assertEquals("central directory signature", 0x504b0102, raf.readInt());
        }
    }

    @Test
    public void offsetAbove2GiBIsNotNegative() throws Exception {
        File tail = folder.newFile("tail");
        byte[] record = new byte[22];
        // The ZIP end record stores the central directory offset little-endian at bytes 16 to 19,
        // so byte 19 is its high byte and the offset is 0x80000000 = 2147483648. As a signed int
        // that would read as -2147483648.
        record[19] = (byte) 0x80;
        try (FileOutputStream out = new FileOutputStream(tail)) {
            out.write(record);
        }
        try (RandomAccessFile raf = new RandomAccessFile(tail, "r")) {
            assertEquals(0x80000000L, new ECDR(raf, 22).offset());
        }
    }
}
