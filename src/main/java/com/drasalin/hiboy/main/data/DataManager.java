/*
 * Keeps one App object in memory as the app's state ledger, loaded from preferences as JSON and
 * saved back under a hashed key. init must run first, since every other method reads mApp. A user
 * counts as logged in only when the stored user has a token. Per-user device state and the last
 * device are stored under keys that include the user's uid, and they are skipped or defaulted when
 * logged out.
 */
package com.drasalin.hiboy.main.data;

import com.alibaba.fastjson.JSONObject;
import com.base.main.sys.Console;
import com.drasalin.hiboy.bean.HiboyDeviceBean;
import com.drasalin.hiboy.main.data.bean.App;
import com.drasalin.hiboy.main.data.bean.User;
import com.lannerix.bean.HiboyDeviceState;

/**
 * 维护一个总的数据账本
 */
public class DataManager {

    static App mApp;

    public static void init(){
        // Missing data falls back to "{}", so a first run yields an empty App rather than null.
        mApp = JSONObject.parseObject(SharedPreferencesUtil.getString(getStorageKey("APP"),"{}"),App.class);
        Console.log("APP",mApp.toString());
    }

    public static boolean isLogin() {
        User user = mApp.getUser();
        return user!=null&&user.getToken()!=null;
    }

    public static void login(User user){
        mApp.setUser(user);
        saveAppState();
    }

    public static void logout(){
        mApp.setUser(null);
        saveAppState();
    }


    public static User getCurrentUser() {
        return mApp.getUser();
    }

    public static App getApp(){
        return mApp;
    }

    public static void saveAppState(){
        SharedPreferencesUtil.saveString(getStorageKey("APP"),JSONObject.toJSONString(mApp));
    }

    /**
     * Joins each part's hashCode with a trailing comma, so "APP" gives the key "65025,". Every
     * part must be non-null, since each one is hashed.
     */
    static String getStorageKey(String... strings){
        String key = "";
        for (String string : strings) {
            key+=(string.hashCode())+",";
        }
        return key;
    }

    public  static void saveDeviceSate(HiboyDeviceBean bean , HiboyDeviceState deviceState){
        if (!isLogin()) return;
        SharedPreferencesUtil.saveString(getStorageKey("deviceState",bean.getMac(),mApp.getUser().getUid()),JSONObject.toJSONString(deviceState));
    }

    public static HiboyDeviceState getDeviceSate(HiboyDeviceBean bean) {
        if (!isLogin()) return new HiboyDeviceState();
        return JSONObject.parseObject(SharedPreferencesUtil.getString(getStorageKey("deviceState",bean.getMac(),mApp.getUser().getUid()),"{}"),HiboyDeviceState.class);
    }

    public static void saveLastDevice(HiboyDeviceBean bean){
        if (!isLogin()) return;
        SharedPreferencesUtil.saveString(getStorageKey("lastDevice",mApp.getUser().getUid()),JSONObject.toJSONString(bean));

    }

    public static HiboyDeviceBean getLastDevice(){
        if (!isLogin()) return null;
        // Returns null only when logged out; with nothing saved, "{}" parses to a bean with empty
        // fields.
        return JSONObject.parseObject(SharedPreferencesUtil.getString(getStorageKey("lastDevice",mApp.getUser().getUid()),"{}"),HiboyDeviceBean.class);
    }

    public static String getDefaultArea() {
        return "86";
    }
}
