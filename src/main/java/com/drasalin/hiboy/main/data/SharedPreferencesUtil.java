/*
 * Reads and writes string values in one private preferences file, which holds every key the data
 * layer builds.
 */
package com.drasalin.hiboy.main.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasalin.hiboy.main.app.MyBaseApplication;

public class SharedPreferencesUtil {

    private static final  String USER_DATA_FILE = "HI_BOY_APP_DATA";

    public static String getString(String key , String defaultValue){
        return MyBaseApplication.getInstance().getSharedPreferences(USER_DATA_FILE, Context.MODE_PRIVATE).getString(key,defaultValue);
    }

    public static void saveString(String key, String value){
        SharedPreferences.Editor editor = MyBaseApplication.getInstance().getSharedPreferences(USER_DATA_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        // commit writes synchronously on the calling thread, not in the background as apply would.
        editor.commit();
    }
}
