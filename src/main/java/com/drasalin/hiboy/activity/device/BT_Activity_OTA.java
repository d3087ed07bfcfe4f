/*
 * Runs a Bluetooth firmware upgrade for one device passed in as JSON. The screen checks storage
 * and location permission, then scans for five seconds for an advertisement matching the device's
 * stored broadcast string. On a match it connects, sends the connect password and reads the
 * firmware version, then asks the server for an upgrade package. It downloads the file if needed
 * and shows the new version. The update button streams the file over Bluetooth, and progress and
 * stats are shown until the finish callback. Bluetooth callbacks can come off the UI thread, so UI
 * changes go through runOnUiThread, and the shared fields ota, deviceVersion, mFile and isDown
 * carry state between the steps.
 */
package com.drasalin.hiboy.activity.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.main.sys.Console;
import com.base.util.AndroidUtil;
import com.base.util.FileUtils;
import com.base.util.HttpDownloader;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.bean.EquipmentOTA;
import com.drasalin.hiboy.bean.HiboyDeviceBean;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.app.MyBaseApplication;
import com.drasalin.hiboy.main.bluetooth.BluetoothBaseResponseOTA;
import com.drasalin.hiboy.main.bluetooth.BluetoothOTAUtil;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;

import java.io.File;

/**
 * 蓝牙ota设备升级
 */
public class BT_Activity_OTA extends MyBaseActivity{
    TextView mProgressInfo;//进度详情
    TextView btnUpdate;
    /**
     * Set only by otaFinish; deviceClose and queryVersion read it to tell a reconnect after
     * upgrading apart from the first version check.
     */
    boolean isDown; //是否已完成升级
    private ProgressBar mProgressBar;
    /**
     * Assigned only once getVersionSuccess has accepted the package; until then the update button
     * does nothing.
     */
    File mFile;//任务文件
    HiboyDeviceBean mHiboyDeviceBean;//升级设备信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this,R.layout.activity_device_ota);
    }

    @Override
    protected void initView() {
        mProgressInfo =  findViewById(R.id.tw_info);
        mProgressBar = findViewById(R.id.pb_progress);
        btnUpdate = findViewById(R.id.btnUpdate);
        updateInfoLayout = findViewById(R.id.updateInfoLayout);
        textVersion = findViewById(R.id.textVersion);
        updateInfo = findViewById(R.id.updateInfo);
    }

    View updateInfoLayout;
    TextView textVersion;
    View updateInfo;

    @Override
    protected void initData() {
        // The intent must carry a "device" extra whose JSON has the device id, broadcast string
        // and connect password, since later steps use each of them.
        mHiboyDeviceBean = JSONObject.parseObject(getIntent().getStringExtra("device"),HiboyDeviceBean.class);
        // Drops any earlier scan or connection held by the shared Bluetooth helper before this
        // screen starts its own scan.
        mBluetoothUtil.stopScanAndDisconnect();
        showScanProgressBar(true);
    }

    @Override
    protected void setListener() {
        btnUpdate.setOnClickListener(mOnClick);
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.btnBack){
                BT_Activity_OTA.this.finish();
            }
            if(id == R.id.btnUpdate){
                // Ignores taps until a file is ready, while an upload is already running, or once
                // an upgrade has finished.
                if(mFile == null ||mBluetoothUtil.isProgramming() || isDown)return;
                updateInfo.setVisibility(View.VISIBLE);
                mBluetoothUtil.startProgram(mFile);
            }
        }
    };

    public String getOTAFilePath() {
        // Builds the folder Download/<package name>/ under the storage root and creates it if
        // absent. The returned path ends with a slash so a file name can be appended.
        File file = new File(FileUtils.getSDPath()+"Download/"+MyBaseApplication.getInstance().getPackageName()+"/");
        if(!file.exists()){
            file.mkdir();
        }
        return FileUtils.getSDPath()+"Download/"+MyBaseApplication.getInstance().getPackageName()+"/";
    }

    /**
     * Server's description of the upgrade package; its file and fileVersion are filled in after a
     * download.
     */
    EquipmentOTA ota;
    /**
     * Version and rom the device reported on the first version query.
     */
    EquipmentOTA deviceVersion;

    void getNewVersion(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoading().show("");
            }
        });

        // Request type 1 for this device id; a null result means the server has nothing newer, so
        // the screen alerts and disconnects.
        HttpAction.getInstance().doGetOTAbin(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int requestCode, Object obj) {
                if(obj == null){
                    alert(R.string.versionIsLast);
                    mBluetoothUtil.stopScanAndDisconnect();
                }else{
                    ota = (EquipmentOTA) obj;
                    getVersionSuccess();
                }

            }

            @Override
            public void doResponseFalse(int requestCode, String message) {
                HttpAction.decode(message);
                mBluetoothUtil.stopScanAndDisconnect();
            }
        },1,mHiboyDeviceBean.getDeviceId());
    }

    void getVersionSuccess(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first branch handles a package whose file is already on disk, and the second
                // fetches it. If ota or deviceVersion is null, neither branch runs.
                if(ota != null && deviceVersion != null && ota.getFile()!=null){
                    Console.log(TAG,"OTA:"+ ota.getVersion() + ota.getRom()+ " DEVICE:"+deviceVersion.getVersion()+deviceVersion.getRom());
                    // Accepts only when the server version differs from the device and the file's
                    // embedded version equals version plus rom. For example server "1.2" and rom
                    // "A" with fileVersion "1.2A" against device "1.1" shows the update, while a
                    // device at "1.2" gets the up-to-date alert.
                    if(!ota.getVersion().equals(deviceVersion.getVersion())  && (ota.getVersion()+ota.getRom()).equals(ota.getFileVersion())){
                        getLoading().dismiss();
                        mFile = ota.getFile();
                        Console.log("File-Size",mFile.length()+"");

                        textVersion.setText(String.format(getStr(R.string.findNewVersion),ota.getFileVersion()));
                        updateInfoLayout.setVisibility(View.VISIBLE);
                    }else{
                        alert(R.string.versionIsLast);
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                }else if(ota != null && deviceVersion != null){
                    Console.log(TAG,"OTA:"+ ota.getVersion() + ota.getRom()+ " DEVICE:"+deviceVersion.getVersion()+deviceVersion.getRom());
                    if(ota.getVersion() != null && deviceVersion.getVersion() != null && ota.getVersion().equals(deviceVersion.getVersion())){
                        alert(R.string.versionIsLast);
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                    else {
                        // Downloads on a worker thread because the download call blocks and this
                        // code is on the UI thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String fullPath = getOTAFilePath() + ota.getName();
                                final HttpDownloader downLoader = new HttpDownloader();
                                final File file =downLoader.downFile(ota.getUrl(), fullPath, new HttpDownloader.DownloadListener() {
                                    @Override
                                    public void progress(final long current, final long total) {
                                        // Shows "( current/total )" while bytes arrive. The
                                        // failure alert branch runs only when current equals total
                                        // and total is -1.
                                        if(current != total)
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getLoading().show("( "+current+"/"+total+" )");
                                            }
                                        });
                                        else if(total == -1){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    alert(R.string.otaFail);
                                                    mBluetoothUtil.stopScanAndDisconnect();
                                                }
                                            });
                                        }
                                    }
                                });
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a download, stores the file and the version read
                                        // from it, then calls getVersionSuccess again, which now
                                        // takes the first branch.
                                        if(file!=null) {
                                            ota.setFile(file);
                                            ota.setFileVersion(mBluetoothUtil.getFileVersion(file));
                                            getVersionSuccess();
                                        }else{
                                            alert(R.string.otaFail);
                                            mBluetoothUtil.stopScanAndDisconnect();
                                        }
                                    }
                                });

                            }
                        });
                        thread.start();
                    }

                }
            }
        });
    }

    private class BluetoothResponse extends BluetoothBaseResponseOTA{
        /**
         * True only while a scan started by showScanProgressBar or a post-upgrade deviceClose is
         * waiting for the target device.
         */
        private boolean isScan =  false;  //是否用于扫描使用 

        @Override
        public synchronized void leScanListener(String mac,final String boardcast) {
            super.leScanListener(mac,boardcast);
            if(!isScan)return;
            if(mHiboyDeviceBean.getBoardcast().equals(boardcast)){
                mBluetoothUtil.stopScanAndDisconnect();
                mHandler.removeMessages(ACTION_FINISH_SCAN);
                isScan = false;
                mBluetoothUtil.connect(mac,this);
            }
        }

        @Override
        public void connectListener(String mac,final String bleName) {
            super.connectListener(mac,bleName);
             // The connect password comes from the device JSON; onCheckPassword continues the
             // flow.
             mBluetoothUtil.checkConnectPassword(mHiboyDeviceBean.getConnectPassword());
        }

        @Override
        public void disconnectListener(String mac,final String bleName) {
            super.disconnectListener(mac,bleName);
            // finish disconnects first when still connected, so this callback is what calls finish
            // again to close the screen.
            finish();
        }

        @Override
        public void deviceClose(String mac,final String bleName) {
            super.deviceClose(mac, bleName);
            // After an upgrade, reuses the scan-matching logic, passing bleName as the broadcast
            // string to compare with the stored one; otherwise the screen closes.
            if(isDown){
                isScan = true;
                leScanListener(mac,bleName);
            }
            else
                finish();
        }

        @Override
        public void connectFailListener(int errorCode, String address) {
            super.connectFailListener(errorCode, address);
            alert(R.string.connectFail);
            finish();
        }

        @Override
        public void onUnknownError() {
            super.onUnknownError();
        }

        @Override
        public void displayStats(final int sec, final int timeEstimate, final long bytesSent, final int byteRate) {
            super.displayStats(sec,timeEstimate,bytesSent,byteRate);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example sec 12, timeEstimate 40, bytesSent 24576 and byteRate 2048 show
                    // "Time: 12 / 40 sec    Bytes: 24576 (2048/sec)".
                    String text = String.format("Time: %d / %d sec", sec, timeEstimate) +
                        String.format("    Bytes: %d (%d/sec)", bytesSent, byteRate);
                    mProgressInfo.setText(text);
                }
            });
        }

        @Override
        public void otaFinish() {
            super.otaFinish();
            // Set before finish so that later version and close callbacks follow the post-upgrade
            // path; the device bean takes the file's version.
            isDown = true;
            alert(R.string.upgradeSuccess);
            mHiboyDeviceBean.setDeviceVersion(ota.getFileVersion());
            finish();
        }

        @Override
        public void progress(final short progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setProgress(progress);
                }
            });
        }

        @Override
        public void queryVersion(String version, String rom) {
            super.queryVersion(version,rom);
            // After an upgrade, disconnects and confirms success only when both version and rom
            // equal the package's. On the first query it saves the device version and asks the
            // server.
            if(isDown){
                mBluetoothUtil.stopScanAndDisconnect();
                if((ota!= null && ota.getVersion().equals(version) && ota.getRom().equals(rom))){
                    alert(R.string.upgradeSuccess);
                }

            }
            else {//第一次检测版本
                deviceVersion =new EquipmentOTA();
                deviceVersion.setVersion(version);
                deviceVersion.setRom(rom);
                getNewVersion();
            }
        }

        @Override
        public void onCheckPassword(int state, boolean isSuccess) {
            super.onCheckPassword(state, isSuccess);
            if(!isSuccess){
                alert(R.string.connectFail);
                finish();
            }else {
                 // A false return from queryVersion means the query could not be sent, so the
                 // connection is dropped instead of waiting.
                 if(!mBluetoothUtil.queryVersion()){
                    mBluetoothUtil.stopScanAndDisconnect();
                }
            }
        }

    }

    final String TAG = "NEW BLE";
    /**
     * Sent delayed by 5000 ms in showScanProgressBar and removed on a scan match or rescan, so it
     * fires only when no device was found.
     */
    final int ACTION_FINISH_SCAN = 0;//5秒后还没有扫描到ota设备，提示扫描失败
    /**
     * Created with the activity, so it handles messages on the main thread, where alerts and
     * finish are safe.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == ACTION_FINISH_SCAN){
                alert(R.string.deviceNotFind);
                showScanProgressBar(false);
                finish();
            }
        }
    };
    private void showScanProgressBar(boolean scan) {
        // Either missing permission closes the screen. Request code 1234 brings the user back
        // through onActivityResult, which retries the scan.
        if(!AndroidUtil.checkStorage(this,1234)){
            finish();
            return;
        }
        if(!AndroidUtil.checkLocation(this,1234)){
            finish();
            return;
        }
        if(scan){
            // When the helper fails to start, scan becomes false and the code below takes the stop
            // path instead of arming the timeout.
            scan = mBluetoothUtil.start(this,mBluetoothResponse);
        }
        mBluetoothResponse.isScan = scan;
        // Clears any earlier timeout so that repeated calls leave at most one pending.
        mHandler.removeMessages(ACTION_FINISH_SCAN);
        if(scan){
            mHandler.sendEmptyMessageDelayed(ACTION_FINISH_SCAN,5000);
            getLoading().show("");
        }else{
            mBluetoothUtil.stopScanAndDisconnect();
        }
    }

    BluetoothResponse mBluetoothResponse = new BluetoothResponse();
    BluetoothOTAUtil mBluetoothUtil = BluetoothOTAUtil.getInstance();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful Bluetooth enable or permission round trip with code 1234 retries the scan.
        if (RESULT_OK == resultCode && requestCode==BluetoothOTAUtil.MY_PERMISSIONS_REQUEST_BLUETOOTH) {
            showScanProgressBar(true);
        } else if (RESULT_OK == resultCode && requestCode==1234) {
            showScanProgressBar(true);
        }

    }
    /*
    权限的申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BluetoothOTAUtil.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
            // grantResults is read in step with permissions. Any denial stops here, while an empty
            // array falls through and restarts the scan.
            for(int i = 0; i< permissions.length; i++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    return;
                }
            }
            showScanProgressBar(true);
        }
    }

    @Override
    public void finish() {
        // While firmware is being written, closing is refused so the upload is not cut off.
        if(mBluetoothUtil.isProgramming()) return;
        if(mBluetoothUtil.isConnect()) {
            // Only disconnects here; the screen closes when the disconnect callback calls finish
            // again and the helper is no longer connected.
            mBluetoothUtil.stopScanAndDisconnect();
        }
        else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoading().dismiss();
                    forceFinish();
                }
            });
        }
    }

    @Override
    protected void setActionBar() {

    }
}
