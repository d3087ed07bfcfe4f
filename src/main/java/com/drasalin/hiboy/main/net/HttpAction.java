/*
 * Starts each server request on its own background thread and turns error codes into user-facing
 * alerts. Each request method asks the shared ServiceRequest for a Runnable built from the
 * listener, the caller's what value and the arguments. It then starts that Runnable on a new
 * Thread and returns at once, so results reach the HttpResponseListener later, on that worker
 * thread. decode takes a code such as ServiceBase.NETWORK_ERROR, ServiceBase.DATA_ERROR or a
 * server code, logs the user out for two of them and shows the matching string resource.
 */
package com.drasalin.hiboy.main.net;

import com.drasalin.hiboy.R;
import com.drasalin.hiboy.bean.HiboyDeviceBean;
import com.drasalin.hiboy.main.app.MyBaseApplication;
import com.drasalin.hiboy.main.data.DataManager;

import java.io.File;

public final class HttpAction {
    /**
     * Built once when the class loads and shared by every request method. Each call only asks it
     * for a fresh Runnable, so nothing about a request is kept in this class.
     */
    private static ServiceRequest mServiceRequest = new ServiceRequest();
    /**
     * Created eagerly at class load; with the private constructor below, getInstance always
     * returns this same object.
     */
    private static HttpAction mHttpAction = new HttpAction();

    private HttpAction() {
    }

    public static HttpAction getInstance() {
        return mHttpAction;
    }

    /**
     * Shows at most one alert per call, chosen by exact string match: the two local codes from
     * ServiceBase, "500", 10011 to 10028 and 10086 to 10104; any other code shows nothing. For
     * example, "10012" first calls DataManager.logout() and then alerts R.string.error10012, while
     * "10050" does neither. error must not be null: the equals checks return false, but switching
     * on a null String throws NullPointerException.
     */
    public static void decode(String error) {
        // The logout runs before the switch, so for these two codes the alert is raised only after
        // DataManager.logout() has returned.
        if ("10011".equals(error)||"10012".equals(error)) {
            DataManager.logout();
        }
        switch (error) {
            // DATA_ERROR and NETWORK_ERROR are produced on the device by ServiceBase and
            // HttpResponse rather than sent by the server; they can be used here because this
            // class shares their package.
            case ServiceBase.DATA_ERROR:
                MyBaseApplication.getInstance().alert(R.string.dataError);
                break;
            case ServiceBase.NETWORK_ERROR:
                MyBaseApplication.getInstance().alert(R.string.networkError);
                break;
            case "500":
                MyBaseApplication.getInstance().alert(R.string.serviceError);
                break;
            case "10011":
                MyBaseApplication.getInstance().alert(R.string.error10011);
                break;
            case "10012":
                MyBaseApplication.getInstance().alert(R.string.error10012);
                break;
            case "10013":
                MyBaseApplication.getInstance().alert(R.string.error10013);
                break;
            case "10014":
                MyBaseApplication.getInstance().alert(R.string.error10014);
                break;
            case "10015":
                MyBaseApplication.getInstance().alert(R.string.error10015);
                break;
            case "10016":
                MyBaseApplication.getInstance().alert(R.string.error10016);
                break;
            case "10017":
                MyBaseApplication.getInstance().alert(R.string.error10017);
                break;
            case "10018":
                MyBaseApplication.getInstance().alert(R.string.error10018);
                break;
            case "10019":
                MyBaseApplication.getInstance().alert(R.string.error10019);
                break;
            case "10020":
                MyBaseApplication.getInstance().alert(R.string.error10020);
                break;
            case "10021":
                MyBaseApplication.getInstance().alert(R.string.error10021);
                break;
            case "10022":
                MyBaseApplication.getInstance().alert(R.string.error10022);
                break;
            case "10023":
                MyBaseApplication.getInstance().alert(R.string.error10023);
                break;
            case "10024":
                MyBaseApplication.getInstance().alert(R.string.error10024);
                break;
            case "10025":
                MyBaseApplication.getInstance().alert(R.string.error10025);
                break;
            case "10026":
                MyBaseApplication.getInstance().alert(R.string.error10026);
                break;
            case "10027":
                MyBaseApplication.getInstance().alert(R.string.error10027);
                break;
            case "10028":
                MyBaseApplication.getInstance().alert(R.string.error10028);
                break;
            // There is no case between 10028 and 10086, so codes in that range fall through
            // without an alert.
            case "10086":
                MyBaseApplication.getInstance().alert(R.string.error10086);
                break;
            case "10087":
                MyBaseApplication.getInstance().alert(R.string.error10087);
                break;
            case "10088":
                MyBaseApplication.getInstance().alert(R.string.error10088);
                break;
            case "10089":
                MyBaseApplication.getInstance().alert(R.string.error10089);
                break;
            case "10090":
                MyBaseApplication.getInstance().alert(R.string.error10090);
                break;
            case "10091":
                MyBaseApplication.getInstance().alert(R.string.error10091);
                break;
            case "10092":
                MyBaseApplication.getInstance().alert(R.string.error10092);
                break;
            case "10093":
                MyBaseApplication.getInstance().alert(R.string.error10093);
                break;
            case "10094":
                MyBaseApplication.getInstance().alert(R.string.error10094);
                break;
            case "10095":
                MyBaseApplication.getInstance().alert(R.string.error10095);
                break;
            case "10096":
                MyBaseApplication.getInstance().alert(R.string.error10096);
                break;
            case "10097":
                MyBaseApplication.getInstance().alert(R.string.error10097);
                break;
            case "10098":
                MyBaseApplication.getInstance().alert(R.string.error10098);
                break;
            case "10099":
                MyBaseApplication.getInstance().alert(R.string.error10099);
                break;
            case "10100":
                MyBaseApplication.getInstance().alert(R.string.error10100);
                break;
            case "10101":
                MyBaseApplication.getInstance().alert(R.string.error10101);
                break;
            case "10102":
                MyBaseApplication.getInstance().alert(R.string.error10102);
                break;
            case "10103":
                MyBaseApplication.getInstance().alert(R.string.error10103);
                break;
            case "10104":
                MyBaseApplication.getInstance().alert(R.string.error10104);
                break;
        }
    }

    //登录
    public void login(HttpResponseListener httpResponseListener, int what, String areaCode, String userName, String password) {
        // what is carried through unchanged and comes back as requestCode in doResponseSuccess or
        // doResponseFalse, which lets one listener tell several requests apart.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.login(httpResponseListener, what, areaCode, userName, password);
        // Each call gets a new thread, with no pooling or limit. The method returns before the
        // request is sent, and the listener runs on this thread, so Android UI updates made inside
        // it have to be posted to the main thread.
        new Thread(doRunnable).start();
    }

    //登录
    public void login2(HttpResponseListener httpResponseListener, int what, String areaCode, String userName, String password) {
        // Same flow as login; only the ServiceRequest factory method differs, so any difference
        // between the two requests is decided there.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.login2(httpResponseListener, what, areaCode, userName, password);
        new Thread(doRunnable).start();
    }

    //注册
    public void register(HttpResponseListener httpResponseListener, int what, String areaCode, String userName, String password, String verifyCode) {
        // The argument order is password then verifyCode, the reverse of changePassword below.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.register(httpResponseListener, what, areaCode, userName, password, verifyCode);
        new Thread(doRunnable).start();
    }

    //获取验证码
    public void getVerifyCode(HttpResponseListener httpResponseListener, int what, String areaCode, String userName) {
        ServiceBase.DoRunnable doRunnable = mServiceRequest.getVerifyCode(httpResponseListener, what, areaCode, userName);
        new Thread(doRunnable).start();
    }

    //修改密码
    public void changePassword(HttpResponseListener httpResponseListener, int what, String areaCode, String userName, String verifyCode, String password) {
        // The argument order is verifyCode then password; both are handed to ServiceRequest as
        // given, with no checks at this layer.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.changePassword(httpResponseListener, what, areaCode, userName, verifyCode, password);
        new Thread(doRunnable).start();
    }

    //提交反馈
    public void newFeedback(HttpResponseListener httpResponseListener, int what, String reportTitle, Integer reportType, String reportBody) {
        // reportType is a boxed Integer, so a null is passed on to ServiceRequest rather than
        // failing at this call.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.newFeedback(httpResponseListener, what, reportTitle, reportType, reportBody);
        new Thread(doRunnable).start();
    }

    //反馈列表
    public void feedbackList(HttpResponseListener httpResponseListener, int what) {
        ServiceBase.DoRunnable doRunnable = mServiceRequest.feedbackList(httpResponseListener, what);
        new Thread(doRunnable).start();
    }

    //反馈聊天记录
    public void feedbackIMList(HttpResponseListener httpResponseListener, int what, String reportDescId) {
        // feedbackIMList, feedbackIMFinish and newFeedbackIM all take a reportDescId String and
        // forward it unchanged.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.feedbackIMList(httpResponseListener, what, reportDescId);
        new Thread(doRunnable).start();
    }

    //关闭问题反馈
    public void feedbackIMFinish(HttpResponseListener httpResponseListener, int what, String reportDescId) {
        ServiceBase.DoRunnable doRunnable = mServiceRequest.feedbackIMFinish(httpResponseListener, what, reportDescId);
        new Thread(doRunnable).start();
    }

    //追加反馈内容
    public void newFeedbackIM(HttpResponseListener httpResponseListener, int what, String reportDescId, String desc) {
        ServiceBase.DoRunnable doRunnable = mServiceRequest.newFeedbackIM(httpResponseListener, what, reportDescId, desc);
        new Thread(doRunnable).start();
    }

    //获取设备的连接密码
    public void getDeviceConnectPassword(HttpResponseListener httpResponseListener, int what, String mac, String boardcast) {
        // mac and boardcast are forwarded as given; neither is validated or normalised here.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.getDeviceConnectPassword(httpResponseListener, what, mac, boardcast);
        new Thread(doRunnable).start();
    }

    //上传设备数据
    public void uploadDevice(HttpResponseListener httpResponseListener, int what, HiboyDeviceBean hiboyDeviceBean) {
        // uploadDevice, deleteDevice and changeDeviceInfo all take a HiboyDeviceBean; this layer
        // only passes the reference on to ServiceRequest.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.uploadDevice(httpResponseListener, what, hiboyDeviceBean);
        new Thread(doRunnable).start();
    }

    //获取我的设备列表
    public void getDeviceList(HttpResponseListener httpResponseListener, int what) {
        ServiceBase.DoRunnable doRunnable = mServiceRequest.getDeviceList(httpResponseListener, what);
        new Thread(doRunnable).start();
    }

    //删除设备
    public void deleteDevice(HttpResponseListener httpResponseListener, int what, HiboyDeviceBean hiboyDeviceBean) {
        ServiceBase.DoRunnable doRunnable = mServiceRequest.deleteDevice(httpResponseListener, what, hiboyDeviceBean);
        new Thread(doRunnable).start();
    }

    //修改设备资料
    public void changeDeviceInfo(HttpResponseListener httpResponseListener, int what, HiboyDeviceBean hiboyDeviceBean) {
        ServiceBase.DoRunnable doRunnable = mServiceRequest.changeDeviceInfo(httpResponseListener, what, hiboyDeviceBean);
        new Thread(doRunnable).start();
    }

    //修改用户信息
    public void changeUserInfo(HttpResponseListener httpResponseListener, int what, String nickName, String password, File file) {
        // nickName, password and file are forwarded together to a single ServiceRequest call.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.changeUserInfo(httpResponseListener, what, nickName, password, file);
        new Thread(doRunnable).start();
    }

    //获取OTA的信息
    public void doGetOTAbin(HttpResponseListener httpResponseListener, int what, String deviceId) {
        // deviceId is the only argument here, while doGetCOTAbin below takes none beyond the
        // listener and what.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.doGetOTAbin(httpResponseListener, what, deviceId);
        new Thread(doRunnable).start();
    }

    //蓝牙从设备上读取到数据后将数据上传服务器
    public void uploadDeviceData(HttpResponseListener httpResponseListener, int what, String deviceId, String model, String data) {
        // model and data are plain Strings, so any encoding of what was read from the device has
        // to be done by the caller.
        ServiceBase.DoRunnable doRunnable = mServiceRequest.uploadDeviceData(httpResponseListener, what, deviceId, model, data);
        new Thread(doRunnable).start();
    }
    //获取COTA的信息
    public void doGetCOTAbin(HttpResponseListener httpResponseListener, int what) {
        ServiceBase.DoRunnable doRunnable = mServiceRequest.doGetCOTAbin(httpResponseListener, what);
        new Thread(doRunnable).start();
    }

    //修改密码自动填写验证码
    public void getRegCode(HttpResponseListener httpResponseListener,String regId, int what) {
        // Unlike the other methods, regId comes before what in the parameter list, and the task is
        // held as a plain Runnable rather than a ServiceBase.DoRunnable.
        Runnable doRunnable = mServiceRequest.getRegCode(httpResponseListener, regId, what);
        new Thread(doRunnable).start();
    }

    //获取骑行记录
    public void getRidingRecord(HttpResponseListener httpResponseListener,int what, String deviceId) {
        Runnable doRunnable = mServiceRequest.getRidingRecord(httpResponseListener, what, deviceId);
        new Thread(doRunnable).start();
    }

    //删除骑行记录
    public void deleteRidingRecord(HttpResponseListener httpResponseListener,int what, String lineId, String deviceId) {
        Runnable doRunnable = mServiceRequest.deleteRidingRecord(httpResponseListener, what, lineId, deviceId);
        new Thread(doRunnable).start();
    }

    //上传骑行记录
    public void insertRidingRecord(HttpResponseListener httpResponseListener,int what, String deviceId, String lon, String lat, long time) {
        // time is a primitive long while lon and lat are Strings, so no number formatting happens
        // at this layer.
        Runnable doRunnable = mServiceRequest.insertRidingRecord(httpResponseListener, what, deviceId, lon, lat, time);
        new Thread(doRunnable).start();
    }

    //上传骑行实时记录
    public void insertDriveRecord(HttpResponseListener httpResponseListener, int what, String deviceId, Double electricity,Double startVoltage,Double endVoltage,Double currentSpeed,Double mileage,Double totalMileage,Integer power,Long ridingTime,Boolean miu) {
        // All measurements are boxed, so any of them may be forwarded as null. The order must
        // match ServiceRequest.insertDriveRecord exactly, because several neighbouring parameters
        // share the Double type and a swapped pair would still compile.
        Runnable doRunnable = mServiceRequest.insertDriveRecord(httpResponseListener, what, deviceId,electricity,startVoltage,endVoltage,currentSpeed,mileage,totalMileage,power,ridingTime,miu);
        new Thread(doRunnable).start();
    }

    //上传设备状态记录
    public void insertDeviceStatus(HttpResponseListener httpResponseListener,int what, String deviceId,Double voltage, Double electricity,Double thisTrip,Double totalTrip,Integer power,Boolean online,Boolean miu,String errorcode) {
        // As in insertDriveRecord, voltage, electricity, thisTrip and totalTrip are all Double, so
        // a positional mix-up compiles without error.
        Runnable doRunnable = mServiceRequest.insertDeviceStatus(httpResponseListener, what, deviceId,voltage,electricity,thisTrip,totalTrip,power,online,miu,errorcode);
        new Thread(doRunnable).start();
    }
    //获取用户信息
    public void getUserInfo(HttpResponseListener httpResponseListener, int what) {
        // Takes only the listener and what; the user's identity can come only from the token and
        // uid headers that ServiceBase adds when DataManager reports a login.
        Runnable doRunnable = mServiceRequest.getUserInfo(httpResponseListener, what);
        new Thread(doRunnable).start();
    }
    //注销账号
    public void delUser(HttpResponseListener httpResponseListener, int what) {
        // Like getUserInfo, it passes no identity of its own, and nothing here clears local login
        // state.
        Runnable doRunnable = mServiceRequest.delUser(httpResponseListener, what);
        new Thread(doRunnable).start();
    }
}
