/*
 * Produces request signatures. Each method joins a fixed token key, the Long passed in and, for
 * internal calls, a token into one string. It computes that string's HMAC-SHA256 with a fixed
 * secret key, hex-encodes the 32-byte result through ByteTool and upper-cases it.
 */
package com.drasalin.hiboy.main.net;

import com.lannerix.core.ByteTool;

import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具
 */
public class SignUtil {

    public static String getOpenApiSign(Long tempmili){
        String res="";
        try {

            String secretKey="YOUR_SECRET_KEY";
            String tokenKey="YOUR_TOKEN_KEY";

            // A null tempmili is concatenated as the text null rather than throwing, and getBytes
            // uses the platform default charset.
            String data=tokenKey+tempmili;

            Mac mac = Mac.getInstance("HmacSHA256");
            Key key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            mac.init(key);
            byte[] macbyte = mac.doFinal(data.getBytes());
            res = ByteTool.bytesArray2HexStr(macbyte);
        }catch (Exception e){

        }
        // If any crypto step throws, res keeps its starting value, which is then upper-cased and
        // returned.
        return res.toUpperCase();
    }

    public static String getInternalApiSign(String token,Long tempmili){
        String res="";
        try {

            String secretKey="YOUR_SECRET_KEY";
            String tokenKey="YOUR_TOKEN_KEY";

            // Same as getOpenApiSign, but token is appended after the timestamp before signing.
            String data=tokenKey+tempmili+token;

            Mac mac = Mac.getInstance("HmacSHA256");
            Key key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            mac.init(key);
            byte[] macbyte = mac.doFinal(data.getBytes());
            res = ByteTool.bytesArray2HexStr(macbyte);
        }catch (Exception e){

        }
        return res.toUpperCase();
    }
}
