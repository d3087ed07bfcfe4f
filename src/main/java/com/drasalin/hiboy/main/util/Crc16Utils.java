/*
 * Computes the CRC-16 used to close byte frames, with reflected polynomial 0xA001 and start value
 * 0xFFFF (the Modbus form). The checksum is appended to the data as two bytes, low byte first.
 * getData builds a frame from raw bytes or from hex strings, and both paths go through getCrc16
 * and intToBytes. byteTo16String renders bytes as spaced hex text, and crc16 with byteAToIntA is a
 * separate int-based path.
 */
package com.drasalin.hiboy.main.util;

import com.lannerix.core.ByteTool;

/**
 * CRC校验工具
 */
public class Crc16Utils {
    private static final int POLYNOMIAL = 0xA001;
    private static final int INITIAL_VALUE = 0xFFFF;
    private static final int BITS_OF_BYTE = 8;

    public static int crc16(int[] dataArray) {
        int crc = INITIAL_VALUE;

        for (int data : dataArray) {
            crc ^= data;
            for (int i = 0; i < BITS_OF_BYTE; i++) {
                int b = crc & 0x01;
                crc >>= 1;

                if (b == 1) {
                    crc ^= POLYNOMIAL;
                }
            }
        }

        return crc;
    }

    public static int[] byteAToIntA(byte[] list) {

        int[] iarray = new int[list.length];
        int index = 0;
        for (byte temp : list) {
            // Assignment keeps the byte's sign, so 0xAA becomes -86, not 170.
            iarray[index++] = temp;
        }

        return iarray;
    }

    public static byte[] getData(String... list) {
        byte[] top=new byte[]{};

        for (int i = 0; i < list.length; i++) {
            // Each string is parsed as base 16 and cast to byte, keeping only the low 8 bits: "AA"
            // gives 170, stored as -86. A non-hex string throws NumberFormatException. The array
            // grows by one copy per item, and an empty list reaches getData with no bytes, which
            // yields just FF FF.
            byte data1=(byte) Integer.parseInt(list[i],16);
            byte[] a=new byte[top.length+1];
            byte[] b=new byte[]{data1};
            System.arraycopy(top,0,a,0,top.length);
            System.arraycopy(b,0,a,top.length,b.length);
            top=a;
        }
        return getData(top);
    }

    public static byte[] getData(byte[] data) {

        byte[] crc16 = getCrc16(data);
        byte[] result = new byte[data.length + crc16.length];
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(crc16, 0, result, data.length, crc16.length);


        return result;
    }

    private static byte[] getCrc16(byte[] bytes) {
        int crc = INITIAL_VALUE;
        int c;
        int len = bytes.length;
        for ( int i = 0; i < len; i++ ) {
            // Masking treats each byte as unsigned, so -86 enters the CRC as 0xAA.
            c = bytes[i] & 0x00FF;
            crc ^= c;
            for (int j = 0; j < BITS_OF_BYTE; j++) {
                if ((crc & 0x0001) > 0) {
                    crc = (crc >> 1) ^ POLYNOMIAL;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return intToBytes(crc);
    }


    public static String byteTo16String(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (byte e : b) {
            sb.append(byteTo16String(e));
        }
        return sb.toString();
    }
    public static String byteTo16String(byte a) {

        StringBuffer sb = new StringBuffer();
        if (a < 0) {
            // Shifts negative bytes back into 0 to 255, so -86 becomes 170 and prints "aa ". Every
            // branch emits two lowercase hex digits followed by a space.
            int temp = 256 + a;
            sb.append(Integer.toString(temp, 16) + " ");

        } else if (a == 0) {

            sb.append("00 ");
        } else if (a > 0 && a <= 0x0f) {

            sb.append("0" + Integer.toString(a, 16) + " ");
        } else if (a > 0x0f) {
            sb.append(Integer.toString(a, 16) + " ");
        }
        return sb.toString();
    }public static void main(String[] args){
        byte[] tt=getData(new byte[]{(byte) 0xAA, 0x17,0x00,0x26,0x00,0x0F,0x00,0x2B,0x00,0x01,0x02,0x00,0x00});
        byte[] a={tt[tt.length-2], tt[tt.length-1]};
        System.out.println(ByteTool.byte2Hex(a[0]));
        System.out.println(ByteTool.byte2Hex(a[1]));
    }

    private static byte[] intToBytes(int value) {
        byte byte2 = (byte) (value >> 8 & 0xff);
        byte byte1 = (byte) (value & 0xff);
        // Puts the low byte first, so 0x1234 becomes {0x34, 0x12}; main reads the two bytes back
        // in that order from the end of the frame.
        return new byte[]{byte1,byte2};

    }

}
