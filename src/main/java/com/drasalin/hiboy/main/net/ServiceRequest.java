/*
 * Builds one request object per server call. Each method gathers its arguments into a fresh
 * key-value map under the field names the server expects. It then hands that map, the caller's
 * listener, an Action constant and the caller's request id to a new DoRunnable, whose run does the
 * actual work. Nothing is sent when a method returns, so the caller must run or schedule the
 * result. Methods from getRidingRecord down also wrap the DoRunnable in an unstarted Thread. No
 * state is shared between calls, because every map is created fresh.
 */
package com.drasalin.hiboy.main.net;

import com.drasalin.hiboy.bean.HiboyDeviceBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields of its own, so each method's output depends only on its arguments and one instance
 * can build any number of requests.
 */
public final class ServiceRequest extends ServiceBase {

    /**
     * Sends type fixed at 1 with the credentials. As with every unguarded put in this class, a
     * null argument is stored as a null value under its key rather than the key being left out.
     */
    public DoRunnable  login(HttpResponseListener listener, int requestId, String areaCode, String userName, String password) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("userName",userName);
        params.put("password",password);
        params.put("areaCode",areaCode);
        params.put("type",1);
        return new DoRunnable(listener,Action.LOGIN,params,requestId);
    }

    /**
     * Builds the same map as login, including type 1; only the Action constant handed to
     * DoRunnable differs.
     */
    public DoRunnable  login2(HttpResponseListener listener, int requestId, String areaCode, String userName, String password) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("userName",userName);
        params.put("password",password);
        params.put("areaCode",areaCode);
        params.put("type",1);
        return new DoRunnable(listener,Action.LOGIN2,params,requestId);
    }
    /**
     * 注册
     * @param listener
     * @param requestId
     * @param userName
     * @param password
     * @return
     */
    public DoRunnable register(HttpResponseListener listener, int requestId, String areaCode, String userName, String password, String verifyCode) {
        // Carries the same credentials as login plus verifyCode, but has no type field.
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("areaCode",areaCode);
        params.put("userName",userName);
        params.put("password",password);
        params.put("verifyCode",verifyCode);
        return new DoRunnable(listener,Action.REGISTER,params,requestId);
    }

    /**
     * Sends only the area code and user name, the same pair that register and changePassword send
     * alongside a verifyCode.
     */
    public DoRunnable getVerifyCode(HttpResponseListener listener, int requestId, String areaCode, String userName) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("areaCode",areaCode);
        params.put("userName",userName);
        return new DoRunnable(listener,Action.VERIFY_CODE,params,requestId);
    }

    /**
     * The argument order is verifyCode then password, the reverse of register, so callers moving
     * between the two must not swap them.
     */
    public DoRunnable  changePassword(HttpResponseListener listener, int requestId, String areaCode, String userName, String verifyCode, String password) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("areaCode",areaCode);
        params.put("userName",userName);
        params.put("verifyCode",verifyCode);
        params.put("password",password);
        return new DoRunnable(listener,Action.CHANGE_PASSWORD,params,requestId);
    }

    /**
     * 新建反馈
     * @param listener
     * @param requestId
     * @param reportTitle
     * @param reportType
     * @param reportBody
     * @return
     */

    public DoRunnable  newFeedback(HttpResponseListener listener, int requestId, String reportTitle, Integer reportType, String reportBody) {
        // reportType is a boxed Integer, so a null type is stored as a null value instead of
        // failing.
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("reportTitle",reportTitle);
        params.put("reportType",reportType);
        params.put("reportBody",reportBody);
        return new DoRunnable(listener,Action.NEW_FEEDBACK,params,requestId);
    }

    /**
     * 反馈列表
     * @param listener
     * @param requestId
     * @return
     */
    public DoRunnable  feedbackList(HttpResponseListener listener, int requestId) {
        // The map stays empty, so the listener, Action and request id alone define the request;
        // getDeviceList, doGetCOTAbin, getUserInfo and delUser work the same way.
        Map<String,Object> params=new HashMap<String,Object>();

        return new DoRunnable(listener,Action.FEEDBACK_LIST,params,requestId);
    }

    /**
     * 获取反馈列表和聊天记录
     * @param listener
     * @param requestId
     * @param reportId
     * @return
     */
    public DoRunnable  feedbackIMList(HttpResponseListener listener, int requestId,String reportId) {
        // Keyed by reportId only, like feedbackIMFinish; newFeedbackIM sends the same key plus
        // replyBody.
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("reportId",reportId);
        return new DoRunnable(listener,Action.FEEDBACK_IM_LIST,params,requestId);
    }

    /**
     * 终结反馈
     * @param listener
     * @param requestId
     * @param reportId
     * @return
     */
    public DoRunnable  feedbackIMFinish(HttpResponseListener listener, int requestId,String reportId) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("reportId",reportId);
        return new DoRunnable(listener,Action.FEEDBACK_IM_FINISH,params,requestId);
    }
    /**
     * 回复反馈
     * @param listener
     * @param requestId
     * @param reportId
     * @param replyBody
     * @return
     */
    public DoRunnable newFeedbackIM(HttpResponseListener listener, int requestId,String reportId, String replyBody) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("reportId",reportId);
        params.put("replyBody",replyBody);

        return new DoRunnable(listener,Action.NEW_FEEDBACK_IM,params,requestId);
    }
    /**
     * 获取设备连接密码
     * @param listener
     * @param requestId
     * @param mac
     * @param boardcast
     * @return
     */
    public DoRunnable getDeviceConnectPassword(HttpResponseListener listener, int requestId, String mac, String boardcast) {
        // The key keeps the spelling boardcast, the same key uploadDevice fills from the device
        // bean.
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("mac",mac);
        params.put("boardcast",boardcast);
        return new DoRunnable(listener,Action.DEVICE_CONNECT_PASSWORD,params,requestId);
    }

    /**
     * 上传设备
     * @param listener
     * @param requestId
     * @param device
     * @return
     */
    public DoRunnable uploadDevice(HttpResponseListener listener, int requestId, HiboyDeviceBean device) {
        // Reads three getters from the bean, so a null device throws NullPointerException before
        // any request exists. The isFingerprint value goes out under the key fingerprint.
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("mac",device.getMac());
        params.put("boardcast",device.getBoardcast());
        params.put("fingerprint",device.getIsFingerprint());
        return new DoRunnable(listener,Action.UPLOAD_DEVICE,params,requestId);
    }

    /**
     * 返回设备列表
     * @param listener
     * @param requestId
     * @return
     */

    public DoRunnable getDeviceList(HttpResponseListener listener, int requestId) {
        Map<String,Object> params=new HashMap<String,Object>();

        return new DoRunnable(listener,Action.DEVICE_LIST,params,requestId);
    }

    /**
     * 删除设备
     * @param listener
     * @param requestId
     * @param device
     * @return
     */

    public DoRunnable deleteDevice(HttpResponseListener listener, int requestId, HiboyDeviceBean device) {
        // Identifies the device by id and type, both read from the bean; changeDeviceInfo starts
        // its map the same way.
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("deviceId",device.getDeviceId());
        params.put("deviceType",device.getDeviceType());
        return new DoRunnable(listener,Action.DELETE_DEVICE,params,requestId);
    }

    public DoRunnable changeDeviceInfo(HttpResponseListener listener, int requestId, HiboyDeviceBean device) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("deviceId",device.getDeviceId());
        params.put("deviceType",device.getDeviceType());
        // Name and version are optional, and a null getter leaves the key out entirely, so only
        // the fields being changed reach the server. The version goes under the key version.
        if(device.getDeviceName()!=null) params.put("deviceName",device.getDeviceName());
        if(device.getDeviceVersion()!=null) params.put("version",device.getDeviceVersion());
        return new DoRunnable(listener,Action.MODIFY_DEVICE,params,requestId);
    }

    public DoRunnable changeUserInfo(HttpResponseListener listener, int requestId, String nickName, String password, File file) {
        // Each field is left out when null, so with all three null the map is empty. The file is
        // stored as a File object rather than text, so whatever sends this map meets a mixed-type
        // value here.
        Map<String,Object> params=new HashMap<String,Object>();
        if(nickName!=null) params.put("nickName",nickName);
        if(password!=null) params.put("password",password);
        if(file!=null){
            params.put("file",file);
        }
        return new DoRunnable(listener,Action.MODIFY_USER,params,requestId);
    }

    public DoRunnable doGetOTAbin(HttpResponseListener listener, int requestId, String deviceId) {
        Map<String,Object> params=new HashMap<String,Object>();
        // Sends only the device id; doGetCOTAbin below sends an empty map.
        params.put("deviceId",deviceId);
        return new DoRunnable(listener,Action.GET_OTA_BIN,params,requestId);
    }

    public DoRunnable uploadDeviceData(HttpResponseListener listener, int requestId,String deviceId,String devicetType,String trackpoints) {
        Map<String,Object> params=new HashMap<String,Object>();
        // trackpoints is forwarded unchanged as a prebuilt string under recordDetails, with no
        // formatting or checking here. The misspelled devicetType exists only as the parameter
        // name; the key is deviceType.
        params.put("deviceId",deviceId);
        params.put("deviceType",devicetType);
        params.put("recordDetails",trackpoints);
        return new DoRunnable(listener,Action.DEVICE_RECORD_UPLOAD,params,requestId);
    }

    public DoRunnable doGetCOTAbin(HttpResponseListener listener, int requestId) {
        Map<String,Object> params=new HashMap<String,Object>();
        return new DoRunnable(listener,Action.GET_COTA_BIN,params,requestId);
    }
    /**
     * Takes regId before requestId, unlike every other method, and sends it under the key
     * userName. It returns the DoRunnable itself typed as Runnable, not a Thread.
     */
    public Runnable getRegCode(HttpResponseListener listener, String regId, int requestId) {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("userName",regId);
        return new DoRunnable(listener,Action.GET_REG_CODE,params,requestId);

    }


    //======================================================== 骑行记录 start =====================================================================================

    public Runnable getRidingRecord(HttpResponseListener listener, int requestId,String deviceId) {
        // From here down, each method wraps the DoRunnable in a new, unstarted Thread returned as
        // a Runnable. Calling start runs the request on that thread, while calling run executes it
        // on the caller's thread. A null deviceId leaves the key out.
        Map<String,Object> params=new HashMap<String,Object>();
        if(deviceId != null) params.put("deviceId",deviceId);
        return new Thread(new DoRunnable(listener,Action.GET_RECORD,params,requestId));
    }


    /**
     * 删除单条骑行记录
     * @param listener
     * @param requestId
     * @param lineId
     * @return
     */
    public Runnable deleteRidingRecord(HttpResponseListener listener, int requestId,String lineId,String deviceId) {
        Map<String,Object> params=new HashMap<String,Object>();
        // The recordId key takes its value from lineId. Note that the arguments come in
        // lineId-then-deviceId order, and each key is left out when its value is null.
        if(deviceId!=null) params.put("deviceId",deviceId);
        if(lineId!=null) params.put("recordId",lineId);
        return new Thread(new DoRunnable(listener,Action.DEL_RECORD,params,requestId));
    }


    /**
     * 添加导航骑行记录
     * @param listener
     * @param requestId
     * @param deviceId
     * @param lon
     * @param lat
     * @return
     */
    public Runnable insertRidingRecord(HttpResponseListener listener, int requestId,String deviceId,
                                                        String lon, String lat, long time) {
        Map<String,Object> params=new HashMap<String,Object>();
        if(deviceId!=null) params.put("deviceId",deviceId);
        if(lon!=null) params.put("lon",lon);
        if(lat!=null) params.put("lat",lat);
        // time is a primitive long, so zero stands for absent and drops the seconds key; any other
        // value, including a negative one, is sent.
        if(time!=0) params.put("seconds",time);
        return new Thread(new DoRunnable(listener,Action.UPLOAD_RECORD,params,requestId));
    }


    /**
     * 上传骑行数据
     * @param listener
     * @param requestId
     * @param deviceId
     * @param electricity
     * @param startVoltage
     * @param endVoltage
     * @param currentSpeed
     *
     * @return
     */
    public Runnable insertDriveRecord(HttpResponseListener listener, int requestId,String deviceId,
                                                       Double electricity,Double startVoltage ,Double endVoltage,
                                                       Double currentSpeed,Double mileage,Double totalMileage,Integer power,
                                                       Long ridingTime,Boolean miu) {
        Map<String,Object> params=new HashMap<String,Object>();
        // Parameter names differ from keys: electricity becomes elec, startVoltage startV,
        // endVoltage endV, currentSpeed speedNow, mileage thisTrip, totalMileage totalTrip and miu
        // unit. Each null argument leaves its key out, so a caller can send only the readings it
        // has.
        if(deviceId!=null) params.put("deviceId",deviceId);
        if(electricity!=null) params.put("elec",electricity);
        if(startVoltage!=null) params.put("startV",startVoltage);
        if(endVoltage!=null) params.put("endV",endVoltage);
        if(currentSpeed!=null) params.put("speedNow",currentSpeed);
        if(mileage!=null) params.put("thisTrip",mileage);
        if(totalMileage!=null) params.put("totalTrip",totalMileage);
        if(power!=null) params.put("power",power);
        if(ridingTime!=null) params.put("ridingTime",ridingTime);
        if(miu!=null) params.put("unit",miu);
        return new Thread(new DoRunnable(listener,Action.UPLOAD_DRIVE,params,requestId));
    }

    /**
     * 上传设备状态
     * @param listener
     * @param requestId
     * @param deviceId
     * @param voltage
     * @param electricity
     * @param thisTrip
     * @param totalTrip
     * @param power
     * @param online
     * @param miu
     *
     * @return
     */
    public Runnable insertDeviceStatus(
            HttpResponseListener listener, int requestId, String deviceId,
            Double voltage,Double electricity ,Double thisTrip,
            Double totalTrip,Integer power,Boolean online,Boolean miu,
            String errorcode) {
        Map<String,Object> params=new HashMap<String,Object>();
        // Shares the elec, thisTrip, totalTrip, power and unit keys with insertDriveRecord. online
        // goes under isOnline and errorcode under errorCode, and each null is left out.
        if(deviceId!=null) params.put("deviceId",deviceId);
        if(voltage!=null) params.put("voltage",voltage);
        if(electricity!=null) params.put("elec",electricity);
        if(thisTrip!=null) params.put("thisTrip",thisTrip);
        if(totalTrip!=null) params.put("totalTrip",totalTrip);
        if(power!=null) params.put("power",power);
        if(online!=null) params.put("isOnline",online);
        if(miu!=null) params.put("unit",miu);
        if(errorcode!=null)params.put("errorCode",errorcode);
        return new Thread(new DoRunnable(listener,Action.UPLOAD_STATUS,params,requestId));
    }

    /**
     * 获取用户信息
     * @param listener
     * @param requestId
     * @return
     */
    public Runnable getUserInfo(HttpResponseListener listener, int requestId) {
        Map<String,Object> params=new HashMap<String,Object>();
        // Sends an empty map, so the Action alone selects what is fetched.
        return new Thread(new DoRunnable(listener,Action.GET_USER_INFO,params,requestId));
    }

    /**
     * 删除用户
     * @param listener
     * @param requestId
     * @return
     */
    public Runnable delUser(HttpResponseListener listener, int requestId) {
        // Also sends an empty map and, like the rest of this group, returns an unstarted Thread.
        Map<String,Object> params=new HashMap<String,Object>();
        return new Thread(new DoRunnable(listener,Action.DEL_USER,params,requestId));
    }

//======================================================== 骑行记录 end =====================================================================================






}
