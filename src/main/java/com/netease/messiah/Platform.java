/*
 * Connects a native game engine to Android: the static block loads the native library, the
 * constructor registers broadcast receivers and an input-device listener that push network,
 * battery, silent-mode, audio-route and keyboard/mouse changes into static native methods, and
 * public getters answer the engine's queries by reading system services on demand. The receivers,
 * the getters and the listener share static state (the activity, the cached battery values, the
 * silent flag and the tracked keyboard and mouse ids), so a getter can return what a receiver last
 * stored. Callers construct the object with the activity, then call initialize() to publish the
 * instance and register the native class, and call onDestroy() to undo the registrations. Other
 * methods open URLs, launch a full-screen video activity, use the clipboard, report device,
 * network and display-cutout details, and wrap UUBooster SDK calls.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.WindowManager;

import com.netease.uu.sdk.UUBooster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 *************************************************************************************************
 * @file Platform.java
 * Platform
 *
 * 提供android相关的平台接口函数
 *
 *************************************************************************************************
 */

public class Platform {
    static {
        // Runs when the class is first used, so the native library is loaded before any native
        // method declared at the end of the class can be called; without it those calls fail to
        // link.
        System.loadLibrary("Game");
    }

    /**
     * Stays null until initialize() runs, so getInstance() returns null for a constructed but
     * uninitialized object.
     */
    public static Platform instance;
    /**
     * Static because the static receivers and input callbacks reach the activity through it; the
     * constructor assigns it before registering any of them, so none of them can see null from
     * this object.
     */
    private static Activity m_activity;

    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reports -1 when there is no active network, otherwise the ConnectivityManager type
            // constant of the active network, the same values getNetworkType() returns.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mgr = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mgr.getActiveNetworkInfo();
                int networkType = -1;
                if (netInfo != null) {
                    networkType = netInfo.getType();
                }

                Log.d("SetNetworkType", String.format("Network type: %d", networkType));
                SetNetworkType(networkType);
            }
        }
    };

    /**
     * The three battery fields start at -1 for unknown and are written by both the constructor and
     * batteryReceiver, so the getters return whatever the most recent battery broadcast held.
     */
    private static int mBatteryLevel = -1;
    private static int mBatteryScale = -1;
    private static int mBatteryStatus = -1;
    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                // Falls back to 50 percent when level or scale is unknown; otherwise, for example,
                // level 3 with scale 5 gives 3 / 5 * 100 = 60.
                float batteryLevelRate = 50;
                if (mBatteryLevel >= 0 && mBatteryScale > 0) {
                    batteryLevelRate = (mBatteryLevel / (float)mBatteryScale) * 100;
                }

                SetBatteryInfo(batteryLevelRate, mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING);
            }
        }
    };

    private static boolean mIsSilent = false;
    /**
     * Native code is told only when the silent state flips, not on every volume step. Only the
     * music stream counts, as in isSystemSilent; ring or notification volume changes are ignored.
     * mIsSilent is shared with isSystemSilent, which seeds it in the constructor so the first
     * broadcast compares against the real state.
     */
    private static BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // The volume-changed action and its extras are matched by their literal strings,
                // and only broadcasts for the music stream pass.
                if (action.equals("android.media.VOLUME_CHANGED_ACTION")
                        && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                    // A missing volume extra defaults to 0, so such a broadcast counts as silent.
                    final int curVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    boolean isSilent = curVolume <= 0;
                    if (mIsSilent != isSilent) {
                        Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));
                        mIsSilent = isSilent;
                        OnSystemSilentChanged(mIsSilent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Re-derives the audio route from the AudioManager whenever a headset is plugged or unplugged;
     * the same route logic is repeated in bluetoothReceiver and in getAudioSessionRouteStatus().
     */
    private static BroadcastReceiver routeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                Log.d("routeReceiver", String.format("state: %d", state));
                // Headset-plug broadcasts carry 0 for unplugged and 1 for plugged; any other
                // value, including the -1 default for a missing extra, leaves the route untouched.
                if (state == 0 || state == 1) {
                    AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
                    boolean isExternal = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
                    // Route status 1 means a wired headset or Bluetooth A2DP or SCO output is
                    // active and the speakerphone is switched off; status 2 restores normal mode
                    // with the speakerphone on.
                    if (isExternal) {
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(1);
                    } else {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(2);
                    }
                }
            }
        }
    };

    /**
     * Handles two actions: Bluetooth adapter power changes and SCO audio connection changes. Both
     * recompute the route the same way routeReceiver does.
     */
    private static BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Log.d("bluetoothReceiver", String.format("state: %d", state));
                // Only the final on and off states trigger a route update; the intermediate
                // turning-on and turning-off states are ignored.
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                    AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
                    boolean isExternal = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
                    if (isExternal) {
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(1);
                    } else {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(2);
                    }
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                // Only the connected and disconnected SCO states count; other states, such as
                // connecting, leave the route unchanged.
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state || AudioManager.SCO_AUDIO_STATE_DISCONNECTED == state) {
                    AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
                    boolean isExternal = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
                    if (isExternal) {
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(1);
                    } else {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(2);
                    }
                }
            }
        }
    };

    /**
     * Filled once by initCountryCode() from the constructor and read by getCountryCode(); keys are
     * upper-case country codes, values are dialing codes held as strings.
     */
    Map<String, String> country_code = new HashMap<String, String>();
    /**
     * Holds only what setIlluminance() last stored; nothing in this class reads a light sensor.
     */
    private float illuminance = 0;
    /**
     * Obtained in the constructor, so the clipboard methods must not run on an object whose
     * constructor did not finish.
     */
    private ClipboardManager mClipboard = null;
    /**
     * Once set to true it stays true, because onNewIntent() only re-checks while it is false.
     */
    private boolean mIsLaunchFromUU = false;

    /**
     * Device id 0 means no keyboard or mouse is tracked; at most one id of each kind is held at a
     * time, and native code is told only when a slot fills or empties.
     */
    private static int mKeyboardID = 0;
    private static int mMouseID = 0;
    /**
     * Kept so onDestroy() can unregister the same listener instance that the constructor
     * registered.
     */
    private InputManager.InputDeviceListener mInputDeviceListener = null;

    /**
     * Case-sensitive substring match against four fixed name fragments; both the input listener
     * and queryInputDevice() skip devices that match.
     */
    private static boolean isInvalidDev(String deviceName) {
        return  deviceName.contains("goodixfp")
                || deviceName.contains("Button Jack")
                || deviceName.contains("gpio-keys")
                || deviceName.contains("qpnp_pon");
    }

    public Platform(Activity activity) {
        super();

        // Assigned before any receiver is registered, because the receivers and the later calls in
        // this constructor all read the static activity field.
        m_activity = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_activity.registerReceiver(networkReceiver, filter);
        // The battery-changed broadcast is sticky, so registering returns the latest battery
        // intent at once and seeds the cached fields before the first live broadcast; a null
        // result leaves them at -1.
        Intent intent = m_activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != intent) {
            mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }

        mClipboard = (ClipboardManager) m_activity.getSystemService(Activity.CLIPBOARD_SERVICE);

        IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        m_activity.registerReceiver(volumeReceiver, volumeFilter);

        IntentFilter routeFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        m_activity.registerReceiver(routeReceiver, routeFilter);

        IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        m_activity.registerReceiver(bluetoothReceiver, bluetoothFilter);

        // Must run before getCountryCode() is called, since that method looks codes up in the map.
        initCountryCode();

        // Trigger first time route status setting, isSystemSilent()
        getAudioSessionRouteStatus();
        isSystemSilent();

        // Each callback applies the same filters, in order: device exists, is enabled (API 27 and
        // up), is external (API 29 and up), is not virtual, does not match isInvalidDev(), and is
        // not a touchscreen.
        InputManager manager = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
        InputManager.InputDeviceListener listener = new InputManager.InputDeviceListener(){
            @Override
            public void onInputDeviceAdded(int deviceId) {
                Log.d("Input", "InputDeviceAdded: " + deviceId);
                InputManager inputManager = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
                // The device may already be gone by the time the callback runs, so a null lookup
                // ends the callback.
                InputDevice inputDevice = inputManager.getInputDevice(deviceId);
                if (null == inputDevice) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (!inputDevice.isEnabled()) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!inputDevice.isExternal()) {
                            return;
                        }
                    }
                }
                if (inputDevice.isVirtual()) {
                    return;
                }
                if (isInvalidDev(inputDevice.getName())) {
                    return;
                }

                int sources = inputDevice.getSources();
                // A device that reports a touchscreen source is dropped even if it also reports
                // keyboard or mouse sources.
                if (inputDevice.supportsSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                    return;
                }

                // A keyboard-capable device whose name contains the excluded fragment falls
                // through to the mouse check, so it can still be tracked as a mouse; keyboard wins
                // over mouse for any other device that reports both.
                if (inputDevice.supportsSource(InputDevice.SOURCE_KEYBOARD) && !inputDevice.getName().contains("MX Master")) {
                    // Only the first qualifying keyboard is recorded; later ones are ignored while
                    // this slot holds an id.
                    if (0 == mKeyboardID) {
                        Log.d("onInputDeviceAdded", String.format("Keyboard: %d-%s", sources, inputDevice.getName()));
                        mKeyboardID = deviceId;
                        SetInputDevice(InputDevice.SOURCE_KEYBOARD, true);
                    }
                } else if (inputDevice.supportsSource(InputDevice.SOURCE_MOUSE) ) {
                    if (0 == mMouseID) {
                        Log.d("onInputDeviceAdded", String.format("Mouse: %d-%s", sources, inputDevice.getName()));
                        mMouseID = deviceId;
                        SetInputDevice(InputDevice.SOURCE_MOUSE, true);
                    }
                }
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                Log.d("Input", "InputDeviceChanged: " + deviceId);
                InputManager inputManager = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
                InputDevice inputDevice = inputManager.getInputDevice(deviceId);
                if (null == inputDevice) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (!inputDevice.isEnabled()) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!inputDevice.isExternal()) {
                            return;
                        }
                    }
                }
                if (inputDevice.isVirtual()) {
                    return;
                }
                if (isInvalidDev(inputDevice.getName())) {
                    return;
                }

                int sources = inputDevice.getSources();
                if (inputDevice.supportsSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                    return;
                }

                if (inputDevice.supportsSource(InputDevice.SOURCE_KEYBOARD) && !inputDevice.getName().contains("MX Master")) {
                    if (0 == mKeyboardID) {
                        Log.d("onInputDeviceChanged", String.format("Keyboard: %d-%s", sources, inputDevice.getName()));
                        mKeyboardID = deviceId;
                        SetInputDevice(InputDevice.SOURCE_KEYBOARD, true);
                    }
                } else if (inputDevice.supportsSource(InputDevice.SOURCE_MOUSE)) {
                    if (0 == mMouseID) {
                        Log.d("onInputDeviceChanged", String.format("Mouse: %d-%s", sources, inputDevice.getName()));
                        mMouseID = deviceId;
                        SetInputDevice(InputDevice.SOURCE_MOUSE, true);
                    }
                }
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                Log.d("Input", "InputDeviceRemoved: " + deviceId);
                // The else-branch means an id that matches the keyboard slot is never checked
                // against the mouse slot; removing an untracked device changes nothing.
                if (mKeyboardID == deviceId) {
                    mKeyboardID = 0;
                    SetInputDevice(InputDevice.SOURCE_KEYBOARD, false);
                } else {
                    if (mMouseID == deviceId) {
                        mMouseID = 0;
                        SetInputDevice(InputDevice.SOURCE_MOUSE, false);
                    }
                }
            }
        };
        // A null handler makes the callbacks run on the looper of the thread that calls this
        // constructor.
        manager.registerInputDeviceListener(listener, null);
        mInputDeviceListener = listener;

        // The UUBooster launch check is skipped below Lollipop, leaving the flag false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mIsLaunchFromUU = UUBooster.isLaunchedFromUU(m_activity.getIntent());
        }
    }

    /**
     * Returns null, after logging, when initialize() has not yet run on any instance.
     */
    public static Platform getInstance()
    {
        Log.d("Messiah Platform", "getInstance");
        if(instance == null)
            Log.d("Messiah Platform", "instance is null");

        return instance;
    }

    /**
     * Unregisters exactly the five receivers and the input device listener registered in the
     * constructor. A second call throws because the receivers are no longer registered.
     */
    public void onDestroy() {
        m_activity.unregisterReceiver(networkReceiver);
        m_activity.unregisterReceiver(batteryReceiver);
        m_activity.unregisterReceiver(volumeReceiver);
        m_activity.unregisterReceiver(routeReceiver);
        m_activity.unregisterReceiver(bluetoothReceiver);
        ((InputManager)m_activity.getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(mInputDeviceListener);
    }

    /**
     ******************************************************************************************
     * @brief 在默认浏览器根据参数url打开网址
     */
    public void gotoUrl(final String url)
    {
        // Any failure to start the view activity, such as no app handling the URL, is swallowed,
        // so the caller gets no signal.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            m_activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Lets a later intent set the launch flag when the first intent did not; it never clears the
     * flag.
     */
    public void onNewIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!mIsLaunchFromUU) {
                mIsLaunchFromUU = UUBooster.isLaunchedFromUU(intent);
            }
        }
    }

    /**
     * Time of the last removeEngineSplash() call in milliseconds; 0 until then, which makes the
     * time difference in playFullScreenVideo() large enough to take the direct branch.
     */
    private long splashTimeStamp = 0;

    /**
     * @brief 全屏播放视频
     */
    public void playFullScreenVideo(String videoPath, int scalemode, int controlmode, int audioIndex) {
        // Within 500 ms of the splash removal, the start is routed through VideoLauncher and
        // VideoRunnable so the player opens 500 ms after this call. Example: splash removed at
        // 1000 ms and this call at 1200 ms gives a difference of 200, so the player starts near
        // 1700 ms.
        Log.d("MediaPlayer", "playFullScreenVideo -----");

        // Shortly after the splash was removed, start the player with a delay
        if ((System.currentTimeMillis() - splashTimeStamp) < 500) {
            m_activity.runOnUiThread(new VideoLauncher(videoPath, scalemode, controlmode, audioIndex));
        }
        else {
            Intent intent = new Intent(m_activity, VideoPlayer.class);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("videoScaleMode", scalemode);
            intent.putExtra("videoControlMode", controlmode);
            // A negative audio index leaves the extra out instead of passing the negative value.
            if (audioIndex >= 0) {
                intent.putExtra("soundIdx", audioIndex);
            }
            m_activity.startActivity(intent);
        }
    }

    /**
     * Posted to the UI thread so that the no-argument Handler it creates binds to the UI looper,
     * which then runs VideoRunnable after the delay.
     */
    public class VideoLauncher implements Runnable {
        public VideoLauncher(String videoPath, int scalemode, int controlmode, int audioIndex) {
            _videoPath = videoPath;
            _scalemode = scalemode;
            _controlmode = controlmode;
            _audioIndex = audioIndex;
        }

        public void run() {
            Handler handler = new Handler();
            handler.postDelayed(new VideoRunnable(_videoPath, _scalemode, _controlmode, _audioIndex), 500);
        }

        private String _videoPath;
        private int _scalemode;
        private int _controlmode;
        private int _audioIndex;
    }

    /**
     * Builds the same intent as the direct branch of playFullScreenVideo(), including leaving out
     * the audio extra when the index is negative.
     */
    public class VideoRunnable implements Runnable {
        public VideoRunnable(String videoPath, int scalemode, int controlmode, int audioIndex) {
            _videoPath = videoPath;
            _scalemode = scalemode;
            _controlmode = controlmode;
            _audioIndex = audioIndex;
        }

        public void run() {
            Intent intent = new Intent(m_activity, VideoPlayer.class);
            intent.putExtra("videoPath", _videoPath);
            intent.putExtra("videoScaleMode", _scalemode);
            intent.putExtra("videoControlMode", _controlmode);
            if (_audioIndex >= 0) {
                intent.putExtra("soundIdx", _audioIndex);
            }
            m_activity.startActivity(intent);
        }

        private String _videoPath;
        private int _scalemode;
        private int _controlmode;
        private int _audioIndex;
    }

    /**
     * The timestamp is stored before the splash is removed, so a video request made in the same
     * moment already sees the short-delay window.
     */
    public void removeEngineSplash() {
        splashTimeStamp = System.currentTimeMillis();

        SplashDialog.removeSplash();
    }

    // ISO country code to international dialing code
    private void initCountryCode() {
        // Keys are looked up after getCountryCode() upper-cases the incoming code; a later put
        // with a key already in the map replaces its value.
        country_code.put("AF", "93");
        country_code.put("AL", "355");
        country_code.put("DZ", "213");
        country_code.put("AS", "1");
        country_code.put("AD", "376");
        country_code.put("AO", "244");
        country_code.put("AI", "1264");
        country_code.put("AG", "1268");
        country_code.put("AR", "54");
        country_code.put("AM", "374");
        country_code.put("AW", "297");
        country_code.put("AU", "61");
        country_code.put("AT", "43");
        country_code.put("AZ", "994");
        country_code.put("BS", "1242");
        country_code.put("BH", "973");
        country_code.put("BD", "880");
        country_code.put("BB", "1246");
        country_code.put("BY", "375");
        country_code.put("BE", "32");
        country_code.put("BZ", "501");
        country_code.put("BJ", "229");
        country_code.put("BM", "1441");
        country_code.put("BT", "975");
        country_code.put("BA", "387");
        country_code.put("BW", "267");
        country_code.put("BR", "55");
        country_code.put("IO", "246");
        country_code.put("BG", "359");
        country_code.put("BF", "226");
        country_code.put("BI", "257");
        country_code.put("KH", "855");
        country_code.put("CM", "237");
        country_code.put("CA", "1");
        country_code.put("CV", "238");
        country_code.put("KY", "345");
        country_code.put("CF", "236");
        country_code.put("TD", "235");
        country_code.put("CL", "56");
        country_code.put("CN", "86");
        country_code.put("CX", "61");
        country_code.put("CO", "57");
        country_code.put("KM", "269");
        country_code.put("CG", "242");
        country_code.put("CK", "682");
        country_code.put("CR", "506");
        country_code.put("HR", "385");
        country_code.put("CU", "53");
        country_code.put("CY", "357");
        country_code.put("CZ", "420");
        country_code.put("DK", "45");
        country_code.put("DJ", "253");
        country_code.put("DM", "1");
        country_code.put("DO", "1809");
        country_code.put("EC", "593");
        country_code.put("EG", "20");
        country_code.put("SV", "503");
        country_code.put("GQ", "240");
        country_code.put("ER", "291");
        country_code.put("EE", "372");
        country_code.put("ET", "251");
        country_code.put("FO", "298");
        country_code.put("FJ", "679");
        country_code.put("FI", "358");
        country_code.put("FR", "33");
        country_code.put("GF", "594");
        country_code.put("PF", "689");
        country_code.put("GA", "241");
        country_code.put("GM", "220");
        country_code.put("GE", "995");
        country_code.put("DE", "49");
        country_code.put("GH", "233");
        country_code.put("GI", "350");
        country_code.put("GR", "30");
        country_code.put("GL", "299");
        country_code.put("GD", "1473");
        country_code.put("GP", "590");
        country_code.put("GU", "1671");
        country_code.put("GT", "502");
        country_code.put("GN", "224");
        country_code.put("GW", "245");
        country_code.put("GY", "592");
        country_code.put("HT", "509");
        country_code.put("HN", "504");
        country_code.put("HU", "36");
        country_code.put("IS", "354");
        country_code.put("IN", "91");
        country_code.put("ID", "62");
        country_code.put("IQ", "964");
        country_code.put("IE", "353");
        country_code.put("IL", "972");
        country_code.put("IT", "39");
        country_code.put("JM", "1876");
        country_code.put("JP", "81");
        country_code.put("JO", "962");
        country_code.put("KZ", "77");
        country_code.put("KE", "254");
        country_code.put("KI", "686");
        country_code.put("KW", "965");
        country_code.put("KG", "996");
        country_code.put("LV", "371");
        country_code.put("LB", "961");
        country_code.put("LS", "266");
        country_code.put("LR", "231");
        country_code.put("LI", "423");
        country_code.put("LT", "370");
        country_code.put("LU", "352");
        country_code.put("MG", "261");
        country_code.put("MW", "265");
        country_code.put("MY", "60");
        country_code.put("MV", "960");
        country_code.put("ML", "223");
        country_code.put("MT", "356");
        country_code.put("MH", "692");
        country_code.put("MQ", "596");
        country_code.put("MR", "222");
        country_code.put("MU", "230");
        country_code.put("YT", "262");
        country_code.put("MX", "52");
        country_code.put("MC", "377");
        country_code.put("MN", "976");
        country_code.put("ME", "382");
        country_code.put("MS", "1664");
        country_code.put("MA", "212");
        country_code.put("MM", "95");
        country_code.put("NA", "264");
        country_code.put("NR", "674");
        country_code.put("NP", "977");
        country_code.put("NL", "31");
        country_code.put("AN", "599");
        country_code.put("NC", "687");
        country_code.put("NZ", "64");
        country_code.put("NI", "505");
        country_code.put("NE", "227");
        country_code.put("NG", "234");
        country_code.put("NU", "683");
        country_code.put("NF", "672");
        country_code.put("MP", "1");
        country_code.put("NO", "47");
        country_code.put("OM", "968");
        country_code.put("PK", "92");
        country_code.put("PW", "680");
        country_code.put("PA", "507");
        country_code.put("PG", "675");
        country_code.put("PY", "595");
        country_code.put("PE", "51");
        country_code.put("PH", "63");
        country_code.put("PL", "48");
        country_code.put("PT", "351");
        country_code.put("PR", "1787");
        country_code.put("QA", "974");
        country_code.put("RO", "40");
        country_code.put("RW", "250");
        country_code.put("WS", "685");
        country_code.put("SM", "378");
        country_code.put("SA", "966");
        country_code.put("SN", "221");
        country_code.put("RS", "381");
        country_code.put("SC", "248");
        country_code.put("SL", "232");
        country_code.put("SG", "65");
        country_code.put("SK", "421");
        country_code.put("SI", "386");
        country_code.put("SB", "677");
        country_code.put("ZA", "27");
        country_code.put("GS", "500");
        country_code.put("ES", "34");
        country_code.put("LK", "94");
        country_code.put("SD", "249");
        country_code.put("SR", "597");
        country_code.put("SZ", "268");
        country_code.put("SE", "46");
        country_code.put("CH", "41");
        country_code.put("TJ", "992");
        country_code.put("TH", "66");
        country_code.put("TG", "228");
        country_code.put("TK", "690");
        country_code.put("TO", "676");
        country_code.put("TT", "1868");
        country_code.put("TN", "216");
        country_code.put("TR", "90");
        country_code.put("TM", "993");
        country_code.put("TC", "1");
        country_code.put("TV", "688");
        country_code.put("UG", "256");
        country_code.put("UA", "380");
        country_code.put("AE", "971");
        country_code.put("GB", "44");
        country_code.put("US", "1");
        country_code.put("UY", "598");
        country_code.put("UZ", "998");
        country_code.put("VU", "678");
        country_code.put("WF", "681");
        country_code.put("YE", "967");
        country_code.put("ZM", "260");
        country_code.put("ZW", "263");
        country_code.put("BO", "591");
        country_code.put("BN", "673");
        country_code.put("CC", "61");
        country_code.put("CD", "243");
        country_code.put("CI", "225");
        country_code.put("FK", "500");
        country_code.put("GG", "44");
        country_code.put("VA", "379");
        country_code.put("HK", "852");
        country_code.put("IR", "98");
        country_code.put("IM", "44");
        country_code.put("JE", "44");
        country_code.put("KP", "850");
        country_code.put("KR", "82");
        country_code.put("LA", "856");
        country_code.put("LY", "218");
        country_code.put("MO", "853");
        country_code.put("MK", "389");
        country_code.put("FM", "691");
        country_code.put("MD", "373");
        country_code.put("MZ", "258");
        country_code.put("PS", "970");
        country_code.put("PN", "872");
        country_code.put("RE", "262");
        country_code.put("RU", "7");
        country_code.put("BL", "590");
        country_code.put("SH", "290");
        country_code.put("KN", "1");
        country_code.put("LC", "1758");
        country_code.put("MF", "590");
        country_code.put("PM", "508");
        country_code.put("VC", "1784");
        country_code.put("ST", "239");
        country_code.put("SO", "252");
        country_code.put("SJ", "47");
        country_code.put("SY", "963");
        country_code.put("TW", "886");
        country_code.put("TZ", "255");
        country_code.put("TL", "670");
        country_code.put("VE", "58");
        country_code.put("VN", "84");
        country_code.put("VG", "1");
        country_code.put("VI", "1");
        country_code.put("AQ", "672");
        country_code.put("AX", "358");
        country_code.put("BV", "47");
        country_code.put("BQ", "599");
        country_code.put("CW", "599");
        country_code.put("TF", "689");
        country_code.put("SX", "1");
        country_code.put("SS", "211");
        country_code.put("EH", "212");
        country_code.put("IL", "972");
        country_code.put("UK", "44");
    }

    /**
     * Must run after the constructor; native code can reach this object through getInstance() only
     * once the static field is set here.
     */
    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public static native void NativeRegisterClass();

    // Platform Data Interface
    public float getBatteryLevel() {
        // Uses the same rule as batteryReceiver: 50 when unknown, otherwise a percentage; level 45
        // with scale 100 returns 45.0.
        float batteryLevelRate = 50;
        if (mBatteryLevel >= 0 && mBatteryScale > 0) {
            batteryLevelRate = (mBatteryLevel / (float)mBatteryScale) * 100;
        }
        return batteryLevelRate;
    }

    /**
     * Returns false while the status is still unknown (-1), as well as for discharging, full or
     * not-charging states.
     */
    public boolean isBatteryCharging() {
        return mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Queries the system each time rather than caching, so it can differ from the last value
     * pushed by networkReceiver if no broadcast has arrived yet.
     */
    public int getNetworkType() {
        ConnectivityManager mgr = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mgr.getActiveNetworkInfo();
        if (netInfo != null) {
            return netInfo.getType();
        } else {
            return -1;
        }
    }

    /**
     * Uses the same rule as the receivers but changes nothing on the AudioManager; the constructor
     * calls it only for its log line and ignores the result.
     */
    public int getAudioSessionRouteStatus() {
        AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        boolean isExternal = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
        int routeStatus = isExternal ? 1 : 2;
        Log.d("getAudioSessionRouteStatus", String.format("routeStatus: %d", routeStatus));
        return routeStatus;
    }

    public boolean isSystemSilent() {
        try {
            AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
            final int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));
            // Stored in the shared field as well as returned, so volumeReceiver compares later
            // broadcasts against this state; if the query throws, the previous value is returned.
            mIsSilent = curVolume <= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIsSilent;
    }

    /**
     * A negative window brightness means the window follows the system setting, so the system
     * value (0 to 255) is read and scaled to 0..1; for example 128 gives 128 / 255, about 0.502.
     */
    public float getBrightness() {
        float brightness = m_activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0.f) {
            try {
                int iBrightness = android.provider.Settings.System.getInt(m_activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                if (-1 != iBrightness) {
                    brightness = iBrightness / 255.f;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("getBrightness", String.format("%f", brightness));
        return brightness;
    }

    /**
     * Applies the same device filters as the input listener, then returns true for the first
     * remaining device that supports the requested source, recording its id without calling
     * SetInputDevice.
     */
    public boolean queryInputDevice(int source) {
        InputManager manager = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);

        // Returns false when no device passes the filters or none supports the source.
        int[] ids = manager.getInputDeviceIds();
        for (int id : ids) {
            InputDevice inputDevice = manager.getInputDevice(id);
            if (null == inputDevice) {
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (!inputDevice.isEnabled()) {
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!inputDevice.isExternal()) {
                        continue;
                    }
                }
            }
            if (inputDevice.isVirtual()) {
                continue;
            }
            if (isInvalidDev(inputDevice.getName())) {
                continue;
            }

            int sources = inputDevice.getSources();
            if (inputDevice.supportsSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                continue;
            }

            Log.d("queryInputDevice", String.format("%d-%d-%s", sources, inputDevice.getKeyboardType(), inputDevice.getName()));
            if (inputDevice.supportsSource(source)) {
                // The excluded name fragment blocks a match only when the requested source is not
                // the mouse source, so such a device can still answer a mouse query.
                if (!inputDevice.getName().contains("MX Master") || source == InputDevice.SOURCE_MOUSE) {
                    if (source == InputDevice.SOURCE_KEYBOARD) {
                        mKeyboardID = id;
                    } else if (source == InputDevice.SOURCE_MOUSE || source == InputDevice.SOURCE_MOUSE_RELATIVE) {
                        mMouseID = id;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Window attributes are changed on the UI thread, so this is safe to call from the engine's
     * thread; failures are logged and dropped.
     */
    public void setBrightness(final float b) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("setBrightness", String.format("%f", b));
                    WindowManager.LayoutParams params = m_activity.getWindow().getAttributes();
                    // Zero or negative input becomes -1, handing brightness back to the system
                    // setting; positive values are passed through unchanged.
                    params.screenBrightness = b <= 0.0f ? -1 : b;
                    m_activity.getWindow().setAttributes(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public float getIlluminance(){
        Log.d("getIlluminance", String.format("%f", this.illuminance));
        return this.illuminance;
    }

    /**
     * Returns the raw music-stream volume step as a float, not a fraction of the maximum; step 7
     * returns 7.0.
     */
    public float getSystemVolume() {
        AudioManager myAudioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        return myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setIlluminance(float _illuminance){
        this.illuminance = _illuminance;
    }

    /**
     * Result has the form manufacturer#model#hardware#cpuCount#maxFreq#, each field separated by a
     * hash and a hash at the end. A field whose read fails is left empty, and a null frequency
     * line is appended as the text null.
     */
    public String getDeviceInfo() {
        String deviceInfo = "";
        deviceInfo += Build.MANUFACTURER;
        deviceInfo += "#";
        deviceInfo += Build.MODEL;
        deviceInfo += "#";
        String hardware = "";
        FileReader fr;
        try {
            // Only the first line of the file is read; its value after the first colon and
            // following whitespace becomes the hardware field, and a line without that pattern
            // leaves the field empty.
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fr);
            String line = localBufferedReader.readLine();
            localBufferedReader.close();
            if (line != null) {
                String arrays[] = line.split(":\\s+", 2);
                if(arrays.length >= 2)
                    hardware = arrays[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        deviceInfo += hardware;
        deviceInfo += "#";

        try {
            // Matches names of exactly one digit, cpu0 to cpu9, so directories such as cpufreq or
            // cpuidle are not counted.
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            // If the directory cannot be listed, the null result throws, the exception is caught,
            // and the CPU count field stays empty.
            deviceInfo += String.format("%d", new File("/sys/devices/system/cpu/").listFiles(new CpuFilter()).length);
        } catch(Exception e) {
            e.printStackTrace();
        }

        deviceInfo += "#";

        try {
            // Reads the maximum frequency of cpu0 by running cat as a separate process and taking
            // its first output line.
            String[] args = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result = br.readLine();
            br.close();
            process.destroy();
            deviceInfo += result;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        deviceInfo += "#";

        Log.d("getDeviceInfo", "DeviceInfo: " + deviceInfo);
        return deviceInfo;
    }

    /**
     * Result has the form address,netmask,mac. On a connected mobile network the first
     * non-loopback IPv4 address of any interface is used with a fixed all-ones mask; otherwise,
     * including when there is no network, the Wi-Fi address and DHCP netmask are used.
     */
    public String getIpInfo(){
        String ipInfo = "";
        try {
            ConnectivityManager mgr = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                for (Enumeration<NetworkInterface> intf = NetworkInterface.getNetworkInterfaces(); intf.hasMoreElements(); ) {
                    boolean bFound = false;
                    for (Enumeration<InetAddress> enumIpAddr = intf.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            String strIpAddr = inetAddress.getHostAddress();
                            ipInfo += strIpAddr;
                            bFound = true;
                            break;
                        }
                    }
                    if (bFound)
                        break;
                }
                // If no IPv4 address was found, the field is empty and the result starts with the
                // comma.
                ipInfo += ",255.255.255.255,";
            }
            else {
                WifiManager wifiManager = (WifiManager)m_activity.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // The Wi-Fi address is an int whose lowest byte is the first octet; for example
                // 0x0101A8C0 prints as 192.168.1.1.
                String strAddr = String.format(Locale.US,"%d.%d.%d.%d", ipAddress & 0xFF, (ipAddress >> 8) & 0xFF, (ipAddress >> 16) & 0xFF, (ipAddress >> 24) & 0xFF);
                if (null != strAddr)
                    ipInfo += strAddr;
                ipInfo += ",";
                DhcpInfo dhcp = wifiManager.getDhcpInfo();
                String strNetmask = String.format(Locale.US,"%d.%d.%d.%d", dhcp.netmask & 0xFF, (dhcp.netmask >> 8) & 0xFF, (dhcp.netmask >> 16) & 0xFF, (dhcp.netmask >> 24) & 0xFF);
                if (null != strNetmask)
                    ipInfo += strNetmask;
                ipInfo += ",";
            }

            // The MAC is appended in both branches; when it is null nothing follows the last
            // comma.
            WifiManager wifiManager = (WifiManager) m_activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();
            if (null != mac) {
                // Placeholder MAC returned on newer systems, read it from wlan0 instead
                if (mac.equals("02:00:00:00:00:00")) {
                    Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                    while (nis.hasMoreElements()) {
                        NetworkInterface ni = nis.nextElement();
                        if (!ni.getName().equals("wlan0")){ continue; }
                        byte[] macBytes = ni.getHardwareAddress();
                        if (null == macBytes || macBytes.length == 0) {
                            continue;
                        }

                        // Each byte is printed as two upper-case hex digits followed by a colon,
                        // then the trailing colon is removed; bytes 0x0A and 0x1B give 0A:1B. If
                        // no wlan0 interface yields an address, the value from WifiInfo is kept.
                        StringBuilder macText = new StringBuilder();
                        for (byte b : macBytes) {
                            macText.append(String.format("%02X:",b)); //这样的话，字母大写
                        }

                        if (macText.length() > 0) {
                            macText.deleteCharAt(macText.length() - 1);
                        }
                        mac = macText.toString();
                        break;
                    }
                }

                ipInfo += mac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("getIpInfo", ipInfo);
        return ipInfo;
    }

    /**
     * Returns the dialing code when the country is in the map, otherwise the upper-cased country
     * code itself; for example SIM country cn becomes CN and then 86.
     */
    public String getCountryCode() {
        TelephonyManager teleManager = (TelephonyManager)m_activity.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = teleManager.getSimCountryIso();
        // An empty SIM country falls back to the default locale's country; if that is empty too,
        // an empty string is returned.
        if (countryCode.equals("")) {
            Log.d("getCountryCode", "Cannot find TELEPHONY and will use locale.");
            countryCode = Locale.getDefault().getCountry();
        }
        countryCode = countryCode.toUpperCase(Locale.US);

        if (country_code.containsKey(countryCode)) {
            countryCode = country_code.get(countryCode);
        }

        Log.d("getCountryCode", countryCode);
        return countryCode;
    }

    /**
     * Returns the first five characters of the subscriber id, which by the IMSI format hold the
     * mobile country code and the first two network code digits; any exception, such as a
     * permission refusal, leaves the default text.
     */
    public String getIspInfo() {
        String ispInfo = "Unknown ISP Info";
        TelephonyManager telephonyManager = (TelephonyManager)m_activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imsi = telephonyManager.getSubscriberId();

            if (imsi != null && !imsi.equals("") && imsi.length() >= 5)
                ispInfo = imsi.substring(0, 5);
            Log.d("getIspInfo", ispInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ispInfo;
    }

    /**
     * Processes are joined with semicolons, for example a;b; a list with one or no entries, or a
     * failing query, gives an empty string.
     */
    public String getRunningProcess() {
        String s = "";
        try {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager)m_activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (null != appProcesses && appProcesses.size() > 1) {
                for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                    s += String.format("%s;", info.processName);
                }
                if (s.length() > 0)
                    s = s.substring(0, s.length()-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    // platform model interface
    public String getOsVersion() {
        String sysVersion = Build.VERSION.RELEASE;
        Log.d("getOsVersion", sysVersion);
        return sysVersion;
    }

    /**
     * True only on API level 8 and below.
     */
    public boolean isUseAudioTrack() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO;
    }

    /**
     * Returns the system ANDROID_ID setting, or an empty string if reading it throws.
     */
    public String getUDID() {
        String udid = "";
        try {
            udid = android.provider.Settings.Secure.getString(m_activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getUDID", udid);
        return udid;
    }

    /**
     * Replaces the primary clip with a single plain-text item.
     */
    public void setClipboardText(String text) {
        final ClipData clip = ClipData.newPlainText("com.netease.@MESSIAH_ANDROID_CLIENT@", text);
        mClipboard.setPrimaryClip(clip);
    }

    /**
     * Returns null when there is no clip or its first item carries no text; otherwise the first
     * item is converted to text with the activity as context.
     */
    public String getClipboardText() {
        boolean hasClip = mClipboard.hasPrimaryClip();
        if (!hasClip)
            return null;

        ClipData clip = mClipboard.getPrimaryClip();
        if (clip == null)
            return null;

        ClipData.Item item = clip.getItemAt(0);
        if (item == null || item.getText() == null)
            return null;
        CharSequence c = item.coerceToText(m_activity);
        return c.toString();
    }

    public String getCallingPackageName() {
        return m_activity.getCallingPackage();
    }

    /**
     * Returns null for a null or empty package name, or when the lookup fails; failures are
     * printed, not thrown.
     */
    public String getCallingApplicationName(String packagename) {
        String applicationName = null;

        try {
            if (null != packagename && !packagename.isEmpty()) {
                final PackageManager pm = m_activity.getBaseContext().getPackageManager();
                applicationName = (String) pm.getApplicationLabel(pm.getApplicationInfo(packagename, 0));
            }
        }
        catch (final PackageManager.NameNotFoundException e) {
            System.out.println(e.getMessage());
        }
        catch (final Exception e) {
            System.out.println(e.getMessage());
        }

        return applicationName;
    }

    /**
     * Joins package and label with an at sign; a null part is written as the text null, for
     * example null@null when the activity was not started by another app for a result.
     */
    public String getLaunchInfo() {
        String packageName = getCallingPackageName();
        String applicationName = getCallingApplicationName(packageName);
        String info = packageName + "@" + applicationName;
        return info;
    }

    /**
     * On API 28 and up only the window's display cutout decides the result. Below that, three
     * vendor-specific probes run by reflection in a fixed order and the first that reports a notch
     * returns true; a probe that fails is logged and counts as no notch.
     */
    public boolean hasNotchInScreen() {
        boolean hasNotch = false;

        boolean hasNotchInHUAWEI = false;
        boolean hasNotchInXIAOMI = false;
        boolean hasNotchInFLYME = false;

        // A cutout with no bounding rectangles is treated the same as no cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = m_activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (null == displayCutout) {
                //full screen
                return false;
            }
            List<Rect> boundingRects = displayCutout.getBoundingRects();
            if (null == boundingRects || boundingRects.size() == 0) {
                //full screen
                return false;
            }
            return true;
        }

        // Huawei
        try {
            // Loads a vendor utility class by name and calls its static notch query; invoke
            // ignores the receiver argument for a static method.
            ClassLoader classLoader = m_activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotchInHUAWEI = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Messiah Platform", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Messiah Platform", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Messiah Platform", "hasNotchInScreen Exception");
        }
        if (hasNotchInHUAWEI) {
            hasNotch = true;
            return hasNotch;
        }

        // XIAO MI
        try {
            // Reads a system property through the non-public SystemProperties class with default
            // 0; only the value 1 counts as a notch.
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getDeclaredMethod("getInt", String.class, int.class);
            hasNotchInXIAOMI = (int)method.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (ClassNotFoundException e) {
            Log.e("Messiah Platform", "SystemProperties ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Messiah Platform", "SystemProperties.getInt NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Messiah Platform", "SystemProperties.getInt Exception");
        }
        if (hasNotchInXIAOMI) {
            hasNotch = true;
            return hasNotch;
        }

        // Flyme
        try {
            // Reads a static boolean field of a vendor configuration class; any failure, including
            // the class being absent, leaves the flag false.
            Class FlymeFeature = Class.forName("flyme.config.FlymeFeature");
            Field field =  FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
            hasNotchInFLYME = (boolean)field.get(null);
        }catch (Exception e) {
            Log.e("Messiah Platform", "get flyme.config.FlymeFeature Exception");
        }
        if (hasNotchInFLYME) {
            hasNotch = true;
            return hasNotch;
        }

        return hasNotch;
    }


    /**
     * Returns 0 when the framework has no status bar height resource.
     */
    public int getStatusBarHeight() {
        int heightPx = 0;
        int resourceId = m_activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            heightPx = m_activity.getResources().getDimensionPixelSize(resourceId);
        }

        return heightPx;
    }

    /**
     * Returns an empty string below API 28 or when there is no cutout.
     */
    public String getDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = m_activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (null == displayCutout) {
                //full screen
                return "";
            }

            StringBuilder b = new StringBuilder();
            List<Rect> boundingRects = displayCutout.getBoundingRects();
            // Each rectangle adds bound:left,top,right,bottom#, then the safe insets follow; one
            // top cutout could give bound:400,0,680,80#safe area:0,80,0,0.
            for (Rect r : boundingRects) {
                b.append("bound:");
                b.append(r.left);
                b.append(",");
                b.append(r.top);
                b.append(",");
                b.append(r.right);
                b.append(",");
                b.append(r.bottom);
                b.append("#");
            }

            b.append("safe area:");
            b.append(displayCutout.getSafeInsetLeft());
            b.append(",");
            b.append(displayCutout.getSafeInsetTop());
            b.append(",");
            b.append(displayCutout.getSafeInsetRight());
            b.append(",");
            b.append(displayCutout.getSafeInsetBottom());

            return b.toString();
        }

        return "";
    }

    /**
     * The UUBooster wrappers run only on Lollipop and later; below that the boolean ones return
     * false and checkBoostingUU() returns 2.
     */
    public boolean boostUU(String gid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return UUBooster.boost(m_activity, gid);
        } else {
            return false;
        }
    }

    /**
     * Reflects the launch intent checked in the constructor or any later intent passed to
     * onNewIntent().
     */
    public boolean isLaunchedFromUU() {
        return mIsLaunchFromUU;
    }

    public boolean navigateDownloadUU(int scene) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return UUBooster.navigateDownloadUU(m_activity, scene);
        } else {
            return false;
        }
    }

    public boolean isUUInstalled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return UUBooster.isUUInstalled(m_activity);
        } else {
            return false;
        }
    }

    public int checkBoostingUU(String gid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return UUBooster.checkBoosting(m_activity, gid);
        } else {
            return 2;
        }
    }

    /**
     * Implemented in the native library loaded by the static block. In this class the receivers
     * call SetNetworkType, SetBatteryInfo, OnSystemSilentChanged and SetAudioSessionRouteStatus,
     * and the input listener calls SetInputDevice; the remaining declarations are not called here.
     */
    public native static void SetScreenOrientation(int orientation);
    public native static void Exit();
    public native static void OnVideoPlayEnd(String videoPath);
    public native static void SetNetworkType(int netType);
    public native static void SetBatteryInfo(float percent, boolean isCharging);
    public native static void SetAudioSessionRouteStatus(int routeStatus);
    public native static void OnSystemSilentChanged(boolean silent);
    public native static void SetInputDevice(int sources, boolean enable);

    /**
     * None of these four native callbacks is called from this class.
     */
    public native static void OnPatcherRepair();
    public native static void OnPatcherAlert(int val);
    public native static void OnFileUnzipped(String path, boolean isFinished);
    public native static void OnRequestPermissionsResult(String permission, int result);
}
