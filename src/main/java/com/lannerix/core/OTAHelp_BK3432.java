/*
 * Reads the first 16 bytes of a firmware file and accepts it only when bytes 8 to 11 hold one of
 * two four-byte markers. From that header it builds a hex version string. Static helpers also join
 * two bytes into a 16-bit value and split one back apart.
 */
package com.lannerix.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OTAHelp_BK3432 {

    static public String getFileVerion(File rom){

        try {
            byte[] buffer = new byte[16];
            InputStream inputStream = new FileInputStream(rom);
            // A file of 16 bytes or fewer is rejected before any read.
            if (inputStream.available()<=16){//判断是否是正确的bin文件
                inputStream.close();
                return null;
            }
            inputStream.read(buffer,0,buffer.length);
            inputStream.close();

            if ((checkBinCorrect(buffer) == 1)||(checkBinCorrect(buffer) == 2)){//判断是否是正确的bin文件
                // Each pair is printed high byte first. With bytes 4,5 = 01,02 and bytes 14,15 =
                // 03,00, the version is "02010003".
                String version =    String.format("%02X",buffer[5]) +
                        String.format("%02X",buffer[4]) +
                        String.format("%02X",buffer[15]) +
                        String.format("%02X",buffer[14]);
                DebugUtil.print("OTAHELP",version);
                return version;
            }
        }catch (IOException e){
            DebugUtil.print("OTAHELP",e.toString());
        }
        return null;
    }


    private static int checkBinCorrect(byte[] buffer){
        byte[] code = new byte[4];
        System.arraycopy(buffer,8,code,0,4);

        if (code[0] == 0x42 && code[1] == 0x42 && code[2] == 0x42 && code[3] == 0x42)
            return 1;
        if (code[0] == 0x53 && code[1] == 0x53 && code[2] == 0x53 && code[3] == 0x53)
            return 2;
        else
            return 0;
    }



    public static long buildUint16(byte hi,byte lo){
        // Both branches give the unsigned value hi*256+lo. The negative branch drops the sign bit
        // and ORs it back as 0x8000, so hi=0x81 and lo=0x02 give 0x8102.
        if ((hi&0x80)==0){
            return (((long)hi)<<8)&0xffffffffL | (lo&0xffL);
        }else {
            return (((hi&0x7fL) << 8)&0xffffffffL)|(lo&0xffL)|0x8000L;
        }
    }

    private static boolean isAsciiPrintable(char ch) {
        return ch >= 32 && ch < 127;
    }
    public static byte hiUint16(long v){
        return (byte) ((v>>8)&0xff);
    }
    public static byte loUint16(long v){
        return (byte) (v&0xFF);
    }

}
