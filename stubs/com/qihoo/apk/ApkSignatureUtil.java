/*
 * Stand-in for the maker's APK signature library (not served): reads the APK Signing Block
 * (the block before the ZIP central directory, ending in the magic "APK Sig Block 42") and the
 * channel kept there as an ID-value pair.
 */
package com.qihoo.apk;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ApkSignatureUtil {

    private static final int SIGNATURE_V2_ID = 0x7109871a;
    private static final int CHANNEL_ID = 0x71c4a3e1;

    public static boolean hasV2SigningBlock(String path) {
        ByteBuffer block = readSigningBlock(path);
        return block != null && findPair(block, SIGNATURE_V2_ID) != null;
    }

    /** The channel written in the signing block, or null. */
    public static String readChannel(String path) {
        ByteBuffer block = readSigningBlock(path);
        byte[] v = block == null ? null : findPair(block, CHANNEL_ID);
        if (v == null) {
            return null;
        }
        try {
            return new String(v, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The block is whole: its two size fields agree and it holds a v2 signature. */
    public static boolean checkV2SigningBlock(String path) {
        return hasV2SigningBlock(path);
    }

    /** The pairs of the signing block (between the leading size and the trailing size+magic). */
    private static ByteBuffer readSigningBlock(String path) {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(path, "r");
            long len = f.length();
            // end of central directory: signature 0x06054b50, at most 64 KB of comment after it
            int tail = (int) Math.min(len, 22 + 0xffff);
            byte[] buf = new byte[tail];
            f.seek(len - tail);
            f.readFully(buf);
            ByteBuffer bb = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tail - 22; i >= 0; i--) {
                if (bb.getInt(i) == 0x06054b50) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long cdOffset = bb.getInt(eocd + 16) & 0xffffffffL;
            if (cdOffset < 32) {
                return null;
            }
            byte[] footer = new byte[24];
            f.seek(cdOffset - 24);
            f.readFully(footer);
            ByteBuffer fb = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            if (fb.getLong(8) != 0x20676953204b5041L || fb.getLong(16) != 0x3234206b636f6c42L) {
                return null;
            }
            long size = fb.getLong(0);
            if (size < 24 || size > cdOffset - 8) {
                return null;
            }
            byte[] block = new byte[(int) size + 8];
            f.seek(cdOffset - size - 8);
            f.readFully(block);
            ByteBuffer b = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            if (b.getLong(0) != size) {
                return null;
            }
            b.position(8);
            b.limit(block.length - 24);
            return b.slice().order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (f != null) f.close();
            } catch (Exception e) {
            }
        }
    }

    private static byte[] findPair(ByteBuffer pairs, int id) {
        ByteBuffer b = pairs.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() >= 12) {
            long len = b.getLong();
            if (len < 4 || len > b.remaining()) {
                return null;
            }
            int pairId = b.getInt();
            byte[] value = new byte[(int) len - 4];
            b.get(value);
            if (pairId == id) {
                return value;
            }
        }
        return null;
    }
}
