/*
 * Updates a device controller's firmware over Bluetooth, using a device record passed in as JSON.
 * After storage and location checks it scans for the device's broadcast, connects, checks the
 * connect password and reads the controller version. It then fetches the latest firmware record
 * over HTTP and, when the version prefix matches and the rest differs, downloads the file into a
 * per-package download folder. Pressing update starts a Handler loop that retries connecting the
 * controller, then deleting its ROM, every two seconds before programming begins. The
 * BluetoothResponse callbacks move each step forward, sharing state through mFile, ota, isDown and
 * the retry counters.
 */
package com.drasalin.hiboy.activity.device;

import android.app.Activity;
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
import java.io.IOException;

public class BT_Activity_ControllerOTA extends MyBaseActivity {

    /**
     * Left empty, so this screen does no action bar setup.
     */
    @Override
    protected void setActionBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this,R.layout.activity_device_ota);
    }

    TextView mProgressInfo;
    private ProgressBar mProgressBar;
    TextView btnUpdate;

    View updateInfoLayout;

    TextView textVersion;

    View updateInfo;

    @Override
    protected void initView() {
         mProgressInfo=findViewById(R.id.tw_info);
         mProgressBar=findViewById(R.id.pb_progress);
         btnUpdate=findViewById(R.id.btnUpdate);
         updateInfoLayout=findViewById(R.id.updateInfoLayout);
         textVersion=findViewById(R.id.textVersion);
         updateInfo=findViewById(R.id.updateInfo);
    }

    HiboyDeviceBean mHiboyDeviceBean;

    @Override
    protected void initData() {
        // The device to update arrives as a JSON string in the "device" extra. Its broadcast and
        // connect password drive the scan and login below, and its controller version is
        // overwritten on success.
        mHiboyDeviceBean= JSONObject.parseObject(this.getIntent().getStringExtra("device"),HiboyDeviceBean.class);
        // Any scan or connection left on the utility is dropped before a fresh scan starts.
        mBluetoothUtil.stopScanAndDisconnect();
        showScanProgressBar(true);
    }

    @Override
    protected void setListener() {
        btnUpdate.setOnClickListener(mOnClick);
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);

    }

    View.OnClickListener mOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.btnBack:
                    finish();
                    break;

                case R.id.btnUpdate:
                    // Update does nothing until a firmware file has been accepted, while
                    // programming runs, or after an upgrade has finished.
                    if(mFile==null) return;
                    if(mBluetoothUtil.isProgramming())return;
                    if(isDown)return;
                    updateInfo.setVisibility(View.VISIBLE);
                    // Starts the controller-connect retry loop; onConnectControllerSuccess stops
                    // it.
                    mHandler.sendEmptyMessage(ACTION_START_CONNECET_CONTROLLER);
                    break;
            }
        }
    };

    final String TAG="NEW BLE";

    /**
     * Message codes for mHandler: scan timeout, controller-connect retry, ROM-delete retry and
     * delayed completion.
     */
    final int ACTION_FINISH_SCAN=0;
    final int ACTION_START_CONNECET_CONTROLLER=1;

    final int ACTION_DELETE_ROM=2;

      final int ACTION_FINISH=3;
    /**
     * Built with the default constructor on the thread that creates the activity, so every
     * message, including delayed retries, is handled there, on the UI thread.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Posted five seconds after a scan starts and removed when the device is found, so
                // reaching this case means no matching broadcast arrived in time.
                case ACTION_FINISH_SCAN:
                    alert(R.string.deviceNotFind);
                    showScanProgressBar(false);
                    finish();
                    break;

                case ACTION_START_CONNECET_CONTROLLER:
                    // Each pass calls connectController and reposts itself after 2000 ms. With
                    // connectTime starting at 0, attempts run at counts 0 through 5, six in all,
                    // and the seventh message gives up about twelve seconds after the first.
                    if(connectTime>5)
                    {
                        mHandler.removeMessages(ACTION_START_CONNECET_CONTROLLER);
                        alert(R.string.otaFail);
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                    else
                    {
                        mBluetoothUtil.connectController();
                        connectTime++;
                        mHandler.sendEmptyMessageDelayed(ACTION_START_CONNECET_CONTROLLER,2000);
                    }
                    break;
                case ACTION_DELETE_ROM:
                    // Same retry pattern for ROM deletion: counts 0 through 4 give five deleteRom
                    // calls two seconds apart, and the sixth message fails the update. onDeleteRom
                    // cancels the loop on any reply.
                    if(deleteTime>4)
                    {
                        mHandler.removeMessages(ACTION_DELETE_ROM);
                        alert(R.string.otaFail);
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                    else
                    {
                        mBluetoothUtil.deleteRom();
                        deleteTime++;
                        mHandler.sendEmptyMessageDelayed(ACTION_DELETE_ROM,2000);
                    }

                    break;
                case ACTION_FINISH:
                    // isDown marks the upgrade as done, which changes how clicks, deviceClose and
                    // queryVersion behave. The bean's controller version takes the file version
                    // recorded on ota.
                    isDown=true;
                    mHiboyDeviceBean.setDeviceControllerVersion(ota.getFileVersion());
                    alert(R.string.upgradeSuccess);
                    finish();
                    break;
            }
        }
    };

    BluetoothResponse mBluetoothResponse=new BluetoothResponse();

    BluetoothOTAUtil mBluetoothUtil=BluetoothOTAUtil.getInstance();


    /**
     * Builds the folder as SD root + "Download/" + package name + "/" and creates it with mkdir
     * when absent. mkdir makes only the last level, so the parent must exist. The returned path
     * ends with a slash, so a file name can be appended directly.
     */
    public String getOTAFilePath()
    {
        File f=new File(FileUtils.getSDPath()+"Download/"+ MyBaseApplication.getInstance().getPackageName()+"/");
        if(!f.exists())
            f.mkdir();
        return FileUtils.getSDPath()+"Download/"+ MyBaseApplication.getInstance().getPackageName()+"/";
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so a name such as
     * "../x.bin" that lands outside the folder returns false. Adding the separator to the base
     * stops a sibling like "/sd/Download/app2/f" from matching the base "/sd/Download/app". An
     * IOException while resolving counts as outside.
     */
    private boolean isInsideFolder(File folder, File target)
    {
        try {
            String base=folder.getCanonicalPath();
            String path=target.getCanonicalPath();
            String prefix=base.endsWith(File.separator)?base:base+File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Firmware file to program. It stays null until getVersionSuccess accepts an update, and the
     * update button does nothing while it is null.
     */
    File mFile;

    /**
     * Set only in ACTION_FINISH. After that, queryVersion reports the result instead of fetching,
     * and deviceClose reconnects instead of finishing.
     */
    boolean isDown;

    /**
     * Latest firmware record from the server; its file and fileVersion are filled in after a
     * download.
     */
    EquipmentOTA ota;

    /**
     * Version and ROM read from the controller, built in queryVersion just before getNewVersion is
     * called.
     */
    EquipmentOTA deviceVersion;

    /**
     * Shows the loading dialog through runOnUiThread, so it can be called from a callback thread,
     * then requests the firmware record with request code 1. A null payload or an HTTP failure
     * disconnects instead of going on.
     */
    void getNewVersion()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoading().show("");
            }
        });
        HttpAction.getInstance().doGetCOTAbin(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int requestId, Object data) {
                if(data==null)
                {
                    alert(R.string.networkError);
                    mBluetoothUtil.stopScanAndDisconnect();
                    return;
                }
                 ota=(EquipmentOTA)data;
                getVersionSuccess();
            }

            @Override
            public void doResponseFalse(int requestId, String error) {
               HttpAction.decode(error);
                mBluetoothUtil.stopScanAndDisconnect();
            }
        },1);
    }



    /**
     * On the download path it runs twice: first with no file on ota, where it starts the download,
     * then from the download's completion with the file set, where it shows the update prompt.
     * Both versions must be at least seven characters for substring. Example: server "ABCDEFG12"
     * and device "ABCDEFG11" share the prefix "ABCDEFG" and differ in "12" against "11", so an
     * update is offered. A different prefix gives versionIsError, and an equal remainder gives
     * versionIsLast.
     */
    void getVersionSuccess()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ota!=null&&deviceVersion!=null&&ota.getFile()!=null)
                {
                    if(!ota.getVersion().substring(0,7).equals(deviceVersion.getVersion().substring(0,7)))
                    {
                        alert(R.string.versionIsError);
                        mBluetoothUtil.stopScanAndDisconnect();
                    }

                    else if(ota.getVersion().substring(7).equals(deviceVersion.getVersion().substring(7)))
                    {
                        alert(R.string.versionIsLast);
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                    else
                    {
                        getLoading().dismiss();
                        mFile=ota.getFile();
                        Console.log("File-Size",mFile.length()+"");
                        // The findNewVersion2 string is a format whose placeholder receives the
                        // firmware file version.
                        textVersion.setText(String.format(getStr(R.string.findNewVersion2),ota.getFileVersion()));
                        updateInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
                else if(ota!=null&&deviceVersion!=null)
                {
                    // Logs both versions and the results of the two comparisons before the same
                    // checks are applied.
                    Console.log(TAG,"OTA:"+ota.getVersion()+ota.getRom()+" DEVICE:"+deviceVersion.getVersion()+deviceVersion.getRom());
                    Console.log(TAG,ota.getVersion().substring(0,7).equals(deviceVersion.getVersion().substring(0,7)));
                    Console.log(TAG,ota.getVersion().substring(7).equals(deviceVersion.getVersion().substring(7)));

                    if(!ota.getVersion().substring(0,7).equals(deviceVersion.getVersion().substring(0,7)))
                    {
                        alert(R.string.versionIsError);
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                    else
                    if(ota.getVersion().substring(7).equals(deviceVersion.getVersion().substring(7)))
                    {
                        alert(R.string.versionIsLast);
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                    else
                    {
                        // The path check and the download run on a new thread, and each UI change
                        // is posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String folderPath=getOTAFilePath();
                                String filePath=folderPath+ota.getName();
                                // The server-supplied name is rejected if it is missing or
                                // resolves outside the download folder, for example through "../",
                                // before anything is written.
                                if(ota.getName()==null||!isInsideFolder(new File(folderPath),new File(filePath)))
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            alert(R.string.otaFail);
                                            mBluetoothUtil.stopScanAndDisconnect();
                                        }
                                    });
                                    return;
                                }
                                HttpDownloader downloader=new HttpDownloader();
                                // downFile returns the finished file, so this thread waits for the
                                // download while the listener reports progress.
                                File file=downloader.downFile(ota.getUrl(), filePath, new HttpDownloader.DownloadListener() {
                                    @Override
                                    public void progress(final long current, final long total) {
                                        // While bytes are still arriving the dialog shows "(
                                        // current/total )", e.g. "( 2048/65536 )". Equal values
                                        // mean the end, and a total of -1 at that point is treated
                                        // as a failed download.
                                        if(current!=total)
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getLoading().show("( "+current+"/"+total+" )");
                                                }
                                            });
                                        else
                                        {
                                            if(total==-1)
                                            {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        alert(R.string.otaFail);
                                                        mBluetoothUtil.stopScanAndDisconnect();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                // A non-null file is stored with its version taken from
                                // ota.getVersion, and getVersionSuccess runs again so the file
                                // branch shows the prompt.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(file!=null)
                                        {
                                            ota.setFile(file);
                                            ota.setFileVersion(ota.getVersion());
                                            getVersionSuccess();
                                        }
                                        else
                                        {
                                            alert(R.string.otaFail);
                                            mBluetoothUtil.stopScanAndDisconnect();
                                        }
                                    }
                                });
                            }
                        }).start();

                    }
                }
            }
        });
    }


    /**
     * Retry counters for the two handler loops. They are only ever incremented, so counts carry
     * over between presses of update within one activity.
     */
    private int connectTime=0;
    private int deleteTime=0;


    /**
     * Checks storage, then location, both with request code 1234, and finishes the activity if
     * either returns false. onActivityResult and onRequestPermissionsResult call this again to
     * resume. With scan true it starts the Bluetooth utility, and isScan on the response takes the
     * result.
     */
    private void showScanProgressBar(boolean scan) {
        if (!AndroidUtil.checkStorage(this, 1234)) {
            finish();
            return;
        }
        if (!AndroidUtil.checkLocation(this, 1234)) {
            finish();
            return;
        }

        if (scan) {
            // start may report failure, in which case scan becomes false and the else branch
            // disconnects.
            scan = mBluetoothUtil.start(this, mBluetoothResponse);
        }

        mBluetoothResponse.isScan = scan;

        // The earlier timeout is cleared first, so repeated calls leave at most one five-second
        // timeout pending.
        mHandler.removeMessages(ACTION_FINISH_SCAN);
        if (scan) {
            mHandler.sendEmptyMessageDelayed(ACTION_FINISH_SCAN, 5000);
            getLoading().show("");
        } else {
            mBluetoothUtil.stopScanAndDisconnect();
        }
    }

    /**
     * Only a RESULT_OK for the Bluetooth request code or 1234 restarts the scan; every other
     * result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == BluetoothOTAUtil.MY_PERMISSIONS_REQUEST_BLUETOOTH) {
            showScanProgressBar(true);
        } else if (Activity.RESULT_OK == resultCode && requestCode == 1234) {
            showScanProgressBar(true);
        }
    }

    /**
     * For the coarse-location request every permission must be granted. An empty result array
     * skips the loop and also restarts the scan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BluetoothOTAUtil.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            showScanProgressBar(true);
        }
    }

    /**
     * Ignored while programming, so back presses and callbacks cannot interrupt firmware writing.
     * A connected session is only disconnected here; disconnectListener calls finish again, and
     * with no connection the loading dialog is dismissed and forceFinish closes the screen on the
     * UI thread.
     */
    @Override
    public void finish() {
        if(mBluetoothUtil.isProgramming())return;
        if (mBluetoothUtil.isConnect()) {
            mBluetoothUtil.stopScanAndDisconnect();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoading().dismiss();
                    forceFinish();
                }
            });
        }
    }

    /**
     * Receives the Bluetooth utility's callbacks and advances the session: scan match, connect,
     * password check, version query, controller connect, ROM delete, programming and completion.
     */
    private class BluetoothResponse extends BluetoothBaseResponseOTA {
        /**
         * True only while a scan started by showScanProgressBar is looking for the device. It is
         * cleared on the first match, so later scan results are ignored.
         */
        private boolean isScan = false;


        @Override
        public synchronized void leScanListener(String btConnectId, String btBroadcast) {
            super.leScanListener(btConnectId, btBroadcast);
            if (!isScan) return;
            // A device matches when its broadcast equals the bean's; the connect id from the same
            // scan result is passed to connect.
            if(mHiboyDeviceBean.getBoardcast().equals(btBroadcast))
            {
                // Scanning stops and the timeout is removed before connecting, so
                // ACTION_FINISH_SCAN cannot close the screen mid-connection.
                mBluetoothUtil.stopScanAndDisconnect();
                mHandler.removeMessages(ACTION_FINISH_SCAN);
                isScan = false;
                mBluetoothUtil.connect(btConnectId,this);
            }


        }

        @Override
        public void connectListener(String btConnectId, String btBroadcast) {
            super.connectListener(btConnectId, btBroadcast);
            mBluetoothUtil.checkConnectPassword(mHiboyDeviceBean.getConnectPassword());
        }

        @Override
        public void onCheckPassword(int result, boolean isSuccess) {
            super.onCheckPassword(result, isSuccess);
            if(!isSuccess)
            {
                alert(R.string.connectFail);
                finish();
                return;
            }
            // The controller version is queried only after the password is accepted; the answer
            // arrives in queryVersion.
            mBluetoothUtil.queryControllerVersion();
        }

        @Override
        public void onConnectControllerSuccess() {
            super.onConnectControllerSuccess();
            // Ends the connect retry loop and starts the ROM-delete loop at once.
            mHandler.removeMessages(ACTION_START_CONNECET_CONTROLLER);
            mHandler.sendEmptyMessage(ACTION_DELETE_ROM);
        }

        @Override
        public void onDeleteRom(int result, boolean isSuccess) {
            super.onDeleteRom(result, isSuccess);
            if(!isSuccess)
            {
                mHandler.removeMessages(ACTION_DELETE_ROM);
                alert(R.string.otaFail);
                mBluetoothUtil.stopScanAndDisconnect();
                return;
            }
            alert(R.string.otaReady);
            mHandler.removeMessages(ACTION_DELETE_ROM);
            // Programming uses mFile, which the click handler required to be non-null before
            // starting this chain.
            mBluetoothUtil.startControllerProgrammer(mFile);
        }

        @Override
        public void disconnectListener(String btConnectId, String btBroadcast) {
            super.disconnectListener(btConnectId, btBroadcast);
            finish();
        }

        @Override
        public void deviceClose(String btConnectId, String btBroadcast) {
            super.deviceClose(btConnectId, btBroadcast);
            // After a finished upgrade, a device close is treated like a fresh scan hit. isScan is
            // set again and the same id and broadcast go through leScanListener, which reconnects
            // on a match so queryVersion can confirm the new version.
            if (isDown){
                isScan=true;
                leScanListener(btConnectId, btBroadcast);
            }
            else
            {
                finish();
            }
        }

        @Override
        public void connectFailListener(int code, String address) {
            super.connectFailListener(code, address);
            alert(R.string.connectFail);
            finish();
        }

        @Override
        public void onUnknownError() {
            super.onUnknownError();
        }

        /**
         * Shows packet progress as text, e.g. "Package:12/340"; the elapsed and remaining seconds
         * are not displayed.
         */
        @Override
        public void displayStats(int elapsedSeconds, int remainingSeconds, long packetCount, int packetNumber) {
            super.displayStats(elapsedSeconds, remainingSeconds, packetCount, packetNumber);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String info="Package:"+packetNumber+"/"+packetCount;
                    mProgressInfo.setText(info);
                }
            });
        }

        @Override
        public void otaFinish() {
            super.otaFinish();
            // && short-circuits, so finishControllerOTA2 runs only when the first step returns
            // true. If either returns false, no completion message is posted; otherwise completion
            // follows after five seconds.
            if(mBluetoothUtil.finishControllerOTA()
                    &&mBluetoothUtil.finishControllerOTA2()
                    )
                mHandler.sendEmptyMessageDelayed(ACTION_FINISH,5000);
        }

        @Override
        public void progress(final short value) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setProgress(value);
                }
            });
        }

        @Override
        public void queryVersion(String version, String rom) {
            super.queryVersion(version, rom);

            // After an upgrade, the reconnect from deviceClose ends here: the session closes, and
            // success shows only when the device reports exactly ota's version. Otherwise the
            // device version is recorded and the server is asked for the latest firmware.
            if(isDown)
            {
                mBluetoothUtil.stopScanAndDisconnect();
                if(ota!=null&&ota.getVersion().equals(version))
                alert(R.string.upgradeSuccess);
            }
            else
            {
                deviceVersion=new EquipmentOTA();
                deviceVersion.setVersion(version);
                deviceVersion.setRom(rom);
                getNewVersion();
            }
        }

        @Override
        public void otaFail(String error) {
            super.otaFail(error);
            // Clears every pending retry and timeout message before closing, so no delayed handler
            // step runs after the failure.
            mHandler.removeCallbacksAndMessages(null);
            alert(getStr(R.string.otaFail)+":"+error);
            finish();
        }
    }

}
