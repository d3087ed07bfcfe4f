package com.lannerix.core;

/**
 * Static helpers for converting between bytes, ints and uppercase hex strings.
 */
public class ByteTool {
    private static final String HEXARRAY = "0123456789ABCDEF";

    public static String bytesArray2HexStr(byte[] paramArrayOfByte) {
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; i < paramArrayOfByte.length; i++) {
            // Masking with 0xFF keeps negative bytes from sign-extending, so (byte)-1 becomes
            // "ff", not "ffffffff".
            String str = Integer.toHexString(paramArrayOfByte[i] & 0xFF);
            localStringBuffer.append((str.length() == 1 ? "0" : "") + str);
        }
        return localStringBuffer.toString().toUpperCase();
    }

    /**
     * Odd-length input drops the last character; characters outside 0-9/A-F give -1 from indexOf
     * and corrupt the byte.
     */
    public static byte[] hexStr2BytesArray(String paramString) {
        String str = paramString.toUpperCase();
        int i = str.length() / 2;
        byte[] arrayOfByte = new byte[i];
        char[] arrayOfChar = str.toCharArray();
        for (int j = 0; j < i; j++) {
            int k = j * 2;
            byte b = (byte) HEXARRAY.indexOf(arrayOfChar[k]);
            // The first char is the high nibble: "3A" gives 3<<4 | 10 = 0x3A.
            arrayOfByte[j] = ((byte) (b << 4 | (byte) HEXARRAY.indexOf(arrayOfChar[(k + 1)])));
        }
        return arrayOfByte;
    }

    /**
     * Each result is 0..255; odd-length input throws StringIndexOutOfBoundsException on the last
     * pair.
     */
    public static int[] hexStr2IntArray(String paramString) {
        int[] arrayOfInt = new int[paramString.length() / 2];
        for (int i = 0; i < paramString.length(); i += 2) {
            arrayOfInt[(i / 2)] = Integer.parseInt(paramString.substring(i, i + 2), 16);
        }
        return arrayOfInt;
    }

    public static int hexToInt(String paramString) {
        return Integer.parseInt(paramString, 16);
    }

    public static String intToHex(int paramInt) {
        String str = Integer.toHexString(paramInt).toUpperCase();
        // Pads to an even number of digits, so 10 gives "0A" and 256 gives "0100".
        return (str.length() % 2 == 0 ? "" : "0") + str;
    }

    /**
     * Left-pads with zeros up to paramInt characters; a longer string comes back unchanged.
     */
    public static String autoGeneric0Before(String paramString, int paramInt) {
        int i = paramInt - paramString.length();
        if (i > 0) {
            paramString = String.format("%0" + i + "d", new Object[]{Integer.valueOf(0)}) + paramString;
        }
        return paramString;
    }

    /**
     * Sums the hex-encoded bytes modulo 256, e.g. "FF02" gives 0x01; an empty string gives 0.
     */
    public static byte toCheckCode(String paramString) {
        byte b = 0;
        for (int i = 0; i < paramString.length(); i += 2) {
            b = (byte) (b + (byte) Integer.parseInt(paramString.substring(i, i + 2), 16));
        }
        return b;
    }

    public static String byte2Hex(byte paramByte) {
        String str = Integer.toHexString(paramByte & 0xFF);
        return (str.length() == 1 ? "0" : "") + str;
    }

    public static long hexToLong(String paramString) {
        return Long.parseLong(paramString, 16);
    }
}
