/*
 * Turns raw response text into one listener callback. serviceResponse reports a null body as
 * NETWORK_ERROR; otherwise it parses the envelope with ResponseBean. If the envelope is not a
 * success, the server's code goes to doResponseFalse; if it is, responseDecode converts the result
 * field per Action and the outcome goes to doResponseSuccess. Exceptions such as malformed JSON
 * propagate to the caller.
 */
package com.drasalin.hiboy.main.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.main.sys.Console;
import com.drasalin.hiboy.bean.EquipmentOTA;
import com.drasalin.hiboy.bean.HiboyDeviceBean;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.data.bean.Feedback;
import com.drasalin.hiboy.main.data.bean.FeedbackIM;
import com.drasalin.hiboy.main.data.bean.User;


/**
 * 响应
 */
public class HttpResponse extends ServiceBase {


    public static void serviceResponse(HttpResponseListener httpResponseListener, Action what, String result, String rdKey, int requestCode) throws Exception {
        if (result == null) {
            httpResponseListener.doResponseFalse(requestCode, NETWORK_ERROR);
        } else {
            // Parsing throws on a non-JSON body, and no callback is made here in that case.
            ResponseBean responseBean = new ResponseBean(result);
            Console.log("REP",JSONObject.toJSONString(responseBean));
            if (responseBean.getSuccess()) {
                httpResponseListener.doResponseSuccess(requestCode, responseDecode(what, responseBean.getData(), rdKey));
            } else {
                // code is passed as is and is null when the server omits it.
                httpResponseListener.doResponseFalse(requestCode, responseBean.getCode());
            }
        }
    }

    static class ResponseBean {
        private static final String DATA = "result";
        private static final String SUCCESS = "success";
        private static final String MESSAGE = "message";
        private static final String CODE = "code";
        private boolean success;
        private String message;
        private String code;
        private String data;

        public ResponseBean(String result) {
            JSONObject resultJSONObject = JSONObject.parseObject(result);
            // getBoolean returns a Boolean; if success is missing it is null, and unboxing it into
            // this field throws NullPointerException.
            success = resultJSONObject.getBoolean(SUCCESS);
            message = resultJSONObject.getString(MESSAGE);
            code = resultJSONObject.getString(CODE);
            // getString on a nested object or array returns its JSON text, so responseDecode
            // receives the result field as a String and parses it again.
            data = resultJSONObject.getString(DATA);
        }

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }

        public boolean getSuccess() {
            return success;
        }

        public String getData() {
            return data;
        }
    }

    /**
     * @param action
     * @param string
     * @param rdKey
     * @return 解码后 的bean 对象
     */
    static Object responseDecode(Action action, String string, String rdKey) {
        // A missing result gives null for every Action. Actions with no case below, such as
        // REGISTER, also give null, so their success callbacks carry null data.
        if (string == null) {
            return null;
        }
        User user;
        switch (action) {
            case LOGIN:
                user=JSONObject.parseObject(string, User.class);
                // Both login actions hand the parsed User to DataManager.login before returning
                // it; GET_USER_INFO below parses the same type without doing so.
                DataManager.login(user);
                return user;
            case LOGIN2:
                user=JSONObject.parseObject(string, User.class);
                DataManager.login(user);
                return user;
            case FEEDBACK_LIST:
                JSONObject feedbackJSONObject = JSON.parseObject(string);
                // Expects result to be an object holding a list array, so {"list":[...]} gives a
                // List<Feedback>. Without list, getJSONArray returns null and toJSONString throws
                // NullPointerException.
                String list = feedbackJSONObject.getJSONArray("list").toJSONString();
                return JSONArray.parseArray(list, Feedback.class);
            case FEEDBACK_IM_LIST:
                JSONObject feedbackIMJSONObject = JSON.parseObject(string);
                String listIM = feedbackIMJSONObject.getJSONArray("list").toJSONString();
                return JSONArray.parseArray(listIM, FeedbackIM.class);
            case DEVICE_CONNECT_PASSWORD:
                return string;
            case DEVICE_LIST:
                JSONObject deviceListJSONObject = JSON.parseObject(string);
                JSONArray deviceListJSONArray = deviceListJSONObject.getJSONArray("list");
                String deviceListJson = deviceListJSONArray.toJSONString();
                return JSONArray.parseArray(deviceListJson, HiboyDeviceBean.class);
            case GET_OTA_BIN:
                return JSONArray.parseObject(string, EquipmentOTA.class);
            case UPLOAD_DEVICE:
                return string;
            case MODIFY_USER:
                return string;
            case GET_COTA_BIN:
                return JSONArray.parseObject(string, EquipmentOTA.class);
            case GET_RECORD:
                JSONObject recordJSONObject = JSONObject.parseObject(string);
                // Returned as the raw JSONArray rather than as beans.
                return (JSONArray) recordJSONObject.get("list");
            case GET_USER_INFO:
                return JSONObject.parseObject(string, User.class);
        }

        return null;
    }
}
