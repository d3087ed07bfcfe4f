/*
 * Maps a device's broadcast name to a fixed Product entry from a static catalog. The static block
 * fills a 26-slot array indexed by the PRODUCE_ codes, and each filled slot holds one Product.
 * getProduct tests the name's prefix branch by branch and returns element [0] of the matching row.
 * When nothing matches, it falls back to the row at index 0. The row at index 5 is chosen by a
 * build flag.
 */
package com.drasalin.hiboy.main.data;

import com.base.main.sys.Console;
import com.drasalin.hiboy.BuildConfig;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.bean.HiboyDeviceBean;
import com.drasalin.hiboy.bean.Product;

public class DeviceManager {

    /**
     * Codes double as indexes into products, so each must be unique and stay below the array
     * length of 26.
     */
    public static final int PRODUCE_A = 0;

    public static final int PRODUCE_B = 1;

    public static final int PRODUCE_C = 2;

    public static final int PRODUCE_D = 3;

    public static final int PRODUCE_E = 4;

    public static final int PRODUCE_F = 5;

    public static final int PRODUCE_G = 6;

    public static final int PRODUCE_H = 7;

    public static final int PRODUCE_I = 8;

    public static final int PRODUCE_J = 9;

    public static final int PRODUCE_K = 10;

    public static final int PRODUCE_l = 11;

    public static final int PRODUCE_m = 12;

    public static final int PRODUCE_n = 13;

    public static final int PRODUCE_o = 14;

    /**
     * Out of sequence: 25 is the highest usable index, so the array needs 26 slots.
     */
    public static final int PRODUCE_p = 25;

    public static final int PRODUCE_q = 15;

    public static final int PRODUCE_r = 16;

    public static final int PRODUCE_s = 20;


    /**
     * Indexes with no constant (17 to 19 and 21 to 24) stay null, and reading [0] from them throws
     * NullPointerException.
     */
    public static Product[][] products = new Product[26][];
    static {
        // Each Product is built with its own slot code first, then null, a name and two drawable
        // ids.
        products[PRODUCE_A] = new Product[]{
           new Product(PRODUCE_A,null,"Hiboy" , R.drawable.a_public, R.drawable.a_public)
        };//默认

        products[PRODUCE_B] = new Product[]{
                new Product(PRODUCE_B,null,"" , R.drawable.a_ph, R.drawable.a_ph)
        };

        products[PRODUCE_C] = new Product[]{
                new Product(PRODUCE_C,null,"S2", R.drawable.a_s2, R.drawable.a_s2)
        };

        products[PRODUCE_D] = new Product[]{
                new Product(PRODUCE_D,null,"S2 Pro", R.drawable.a_s2_pro, R.drawable.a_s2_pro)
        };

        products[PRODUCE_E] = new Product[]{
                new Product(PRODUCE_E,null,"S2R", R.drawable.a_s2_r, R.drawable.a_s2_r)
        };

        // Resolved at class load: code 5 keeps the same drawables but gets one of two names,
        // depending on BuildConfig.APP_ETRUST.
        if(BuildConfig.APP_ETRUST){
            products[PRODUCE_F] = new Product[]{
                    new Product(PRODUCE_F,null,"E-ODIN", R.drawable.a_s2_max, R.drawable.a_s2_max)
            };
        }else{
            products[PRODUCE_F] = new Product[]{
                    new Product(PRODUCE_F,null,"S2 MAX", R.drawable.a_s2_max, R.drawable.a_s2_max)
            };
        }


        products[PRODUCE_G] = new Product[]{
                new Product(PRODUCE_G,null,"KS4", R.drawable.a_ks4, R.drawable.a_ks4)
        };

        products[PRODUCE_H] = new Product[]{
                new Product(PRODUCE_H,null,"KS4 Pro", R.drawable.a_ks4_pro, R.drawable.a_ks4_pro)
        };

        products[PRODUCE_I] = new Product[]{
                new Product(PRODUCE_I,null,"MAX3", R.drawable.a_max3, R.drawable.a_max3)
        };

        products[PRODUCE_J] = new Product[]{
                new Product(PRODUCE_J,null,"S2R PLUS", R.drawable.s2r_plus, R.drawable.s2r_plus)
        };

        // Unlike most rows, the two drawable ids differ here and in the rows at indexes 13, 14, 15
        // and 25.
        products[PRODUCE_K] = new Product[]{
                new Product(PRODUCE_K,null,"MAX PRO", R.drawable.a_max_pro, R.drawable.a_max_pro2)
        };

        products[PRODUCE_l] = new Product[]{
                new Product(PRODUCE_l,null,"C1", R.drawable.c1, R.drawable.c1)
        };

        products[PRODUCE_m] = new Product[]{
                new Product(PRODUCE_m,null,"HS-1", R.drawable.hs1, R.drawable.hs1)
        };

        products[PRODUCE_n] = new Product[]{
                new Product(PRODUCE_n,null,"Max Pro JP", R.drawable.a_max_pro, R.drawable.a_max_pro2)
        };

        products[PRODUCE_o] = new Product[]{
                new Product(PRODUCE_o,null,"X300", R.drawable.a_max_pro, R.drawable.a_max_pro2)
        };

        products[PRODUCE_q] = new Product[]{
                new Product(PRODUCE_q,null,"MAX PRO-EN17128", R.drawable.a_max_pro, R.drawable.a_max_pro2)
        };

        products[PRODUCE_r] = new Product[]{
                new Product(PRODUCE_r,null,"S2 SE", R.drawable.a_s2_pro, R.drawable.a_s2_pro)
        };

        products[PRODUCE_s] = new Product[]{
                new Product(PRODUCE_s,null," s2 max en", R.drawable.a_s2_max, R.drawable.a_s2_max)
        };
        // Filled last even though its code is highest; the order of assignment has no effect,
        // because each slot is set once.
        products[PRODUCE_p] = new Product[]{
                new Product(PRODUCE_p,null,"MAX-PR-EN", R.drawable.a_max_pro, R.drawable.a_max_pro2)
        };
    }

    /**
     * Both bean and its broadcast string must be non-null, because both are dereferenced before
     * any check.
     */
    public static Product getProduct(HiboyDeviceBean bean) {
        // Logs only whether bean is null, as "true" or "false".
        Console.log((bean==null)+"");
        String boardcast = bean.getBoardcast();
        // The prefixes do not overlap, so at most one branch can match. For example, "Hi_0A…"
        // returns the row at index 11, "Hi_14…" index 20 and "Hi_19…" index 25.
        if (boardcast.startsWith("Hi_H")) return products[PRODUCE_A][0];
        else if (boardcast.startsWith("Hi_P")){
            return products[PRODUCE_B][0];
        }
        else if (boardcast.startsWith("Hi_01")){
            return products[PRODUCE_C][0];
        }
        else if (boardcast.startsWith("Hi_02")){
            return products[PRODUCE_D][0];
        }
        else if (boardcast.startsWith("Hi_03")){
            return products[PRODUCE_E][0];
        }
        else if (boardcast.startsWith("Hi_04")){
            return products[PRODUCE_F][0];
        }
        else if (boardcast.startsWith("Hi_05")){
            return products[PRODUCE_G][0];
        }
        else if (boardcast.startsWith("Hi_06")){
            return products[PRODUCE_H][0];
        }
        else if (boardcast.startsWith("Hi_07")){
            return products[PRODUCE_I][0];
        }
        else if (boardcast.startsWith("Hi_08")){
            return products[PRODUCE_J][0];
        }
        else if (boardcast.startsWith("Hi_09")){
            return products[PRODUCE_K][0];
        }
        else if (boardcast.startsWith("Hi_0A")){
            return products[PRODUCE_l][0];
        }
        else if (boardcast.startsWith("Hi_0B")){
            return products[PRODUCE_m][0];
        }
        else if (boardcast.startsWith("Hi_0C")){
            return products[PRODUCE_n][0];
        }
        else if (boardcast.startsWith("Hi_0D")){
            return products[PRODUCE_o][0];
        }
        else if (boardcast.startsWith("Hi_0E")){
            // Suffixes 0D, 0E and 0F map to codes 14, 15 and 16, so the codes follow hex order
            // here even though the constant letters skip p.
            return products[PRODUCE_q][0];
        }
        else if (boardcast.startsWith("Hi_0F")){
            return products[PRODUCE_r][0];
        }
        else if (boardcast.startsWith("Hi_14")){
            return products[PRODUCE_s][0];
        }
        else if (boardcast.startsWith("Hi_19")){
            return products[PRODUCE_p][0];
        }
        else {
            // Any unmatched name, including an empty one, gets the same entry as a "Hi_H" prefix.
            return products[PRODUCE_A][0];
        }
    }
}
