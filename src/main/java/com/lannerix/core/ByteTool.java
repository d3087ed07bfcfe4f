/*
 * Converts between byte arrays, hex strings and numbers, and sums a hex string into a one-byte
 * checksum. Every method is static and stateless, and hex is read two characters per byte, high
 * digit first.
 */
package com.lannerix.core;

public class ByteTool {
    private static final String HEXARRAY = "0123456789ABCDEF";

    public static String bytesArray2HexStr(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as FF. A
            // single digit gets a leading 0.
            String str = Integer.toHexString(bytes[i] & 0xFF);
            result.append((str.length() == 1 ? "0" : "") + str);
        }
        return result.toString().toUpperCase();
    }

    public static byte[] hexStr2BytesArray(String hex) {
        String str = hex.toUpperCase();
        // The count rounds down, so an odd trailing character is dropped. For example, "1F" gives
        // one byte with high nibble 1 and low nibble 15, which is 0x1F.
        int byteCount = str.length() / 2;
        byte[] bytes = new byte[byteCount];
        char[] chars = str.toCharArray();
        for (int j = 0; j < byteCount; j++) {
            int k = j * 2;
            byte high = (byte) HEXARRAY.indexOf(chars[k]);
            bytes[j] = ((byte) (high << 4 | (byte) HEXARRAY.indexOf(chars[(k + 1)])));
        }
        return bytes;
    }

    public static int[] hexStr2IntArray(String hex) {
        int[] values = new int[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            values[(i / 2)] = Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return values;
    }

    public static int hexToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    public static String intToHex(int value) {
        String str = Integer.toHexString(value).toUpperCase();
        // Pads to an even number of digits so the result splits into whole bytes; 0xABC becomes
        // "0ABC".
        return (str.length() % 2 == 0 ? "" : "0") + str;
    }

    /**
     * Left-pads with zeros up to length characters; a longer string comes back unchanged.
     */
    public static String autoGeneric0Before(String value, int length) {
        int padding = length - value.length();
        if (padding > 0) {
            // Formatting 0 at width padding gives that many zeros, so "1A" with length 4 becomes
            // "001A".
            value = String.format("%0" + padding + "d", 0) + value;
        }
        return value;
    }

    public static byte toCheckCode(String hex) {
        byte sum = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            // The byte cast wraps the sum modulo 256, so "FF02" adds 0xFF and 0x02 to 0x101 and
            // returns 0x01.
            sum = (byte) (sum + (byte) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sum;
    }

    public static String byte2Hex(byte value) {
        String str = Integer.toHexString(value & 0xFF);
        return (str.length() == 1 ? "0" : "") + str;
    }

    public static long hexToLong(String hex) {
        return Long.parseLong(hex, 16);
    }
}
