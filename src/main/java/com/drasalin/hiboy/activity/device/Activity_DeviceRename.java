/*
 * Lists nearby Bluetooth advertisers whose broadcast name starts with "Hi", lets the user pick one
 * and type a model code, and then writes a serial number to that device. The Connect button maps
 * the code to a device-type number and starts a new scan. While a name is selected, the scan
 * callback connects as soon as that name is seen again, then checks the password. On success,
 * download fetches a serial number over HTTP on a worker thread and sends it, with the type
 * number, to the device. selectedDeviceName switches the callback between listing and connecting,
 * and a handler message ends each scan after six seconds.
 */
package com.drasalin.hiboy.activity.device;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasalin.hiboy.R;
import com.drasalin.hiboy.bean.HiboyDeviceBean;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.bluetooth.BluetoothBaseResponse;
import com.drasalin.hiboy.main.bluetooth.BluetoothUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Activity_DeviceRename extends MyBaseActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this, R.layout.activity_device_rename);
    }

    @Override
    protected void initData() {

    }

    /**
     * Holds the model code the user types; it is read only when Connect is pressed.
     */
    EditText editType;

    @Override
    protected void initView() {
        editType = findViewById(R.id.editType);
        findViewById(R.id.btnBack).setOnClickListener(mOnClick);
        findViewById(R.id.btnSearchAgain).setOnClickListener(mOnClick);


        RecyclerView rcView = findViewById(R.id.rv);
        rcView.setAdapter(mScanResultAdapter);
        // initRcView looks up the same RecyclerView again, gives it a vertical layout manager and
        // attaches this adapter to it.
        mScanResultAdapter.initRcView();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btnConnect).setOnClickListener(mOnClick);
    }


    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnBack) {
                finish();
            } else if (v.getId() == R.id.btnConnect) {
                // If the Bluetooth helper returns false, nothing else happens and the user has to
                // press Connect again.
                if (!bluetooth.checkPermissionsAndOpen(Activity_DeviceRename.this)) {
                    return;
                }


                if (!isConnect) {


                    // A device must be picked from the list first; the adapter's row click sets
                    // selectedDeviceName.
                    if (selectedDeviceName == null) {
                        alert(R.string.selectDevice);
                        return;
                    }
                    // An empty field skips the mapping, so deviceTypeInt keeps its last value. On
                    // a first press that value is 0, and the check below shows noDevices.
                    if (editType.getEditableText() != null && !editType.getEditableText().toString().isEmpty()) {
                        // Trimming and upper-casing make " zxyc1900 " match the case "ZXYC1900",
                        // which sets deviceTypeInt to 10.
                        String type = editType.getEditableText().toString().trim().toUpperCase();
                        switch (type) {
                            case "ZXYS2-PRO129":
                                deviceTypeInt = 2;
                                alert("S2-PRO(Hi_2)");
                                break;
                            case "ZXYS2-V2-N1522":
                                deviceTypeInt = 5;
                                alert("S2-V2-N(Hi_5)");
                                break;
                            case "ZXYS2-V213":
                                deviceTypeInt = 1;
                                alert("S2-V2(Hi_1)");
                                break;
                            case "ZXYMAX15":
                                deviceTypeInt = 4;
                                alert("MAX(Hi_4)");
                                break;
                            case "ZXYS3-H122":
                                deviceTypeInt = 3;
                                alert("S3-H(Hi_3)");
                                break;
                            case "ZXYS2-PRO-N222":
                                deviceTypeInt = 6;
                                alert("S2-PRO-N(Hi_6)");
                                break;
                            case "ZXYMAX PRO-EN1712855":
                                deviceTypeInt = 14;
                                alert("MAX PRO-EN17128");
                                break;
                            case "ZXYS2-MAX-EN910":
                                deviceTypeInt = 20;
                                alert("S2-MAX-EN");
                                break;
                            case "ZXYMAX-PR-EN920":
                                deviceTypeInt = 25;
                                alert("MAX-PR-EN");
                                break;
                            case "ZXYMAXPROJP102":
                                deviceTypeInt = 12;
                                alert("Max Pro Jp");
                                break;
                            case "ZXYMAXPRO90":
                                deviceTypeInt = 9;

                                alert("MAX PRO(Hi_9)");
                                break;
                            case "ZXYC1900":
                                deviceTypeInt = 10;
                                alert("C1(Hi_0A)");
                                break;
                            case "ZXYX3004":
                                deviceTypeInt = 13;
                                alert("X300 0D");
                                break;
                            case "ZXYHS110":
                                deviceTypeInt = 11;
                                alert("HS(Hi_0B)");
                                break;
                            case "ZXYS2RPLUS88":
                                deviceTypeInt = 8;
                                alert("S2R PLUS(Hi_8)");
                                break;
                            case "ZXYMAX-377":
                                deviceTypeInt = 7;
                                alert("MAX-3(Hi_7)");
                                break;
                            // An unknown code returns here, so deviceTypeInt stays unchanged and
                            // no scan starts.
                            default:
                                alert(R.string.noDevices);
                                return;
                        }
                    }
                    // The scan restarts with a device selected, so leScanListener now connects
                    // when it sees that name instead of adding rows.
                    if (deviceTypeInt != 0) {
                        alert(R.string.startRename);
                        showScanProgressBar(true);
                    } else {
                        alert(R.string.noDevices);
                    }
                }
            } else if (v.getId() == R.id.btnSearchAgain) {
                // Clearing the selection puts the scan callback back into listing mode before the
                // list is refilled.
                selectedDeviceName = null;
                mScanResultAdapter.dataList.clear();
                showScanProgressBar(true);
            }
        }
    };
    /**
     * Broadcast name of the chosen row; null means the scan callback only collects devices.
     */
    String selectedDeviceName;
    /**
     * Written by the request thread in getMac and read after download joins that thread.
     */
    int serialNumber;
    boolean isConnect;
    /**
     * Set to true only after the HTTP response has been parsed as an integer.
     */
    boolean isHttpSuccess;

    /**
     * 0 means no model code has been accepted yet; the Connect handler refuses to scan in that
     * state.
     */
    int deviceTypeInt = 0;

    BluetoothUtil bluetooth = BluetoothUtil.getInstance();

    BluetoothBaseResponse mBluetoothResponsesManager = new BluetoothBaseResponse() {
        @Override
        public void leScanListener(String mac, String boardcast) {
            super.leScanListener(mac, boardcast);
            // Every matching advertisement adds a row, with no duplicate check, so a device that
            // advertises twice appears twice. The adapter is notified through runOnUiThread
            // because views must change on the UI thread.
            if (boardcast != null && boardcast.startsWith("Hi") && selectedDeviceName == null) {
                HiboyDeviceBean deviceBean = new HiboyDeviceBean();
                deviceBean.setBoardcast(boardcast);
                deviceBean.setMac(mac);
                mScanResultAdapter.dataList.add(deviceBean);
                runOnUiThread(() -> {
                    mScanResultAdapter.notifyDataSetChanged();
                });
            } else if (selectedDeviceName != null && boardcast != null && selectedDeviceName.equals(boardcast)) {
                bluetooth.connect(mac, this);
            }

        }

        @Override
        public void connectFailListener(int code, String description) {
            super.connectFailListener(code, description);
        }

        @Override
        public void deviceClose(String deviceMac, String deviceName) {
            super.deviceClose(deviceMac, deviceName);
        }

        @Override
        public void disconnectListener(String deviceMac, String deviceName) {
            super.disconnectListener(deviceMac, deviceName);
        }

        // After a connection, the fixed password is checked; the outcome arrives in
        // onCheckPassword.
        @Override
        public void connectListener(String mac, String boardName) {
            super.connectListener(mac, boardName);
            //密码
            bluetooth.checkPassword("hb123");
        }

        // A correct password starts the HTTP request and write; a wrong one only shows an alert.
        @Override
        public void onCheckPassword(int type, boolean result) {
            super.onCheckPassword(type, result);
            if (result) {
                download();
            } else {
                alert(R.string.deviceConnectPasswordError);
            }
        }
    };


    /**
     * Runs the whole write step in order: request the serial number, wait for the request thread,
     * then, if it succeeded, play the default notification sound, send the serial and type to the
     * device, and close the screen two seconds later.
     */
    void download() {
        // Only this request's answer sets the flag again.
        isHttpSuccess = false;
        Thread request = getMac();
        try {
            // Waits for the answer (the request has its own timeouts); this also makes serialNumber
            // and isHttpSuccess, set on the request's thread, visible here.
            request.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // This is false when the request failed or when the body was not a valid integer.
        if(isHttpSuccess){
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();

            // Sends the fetched serial number together with the type number chosen from the model
            // code.
            bluetooth.sendMac(serialNumber, deviceTypeInt);
            alert(R.string.success);
            // ACTION_FINISH is handled below by calling finish(), which also stops the scan and
            // disconnects.
            mHandler.sendEmptyMessageDelayed(ACTION_FINISH,2000);
        }else{
            alert(R.string.fail);
        }
    }

    /**
     * Message codes for mHandler: one ends a scan, the other closes the screen.
     */
    private final int ACTION_FINISH_SCAN = -1;
    private final int ACTION_FINISH = 0;
    /**
     * Handles the delayed messages. A scan timeout dismisses the loading view, cancels its own
     * timer and stops Bluetooth activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_FINISH_SCAN:
                    getLoading().dismiss();
                    showScanProgressBar(false);
                    bluetooth.stopScanAndDisconnect();
                    break;
                case ACTION_FINISH:
                    finish();
                    break;

            }
        }
    };

    /**
     * For true, this starts a scan and arms the timeout only if the start succeeded. For false, it
     * just cancels the pending timeout. Removing any earlier message first means only one timeout
     * is ever pending: pressing Search Again four seconds into a scan restarts the count, so the
     * scan ends 6000 ms after the press.
     */
    private void showScanProgressBar(boolean show) {
        if (show) {
            show = bluetooth.start(this, mBluetoothResponsesManager);
        }
        mHandler.removeMessages(ACTION_FINISH_SCAN);
        if (show)
            mHandler.sendEmptyMessageDelayed(ACTION_FINISH_SCAN, 1000 * 6L);

    }



    /**
     * Every exit, whether by Back or by the delayed ACTION_FINISH, also stops scanning and drops
     * the connection.
     */
    @Override
    public void finish() {
        super.finish();
        bluetooth.stopScanAndDisconnect();
    }

    /**
     * Starts the serial-number request on a new thread and returns that thread so download can
     * join it.
     */
    private Thread getMac() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                HttpURLConnection connection = null;
                try {
                    // The base address comes from the hiboy.serial system property, with a
                    // built-in fallback, and "/getMac" is appended to it.
                    URL url = new URL(System.getProperty("hiboy.serial", "http://203.0.113.10:8083") + "/getMac");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // A connect or read timeout, or an HTTP error status, makes this throw, and
                    // control goes to the catch below.
                    InputStream is = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so a body "123\n" becomes "123" and
                    // parses to 123. A body with any non-digit text, or a number above
                    // Integer.MAX_VALUE, throws NumberFormatException.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    serialNumber = Integer.parseInt(response.toString());

                    isHttpSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    alert(R.string.networkError);//网络错误
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }


        });
        thread.start();
        return thread;
    }


    @Override
    protected void setActionBar() {

    }


    /**
     * Created together with the activity, before its views exist; initRcView later binds it to the
     * list.
     */
    ScanResultAdapter mScanResultAdapter = new ScanResultAdapter();

    /**
     * Shows the scanned devices from dataList and handles row clicks itself to select a device.
     */
    class ScanResultAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        List<HiboyDeviceBean> dataList = new ArrayList<>();
        RecyclerView mRecyclerView;

        void initRcView() {
            mRecyclerView = findViewById(R.id.rv);

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(this);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    recyclerView.canScrollVertically(1);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_fragment_bluetooth_adapter, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Holder deviceHolder = (Holder) holder;
            // The row position is stored as the tag so the single shared click handler can find
            // the clicked entry.
            deviceHolder.itemView.setTag(position);
            deviceHolder.itemView.setOnClickListener(this);
            HiboyDeviceBean deviceBean = dataList.get(position);

            // Only the broadcast name is shown; the holder's other views keep their layout
            // defaults.
            deviceHolder.textDeviceType.setText(deviceBean.getBoardcast());

        }


        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            // Picking a row cancels the scan timeout, so scanning continues until Connect restarts
            // it with a fresh timeout.
            mHandler.removeMessages(ACTION_FINISH_SCAN);
            selectedDeviceName = dataList.get(position).getBoardcast();
            alert(selectedDeviceName);
        }

        /**
         * Caches the four views of a row layout so binding does not look them up again.
         */
        class Holder extends RecyclerView.ViewHolder {
            TextView textBluetoothName;
            TextView textBluetoothAddress;
            ImageView imageDeviceType;
            TextView textDeviceType;

            public Holder(@NonNull View itemView) {
                super(itemView);
                textBluetoothName = itemView.findViewById(R.id.textBluetoothName);
                textBluetoothAddress = itemView.findViewById(R.id.textBluetoothAddress);
                imageDeviceType = itemView.findViewById(R.id.imageDeviceType);
                textDeviceType = itemView.findViewById(R.id.textDeviceType);

            }
        }
    }
}
