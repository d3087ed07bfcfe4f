package com.drasalin.hiboy.main.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LocationUtils {
	private static final Double  PI = Math.PI;
    /**
     * PK is the number of degrees per radian, so x/PK turns degrees into radians.
     */
    private static final Double  PK = 180 / PI;
    /**
     * 计算两点之间的结果。
     * @param lat_a double 
     * @param lng_a double
     * @param lat_b double 
     * @param lng_b double 
     * @return String 
     */
    public static String getDistance(double lat_a, double lng_a, double lat_b, double lng_b){

        // t1+t2+t3 is the cosine of the central angle, the dot product of the two unit vectors.
        Double t1 = Math.cos(lat_a/PK) * Math.cos(lng_a/PK) * Math.cos(lat_b/PK) * Math.cos(lng_b/PK);
        Double t2 = Math.cos(lat_a/PK) * Math.sin(lng_a/PK) * Math.cos(lat_b/PK) * Math.sin(lng_b/PK);
        Double t3 = Math.sin(lat_a/PK) * Math.sin(lat_b/PK);
        // Rounding can push the sum slightly past 1 or -1 (identical or opposite points), so it is
        // held to acos's range.
        Double centralAngle = Math.acos(Math.max(-1, Math.min(1, t1 + t2 + t3)));
        // Multiplies by 6.366E06 metres as the radius, written plainly with one decimal.
        String result = BigDecimal.valueOf(centralAngle*6.366E06).setScale(1, RoundingMode.DOWN).toPlainString();	//距离（单位：米）
        // Cuts off the decimals.
        result = result.substring(0, result.indexOf("."));
        return result;
    }
}
