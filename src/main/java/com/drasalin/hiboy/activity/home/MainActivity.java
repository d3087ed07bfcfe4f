/*
 * Runs the app's single main screen, which swaps pages through a NavController and keeps every
 * page's views, the chosen device and its last reported state in fields of one activity. The
 * set...Fragment methods inflate a page and bind its views to those fields and to the shared
 * listeners mOnClick, mSeekBarChanged and mOnTouch. A setting change takes the object from
 * BeanUtil.copyBean(mHiboyDeviceState), edits one field and sends it with setButton, while device
 * reports reach mBluetoothResponse and are redrawn by updatePageState. Reconnecting runs scan,
 * link, password check, then ping and timing loops on mHandler; adding a device runs a separate
 * chain through mBluetoothResponseAdd, ScanResultAdapter and the server.
 */
package com.drasalin.hiboy.activity.home;

import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.base.main.sys.Console;
import com.base.util.AndroidUtil;
import com.base.util.ResourceUtil;
import com.base.widgets.SweetSwitch;
import com.drasalin.hiboy.BuildConfig;
import com.drasalin.hiboy.R;
import com.drasalin.hiboy.activity.Activity_Control_PDevice;
import com.drasalin.hiboy.activity.Activity_CustomerService;
import com.drasalin.hiboy.activity.Activity_CustomerService_Add;
import com.drasalin.hiboy.activity.Activity_EditText;
import com.drasalin.hiboy.activity.Activity_SetColor;
import com.drasalin.hiboy.activity.Activity_SetMode;
import com.drasalin.hiboy.activity.Activity_SetPDeviceCommon;
import com.drasalin.hiboy.activity.Activity_User_Info;
import com.drasalin.hiboy.activity.device.Activity_DeviceRename;
import com.drasalin.hiboy.activity.device.Activity_Tips;
import com.drasalin.hiboy.activity.device.BT_Activity_ControllerOTA;
import com.drasalin.hiboy.activity.device.BT_Activity_OTA;
import com.drasalin.hiboy.activity.external.Activity_ForgetPassword;
import com.drasalin.hiboy.activity.external.Activity_Login;
import com.drasalin.hiboy.adapter.FingerAdapter;
import com.drasalin.hiboy.bean.HiboyDeviceBean;
import com.drasalin.hiboy.bean.Product;
import com.drasalin.hiboy.dialog.DialogListener;
import com.drasalin.hiboy.dialog.Dialog_A_Confirmation;
import com.drasalin.hiboy.dialog.Dialog_A_SelectPhoto;
import com.drasalin.hiboy.dialog.Dialog_Add_Finger;
import com.drasalin.hiboy.main.activity.MyBaseActivity;
import com.drasalin.hiboy.main.bluetooth.BluetoothBaseResponse;
import com.drasalin.hiboy.main.bluetooth.BluetoothUtil;
import com.drasalin.hiboy.main.data.DataManager;
import com.drasalin.hiboy.main.data.DeviceManager;
import com.drasalin.hiboy.main.net.HttpAction;
import com.drasalin.hiboy.main.net.HttpResponseListener;
import com.drasalin.hiboy.main.util.BeanUtil;
import com.drasalin.hiboy.main.util.ImageLoaderUtils;
import com.drasalin.hiboy.main.util.MyMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannerix.bean.HiboyDeviceState;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Page views are null until the page holding them is inflated, and no code here sets them back to
 * null, so they keep pointing at the last inflated page. That is why updatePageState checks each
 * one for null before writing to it.
 */
public class MainActivity extends MyBaseActivity {
    /**
     * Request code handed to ResourceUtil.startPhotoZoom for the crop step; when a result with
     * this code and RESULT_OK comes back, onActivityResult uploads the file named by filename.
     */
    public static final int PHOTORESOULT = 7575;
    /**
     * Set from the return of startPhotoZoom in the gallery branch of onActivityResult and read
     * when the PHOTORESOULT result arrives, so the gallery result has to come first for the crop
     * upload to find a path.
     */
    public static String filename;
    /**
     * Both menu items stay null until onCreateOptionsMenu inflates the menu, so most code that
     * changes their visibility checks them first.
     */
    MenuItem actionSettings;
    MenuItem actionAddDevice;
    AdapterViewFlipper imageDevices;
    ImageView imgDeviceLogo;
    ImageView imageBluetooth;
    ImageView imageLight;
    ImageView imageLock;
    ImageView imageCruiseControl;
    ImageView imageModelControl;
    ImageView imageDeviceControl;
    ImageView imageProgress;
    SweetSwitch btnSweetSwitchZeroStart;
    SweetSwitch btnSweetSwitch;
    SeekBar seekBarControlSpeed;
    SeekBar seekBarComfortSpeed;
    TextView textUnit;
    TextView textMode;
    TextView textModeLimit;
    TextView textSpeedMax1;
    TextView textSpeedMax2;
    TextView textControlSpeedMax;
    TextView textControlSpeedMin;
    TextView textComfortSpeedMax;
    TextView textComfortSpeedMin;
    TextView textSpeedLimitMax;
    TextView textSpeedLimitMin;
    TextView textLimit;
    View lightColor;
    ImageView lightColor2;
    View angle;
    View twoWheel;
    View sensetive;
    View sportSetting;
    View speedLimtModelayout;
    TextView textTemp;
    TextView textVoltage;
    TextView textElectricity;
    TextView textSubJounery;
    TextView textCurrentUnit;
    TextView textCurrentUnit2;
    TextView textCurrentSpeed;
    TextView textRidingTime;
    View cruiseOpenHome;
    TextView textCurrentBattery;
    ImageView imgUserIcon;
    TextView textUserName;
    TextView textNoDevices;
    TextView textSearchTime;
    View btnStartScan;
    View btnAddFinger;
    View btnSyncFinger;
    ListView fingerListViwe;
    View btnFingerSetting;
    FingerAdapter mFingerAdapter;
    View imgMapBackGround;
    Dialog_Add_Finger mDialogAddFinger;
    WebView webView;
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Current samples, raw electricity divided by 64, collected once a second while the device is
     * moving and both connect flags are set; only values below 30 are kept. computeElec averages
     * them for uploads, and a successful password check replaces the list with an empty one.
     */
    private List<Double> electList = new ArrayList<>();
    /**
     * Milliseconds ridden since the last successful password check. The timing tick adds 1000 only
     * while speed is non-zero and both connect flags are set, so time standing still is not
     * counted.
     */
    private long ridingTime = 0L;
    /**
     * Wall-clock time of the last status upload. The timing tick uploads once 60000 ms have passed
     * since it, and onCheckPassword sets it to the connect time, so the first upload comes about a
     * minute after connecting.
     */
    private long lastTime = 0L;

    /**
     * Voltage in volts captured at the first report with non-zero speed after connecting, rounded
     * to one decimal; uploadDriveRecord sends it as the start voltage next to the current voltage.
     */
    private double startV = 0.0;
    /**
     * Arms the startV capture. onCheckPassword sets it, and onDeviceState clears it only after a
     * non-zero voltage was read, so a zero reading keeps it armed for the next report.
     */
    private boolean firstV = false;
    String GOOGLE_SATELLITE_URL_FORMAT = "http://mt0.google.cn/vt/lyrs=m@126&hl=zh-CN&gl=cn&x=0&y=0&z=0&s=Galil";

    /**
     * Both menu items share one listener and are told apart by id. Returning false leaves the
     * click open to the activity's normal menu handling as well.
     */
    MenuItem.OnMenuItemClickListener mMenuClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            int itemId = item.getItemId();

            if (itemId == R.id.actionSettings) {
                navController.navigate(R.id.nav_tools);
            } else if (itemId == R.id.actionAddDevice) {
                if (DataManager.isLogin()) {
                    // A live link is dropped first because the scan that the Bluetooth page starts
                    // through startBluetoothScan does nothing while mBluetoothUtil reports a
                    // connection.
                    if (mBluetoothUtil.isConnect()) {
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                    navController.navigate(R.id.nav_bluetooth);
                } else {
                    startNewActivity(new Intent(), Activity_Login.class);
                }
            }
            return false;
        }
    };
    View actionBar;
    View btnMenu1;
    View btnMenu2;
    View btnMenu3;
    View btnBack;
    View btnChangeBleName;
    /**
     * Only the release of the thumb sends anything, so one drag produces one command rather than
     * one per progress step.
     */
    SeekBar.OnSeekBarChangeListener mSeekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //数据改变
            if (DataManager.isLogin()) {
                if (seekBar == seekBarControlSpeed) {
                    // Every speed change needs the Bluetooth link plus both flags that
                    // onDeviceState sets; without them the new position is not sent and only a
                    // connect scan starts.
                    if (mBluetoothUtil.isConnect() && isDeviceConnect && isDeviceConnect2) {
                        HiboyDeviceState mData = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        // The bar is a percentage of the number shown in textControlSpeedMax,
                        // which is in the display unit. In km with a max label of 31 and progress
                        // 50, 31 × 0.5 = 15.5 rounds to 16 and 16 is sent; in miles the label is
                        // 19, 19 × 0.5 = 9.5 rounds to 10, and mileToKm turns that into 16 before
                        // sending.
                        Float percent = seekBar.getProgress() / 100f;
                        float total = Float.parseFloat(textControlSpeedMax.getText().toString());
                        Float currentSpeedF = total * percent;
                        int currentSpeed = Math.round(currentSpeedF);
                        // The minimum is read from textComfortSpeedMin; both minimum labels are
                        // set to kmToMile(3), so they hold the same number.
                        int min = Integer.parseInt(textComfortSpeedMin.getText().toString());
                        if (currentSpeed <= min) {
                            mileToKm(min);
                        } else mileToKm(currentSpeed);
                        // A result at or under the minimum is raised to it: progress 5 of a 31 km
                        // label gives 1.55, rounded to 2, which is sent as 3. The value is
                        // converted to km here because the device fields hold km.
                        currentSpeed = currentSpeed <= min ? mileToKm(min) : mileToKm(currentSpeed);
                        mData.setMaxSpeed1(currentSpeed);
                        mBluetoothUtil.setButton(mData, product.getProductId());
                        // Starts a one-second hold: while isControlSpeedUsing is true,
                        // updatePageState leaves this bar's progress alone, so a device report
                        // still carrying the old value does not move the thumb back.
                        // ACTION_ControlSpeedUsing clears the flag after 1000 ms.
                        isControlSpeedUsing = true;
                        mHandler.sendEmptyMessageDelayed(ACTION_ControlSpeedUsing, 1000);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (seekBar == seekBarComfortSpeed) {
                    if (mBluetoothUtil.isConnect() && isDeviceConnect && isDeviceConnect2) {
                        HiboyDeviceState mData = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        // Same percentage math as the control bar, against textComfortSpeedMax,
                        // whose value updatePageState sets per mode and product.
                        Float percent = seekBar.getProgress() / 100f;
                        float total = Float.parseFloat(textComfortSpeedMax.getText().toString());
                        Float currentSpeedF = total * percent;
                        int currentSpeed = Math.round(currentSpeedF);
                        int min = Integer.parseInt(textComfortSpeedMin.getText().toString());
                        // The current mode picks the field the value goes into: mode 0 writes
                        // MaxSpeed2, mode 1 writes MaxSpeed3 and mode 2 writes MaxSpeed4. Any
                        // other mode value changes no field, though setButton is still called.
                        switch (mData.getMode()) {
                            case 0:
                                currentSpeed = currentSpeed <= min ? mileToKm(min) : mileToKm(currentSpeed);
                                mData.setMaxSpeed2(currentSpeed);
                                break;
                            case 1:
                                currentSpeed = currentSpeed <= min ? mileToKm(min) : mileToKm(currentSpeed);
                                mData.setMaxSpeed3(currentSpeed);
                                break;
                            case 2:
                                currentSpeed = currentSpeed <= min ? mileToKm(min) : mileToKm(currentSpeed);
                                mData.setMaxSpeed4(currentSpeed);
                                break;
                        }
                        mBluetoothUtil.setButton(mData, product.getProductId());
                        // Same one-second hold as the control bar, cleared by
                        // ACTION_ComfortSpeedUsing.
                        isComfortSpeedUsing = true;
                        mHandler.sendEmptyMessageDelayed(ACTION_ComfortSpeedUsing, 1000);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                }
            } else {
                startNewActivity(new Intent(), Activity_Login.class);
            }
        }
    };
    /**
     * Channel name used by buildNotification; the channel id itself is the package name.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    /**
     * Touch positions of the current gesture on the picture flipper, written by mOnTouch.
     */
    float posX = 0f, curPosX = 0f;
    float posY = 0f, curPosY = 0f;
    /**
     * Device shown on the home and settings pages. Only the device switch method assigns it, so it
     * stays null until the user picks or adds a device.
     */
    HiboyDeviceBean currentDevice;
    /**
     * Product of currentDevice from DeviceManager, reassigned together with it; page setup and
     * every setButton call read its id, so they assume a device has been chosen.
     */
    Product product;
    /**
     * Created each time the devices page is inflated; onResume uses it to reload the list when
     * that page is shown again.
     */
    DeviceAdapter mDeviceAdapter;
    /**
     * Swipe detection for the picture flipper: a horizontal move of more than 25 px to the right
     * shows the previous picture and to the left the next. Down at x 100 and up after a move to
     * 140 gives +40, so showPrevious; a move to 110 gives +10 and nothing changes. Returning true
     * keeps every event of the gesture for this listener.
     */
    View.OnTouchListener mOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    posX = event.getX();
                    posY = event.getY();
                    curPosX = posX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    curPosX = event.getX();
                    curPosY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // curPosX keeps the last MOVE position, or the DOWN position when there was no
                    // MOVE, so a tap does not flip the picture.
                    if (curPosX - posX > 0 && (Math.abs(curPosX - posX) > 25)) {
                        imageDevices.showPrevious();
                    } else if (curPosX - posX < 0 && (Math.abs(curPosX - posX) > 25)) {
                        imageDevices.showNext();
                    }
                    break;
            }
            return true;
        }
    };
    View viewCruiseOpenControl;
    View viewCruiseSpeedControl;
    View viewZeroStart;
    /**
     * Set by onDeviceState when data[1] is 240 and 241 respectively, and cleared on disconnect,
     * device close and connect failure. Most setting commands need both set along with a Bluetooth
     * link.
     */
    boolean isDeviceConnect = false;
    boolean isDeviceConnect2 = false;
    /**
     * Which flow showScanProgressBar serves: ACTION_START_ADD for the add-device scan or
     * ACTION_START_CONNECT for reconnecting currentDevice. Only startBluetoothScan assigns it.
     */
    int currentAction;
    /**
     * Lets the home page start at most one automatic connect scan per visit: onPageChange clears
     * it after the first attempt and sets it again whenever the devices page is shown.
     */
    boolean autoConnect = true;
    /**
     * Hold flags for the speed controls; while the control or comfort flag is set, updatePageState
     * does not overwrite that bar's position. isLimtSpeedUsing is cleared by
     * ACTION_LimtSpeedUsing.
     */
    boolean isControlSpeedUsing;
    boolean isComfortSpeedUsing;
    boolean isLimtSpeedUsing;
    /**
     * One listener for every clickable view on every page, matched by identity or id in a single
     * else-if chain, so the first match wins. A logged-out user is sent to the login screen
     * whatever was tapped.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (DataManager.isLogin()) {
                if (view == btnMenu1) {
                    navController.navigate(R.id.nav_devices);
                } else if (view == btnMenu2) {
                    navController.navigate(R.id.nav_shop);
                } else if (view == btnMenu3) {
                    navController.navigate(R.id.nav_setUp);
                } else if (view == btnBack) {
                    // One else chain: navigating changes mNavDestination, so only the page that
                    // was shown picks the target; the setUp page without a device and any other
                    // page go to the devices page.
                    if (mNavDestination.getId() == R.id.nav_bluetooth) {
                        navController.navigate(R.id.nav_devices);
                    } else if (mNavDestination.getId() == R.id.nav_home) {
                        navController.navigate(R.id.nav_devices);
                    } else if (mNavDestination.getId() == R.id.nav_tools) {
                        navController.navigate(R.id.nav_setUp);
                    } else if (mNavDestination.getId() == R.id.nav_setUp && currentDevice != null) {
                        navController.navigate(R.id.nav_home);
                    } else if (mNavDestination.getId() == R.id.nav_map) {
                        resetMap();
                        navController.navigate(R.id.nav_home);
                    } else {
                        navController.navigate(R.id.nav_devices);
                    }
                } else if (view == btnStartScan) {
                    startBluetoothScan(ACTION_START_ADD);
                } else if (view.getId() == R.id.btnDeleteDevice) {
                    deleteDevice();
                } else if (view.getId() == R.id.btnResetDevice) {
                    mBluetoothUtil.resetDevice();
                } else if (view.getId() == R.id.btnDeviceUpgrade) {
                    // The link is closed before opening an upgrade screen, which receives
                    // currentDevice serialised to JSON under the key "device".
                    mBluetoothUtil.stopScanAndDisconnect();
                    startNewActivity(new Intent().putExtra("device", JSONObject.toJSONString(currentDevice)), BT_Activity_OTA.class);
                } else if (view.getId() == R.id.btnControllerUpgrade) {
                    mBluetoothUtil.stopScanAndDisconnect();
                    startNewActivity(new Intent().putExtra("device", JSONObject.toJSONString(currentDevice)), BT_Activity_ControllerOTA.class);
                } else if (view == btnSweetSwitchZeroStart) {
                    // Toggle pattern used by the switches and icons below: with a full link, take
                    // the object from BeanUtil.copyBean, flip one field and send it with setButton
                    // and the product id.
                    if (mBluetoothUtil.isConnect() && isDeviceConnect && isDeviceConnect2) {
                        HiboyDeviceState mData = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        mData.setZeroStart(!mData.getZeroStart());
                        mBluetoothUtil.setButton(mData, product.getProductId());
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == imageLight) {
                    if (mBluetoothUtil.isConnect() && isDeviceConnect && isDeviceConnect2) {
                        HiboyDeviceState mData = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        // With the motor lock on, the light cannot be toggled and a tip is shown
                        // instead.
                        if (mData.getElectronicMachineryLock()) {
                            alert(R.string.lockTip);
                            return;
                        }
                        mData.setStartLight(!mData.getStartLight());
                        mBluetoothUtil.setButton(mData, product.getProductId());
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == imageBluetooth) {
                    // The Bluetooth icon toggles the connection: tapping while linked disconnects
                    // and redraws, otherwise a connect scan starts.
                    if (mBluetoothUtil.isConnect()) {
                        mBluetoothUtil.stopScanAndDisconnect();
                        updatePageState();
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == imageLock) {
                    if (mBluetoothUtil.isConnect() && isDeviceConnect && isDeviceConnect2) {
                        HiboyDeviceState mData = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        boolean isLock = !mData.getElectronicMachineryLock();
                        mData.setElectronicMachineryLock(isLock);
                        mBluetoothUtil.setButton(mData, product.getProductId());
                        // Turning the lock on also schedules ACTION_LOCK_STOP_CONNECT, which
                        // disconnects one second later; turning it off keeps the link.
                        if (isLock) {
                            mHandler.sendEmptyMessageDelayed(ACTION_LOCK_STOP_CONNECT, 1000);
                        }
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == btnSweetSwitch || view == imageCruiseControl) {
                    if (mBluetoothUtil.isConnect() && isDeviceConnect && isDeviceConnect2) {
                        HiboyDeviceState mData = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        // Switching cruise on needs a confirmation dialog and sends only on
                        // confirm; switching it off sends at once. The dialog callback edits the
                        // same mData captured here.
                        if (!mData.getConstantSpeed()) {
                            new Dialog_A_Confirmation(getContext(), new DialogListener() {
                                @Override
                                public void onConfirm(Integer type, Object data) {
                                    mData.setConstantSpeed(!mData.getConstantSpeed());
                                    mBluetoothUtil.setButton(mData, product.getProductId());
                                }

                                @Override
                                public void onCancel(Integer type) {

                                }
                            }).show(R.string.cruiseControlTip2, 111);
                        } else {
                            mData.setConstantSpeed(!mData.getConstantSpeed());
                            mBluetoothUtil.setButton(mData, product.getProductId());
                        }
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == textUnit || view == textCurrentSpeed || view == textSubJounery) {
                    // Tapping the unit label, current speed or trip distance flips the unit flag
                    // on the device; kmToMile, mileToKm and getUnit all read that flag from
                    // mHiboyDeviceState.
                    if (mBluetoothUtil.isConnect() && isDeviceConnect && isDeviceConnect2) {
                        HiboyDeviceState mData = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        mData.setUnit(!mData.getUnit());
                        mBluetoothUtil.setButton(mData, product.getProductId());
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == textMode || view == imageModelControl) {
                    if (mBluetoothUtil.isConnect() && isDeviceConnect && isDeviceConnect2) {
                        HiboyDeviceState mData = BeanUtil.copyBean(mHiboyDeviceState, HiboyDeviceState.class);
                        // Mode cycling depends on product id. For the listed ids the mode goes 0
                        // to 1 to 2 to 0: from 2, 2 + 1 == 3 gives 0. For id 13 it alternates 0
                        // and 1. For every other id it alternates 1 and 2, and a mode of 0 moves
                        // to 1. For the listed ids a mode outside 0 to 2 is left as it is.
                        if (DeviceManager.getProduct(currentDevice).getProductId() == 0 || DeviceManager.getProduct(currentDevice).getProductId() == 8 || DeviceManager.getProduct(currentDevice).getProductId() == 5 || DeviceManager.getProduct(currentDevice).getProductId() == 10 || DeviceManager.getProduct(currentDevice).getProductId() == 11 || DeviceManager.getProduct(currentDevice).getProductId() == 12 || DeviceManager.getProduct(currentDevice).getProductId() == 14 || DeviceManager.getProduct(currentDevice).getProductId() == 15 || DeviceManager.getProduct(currentDevice).getProductId() == 20 || DeviceManager.getProduct(currentDevice).getProductId() == 25) {
                            if (mData.getMode() + 1 == 3) {
                                mData.setMode(0);
                            } else if (mData.getMode() + 1 == 1) {
                                mData.setMode(1);
                            } else if (mData.getMode() + 1 == 2) {
                                mData.setMode(2);
                            }
                        } else if (DeviceManager.getProduct(currentDevice).getProductId() == 13) {
                            mData.setMode(mData.getMode().intValue() + 1 == 2 ? 0 : mData.getMode().intValue() + 1);
                        }else {
                            mData.setMode(mData.getMode().intValue() + 1 == 3 ? 1 : mData.getMode().intValue() + 1);
                        }

                        mBluetoothUtil.setButton(mData, product.getProductId());
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view.getId() == R.id.btnModifyDeviceName) {
                    startNewActivity(new Intent().putExtra("action", "modifyDeviceName").putExtra("device", JSONObject.toJSONString(currentDevice)), Activity_EditText.class);
                } else if (view == imgUserIcon) {
                    // checkCamera gets request code 1111; if it does not pass now,
                    // onRequestPermissionsResult with 1111 opens the photo dialog once every
                    // permission is granted.
                    if (AndroidUtil.checkCamera(MainActivity.this, 1111)) {

                        new Dialog_A_SelectPhoto(MainActivity.this).show();
                    }
                } else if (view == lightColor) {
                    // These editor screens need only a Bluetooth link, not the two device flags,
                    // and receive the product id and the current state as JSON.
                    if (mBluetoothUtil.isConnect()) {
                        //设置颜色
                        startNewActivity(new Intent().putExtra("productId", product.getProductId()).putExtra("data", JSONObject.toJSONString(mHiboyDeviceState)), Activity_SetColor.class);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }

                } else if (view == angle) {
                    //设置夹角
                    if (mBluetoothUtil.isConnect()) {
                        // The usesMode values 0, 1, 2 and 3 tell Activity_SetPDeviceCommon which
                        // of the four entries opened it.
                        startNewActivity(new Intent().putExtra("productId", product.getProductId()).putExtra("usesMode", 0).putExtra("data", JSONObject.toJSONString(mHiboyDeviceState)), Activity_SetPDeviceCommon.class);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == twoWheel) {
                    if (mBluetoothUtil.isConnect()) {
                        Console.log("wheel",""+mHiboyDeviceState.getTwoWheel());

                        //设置两轮平衡
                        startNewActivity(new Intent().putExtra("productId", product.getProductId()).putExtra("usesMode", 1).putExtra("data", JSONObject.toJSONString(mHiboyDeviceState)), Activity_SetPDeviceCommon.class);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == sensetive) {
                    //设置灵敏度
                    if (mBluetoothUtil.isConnect()) {
                        startNewActivity(new Intent().putExtra("productId", product.getProductId()).putExtra("usesMode", 2).putExtra("data", JSONObject.toJSONString(mHiboyDeviceState)), Activity_SetPDeviceCommon.class);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == sportSetting) {
                    //设置运动模式
                    if (mBluetoothUtil.isConnect()) {
                        startNewActivity(new Intent().putExtra("productId", product.getProductId()).putExtra("usesMode", 3).putExtra("data", JSONObject.toJSONString(mHiboyDeviceState)), Activity_SetPDeviceCommon.class);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == imageDeviceControl) {
                    if (mBluetoothUtil.isConnect()) {
                        startNewActivity(new Intent(), Activity_Control_PDevice.class);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == speedLimtModelayout) {
                    //设置限速模式
                    if (mBluetoothUtil.isConnect()) {
                        startNewActivity(new Intent().putExtra("productId", product.getProductId()).putExtra("data", JSONObject.toJSONString(mHiboyDeviceState)), Activity_SetMode.class);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == textNoDevices) {
                    navController.navigate(R.id.nav_bluetooth);
                } else if (view.getId() == R.id.btnRefresh) {
                    //刷新页面
                    if (webView != null) {
                        webView.reload();
                    }
                } else if (view.getId() == R.id.btnGobackPage) {
                    //返回上一页
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else if (webView != null && !webView.canGoBack()) {
                        MainActivity.this.onBackPressed();
                    }

                } else if (view.getId() == R.id.btnForwardPage) {
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward();
                    }
                } else if (view.getId() == R.id.btnSignOut) {
                    // The login screen is started before DataManager.logout clears the session.
                    startNewActivity(new Intent(), Activity_Login.class);
                    DataManager.logout();
                } else if (view.getId() == R.id.btnForgetPassword) {
                    startNewActivity(new Intent().putExtra("account", DataManager.getApp().getEmail()), Activity_ForgetPassword.class);
                } else if (view.getId() == R.id.btnChangeUsername) {
                    startNewActivity(new Intent().putExtra("action", "modifyUserName"), Activity_EditText.class);
                } else if (view.getId() == R.id.accountInfo) {
                    startNewActivity(new Intent(), Activity_User_Info.class);
                } else if (view.getId() == R.id.userFeedback) {
                    startNewActivity(new Intent(), Activity_CustomerService_Add.class);
                } else if (view == imgUserIcon) {
                    if (AndroidUtil.checkCamera(MainActivity.this, 1111)) {
                        new Dialog_A_SelectPhoto(MainActivity.this).show();
                    }
                } else if (view.getId() == R.id.userFeedbackList) {
                    startNewActivity(new Intent(), Activity_CustomerService.class);
                } else if (view.getId() == R.id.deviceSetting) {
                    // Device settings open only when a device is chosen; otherwise a tip is shown.
                    if (currentDevice != null)
                        navController.navigate(R.id.nav_tools);
                    else {
                        alert(R.string.currentIsNull);
                    }
                } else if (view == imgMapBackGround) {
                    // the map background has no action
                } else if (view == btnFingerSetting) {
                    if (mBluetoothUtil.isConnect()) {
                        navController.navigate(R.id.nav_finger);
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == btnAddFinger) {
                    if (mBluetoothUtil.isConnect()) {
                        // Shows the add-finger dialog, plays the prompt sound and then calls
                        // test() on the Bluetooth helper.
                        mDialogAddFinger.show(getStr(R.string.pressFinger), 100);
                        MyMedia.play(R.raw.press_finger);
                        mBluetoothUtil.test();
                    } else {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view == btnSyncFinger) {
                    // With a link this button does nothing here; without one it starts a connect
                    // scan.
                    if (!mBluetoothUtil.isConnect()) {
                        startBluetoothScan(ACTION_START_CONNECT);
                    }
                } else if (view.getId() == R.id.btnLogOff) {
                    // Account deletion needs confirmation; only a successful delUser response
                    // leads to the login screen and logout, and a failure message goes to
                    // HttpAction.decode.
                    new Dialog_A_Confirmation(getContext(), new DialogListener() {
                        @Override
                        public void onConfirm(Integer type, Object data) {
                            HttpAction.getInstance().delUser(new HttpResponseListener() {
                                @Override
                                public void doResponseSuccess(int code, Object data) throws InterruptedException {
                                    startNewActivity(new Intent(), Activity_Login.class);
                                    DataManager.logout();
                                }
                                @Override
                                public void doResponseFalse(int code, String message) {
                                    HttpAction.decode(message);
                                }
                            }, 111);
                        }

                        @Override
                        public void onCancel(Integer type) {

                        }
                    }).show(R.string.logOffTip, 111);
                } else if (view == btnChangeBleName) {
                    // The link is closed before the rename screen opens.
                    if (mBluetoothUtil.isConnect()) {
                        mBluetoothUtil.stopScanAndDisconnect();
                    }
                    startNewActivity(new Intent(), Activity_DeviceRename.class);
                }
            } else {
                startNewActivity(new Intent(), Activity_Login.class);
            }
        }
    };
    /**
     * Created during field initialisation, so the no-argument Handler binds to the thread building
     * the activity. Its delayed messages drive the scan timeout, the ping loop, the speed-bar
     * holds, ride timing and the disconnect after locking.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_FINISH_SCAN:
                    showScanProgressBar(false);
                    mBluetoothUtil.stopScanAndDisconnect();
                    break;
                // Ping loop: while linked, send a ping and repost the message every 1000 ms. It
                // ends once the link is gone or getJLCar() returns true.
                case ACTION_START_PING:
                    if (!mBluetoothUtil.isConnect() || mHiboyDeviceState.getJLCar()) {
                        mHandler.removeMessages(ACTION_START_PING);
                    } else {
                        MainActivity.this.mBluetoothUtil.sendPing();
                        mHandler.sendEmptyMessageDelayed(ACTION_START_PING, 1000);
                    }
                    break;
                case ACTION_ControlSpeedUsing:
                    isControlSpeedUsing = false;
                    break;
                case ACTION_ComfortSpeedUsing:
                    isComfortSpeedUsing = false;
                    break;
                case ACTION_LimtSpeedUsing:
                    isLimtSpeedUsing = false;
                    break;
                // The work runs through runOnUiThread so it can touch views, and the tick reposts
                // itself after every pass, whether or not any time was counted.
                case ACTION_START_TIMING:
                    runOnUiThread(() -> {
                        if (mHiboyDeviceState.getSpeed() != null && mHiboyDeviceState.getSpeed() != 0 && isDeviceConnect && isDeviceConnect2) {
                            // Counting needs a non-null, non-zero speed and both device flags.
                            // After 125 counted ticks ridingTime is 125000 and the label reads
                            // "02:05".
                            ridingTime += 1000;
                            if (textRidingTime != null) {
                                // Whole minutes and seconds of the ride, so minutes go past 60.
                                // 骑行时间格式化成 mm:ss
                                String s = String.format(Locale.US, "%02d:%02d", ridingTime / 60000, ridingTime / 1000 % 60);
                                textRidingTime.setText(s);
                            }
                            // Electricity is scaled by 1/64 before storing: a raw 640 becomes 10.0
                            // and is kept, while a raw 1920 becomes 30.0 and is dropped because
                            // only values below 30 count.
                            if (mHiboyDeviceState.getElectricity().doubleValue() / 64 < 30) {
                                electList.add(mHiboyDeviceState.getElectricity().doubleValue() / 64);
                            }
                        }
                        // The minute check runs on every tick, moving or not, so a linked device
                        // uploads its status about every 60 s; uploadDeviceStatus(true) also sends
                        // a ride record when the status upload succeeds.
                        long currentTime = new Date().getTime();
                        if (mHiboyDeviceState != null && currentTime - lastTime >= 60000) {
                            lastTime = currentTime;
                            uploadDeviceStatus(true);
                        }
                        // The tick posts itself again. disconnectListener and deviceClose stop the
                        // loop with removeMessages(ACTION_START_TIMING).
                        mHandler.sendEmptyMessageDelayed(ACTION_START_TIMING, 1000);
                    });
                    break;
                case ACTION_LOCK_STOP_CONNECT:
                    mBluetoothUtil.stopScanAndDisconnect();
                    break;
            }
        }
    };
    /**
     * Message codes for mHandler; final ints with constant initialisers, so they can serve as case
     * labels. finish uses code 88, which none of these share.
     */
    final int ACTION_FINISH_SCAN = 0;
    final int ACTION_START_ADD = 1;
    final int ACTION_START_CONNECT = 2;
    final int ACTION_START_PING = 3;
    final int ACTION_ControlSpeedUsing = 4;
    final int ACTION_ComfortSpeedUsing = 5;
    final int ACTION_LimtSpeedUsing = 6;
    final int ACTION_START_TIMING = 7;
    final int ACTION_LOCK_STOP_CONNECT = 8;

    /**
     * Posted from setSettingFragment so updatePageState runs once the new settings view is
     * attached.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updatePageState();
        }
    };
    /**
     * Pictures shown by the device flipper; setDevicesFragment replaces this array with a single
     * picture when its build flag is set.
     */
    int[] images = {R.drawable.a_s2r_home, R.drawable.a_s2_max_home, R.drawable.a_ks4_home, R.drawable.a_ks4_pro_home, R.drawable.a_max3_home, R.drawable.a_max_pro_home, R.drawable.a_s2r_plus_home, R.drawable.a_c1_home};
    /**
     * Formats to one decimal, e.g. a raw voltage of 365 divided by 10f shows "36.5".
     */
    DecimalFormat df = new DecimalFormat("0.0");
    BluetoothUtil mBluetoothUtil=BluetoothUtil.getInstance();
    ScanResultAdapter mScanResultAdapter;
    /**
     * Scan limits in ms: 16 s for the add scan, which ct also counts down, and 5 s for the
     * reconnect scan.
     */
    int scanTime = 16 * 1000;
    int scanConnectTime = 5 * 1000;
    NavController navController;
    NavDestination mNavDestination;
    /**
     * Latest device state, read by every view update and upload. It is replaced by the cached
     * state on a device switch only while unlinked, and handed to mBluetoothUtil after a
     * successful password check and on the ACTION_STOP_THIRD_PAGE broadcast.
     */
    HiboyDeviceState mHiboyDeviceState = new HiboyDeviceState();
    /**
     * Device being added, picked from the scan list; its mac, broadcast name, connect password,
     * serial code and server id are filled in step by step during the add flow.
     */
    HiboyDeviceBean initDevice;
    /**
     * Listener for the add flow: the scan lists candidates, a row tap links to one, the password
     * check runs, then uploadDevice registers it with the server and initSuccess switches to it.
     */
    BluetoothBaseResponse mBluetoothResponseAdd = new BluetoothBaseResponse() {
        // Result of the device upload: null until a response arrives, true on success, false on
        // failure.
        Boolean uploadState = null;


        @Override
        public void leScanListener(String mac, String broadcast) {
            super.leScanListener(mac, broadcast);
            // 搜索
            if (broadcast.startsWith("Hi")) {
                HiboyDeviceBean device = new HiboyDeviceBean();
                device.setMac(mac);
                device.setBoardcast(broadcast);
                device.setIsFingerprint(false);
                mScanResultAdapter.dataList.add(device);
                runOnUiThread(() -> {
                    mScanResultAdapter.notifyDataSetChanged();
                });
            }
        }

        @Override
        public void connectFailListener(int status, String msg) {
            super.connectFailListener(status, msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //停止蓝牙
                    mBluetoothUtil.setConnect(false);
                    alert(R.string.connectFail);
                    getLoading().dismiss();
                }
            });
        }

        @Override
        public void disconnectListener(String mac, String broadcast) {
            super.disconnectListener(mac, broadcast);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBluetoothUtil.setConnect(false);
                    getLoading().dismiss();
                }
            });
        }

        @Override
        public void deviceClose(String mac, String broadcast) {
            super.deviceClose(mac, broadcast);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBluetoothUtil.setConnect(false);
                    getLoading().dismiss();
                }
            });
        }

        @Override
        public void connectListener(String mac, String broadcast) {
            super.connectListener(mac, broadcast);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //连接上后匹配设备
                    initDevice.setBoardcast(broadcast);
                    initDevice.setMac(mac);
                    mBluetoothUtil.checkPassword(initDevice.getConnectPassword());
                }
            });
        }

        @Override
        public void onHasFinger(int status, boolean has) {
            super.onHasFinger(status, has);
            // Fingerprint support is recorded only when the reply status is 0.
            if (status == 0) {
                initDevice.setIsFingerprint(has);
            }

        }

        @Override
        public void onCheckPassword(int status, boolean ok) {
            super.onCheckPassword(status, ok);
            // A correct password with status 0 closes the link before the server upload; a wrong
            // one shows a tip and closes it too. A non-zero status with ok true does neither.
            if (status == 0 && ok) {
                mBluetoothUtil.stopScanAndDisconnect();
                uploadDevice();
            }
            if (!ok) {
                alert(R.string.deviceConnectPasswordError);
                mBluetoothUtil.stopScanAndDisconnect();
            }
        }

        // Two chained server calls: uploadDevice returns the new device id, which is stored with
        // type 0 and the product name as the default name; changeDeviceInfo then saves these, and
        // only its success reaches initSuccess. An error in either call goes to HttpAction.decode.
        void uploadDevice() {
            //验证密码通过后上传设备
            HttpAction.getInstance().uploadDevice(new HttpResponseListener() {
                @Override
                public void doResponseSuccess(int code, Object data) {
                    uploadState = true;
                    initDevice.setDeviceId(data.toString());
                    initDevice.setDeviceType(0);
                    initDevice.setDeviceName(DeviceManager.getProduct(initDevice).getProductName());
                    HttpAction.getInstance().changeDeviceInfo(new HttpResponseListener() {
                        @Override
                        public void doResponseFalse(int code, String message) {
                            HttpAction.decode(message);
                        }

                        @Override
                        public void doResponseSuccess(int code, Object data) {
                            initSuccess(initDevice);
                        }
                    }, 0, initDevice);
                }

                @Override
                public void doResponseFalse(int code, String message) {
                    HttpAction.decode(message);
                    uploadState = false;
                }
            }, 0, initDevice);
        }

        // On a successful upload, closes any link and switches to the new device on the UI thread,
        // which opens the home page for it.
        void initSuccess(HiboyDeviceBean bean) {
            if (uploadState) {
                alert(R.string.deviceInitSuccess);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothUtil.stopScanAndDisconnect();
                        changeHiboyDevice(bean);
                    }
                });
            } else {
                alert(R.string.deviceInitFail);
            }
        }

    };
    /**
     * Listener for reconnecting currentDevice: the scan matches its broadcast name, links, checks
     * the password and then starts the loops; link loss clears the flags and uploads an offline
     * status.
     */
    BluetoothBaseResponse mBluetoothResponse = new BluetoothBaseResponse() {
        @Override
        public void leScanListener(String mac, String broadcast) {
            super.leScanListener(mac, broadcast);
            // 搜索
            if (mBluetoothUtil.isScan() && broadcast.equals(currentDevice.getBoardcast())) {
                // setConnect(true) and showScanProgressBar(false) come before connect: with the
                // connect action set, the latter clears the scan flag, drops the pending
                // ACTION_FINISH_SCAN and pops the connect page, so the timeout cannot close the
                // new link.
                mBluetoothUtil.setConnect(true);
                updatePageState();
                showScanProgressBar(false);
                mBluetoothUtil.connect(mac, this);
            }
        }

        @Override
        public void connectListener(String mac, String broadcast) {
            super.connectListener(mac, broadcast);
            // The password is sent as soon as the link is up; the loops start only when
            // onCheckPassword reports it accepted.
            mBluetoothUtil.checkPassword(currentDevice.getConnectPassword());
            updatePageState();
        }

        @Override
        public void disconnectListener(String mac, String broadcast) {
            super.disconnectListener(mac, broadcast);
            mBluetoothUtil.setConnect(false);
            // Clears both device flags and stops the ride timer before redrawing, then uploads an
            // offline status from the last known state.
            isDeviceConnect = false;
            isDeviceConnect2 = false;
            mHandler.removeMessages(ACTION_START_TIMING);
            updatePageState();

            if (mHiboyDeviceState != null) uploadDeviceStatus(false);
        }

        @Override
        public void deviceClose(String mac, String broadcast) {
            super.deviceClose(mac, broadcast);
            mBluetoothUtil.setConnect(false);
            isDeviceConnect = false;
            isDeviceConnect2 = false;
            mHandler.removeMessages(ACTION_START_TIMING);
            updatePageState();
            if (mHiboyDeviceState != null) uploadDeviceStatus(false);
        }

        @Override
        public void connectFailListener(int status, String msg) {
            super.connectFailListener(status, msg);
            isDeviceConnect = false;
            isDeviceConnect2 = false;
            mBluetoothUtil.setConnect(false);
            alert(R.string.connectFail);
            updatePageState();
        }

        @Override
        public void onCheckPassword(int status, boolean ok) {
            super.onCheckPassword(status, ok);
            if (status == 0 && ok) {
                // An accepted password starts a new ride: ride time, upload clock, start-voltage
                // capture and current samples are reset before the ping and timing loops start,
                // each with an undelayed first message.
                ridingTime = 0L;
                lastTime = new Date().getTime();
                firstV = true;
                electList = new ArrayList<>();
                mBluetoothUtil.setHiboyDeviceState(mHiboyDeviceState);
                mHandler.sendEmptyMessage(ACTION_START_PING);
                mHandler.sendEmptyMessage(ACTION_START_TIMING);
            } else {
                // failed
                alert(R.string.connectFail);
                mBluetoothUtil.stopScanAndDisconnect();
            }
        }

        @Override
        public void onDeviceState(int[] data) {
            super.onDeviceState(data);
            // Reports with data[1] equal to 240 or 241 set the matching flag; nothing in this
            // method clears them.
            if (data[1] == 240) {
                isDeviceConnect = true;

            }
            if (data[1] == 241) {
                isDeviceConnect2 = true;
            }
            updatePageState();

            // 记录开始骑行时的电压
            if (firstV && mHiboyDeviceState.getSpeed() != 0) {
                // Start voltage is raw / 10 rounded half up to one decimal, so 365 gives 36.5.
                // Capture waits for the first report with speed other than 0.
                startV = new BigDecimal(mHiboyDeviceState.getVoltage().doubleValue() / 10.0)
                        .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (startV != 0) {
                    firstV = false;
                }
            }
        }
    };


    /**
     * The receiver for ACTION_STOP_THIRD_PAGE is registered only on API 26 and above, matching the
     * unregister in onDestroy; init then sets up the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //动态注册广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter mIntentFilter = new IntentFilter("ACTION_STOP_THIRD_PAGE");
            //只接收本应用内的广播
            registerReceiver(mBroadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        init(this, R.layout.activity_main);
    }

    /**
     * Binds only the top-bar views that every page shares; each page's own views are bound by its
     * set...Fragment method.
     */
    @Override
    protected void initView() {
        actionBar = findViewById(R.id.actionBar);
        btnMenu1 = findViewById(R.id.btnMenu1);
        btnMenu2 = findViewById(R.id.btnMenu2);
        btnMenu3 = findViewById(R.id.btnMenu3);
        btnBack = findViewById(R.id.btnBack);

    }

    /**
     * The destination listener is the only place mNavDestination is assigned, and it calls
     * onPageChange after each switch; every method that reads mNavDestination relies on a first
     * destination having been reported.
     */
    @Override
    protected void setActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // nav_devices is the only top-level destination, so navigating up from it opens the
        // drawer.
        mAppBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_devices).setDrawerLayout(drawer).build();
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            mNavDestination = destination;
            onPageChange();
        });
    }

    /**
     * onPageChange runs again here so the newly created menu items get the visibility the current
     * page wants.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        actionSettings = menu.findItem(R.id.actionSettings);
        actionAddDevice = menu.findItem(R.id.actionAddDevice);

        actionSettings.setOnMenuItemClickListener(mMenuClick);
        actionAddDevice.setOnMenuItemClickListener(mMenuClick);
        onPageChange();
        return true;

    }

    /**
     * Resets the bar, back button, menu buttons and items to the default, then adjusts for the
     * page. On home an automatic connect scan starts once if a device is chosen and unlinked; on
     * devices a running scan is stopped and autoConnect rearmed; the connect page hides all bar
     * controls; the Bluetooth page drops any link; shop and map hide the bar.
     */
    void onPageChange() {
        int id = mNavDestination.getId();
        if (actionSettings != null)
            actionSettings.setVisible(false);
        if (actionAddDevice != null)
            actionAddDevice.setVisible(false);

        actionBar.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        btnMenu1.setVisibility(View.VISIBLE);
        btnMenu2.setVisibility(View.VISIBLE);
        btnMenu3.setVisibility(View.VISIBLE);

        if (id == R.id.nav_home) {
            if (actionSettings != null)
                actionSettings.setVisible(true);
            if (currentDevice != null) {
                if (!mBluetoothUtil.isConnect() && autoConnect) {
                    startBluetoothScan(ACTION_START_CONNECT);
                    autoConnect = false;
                }
            }
            btnBack.setVisibility(View.INVISIBLE);
            actionAddDevice.setVisible(false);
            actionSettings.setVisible(false);
        } else if (id == R.id.nav_devices) {
            if (mBluetoothUtil.isScan()) {
                showScanProgressBar(false);
            }
            autoConnect = true;
            btnBack.setVisibility(View.INVISIBLE);
        } else if (id == R.id.nav_connect) {
            actionBar.setVisibility(View.INVISIBLE);
            btnBack.setVisibility(View.INVISIBLE);
            btnMenu1.setVisibility(View.INVISIBLE);
            btnMenu2.setVisibility(View.INVISIBLE);
            btnMenu3.setVisibility(View.INVISIBLE);
        } else if (id == R.id.nav_bluetooth) {
            if (mBluetoothUtil.isConnect()) {
                mBluetoothUtil.stopScanAndDisconnect();
            }
        } else if (id == R.id.nav_shop) {
            btnBack.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
        } else if (id == R.id.nav_map) {

            actionBar.setVisibility(View.GONE);

        }
    }

    @Override
    protected void initData() {
        AndroidUtil.checkLocation(this);
    }

    @Override
    protected void setListener() {

        btnMenu1.setOnClickListener(mOnClick);
        btnMenu2.setOnClickListener(mOnClick);
        btnMenu3.setOnClickListener(mOnClick);
        btnBack.setOnClickListener(mOnClick);

    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration) || super.onSupportNavigateUp();
    }

    /**
     * Coming back to the devices page reloads the list, and coming back to the setup page reloads
     * the avatar and nick name. When logged out, the devices page shows an empty list with the
     * flipper.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DataManager.isLogin()) {
            if (mNavDestination.getId() == R.id.nav_devices && mDeviceAdapter != null) {
                mDeviceAdapter.getDeviceList();
            }
            //切换图标
            if (mNavDestination.getId() == R.id.nav_setUp) {
                ImageLoaderUtils.loadUserIcon(DataManager.getCurrentUser().getAvater(), imgUserIcon);
                textUserName.setText(DataManager.getCurrentUser().getNickName());
            }


        } else {
            // 需要登录
            if (mNavDestination.getId() == R.id.nav_devices && mDeviceAdapter != null) {
                mDeviceAdapter.dataList = new ArrayList<>();
                runOnUiThread(() -> {
                    textNoDevices.setVisibility(mDeviceAdapter.dataList.isEmpty() ? View.VISIBLE : View.GONE);
                    if (mDeviceAdapter.dataList.isEmpty()) {
                        imageDevices.setVisibility(View.VISIBLE);
                        imageDevices.startFlipping();
                    } else {
                        imageDevices.setVisibility(View.GONE);
                        imageDevices.stopFlipping();
                        if (actionAddDevice != null)
                            actionAddDevice.setVisible(true);
                    }
                    mDeviceAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate from API 26 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Exit needs two back presses within 1.5 s: the first call posts message 88 with a 1500 ms
     * delay and shows a tip, and a call while 88 is still pending finishes. A second call after 2
     * s finds nothing pending and starts over.
     */
    @Override
    public void finish() {
        if (mHandler.hasMessages(88)) {
            super.finish();
        } else {
            mHandler.sendEmptyMessageDelayed(88, 1500);
            alert(R.string.pressAgainToExitApp);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mNavDestination != null) {
            if (mNavDestination.getId() == R.id.nav_connect) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Binds the home page's controls to mOnClick, adjusts for product 1 and draws the current
     * state at once.
     */
    public View setHomeFragment(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.activity_main_fragment_home, container, false);

        imageBluetooth = view.findViewById(R.id.imageBluetooth);
        imageLight = view.findViewById(R.id.imageLight);
        imageLock = view.findViewById(R.id.imageLock);
        imageCruiseControl = view.findViewById(R.id.imageCruiseControl);
        imageModelControl = view.findViewById(R.id.imageModelControl);
        imageDeviceControl = view.findViewById(R.id.imageDeviceControl);
        imgDeviceLogo = view.findViewById(R.id.imgDeviceLogo);
        textSubJounery = view.findViewById(R.id.textSubJounery);
        textCurrentBattery = view.findViewById(R.id.textCurrentBattery);
        textRidingTime = view.findViewById(R.id.textRidingTime);
        textCurrentUnit = view.findViewById(R.id.textCurrentUnit);
        textCurrentUnit2 = view.findViewById(R.id.textCurrentUnit2);
        textCurrentSpeed = view.findViewById(R.id.textCurrentSpeed);
        imgMapBackGround = view.findViewById(R.id.imgMapBackGround);
        cruiseOpenHome = view.findViewById(R.id.cruiseOpenHome);
        textCurrentSpeed.setOnClickListener(mOnClick);
        textSubJounery.setOnClickListener(mOnClick);
        imageBluetooth.setOnClickListener(mOnClick);
        imageLight.setOnClickListener(mOnClick);
        imageLock.setOnClickListener(mOnClick);
        imageCruiseControl.setOnClickListener(mOnClick);
        imageModelControl.setOnClickListener(mOnClick);
        imageDeviceControl.setOnClickListener(mOnClick);
        textCurrentUnit.setOnClickListener(mOnClick);
        textCurrentUnit2.setOnClickListener(mOnClick);
        imgMapBackGround.setOnClickListener(mOnClick);
        // Product 1 has no motor lock button, and has the remote drive.
        if (product.getProductId() == 1) {
            imageLock.setVisibility(View.GONE);
            imageDeviceControl.setVisibility(View.VISIBLE);
        }
        updatePageState();
        return view;
    }

    //蓝牙页面
    public View setBluetoothFragment(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_main_fragment_bluetooth, container, false);
        imageProgress = view.findViewById(R.id.imageProgress);
        btnStartScan = view.findViewById(R.id.btnStartScan);
        textSearchTime = view.findViewById(R.id.searchTime);
        btnStartScan.setOnClickListener(mOnClick);
        mScanResultAdapter = new ScanResultAdapter();
        mScanResultAdapter.initRcView(view);
        updatePageState();
        startBluetoothScan(ACTION_START_ADD);
        return view;
    }

    //设置页面
    public View setSettingFragment(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_main_fragment_tools, container, false);
        btnSweetSwitch = view.findViewById(R.id.btnSweetSwitch);
        btnSweetSwitch.setOnClickListener(mOnClick);
        seekBarControlSpeed = view.findViewById(R.id.seekBarControlSpeed);
        textSpeedMax1 = view.findViewById(R.id.textSpeedMax1);
        seekBarControlSpeed.setOnSeekBarChangeListener(mSeekBarChanged);
        textControlSpeedMax = view.findViewById(R.id.textControlSpeedMax);
        textControlSpeedMin = view.findViewById(R.id.textControlSpeedMin);
        textControlSpeedMin.setText("" + kmToMile(3));
        textControlSpeedMax.setText("" + kmToMile(31));
        viewCruiseOpenControl = view.findViewById(R.id.viewCruiseOpenControl);
        viewCruiseSpeedControl = view.findViewById(R.id.viewCruiseSpeedControl);
        textMode = view.findViewById(R.id.textMode);
        textModeLimit = view.findViewById(R.id.textModeLimit);
        textMode.setOnClickListener(mOnClick);
        textSpeedMax2 = view.findViewById(R.id.textSpeedMax2);
        seekBarComfortSpeed = view.findViewById(R.id.seekBarComfortSpeed);
        seekBarComfortSpeed.setOnSeekBarChangeListener(mSeekBarChanged);
        textComfortSpeedMin = view.findViewById(R.id.textComfortSpeedMin);
        textComfortSpeedMax = view.findViewById(R.id.textComfortSpeedMax);

        textComfortSpeedMin.setText("" + kmToMile(3));
        textComfortSpeedMax.setText("" + kmToMile(18));
        btnSweetSwitchZeroStart = view.findViewById(R.id.btnSweetSwitchZeroStart);
        btnSweetSwitchZeroStart.setOnClickListener(mOnClick);
        viewZeroStart = view.findViewById(R.id.viewZeroStart);
        textUnit = view.findViewById(R.id.textUnit);
        textUnit.setOnClickListener(mOnClick);
        lightColor = view.findViewById(R.id.lightColor);
        lightColor.setOnClickListener(mOnClick);
        lightColor2 = view.findViewById(R.id.lightColor2);
        angle = view.findViewById(R.id.angle);
        angle.setOnClickListener(mOnClick);
        twoWheel = view.findViewById(R.id.twoWheel);
        twoWheel.setOnClickListener(mOnClick);
        sensetive = view.findViewById(R.id.sensetive);
        sensetive.setOnClickListener(mOnClick);
        sportSetting = view.findViewById(R.id.sportSetting);
        sportSetting.setOnClickListener(mOnClick);
        speedLimtModelayout = view.findViewById(R.id.SpeedLimtModelayout);
        textLimit = view.findViewById(R.id.textLimit);
        speedLimtModelayout.setOnClickListener(mOnClick);
        view.findViewById(R.id.btnModifyDeviceName).setOnClickListener(mOnClick);
        view.findViewById(R.id.btnDeviceUpgrade).setOnClickListener(mOnClick);
        view.findViewById(R.id.btnControllerUpgrade).setOnClickListener(mOnClick);
        btnFingerSetting = view.findViewById(R.id.btnFingerSetting);
        btnFingerSetting.setOnClickListener(mOnClick);
        view.findViewById(R.id.btnDeleteDevice).setOnClickListener(mOnClick);
        view.findViewById(R.id.btnResetDevice).setOnClickListener(mOnClick);
        // Product 1 keeps the entries that open the editor screens and loses the speed bars,
        // switches, mode row, unit row and upgrade buttons; every other product hides those editor
        // entries instead. The getParent().getParent() casts expect each control two levels inside
        // a LinearLayout.
        if (product.getProductId() == 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(dip2px(mContext, 20), 0, dip2px(mContext, 20), 0);
            speedLimtModelayout.setLayoutParams(params);
            ((LinearLayout) seekBarComfortSpeed.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout) seekBarControlSpeed.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout) btnSweetSwitch.getParent().getParent()).setVisibility(View.GONE);
            ((LinearLayout) btnSweetSwitchZeroStart.getParent().getParent()).setVisibility(View.GONE);
            view.findViewById(R.id.btnControllerUpgrade).setVisibility(View.GONE);
            view.findViewById(R.id.unit).setVisibility(View.GONE);
            view.findViewById(R.id.btnDeviceUpgrade).setVisibility(View.GONE);
            ((LinearLayout) textMode.getParent().getParent()).setVisibility(View.GONE);
        } else {
            lightColor.setVisibility(View.GONE);
            angle.setVisibility(View.GONE);
            twoWheel.setVisibility(View.GONE);
            sensetive.setVisibility(View.GONE);
            sportSetting.setVisibility(View.GONE);
            speedLimtModelayout.setVisibility(View.GONE);
        }

        view.post(mRunnable);
        return view;
    }

    //设置页面
    public View setSetUpFragment(LayoutInflater inflater, ViewGroup container) {
        // Binds the account page; name and avatar come from the current user at inflate time and
        // are refreshed again in onResume.
        View view = inflater.inflate(R.layout.activtiy_main_fragment_setup, container, false);
        view.findViewById(R.id.btnSignOut).setOnClickListener(mOnClick);
        view.findViewById(R.id.btnForgetPassword).setOnClickListener(mOnClick);
        view.findViewById(R.id.btnChangeUsername).setOnClickListener(mOnClick);
        view.findViewById(R.id.accountInfo).setOnClickListener(mOnClick);
        view.findViewById(R.id.userFeedback).setOnClickListener(mOnClick);
        view.findViewById(R.id.userFeedbackList).setOnClickListener(mOnClick);
        view.findViewById(R.id.deviceSetting).setOnClickListener(mOnClick);
        view.findViewById(R.id.btnLogOff).setOnClickListener(mOnClick);
        textUserName = view.findViewById(R.id.textUserName);
        textUserName.setText(DataManager.getCurrentUser().getNickName());
        imgUserIcon = view.findViewById(R.id.imgUserIcon);
        imgUserIcon.setOnClickListener(mOnClick);
        ImageLoaderUtils.loadUserIcon(DataManager.getCurrentUser().getAvater(), imgUserIcon);
        btnChangeBleName = view.findViewById(R.id.btnChangeBleName);
        btnChangeBleName.setOnClickListener(mOnClick);
        return view;
    }

    /**
     * The shop URL comes from string resources. webViewClient keeps navigation inside this view
     * and cancels loads with certificate errors; the settings enable scripts, DOM storage and zoom
     * without on-screen zoom buttons.
     */
    public View setShopFragment(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_home_fragment_shop, container, false);
        webView = view.findViewById(R.id.webView);

        //前进 后退 刷新 页面
        view.findViewById(R.id.btnRefresh).setOnClickListener(mOnClick);
        view.findViewById(R.id.btnGobackPage).setOnClickListener(mOnClick);
        view.findViewById(R.id.btnForwardPage).setOnClickListener(mOnClick);
        webView.loadUrl(getStr(R.string.weburl));
        //设置WebViewClient
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置启用JavaScript脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置JavaScript是否可以自动打开窗口。
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认缓存策略
        webSettings.setDomStorageEnabled(true);//启用 DOM 存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(webSettings.getMixedContentMode());
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        return view;

    }

    /**
     * The flipper fades each picture out and the next in over 1 s and starts flipping, then the
     * device list is fetched; the fetched list decides whether the flipper stays visible.
     */
    public View setDevicesFragment(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_main_fragment_devices, container, false);
        if (BuildConfig.APP_ETRUST) {
            images = new int[]{R.drawable.a_s2_max};
        }
        textNoDevices = view.findViewById(R.id.textNoDevices);
        textNoDevices.setOnClickListener(mOnClick);

        imageDevices = view.findViewById(R.id.imageDevices);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(imageDevices, "alpha", 1, 0f).setDuration(1000);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(imageDevices, "alpha", 0F, 1).setDuration(1000);
        imageDevices.setOutAnimation(alphaOut);
        imageDevices.setInAnimation(alphaIn);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = new ImageView(MainActivity.this);
                image.setImageResource(images[position]);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }
        };
        imageDevices.setAdapter(adapter);
        imageDevices.startFlipping();
        imageDevices.setOnTouchListener(mOnTouch);

        mDeviceAdapter = new DeviceAdapter();
        mDeviceAdapter.initRcView(view);
        mDeviceAdapter.getDeviceList();
        return view;

    }

    /**
     * Spins the progress image a full turn per second, linearly and without end, while the connect
     * page is shown.
     */
    public View setConnectFragment(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.activity_main_fragment_connect, container, false);
        Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);

        ImageView imageView = view.findViewById(R.id.imageProgress);
        imageView.startAnimation(animation);
        return view;

    }

    /**
     * mDialogAddFinger is created here and shown by the add button in mOnClick.
     */
    public View setFingerFragment(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.activity_home_fragment_finger, container, false);
        btnAddFinger = view.findViewById(R.id.btnAddFinger);
        btnSyncFinger = view.findViewById(R.id.btnSyncFinger);
        btnAddFinger.setOnClickListener(mOnClick);
        btnSyncFinger.setOnClickListener(mOnClick);

        fingerListViwe = view.findViewById(R.id.listFinger);

        mFingerAdapter = new FingerAdapter(getContext());
        fingerListViwe.setAdapter(mFingerAdapter);
        mDialogAddFinger = new Dialog_Add_Finger(getContext(), null);
        return view;
    }

    /**
     * Deletes currentDevice on the server; success closes the link, forgets the saved last device
     * and returns to the devices page on the UI thread. Failure only decodes the message and hides
     * the loading dialog.
     */
    void deleteDevice() {
        getLoading().show("");
        //删除当前设备
        HttpAction.getInstance().deleteDevice(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int code, Object data) {
                getLoading().dismiss();
                alert(R.string.deleteDeviceSuccess);
                mBluetoothUtil.stopScanAndDisconnect();
                DataManager.saveLastDevice(null);
                //导航到设备选择
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.navigate(R.id.nav_devices);
                    }
                });
            }

            @Override
            public void doResponseFalse(int code, String message) {
                HttpAction.decode(message);
                getLoading().dismiss();
            }
        }, 0, currentDevice);

    }

    /**
     * Ignores a device without broadcast name or mac. Switching to a device with another broadcast
     * name closes the current link. The cached state is loaded only while unlinked, so a live link
     * to the same device keeps its reported state.
     */
    void changeHiboyDevice(HiboyDeviceBean hiboyDeviceBean) {
        if (hiboyDeviceBean == null
                || hiboyDeviceBean.getBoardcast() == null
                || hiboyDeviceBean.getMac() == null) {
            // 数据错误，退出
            return;
        }
        if (currentDevice != null &&
                !hiboyDeviceBean.getBoardcast().equals(currentDevice.getBoardcast())) {
            //在切换之后先默认关闭上一个设备
            if (mBluetoothUtil.isConnect()) {
                mBluetoothUtil.stopScanAndDisconnect();
            }
        }
        currentDevice = hiboyDeviceBean;
        product = DeviceManager.getProduct(currentDevice);
        DataManager.saveLastDevice(currentDevice);
        //读取缓存
        if (!mBluetoothUtil.isConnect()) {
            //缓存没有连接才能赋值
            mHiboyDeviceState = DataManager.getDeviceSate(currentDevice);
        }
        navController.navigate(R.id.nav_home);

    }

    /**
     * Redraws every bound view from mHiboyDeviceState on the UI thread, skipping views whose page
     * has not been inflated, after saving the state under currentDevice.
     */
    public void updatePageState() {
        runOnUiThread(() -> {

            if (currentDevice != null)
                DataManager.saveDeviceSate(currentDevice, mHiboyDeviceState);
            if (imgDeviceLogo != null) {
                imgDeviceLogo.setImageResource(DeviceManager.getProduct(currentDevice).getIconId());
            }
            if (imageLight != null)
                imageLight.setImageResource(mHiboyDeviceState.getStartLight() ? R.drawable.kkk2 : R.drawable.kkk);
            if (imageBluetooth != null)
                imageBluetooth.setImageResource(mBluetoothUtil.isConnect() ? R.drawable.kkkkk2 : R.drawable.kkkkk);
            if (imageLock != null)
                imageLock.setImageResource(mHiboyDeviceState.getElectronicMachineryLock() ? R.drawable.kkkk2 : R.drawable.kkkk);
            // Products 11 and 12 hide the cruise and zero-start rows and the home cruise view;
            // every other product shows them.
            if (currentDevice != null && (DeviceManager.getProduct(currentDevice).getProductId() == 11 || DeviceManager.getProduct(currentDevice).getProductId() == 12)) {
                if (viewCruiseOpenControl != null)
                    viewCruiseOpenControl.setVisibility(View.GONE);
                if (viewCruiseSpeedControl != null)
                    viewCruiseSpeedControl.setVisibility(View.GONE);
                if (viewZeroStart != null)
                    viewZeroStart.setVisibility(View.GONE);
                if (cruiseOpenHome != null) {
                    cruiseOpenHome.setVisibility(View.INVISIBLE);
                }
            } else {
                if (viewCruiseOpenControl != null)
                    viewCruiseOpenControl.setVisibility(View.VISIBLE);
                if (viewCruiseSpeedControl != null)
                    viewCruiseSpeedControl.setVisibility(View.VISIBLE);
                if (viewZeroStart != null)
                    viewZeroStart.setVisibility(View.VISIBLE);
                if (cruiseOpenHome != null) {
                    cruiseOpenHome.setVisibility(View.VISIBLE);
                }
            }

            mHiboyDeviceState.getSpeed().intValue();
            {
                if (textControlSpeedMin != null)
                    textControlSpeedMin.setText("" + kmToMile(3));
                // Control bar maximum by product: 35 km for id 10, 25 for ids 15, 20 and 25, and
                // 31 otherwise, shown in the display unit.
                if (textControlSpeedMax != null) {
                    if (DeviceManager.getProduct(currentDevice).getProductId() == 10) {
                        textControlSpeedMax.setText("" + kmToMile(35));
                    } else if (DeviceManager.getProduct(currentDevice).getProductId() == 15 || DeviceManager.getProduct(currentDevice).getProductId() == 25 || DeviceManager.getProduct(currentDevice).getProductId() == 20) {
                        textControlSpeedMax.setText("" + kmToMile(25));
                    } else {
                        textControlSpeedMax.setText("" + kmToMile(31));
                    }
                }
                if (textComfortSpeedMin != null)
                    textComfortSpeedMin.setText("" + kmToMile(3));
                if (textSpeedLimitMax != null)
                    textSpeedLimitMax.setText(kmToMile(18) + "");
                if (textSpeedLimitMin != null)
                    textSpeedLimitMin.setText(kmToMile(3) + "");
                if (textTemp != null)
                    textTemp.setText(mHiboyDeviceState.getElectronicSpeedControllerTemp() + " ℃");
                if (textVoltage != null)
                    textVoltage.setText(df.format(mHiboyDeviceState.getVoltage() / 10f) + " V");
                if (textElectricity != null)
                    textElectricity.setText((mHiboyDeviceState.getElectricity() / 64) + " A");
                if (btnSweetSwitch != null)
                    btnSweetSwitch.setChecked(mHiboyDeviceState.getConstantSpeed());
                if (btnSweetSwitchZeroStart != null)
                    btnSweetSwitchZeroStart.setChecked(mHiboyDeviceState.getZeroStart());
                // Bar position is the speed as a percent of the max label, with anything at or
                // below the min label shown as 0. In km with max 31 and speed 25, 25 / 31 × 100 =
                // 80.6, so progress 80.
                if (textSpeedMax1 != null) {
                    int maxSpeedMode1 = kmToMile(mHiboyDeviceState.getMaxSpeed1());
                    textSpeedMax1.setText(maxSpeedMode1 + " " + getUnit() + "/h");
                    if (seekBarControlSpeed != null && !isControlSpeedUsing) {
                        maxSpeedMode1 = maxSpeedMode1 <= Integer.parseInt(textControlSpeedMin.getText().toString()) ? 0 : maxSpeedMode1;
                        Double percent = maxSpeedMode1 / Double.parseDouble(textControlSpeedMax.getText().toString()) * 100;
                        seekBarControlSpeed.setProgress(percent.intValue());
                    }
                }
                if (textUnit != null)
                    textUnit.setText(getUnit());
                // The mode picks which stored max speed the second bar shows and which comfort
                // maximum it is measured against; each case converts the stored value with
                // kmToMile before comparing.
                if (textMode != null) {
                    int maxSpeedMode2;
                    switch (mHiboyDeviceState.getMode()) {
                        case 0:
                            maxSpeedMode2 = kmToMile(mHiboyDeviceState.getMaxSpeed2());
                            textMode.setText(R.string.mode0);
                            if (textSpeedMax2 != null)
                                textSpeedMax2.setText(maxSpeedMode2 + " " + getUnit() + "/h");
                            if (textModeLimit != null)
                                textModeLimit.setText(R.string.mode0Limit);
                            if (textComfortSpeedMax != null) {
                                if (DeviceManager.getProduct(currentDevice).getProductId() == 11 || DeviceManager.getProduct(currentDevice).getProductId() == 12) {
                                    textComfortSpeedMax.setText("" + kmToMile(15));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 14) {
                                    textComfortSpeedMax.setText("" + kmToMile(21));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 25 || DeviceManager.getProduct(currentDevice).getProductId() == 15 || DeviceManager.getProduct(currentDevice).getProductId() == 13 || DeviceManager.getProduct(currentDevice).getProductId() == 20) {
                                    textComfortSpeedMax.setText("" + kmToMile(6));
                                } else {
                                    textComfortSpeedMax.setText("" + kmToMile(18));
                                }
                            }
                            if (seekBarComfortSpeed != null && !isComfortSpeedUsing) {
                                maxSpeedMode2 = maxSpeedMode2 <= Integer.parseInt(textComfortSpeedMin.getText().toString()) ? 0 : maxSpeedMode2;
                                Double percent = maxSpeedMode2 / Double.parseDouble(textComfortSpeedMax.getText().toString()) * 100;
                                seekBarComfortSpeed.setProgress(percent.intValue());
                            }
                            break;
                        case 1:
                            maxSpeedMode2 = kmToMile(mHiboyDeviceState.getMaxSpeed3());
                            textMode.setText(R.string.mode1);
                            if (textSpeedMax2 != null)
                                textSpeedMax2.setText(maxSpeedMode2 + " " + getUnit() + "/h");
                            if (textModeLimit != null) {
                                if (DeviceManager.getProduct(currentDevice).getProductId() == 0 || DeviceManager.getProduct(currentDevice).getProductId() == 5 || DeviceManager.getProduct(currentDevice).getProductId() == 8 || DeviceManager.getProduct(currentDevice).getProductId() == 10 || DeviceManager.getProduct(currentDevice).getProductId() == 11 || DeviceManager.getProduct(currentDevice).getProductId() == 12 || DeviceManager.getProduct(currentDevice).getProductId() == 14 || DeviceManager.getProduct(currentDevice).getProductId() == 15 || DeviceManager.getProduct(currentDevice).getProductId() == 20 || DeviceManager.getProduct(currentDevice).getProductId() == 25) {
                                    textModeLimit.setText(R.string.mode1Limit);
                                } else {
                                    textModeLimit.setText(R.string.mode2Limit);
                                }
                            }
                            if (textComfortSpeedMax != null) {
                                if (DeviceManager.getProduct(currentDevice).getProductId() == 10) {
                                    textComfortSpeedMax.setText("" + kmToMile(25));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 11 || DeviceManager.getProduct(currentDevice).getProductId() == 12) {
                                    // For ids 11 and 12 the mode 1 maximum depends on
                                    // AndroidUtil.checkLanguageCN: 20 km when it returns true, 25
                                    // otherwise.
                                    if (AndroidUtil.checkLanguageCN(this)) {
                                        textComfortSpeedMax.setText("" + kmToMile(20));
                                    } else {
                                        textComfortSpeedMax.setText("" + kmToMile(25));
                                    }
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 13) {
                                    textComfortSpeedMax.setText("" + kmToMile(20));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 14) {
                                    textComfortSpeedMax.setText("" + kmToMile(29));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 25 || DeviceManager.getProduct(currentDevice).getProductId() == 20 || DeviceManager.getProduct(currentDevice).getProductId() == 15) {
                                    textComfortSpeedMax.setText("" + kmToMile(18));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 9 || DeviceManager.getProduct(currentDevice).getProductId() == 16) {
                                    textComfortSpeedMax.setText("" + kmToMile(21));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 3) {
                                    textComfortSpeedMax.setText("" + kmToMile(19));
                                } else {
                                    textComfortSpeedMax.setText("" + kmToMile(25));
                                }
                            }

                            if (seekBarComfortSpeed != null && !isComfortSpeedUsing) {

                                maxSpeedMode2 = maxSpeedMode2 <= Integer.parseInt(textComfortSpeedMin.getText().toString()) ? 0 : maxSpeedMode2;
                                Double percent = maxSpeedMode2 / Double.parseDouble(textComfortSpeedMax.getText().toString()) * 100;
                                seekBarComfortSpeed.setProgress(percent.intValue());
                            }
                            break;
                        case 2:
                            maxSpeedMode2 = kmToMile(mHiboyDeviceState.getMaxSpeed4());
                            textMode.setText(R.string.mode2);
                            if (textSpeedMax2 != null)
                                textSpeedMax2.setText(maxSpeedMode2 + " " + getUnit() + "/h");
                            if (textModeLimit != null)
                                textModeLimit.setText(R.string.mode2Limit);
                            if (textComfortSpeedMax != null) {
                                if (DeviceManager.getProduct(currentDevice).getProductId() == 10) {
                                    textComfortSpeedMax.setText("" + kmToMile(35));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 11 || DeviceManager.getProduct(currentDevice).getProductId() == 12) {
                                    if (DeviceManager.getProduct(currentDevice).getProductId() == 12) {
                                        textComfortSpeedMax.setText("" + kmToMile(24));
                                    } else {
                                        if (AndroidUtil.checkLanguageCN(this)) {
                                            textComfortSpeedMax.setText("" + kmToMile(25));
                                        } else {
                                            textComfortSpeedMax.setText("" + kmToMile(32));
                                        }
                                    }
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 14) {
                                    textComfortSpeedMax.setText("" + kmToMile(37));
                                } else if (DeviceManager.getProduct(currentDevice).getProductId() == 25 || DeviceManager.getProduct(currentDevice).getProductId() == 20 || DeviceManager.getProduct(currentDevice).getProductId() == 15) {
                                    textComfortSpeedMax.setText("" + kmToMile(25));
                                } else {
                                    textComfortSpeedMax.setText("" + kmToMile(31));
                                }
                            }

                            if (seekBarComfortSpeed != null && !isComfortSpeedUsing) {

                                maxSpeedMode2 = maxSpeedMode2 <= Integer.parseInt(textComfortSpeedMin.getText().toString()) ? 0 : maxSpeedMode2;
                                Double percent = maxSpeedMode2 / Double.parseDouble(textComfortSpeedMax.getText().toString()) * 100;
                                seekBarComfortSpeed.setProgress(percent.intValue());
                            }
                            break;
                    }
                }
            }
            {
                if (speedLimtModelayout != null) {
                    switch (mHiboyDeviceState.getMode()) {

                        case 0:
                            textLimit.setText(R.string.mode0);
                            break;
                        case 1:
                            textLimit.setText(R.string.mode1);
                            break;
                        case 2:
                            textLimit.setText(R.string.mode2);
                            break;
                    }
                }
                if (lightColor2 != null) {
                    // Colour codes 0 to 4 map to five swatches; any other code leaves the previous
                    // background.
                    switch (mHiboyDeviceState.getLightColor()) {
                        case 0:
                            lightColor2.setBackgroundResource(R.color.baseWhite);
                            break;
                        case 1:

                            lightColor2.setBackgroundResource(R.color.baseYellow);
                            break;
                        case 2:
                            lightColor2.setBackgroundResource(R.color.baseGreen);
                            break;
                        case 3:
                            lightColor2.setBackgroundResource(R.color.baseBlue);
                            break;
                        case 4:
                            lightColor2.setBackgroundResource(R.color.basePurple);
                            break;

                    }
                }
            }
            // Trip distance is raw / 10 with one decimal, so 57 shows "5.7".
            if (textSubJounery != null)
                textSubJounery.setText(df.format(mHiboyDeviceState.getSubtotalMileage() / 10.0f));
            if (textCurrentBattery != null) {
                // Readings of 95 and above show as full: 96 gives "100 %", while 94 stays "94 %".
                int value = mHiboyDeviceState.getPower() >= 95 ? 100 : mHiboyDeviceState.getPower();

                textCurrentBattery.setText(value + " %");
            }

            if (textCurrentSpeed != null) {
                // Speed is raw / 1000 rounded half up to one decimal, so 12340 shows "12.3".
                Double v = mHiboyDeviceState.getSpeed() / 1000.0;
                v = new BigDecimal(v).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                textCurrentSpeed.setText(v + "");
            }

            if (textCurrentUnit != null) {
                textCurrentUnit.setText(getUnit());
            }
            if (textCurrentUnit2 != null) {
                textCurrentUnit2.setText(getUnit() + "/h");
            }
            // Mode icon per mode; product 13 shows the mode 2 icon for mode 1.
            if (imageModelControl != null) {
                switch (mHiboyDeviceState.getMode()) {

                    case 0:
                        imageModelControl.setImageResource(R.drawable.kk3);
                        break;
                    case 1:
                        imageModelControl.setImageResource(R.drawable.kk2);
                        if(DeviceManager.getProduct(currentDevice).getProductId()==13){
                            imageModelControl.setImageResource(R.drawable.kk);
                        }
                        break;
                    case 2:
                        imageModelControl.setImageResource(R.drawable.kk);
                        break;
                }
            }

            if (imageCruiseControl != null) {
                if (mHiboyDeviceState.getConstantSpeed())
                    imageCruiseControl.setImageResource(R.drawable.k2);
                else imageCruiseControl.setImageResource(R.drawable.k);
            }

        });
    }

    /**
     * Converts dp to px with rounding: 20 dp at density 2.75 is 55.0, plus 0.5 gives 55.5, cast to
     * 55.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 获取单位
    String getUnit() {
        return getStr(mHiboyDeviceState.getUnit() ? R.string.unitMile : R.string.unitKm);
    }

    /**
     * Display conversion with rounding: in mile mode 31 km shows 19, 18 shows 11 and 3 shows 2; in
     * km mode the value passes through.
     */
    int kmToMile(int km) {
        return mHiboyDeviceState.getUnit() ? Math.round(km * 0.6213712F) : km;
    }

    int mileToKm(int mile) {
        // This is the reverse path, used only for values sent to the device. mileToKm(10) =
        // round(16.09) = 16.
        return mHiboyDeviceState.getUnit() ? Math.round(mile * 1.609344F) : mile;
    }

    /**
     * Uploads the image file as the user's avatar. On success the returned value becomes the
     * avatar, app state is saved, and both image caches are cleared before reloading so the old
     * picture is not served from cache.
     */
    void selectPicFinish(String fileName) {

        File file = new File(fileName);
        HttpAction.getInstance().changeUserInfo(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int code, Object data) {
                getLoading().dismiss();
                DataManager.getCurrentUser().setAvater(data.toString());
                DataManager.saveAppState();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().clearDiskCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoaderUtils.loadUserIcon(DataManager.getCurrentUser().getAvater(), imgUserIcon);
                    }
                });

            }

            @Override
            public void doResponseFalse(int code, String message) {
                HttpAction.decode(message);
                getLoading().dismiss();
            }
        }, 0, null, null, file);

    }

    private NotificationManager notificationManager = null;
    boolean isCreateChannel = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Bluetooth enabling with RESULT_OK resumes the scan for currentAction; request 111 with
        // RESULT_OK stores the returned snCode on initDevice and links to it.
        if (RESULT_OK == resultCode && requestCode == BluetoothUtil.MY_PERMISSIONS_REQUEST_BLUETOOTH) {
            showScanProgressBar(true);
        } else if (RESULT_OK == resultCode && requestCode == 111) {
            // 绑定设备后返回
            initDevice.setSnCode(data.getStringExtra("snCode"));
            startBluetoothAddConnect();
        } else {

            // Photo results need RESULT_OK: camera uploads the saved file, gallery starts the crop
            // and stores its path, and the crop result uploads that path.
            if (resultCode != RESULT_OK) {// 此处的 RESULT_OK 是系统自定义
                return;
            }
            // 照片保存在 Dialog_A_SelectPhoto.fileName
            if (requestCode == Dialog_A_SelectPhoto.REQUEST_CAMERA && resultCode == RESULT_OK) {
                ResourceUtil.filePath2Uri(Dialog_A_SelectPhoto.fileName);
                selectPicFinish(Dialog_A_SelectPhoto.fileName);
                return;
            }
            // 从返回的 Uri 裁剪图片，结果路径存入 MainActivity.filename
            if (requestCode == Dialog_A_SelectPhoto.REQUEST_GALLERY && resultCode == RESULT_OK) {
                Uri fileUri = data.getData();
                filename = ResourceUtil.startPhotoZoom(getCurrentActivity(), fileUri, PHOTORESOULT);
                return;
            }
            if (requestCode == PHOTORESOULT && resultCode == RESULT_OK) {
                selectPicFinish(filename);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location permissions start the scan only when every one was granted; request 1111 opens
        // the photo dialog under the same rule.
        if (requestCode == BluetoothUtil.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            showScanProgressBar(true);
        } else if (requestCode == 1111) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            new Dialog_A_SelectPhoto(this).show();
        }
    }

    /**
     * Add mode: enabling starts the scan only if mBluetoothUtil.start succeeds, and that outcome
     * becomes the scan flag. Any pending timeout is dropped; a started scan gets a new 16 s
     * timeout, an empty list, the spinner and the countdown, while stopping clears spinner and
     * countdown and, on the Bluetooth page, runs onFinish at once. Connect mode shows the connect
     * page with a 5 s timeout, or pops it when stopping.
     */
    private void showScanProgressBar(boolean enable) {
        if (currentAction == ACTION_START_ADD) {
            if (enable) {
                enable = mBluetoothUtil.start(this, mBluetoothResponseAdd);
            }
            mBluetoothUtil.setScan(enable);
            mHandler.removeMessages(ACTION_FINISH_SCAN);
            if (enable) {
                mHandler.sendEmptyMessageDelayed(ACTION_FINISH_SCAN, scanTime);
                mScanResultAdapter.dataList.clear();
                mScanResultAdapter.notifyDataSetChanged();
                Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                        0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                imageProgress.startAnimation(animation);
                ct.start();
            } else {
                imageProgress.clearAnimation();
                ct.cancel();
                if (mNavDestination.getId() == R.id.nav_bluetooth) {
                    ct.onFinish();
                }

            }

        } else if (currentAction == ACTION_START_CONNECT) {
            if (enable) {
                enable = mBluetoothUtil.start(this, mBluetoothResponse);
            }
            mBluetoothUtil.setScan(enable);
            mHandler.removeMessages(ACTION_FINISH_SCAN);
            if (enable) {
                navController.navigate(R.id.nav_connect);
                mHandler.sendEmptyMessageDelayed(ACTION_FINISH_SCAN, scanConnectTime);
            } else {
                navController.popBackStack(R.id.nav_connect,true);
            }
        }
    }

    /**
     * Does nothing while a scan or link is active, so currentAction keeps its old value in that
     * case.
     */
    void startBluetoothScan(int action) {
        if (!mBluetoothUtil.isScan() && !mBluetoothUtil.isConnect()) {
            currentAction = action;
            showScanProgressBar(true);
        }
    }

    /**
     * The connect flag is set before showScanProgressBar(false) and then replaced by what connect
     * returns, so a connect call that fails to start leaves the flag false.
     */
    void startBluetoothAddConnect() {
        //连接当前initDevice的设备
        mBluetoothUtil.setConnect(true);
        showScanProgressBar(false);
        getLoading().show("");
        mBluetoothUtil.setConnect(mBluetoothUtil.connect(initDevice.getMac(), mBluetoothResponseAdd));
    }

    /**
     * On API 26 and above a channel is required; it is created at most once per activity instance
     * and its id is the package name.
     */
    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = mContext.getPackageName();
            if (!isCreateChannel) {
                // The channel is created once per activity instance.
                NotificationChannel channel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(mContext.getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(mContext.getApplicationContext());
        }
        builder.setSmallIcon(R.drawable.logo3).setContentTitle(getStr(R.string.app_name))
                .setContentText(getStr(R.string.workInBack)).setWhen(System.currentTimeMillis());
        return builder.build();
    }

    /**
     * List of the user's devices. Each row is tagged with its position, and a tap makes that
     * device current through the device switch method.
     */
    class DeviceAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        RecyclerView mRecyclerView;
        List<HiboyDeviceBean> dataList = new ArrayList<>();

        void initRcView(View view) {
            mRecyclerView = view.findViewById(R.id.rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(this);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                    rv.canScrollVertically(1);
                }
            });

        }

        /**
         * Logged out, the list is emptied without a request. Otherwise the server list replaces
         * dataList; the error messages "10011" and "10012" also empty it, while other errors keep
         * the old list. An empty list brings back the flipper and hint, a non-empty one hides them
         * and shows the add item.
         */
        void getDeviceList() {
            if (!DataManager.isLogin()) {
                //展示默认的设备
                mDeviceAdapter.dataList = new ArrayList<>();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textNoDevices.setVisibility(mDeviceAdapter.dataList.isEmpty() ? View.VISIBLE : View.GONE);
                        if (mDeviceAdapter.dataList.isEmpty()) {
                            imageDevices.setVisibility(View.VISIBLE);
                            imageDevices.startFlipping();
                        } else {
                            imageDevices.setVisibility(View.GONE);
                            imageDevices.stopFlipping();
                            if (actionAddDevice != null)
                                actionAddDevice.setVisible(true);
                        }
                        mDeviceAdapter.notifyDataSetChanged();

                    }
                });

                return;
            }
            getLoading().show("");
            HttpAction.getInstance().getDeviceList(new HttpResponseListener() {
                @Override
                public void doResponseSuccess(int code, Object data) {
                    getLoading().dismiss();
                    mDeviceAdapter.dataList = (List<HiboyDeviceBean>) data;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textNoDevices.setVisibility(mDeviceAdapter.dataList.isEmpty() ? View.VISIBLE : View.GONE);
                            if (mDeviceAdapter.dataList.isEmpty()) {
                                imageDevices.setVisibility(View.VISIBLE);
                                imageDevices.startFlipping();
                            } else {
                                imageDevices.setVisibility(View.GONE);
                                imageDevices.stopFlipping();
                                if (actionAddDevice != null)
                                    actionAddDevice.setVisible(true);
                            }
                            mDeviceAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void doResponseFalse(int code, String message) {
                    HttpAction.decode(message);
                    if ("10011".equals(message) || "10012".equals(message)) {
                        mDeviceAdapter.dataList = new ArrayList<>();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textNoDevices.setVisibility(mDeviceAdapter.dataList.isEmpty() ? View.VISIBLE : View.GONE);
                                if (mDeviceAdapter.dataList.isEmpty()) {
                                    imageDevices.setVisibility(View.VISIBLE);
                                    imageDevices.startFlipping();
                                } else {
                                    imageDevices.setVisibility(View.GONE);
                                    imageDevices.stopFlipping();
                                    if (actionAddDevice != null)
                                        actionAddDevice.setVisible(true);
                                }
                                mDeviceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    getLoading().dismiss();
                }
            }, 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_fragment_devices_adapter, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;
            h.itemView.setTag(position);

            h.itemView.setOnClickListener(this);

            HiboyDeviceBean deviceBean = dataList.get(position);
            h.textDeviceName.setText(deviceBean.getDeviceName());
            Product product = DeviceManager.getProduct(deviceBean);
            h.imageDeviceType.setImageResource(product.getIconId());
            h.textDeviceType.setText(getStr(R.string.Devicetype) + product.getProductName());
            // The status dot is green only for the row whose broadcast name matches currentDevice
            // while a link is up; all other rows are red.
            if (currentDevice != null && deviceBean.getBoardcast().equals(currentDevice.getBoardcast())) {
                h.viewState.setBackground(ResourceUtil.getDrawable(mBluetoothUtil.isConnect() ? R.drawable.a_tool_circle_green : R.drawable.a_tool_circle_red));
            } else {
                h.viewState.setBackground(ResourceUtil.getDrawable(R.drawable.a_tool_circle_red));
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }


        @Override
        public void onClick(View view) {

            int p = (int) view.getTag();
            changeHiboyDevice(dataList.get(p));
        }

        class Holder extends RecyclerView.ViewHolder {

            ImageView imageDeviceType;
            TextView textDeviceName;
            TextView textDeviceType;
            View viewState;

            public Holder(View itemView) {
                super(itemView);
                imageDeviceType = itemView.findViewById(R.id.imageDeviceType);
                textDeviceName = itemView.findViewById(R.id.textDeviceName);
                textDeviceType = itemView.findViewById(R.id.textDeviceType);
                viewState = itemView.findViewById(R.id.viewState);


            }
        }
    }

    /**
     * Results of the add scan, filled by mBluetoothResponseAdd and cleared whenever a new add scan
     * starts.
     */
    class ScanResultAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        RecyclerView mRecyclerView;
        List<HiboyDeviceBean> dataList = new ArrayList<>();

        void initRcView(View view) {
            mRecyclerView = view.findViewById(R.id.rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(this);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                    rv.canScrollVertically(1);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_fragment_bluetooth_adapter, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;
            h.itemView.setTag(position);
            h.itemView.setOnClickListener(this);

            HiboyDeviceBean deviceBean = dataList.get(position);
            if (BuildConfig.APP_ETRUST) {
                // For etrust, this prefix is replaced with E-ODIN, and the shown text keeps E-ODIN
                // plus everything after character 9 of the replaced name; other names show as
                // they are. Every second row gets a grey background, the others none, as rows are
                // reused.
                if (deviceBean.getBoardcast().startsWith("Hi_04_5_")) {
                    String s = deviceBean.getBoardcast();
                    s = s.replace("Hi_04_5_", "E-ODIN");
                    s = s.substring(9);
                    h.textBluetoothName.setText("E-ODIN" + s);
                } else {
                    h.textBluetoothName.setText(deviceBean.getBoardcast());
                }
                if ((position + 1) % 2 == 0) {
                    h.itemView.setBackgroundResource(R.drawable.a_etrust_drawable_gray_background);
                } else {
                    h.itemView.setBackgroundResource(0);
                }
            } else {
                h.textBluetoothName.setText(deviceBean.getBoardcast());
            }
            h.textBluetoothAddress.setText(deviceBean.getMac());
            h.imageDeviceType.setImageResource(DeviceManager.getProduct(deviceBean).getIconId());
            h.textDeviceType.setText(DeviceManager.getProduct(deviceBean).getProductName());
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class Holder extends RecyclerView.ViewHolder {

            TextView textBluetoothName;
            TextView textBluetoothAddress;
            ImageView imageDeviceType;
            TextView textDeviceType;

            public Holder(View itemView) {
                super(itemView);
                textBluetoothName = itemView.findViewById(R.id.textBluetoothName);
                textBluetoothAddress = itemView.findViewById(R.id.textBluetoothAddress);
                imageDeviceType = itemView.findViewById(R.id.imageDeviceType);
                textDeviceType = itemView.findViewById(R.id.textDeviceType);
            }
        }

        /**
         * A tap makes the row initDevice and asks the server for its connect password by mac and
         * broadcast name; on success the scan is stopped and the link started on the UI thread.
         */
        @Override
        public void onClick(View view) {
            int p = (int) view.getTag();
            initDevice = dataList.get(p);
            getLoading().show("");
            // 获取连接密码后连接设备
            HttpAction.getInstance().getDeviceConnectPassword(new HttpResponseListener() {
                @Override
                public void doResponseSuccess(int code, Object data) {
                    initDevice.setConnectPassword(data.toString());
                    getLoading().dismiss();
                    mBluetoothUtil.stopScanAndDisconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startBluetoothAddConnect();
                        }
                    });
                }
                @Override
                public void doResponseFalse(int code, String message) {
                    HttpAction.decode(message);
                    getLoading().dismiss();
                }
            }, 0, initDevice.getMac(), initDevice.getBoardcast());
        }
    }

    /**
     * On ACTION_STOP_THIRD_PAGE the current state object is handed to mBluetoothUtil again, as
     * after a password check.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_STOP_THIRD_PAGE")) {
                mBluetoothUtil.setHiboyDeviceState(mHiboyDeviceState);
            }
        }
    };

    /**
     * Counts down scanTime in 1 s steps for the search text; 11980 ms left shows "(11s)". When it
     * ends, or when showScanProgressBar calls onFinish on the Bluetooth page, an empty result list
     * opens the tips screen.
     */
    CountDownTimer ct = new CountDownTimer(scanTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            TextView v = findViewById(R.id.searchTime);
            if (v != null) {
                v.setText(getStr(R.string.searching) + "(" + millisUntilFinished / 1000 + "s)\n" + getStr(R.string.nearToDevice));
            }
        }

        @Override
        public void onFinish() {
            TextView v = findViewById(R.id.searchTime);
            if (v != null) {
                v.setText(R.string.nearbyDevice);
            }
            if (mScanResultAdapter.dataList.isEmpty()) {
                //跳转向导页面
                startNewActivity(new Intent(), Activity_Tips.class);
            }
        }
    };

//---------------------------------ShopPage---------------------------------------

    WebViewClient webViewClient = new WebViewClient() {
        // Loads every link in the same view and returns true so the system does not open it
        // elsewhere; on a certificate error the load is cancelled.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };

    /**
     * Builds the same full-size picture views as the flipper adapter in setDevicesFragment, a new
     * ImageView for each position.
     */
    BaseAdapter adapterImage = new BaseAdapter() {
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = new ImageView(mContext);
            image.setImageResource(images[position]);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }
    };

    public void drawLines() {

    }

    /**
     * Values are taken when the call is made: voltage and distances raw / 10 and the current speed
     * raw / 1000, sent as maxSpeed, all rounded to one decimal, plus startV, the averaged current
     * and ridingTime. The response is ignored.
     */
    private void uploadDriveRecord() {
        double startV1 = startV;
        double endV = new BigDecimal(mHiboyDeviceState.getVoltage() / 10.0)
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        double maxSpeed = new BigDecimal(mHiboyDeviceState.getSpeed() / 1000.0)
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        double mileage = new BigDecimal(mHiboyDeviceState.getSubtotalMileage() / 10.0)
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        double totalMileage = new BigDecimal(mHiboyDeviceState.getTotalMileage() / 10.0)
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        long ridingTime1 = ridingTime;
        HttpAction.getInstance().insertDriveRecord(new HttpResponseListener() {

            @Override
            public void doResponseSuccess(int code, Object data) throws InterruptedException {

            }

            @Override
            public void doResponseFalse(int code, String message) {

            }
        }, 11, currentDevice.getDeviceId(), computeElec(), startV1, endV, maxSpeed, mileage, totalMileage, mHiboyDeviceState.getPower(), ridingTime1, mHiboyDeviceState.getUnit());
    }

    /**
     * Called with isOnline true by the timing tick and false on disconnect or close. Only an
     * online upload that succeeds goes on to send a ride record.
     */
    private void uploadDeviceStatus(boolean isOnline) {
        Console.log("执行上传");
        double deviceVoltage = new BigDecimal(mHiboyDeviceState.getVoltage() / 10.0)
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        double mileage = new BigDecimal(mHiboyDeviceState.getSubtotalMileage() / 10.0)
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        double totalMileage = new BigDecimal(mHiboyDeviceState.getTotalMileage() / 10.0)
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        int power = mHiboyDeviceState.getPower();
        boolean unit = mHiboyDeviceState.getUnit();
        HttpAction.getInstance().insertDeviceStatus(new HttpResponseListener() {
            @Override
            public void doResponseSuccess(int code, Object data) throws InterruptedException {
                if (isOnline) {
                    //上传骑行记录
                    uploadDriveRecord();
                }
            }

            @Override
            public void doResponseFalse(int code, String message) {

            }
        }, 11, currentDevice.getDeviceId(), deviceVoltage, computeElec(), mileage, totalMileage, power, isOnline, unit, mHiboyDeviceState.getErrorCode());
    }

    /**
     * Average of electList rounded half up: samples 10.0, 12.5 and 11.0 sum to 33.5, divided by 3
     * gives 11.1666, so 11.2. An empty list gives 0.0.
     */
    double computeElec() {
        if (electList.size() == 0) return 0.0;
        double ele = 0.0;
        for (double e : electList) {
            ele += e;
        }
        return new BigDecimal(ele / electList.size())
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    void resetMap() {

    }

}
