package com.lannerix.core;

/**
 * XXTEA (corrected block TEA, Wheeler and Needham) over the bytes of a frame.
 * The data is read as little-endian 32-bit words, the last one padded with zero bytes; data of fewer
 * than two words is returned as it is, as the algorithm defines. The 128-bit key is sixteen bytes all
 * equal to the given key byte. Results are uppercase hex, like ByteTool.
 */
public class XXTEATools {
    private static final int DELTA = 0x9E3779B9;

    public static String encrypt(byte[] data, byte key) {
        int[] v = toIntArray(data);
        int n = v.length;
        // Fewer than two words are left unencrypted, but still padded: 3 bytes come back as 4.
        if (n > 1) {
            int[] k = toKey(key);
            // Fewer words get more rounds: 2 words give 6 + 26 = 32 rounds, 14 words give 9.
            int rounds = 6 + 52 / n;
            int sum = 0;
            int z = v[n - 1];
            int y;
            while (rounds-- > 0) {
                sum += DELTA;
                int e = (sum >>> 2) & 3;
                int p;
                for (p = 0; p < n - 1; p++) {
                    y = v[p + 1];
                    z = v[p] += mx(sum, y, z, p, e, k);
                }
                y = v[0];
                // The inner loop leaves p at n - 1; the last word mixes with v[0], closing the
                // ring.
                z = v[n - 1] += mx(sum, y, z, p, e, k);
            }
        }
        return ByteTool.bytesArray2HexStr(toByteArray(v));
    }

    public static String decrypt(byte[] data, byte key) {
        int[] v = toIntArray(data);
        int n = v.length;
        if (n > 1) {
            int[] k = toKey(key);
            int rounds = 6 + 52 / n;
            // Starts from the sum encryption ended on; int overflow wraps as the 32-bit algorithm
            // expects.
            int sum = rounds * DELTA;
            int y = v[0];
            int z;
            while (rounds-- > 0) {
                int e = (sum >>> 2) & 3;
                int p;
                for (p = n - 1; p > 0; p--) {
                    z = v[p - 1];
                    y = v[p] -= mx(sum, y, z, p, e, k);
                }
                z = v[n - 1];
                // Here p is 0 after the loop, and v[0] mixes with the last word.
                y = v[0] -= mx(sum, y, z, p, e, k);
                sum -= DELTA;
            }
        }
        return ByteTool.bytesArray2HexStr(toByteArray(v));
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toKey(byte key) {
        // The mask keeps a negative byte from sign-extending: key 0xAB gives the word 0xABABABAB.
        int word = (key & 0xFF) * 0x01010101;
        return new int[]{word, word, word, word};
    }

    private static int[] toIntArray(byte[] data) {
        // Rounds up: 5 bytes make 2 words, zero-padded, so the output is 8 bytes.
        int[] v = new int[(data.length + 3) / 4];
        for (int i = 0; i < data.length; i++) {
            v[i / 4] |= (data[i] & 0xFF) << ((i % 4) * 8);
        }
        return v;
    }

    private static byte[] toByteArray(int[] v) {
        byte[] data = new byte[v.length * 4];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (v[i / 4] >>> ((i % 4) * 8));
        }
        return data;
    }
}
