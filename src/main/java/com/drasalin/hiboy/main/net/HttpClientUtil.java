/*
 * Sends one HTTP request and returns the response body as a String, or null when the exchange
 * fails. doHttp turns the parameter map into a URL-encoded form body with mapToStringForHttp and
 * sends it through HttpURLConnection. doHttpForIcon builds a multipart form with OkHttp for a file
 * and optional nickName and password fields. Both copy every header whose value is non-null.
 */
package com.drasalin.hiboy.main.net;

import com.base.main.sys.Console;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientUtil {

    public static final String GET = "GET";

    public static final String POST = "POST";

    private static final String TAG = "BTL_HTTP";

    /**
     * Returns null when the status is not 200 or when anything throws, including a null param map.
     * Otherwise it returns the body lines joined with no separators, so a two-line body "a" and
     * "b" comes back as "ab".
     */
    public static String doHttp(String url, String method,
                                Map<String, Object> param, Map<String,String> heard) {
        HttpURLConnection conn = null;
        String result = null;
        try {
            // Built before the connection opens, so an encoding failure or a null map ends in the
            // catch below without any network traffic.
            String paramStr = mapToStringForHttp(param);

            Console.logSplit();
            Console.log(TAG, "url: " + url);
            Console.log(TAG, "method: " + method);
            // only parameter and header names are logged, the values carry the password, token and sign
            Console.log(TAG, "param: " + param.keySet());
            Console.log(TAG, "heard: " + (heard == null ? null : heard.keySet()));
            Console.logSplit();

            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);


            if(heard != null){
                Iterator it = heard.keySet().iterator();
                while(it.hasNext()){
                    String key = (String)it.next();
                    String value = heard.get(key);
                    if(value != null){
                        conn.setRequestProperty(key,value);

                    }
                }
            }

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char. Values are URL-encoded to ASCII
            // first, but keys are written raw, so keys must be ASCII.
            out.writeBytes(paramStr);

            // Reading the input stream is what sends the request; for 4xx and 5xx statuses
            // HttpURLConnection throws here, and the catch turns that into null.
            InputStream in = conn.getInputStream();
            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                result = response.toString();
            } else {
                return null;
            }
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Joins entries as key=value with & between them, in the map's key iteration order. Only
     * values are URL-encoded, as UTF-8, and a null value becomes the text "null". For example,
     * nickName "Tom & Jerry" and platform 1 give nickName=Tom+%26+Jerry&platform=1, though a
     * HashMap may order them differently; an empty map gives an empty string.
     */
    public static String mapToStringForHttp(Map<String, Object> param) throws Exception {
        List<String> keyList = new ArrayList<>();
        keyList.addAll(param.keySet());
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < keyList.size(); i++) {
            str.append(keyList.get(i));
            str.append("=");
            str.append(URLEncoder.encode("" + param.get(keyList.get(i)), "utf-8"));
            if (i != keyList.size() - 1) {
                str.append("&");
            }
        }
        return str.toString();
    }

    /**
     * method is not read: the request is always a POST of a multipart/form-data body on a new
     * OkHttpClient. Unlike doHttp, this returns the body whatever the HTTP status is.
     */
    public static String doHttpForIcon(String url, String method,  Map<String, Object> param, Map<String,String> heard) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        if (param.get("file")!=null){
            // file must be a java.io.File, and nickName and password must be Strings, or these
            // casts throw ClassCastException outside the try below.
            File file = (File) param.get("file");
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            mbuilder.addFormDataPart("file", file.getName(), requestBody);
            if (param.get("nickName")!=null){
                mbuilder.addFormDataPart("nickName", (String) param.get("nickName"));
            }
            if (param.get("password")!=null){
                mbuilder.addFormDataPart("password", (String) param.get("password"));
            }


        }else {
            if (param.get("nickName")!=null){
                mbuilder.addFormDataPart("nickName", (String) param.get("nickName"));
            }
            if (param.get("password")!=null){
                mbuilder.addFormDataPart("password", (String) param.get("password"));
            }

        }
        // With no file, nickName or password, build() throws IllegalStateException because a
        // multipart body needs at least one part, and the exception leaves this method.
        MultipartBody requestBody = mbuilder.build();
        Request.Builder requestbuilder = new Request.Builder();
        if(heard != null){
            Iterator it = heard.keySet().iterator();
            while(it.hasNext()){
                String key = (String)it.next();
                String value = heard.get(key);
                if(value != null){
                    requestbuilder.header(key,value);
                }
            }
        }
        Request request = requestbuilder.
                url(url).
                post(requestBody).
                build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
