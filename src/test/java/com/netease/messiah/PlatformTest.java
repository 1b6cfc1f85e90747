/*
 * Robolectric tests that drive a real MainActivity and check what Platform reports to the engine,
 * through the libgame Engine call log and through Platform's own getters. Each test starts from a
 * fresh activity and a cleared log (setUp, then start), with a sticky battery broadcast already in
 * place. Most tests then fake a system change through a Robolectric shadow or a broadcast, run the
 * main looper with idle, and read the last logged "Platform" call with last and count. Platform's
 * tracked keyboard and mouse IDs are static, so setUp zeroes them before each test to keep tests
 * independent.
 */
package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.InsetsState;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import libgame.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * KBD and MOUSE are the Android source flags; as ints they are 257 and 8194, which is how they
     * appear in the call dump checked by the input tests.
     */
    static final int KBD = InputDevice.SOURCE_KEYBOARD, MOUSE = InputDevice.SOURCE_MOUSE;
    static final String VOL = "android.media.VOLUME_CHANGED_ACTION", FROM_UU = "com.netease.uu.extra.FROM_UU";
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> ctl;
    MainActivity act;
    Platform p;

    @Before
    public void setUp() {
        // These static fields outlive a single test, so without this reset a device tracked in one
        // test would block the "first keyboard/mouse only" rule in the next.
        ReflectionHelpers.setStaticField(Platform.class, "mKeyboardID", 0);
        ReflectionHelpers.setStaticField(Platform.class, "mMouseID", 0);
        // The broadcast is sticky, so the activity built next reads it at registration: 37 of 50
        // is 74%, and charging is expected to be reported as true.
        app.sendStickyBroadcast(battery(37, 50, BatteryManager.BATTERY_STATUS_CHARGING));
        start(null);
    }

    /**
     * Clearing the engine log before building the activity means a later test only sees calls made
     * by this activity. setup() runs the activity through create, start and resume. A null intent
     * uses the default launch intent.
     */
    void start(Intent i) {
        Engine.reset();
        ctl = (i == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, i)).setup();
        act = ctl.get();
        idle();
        p = Platform.getInstance();
    }

    /**
     * Runs every task now queued on the main looper, so broadcast receivers and posted work finish
     * before the test asserts.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Advances the main looper's clock by ms and runs what becomes due, which drives the video and
     * splash timers below.
     */
    static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    /**
     * Sending and then idling is needed because receivers run on the looper; without idle the
     * engine log would not yet hold the call.
     */
    void send(Intent i) { app.sendBroadcast(i); idle(); }

    /**
     * Level and scale are separate extras: the reported percentage is level × 100 / scale, as the
     * battery tests check.
     */
    static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /**
     * Extra keys are spelled out as strings rather than through AudioManager constants.
     */
    static Intent vol(int stream, int v) {
        return new Intent(VOL).putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream).putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", v);
    }

    /**
     * Returns the arguments of the latest "Platform" call with that name, or null when none was
     * logged since the last reset.
     */
    static Object[] last(String m) { Engine.Call c = Engine.last("Platform", m); return c == null ? null : c.args; }

    static int count(String m) { return Engine.count("Platform", m); }

    <T> T svc(String name) { return (T) act.getSystemService(name); }

    /**
     * Copies the current configuration so that only the orientation differs. configurationChange
     * then makes the activity handle it as a real rotation would.
     */
    void config(int orientation) {
        Configuration c = new Configuration(act.getResources().getConfiguration());
        c.orientation = orientation;
        ctl.configurationChange(c);
    }

    /**
     * Registers a package with a plain label, so label lookups return that label without
     * resources.
     */
    ApplicationInfo install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        return pi.applicationInfo;
    }

    @Test
    public void batteryFromStickyAndLaterBroadcasts() {
        // Set up by the sticky broadcast in setUp: 37/50 → 74f, and BATTERY_STATUS_CHARGING →
        // true.
        assertArrayEquals(new Object[] {74f, true}, last("SetBatteryInfo"));
        assertEquals(74f, p.getBatteryLevel(), 0.01f);
        assertTrue(p.isBatteryCharging());
        send(battery(20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertArrayEquals(new Object[] {20f, false}, last("SetBatteryInfo"));
        assertEquals(20f, p.getBatteryLevel(), 0.01f);
        assertFalse(p.isBatteryCharging());
    }

    @Test
    public void batteryIs50WhenLevelOrScaleUnknown() {
        // With no level or scale extras the level falls back to 50, and charging is false because
        // no status is given.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertArrayEquals(new Object[] {50f, false}, last("SetBatteryInfo"));
        // A scale of 0 would divide by zero, so the level falls back to 50 here too, while the
        // charging flag is still read from the status.
        send(battery(30, 0, BatteryManager.BATTERY_STATUS_CHARGING));
        assertArrayEquals(new Object[] {50f, true}, last("SetBatteryInfo"));
        assertEquals(50f, p.getBatteryLevel(), 0f);
    }

    /**
     * The connectivity broadcast makes Platform re-read the active network and pass its type to
     * the engine. getIpInfo joins IP, netmask and MAC with commas.
     */
    @Test
    public void network() throws Exception {
        ConnectivityManager cm = svc(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertArrayEquals(new Object[] {ConnectivityManager.TYPE_WIFI}, last("SetNetworkType"));
        assertEquals(ConnectivityManager.TYPE_WIFI, p.getNetworkType());
        WifiManager wm = svc(Context.WIFI_SERVICE);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(wi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(wm).setConnectionInfo(wi);
        DhcpInfo d = new DhcpInfo();
        // DhcpInfo stores the netmask lowest byte first, so 0x00ffffff prints as 255.255.255.0.
        d.netmask = 0x00ffffff;
        shadowOf(wm).setDhcpInfo(d);
        assertEquals("192.168.1.5,255.255.255.0,aa:bb:cc:dd:ee:ff", p.getIpInfo());
        assertEquals("", Channel.getInstance().getDnsNameserver());
        // With no active network the reported type is -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertArrayEquals(new Object[] {-1}, last("SetNetworkType"));
        assertEquals(-1, p.getNetworkType());
    }

    @Test
    public void audioRouteAndSilence() {
        AudioManager am = svc(Context.AUDIO_SERVICE);
        // Both the AudioManager flag and the plug broadcast are set, since the route is taken from
        // the manager's state once the broadcast arrives.
        am.setWiredHeadsetOn(true);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // With a wired headset the route is 1, and Platform turns the speakerphone off.
        assertArrayEquals(new Object[] {1}, last("SetAudioSessionRouteStatus"));
        assertFalse(am.isSpeakerphoneOn());
        assertEquals(1, p.getAudioSessionRouteStatus());
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // Only the music stream matters here. Volume 6 is not silent, so false is sent, and
        // getSystemVolume returns the raw stream volume 6.
        send(vol(AudioManager.STREAM_MUSIC, 6));
        assertArrayEquals(new Object[] {false}, last("OnSystemSilentChanged"));
        assertFalse(p.isSystemSilent());
        assertEquals(6f, p.getSystemVolume(), 0f);
    }

    @Test
    public void routeIs1WithExternalOutputElse2AndSilenceIsToldOnlyWhenMusicFlips() {
        AudioManager am = svc(Context.AUDIO_SERVICE);
        am.setBluetoothA2dpOn(true);
        // Bluetooth TURNING_ON, and a headset plug without a "state" extra, are both expected to
        // cause no route report.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        send(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals(0, count("SetAudioSessionRouteStatus"));
        // Only STATE_ON triggers a route check. A2DP is on, so the route is 1.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertArrayEquals(new Object[] {1}, last("SetAudioSessionRouteStatus"));
        am.setBluetoothA2dpOn(false);
        // After A2DP goes off, the SCO update gives route 2. Platform then turns the speakerphone
        // on and sets the mode back to MODE_NORMAL from MODE_IN_COMMUNICATION.
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        assertArrayEquals(new Object[] {2}, last("SetAudioSessionRouteStatus"));
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertEquals(2, p.getAudioSessionRouteStatus());

        // The sequence is music 0, music 4, ring 0, music 3, music 0, music 0. Since only two
        // reports are expected, the first music 0 does not count as a flip, so the start state is
        // taken as silent. Music 4 reports false. The ring stream is ignored. Music 3 stays
        // unsilent. The next 0 reports true, and the repeated 0 adds nothing.
        int music = AudioManager.STREAM_MUSIC;
        for (int[] s : new int[][] {{music, 0}, {music, 4}, {AudioManager.STREAM_RING, 0}, {music, 3}, {music, 0}, {music, 0}}) send(vol(s[0], s[1]));
        assertEquals(2, count("OnSystemSilentChanged"));
        assertArrayEquals(new Object[] {true}, last("OnSystemSilentChanged"));
    }

    /**
     * Adds the device to the shadow InputManager so Platform can look it up by ID when a listener
     * message for it arrives.
     */
    InputDevice dev(int id, String name, int sources, boolean external) {
        InputDevice d = new InputDevice.Builder().setId(id).setName(name).setSources(sources).setExternal(external).setEnabled(true).build();
        shadowOf((InputManager) svc(Context.INPUT_SERVICE)).addInputDevice(d);
        return d;
    }

    /**
     * Sends listener messages directly to InputManagerGlobal, one per device ID, and then idles.
     * In the tests, messages 1 and 3 lead to a connected report and message 2 to a disconnected
     * one.
     */
    static void input(int msg, int... ids) {
        for (int id : ids) {
            ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
                    ClassParameter.from(int.class, msg), ClassParameter.from(int.class, id));
        }
        idle();
    }

    @Test
    public void inputDevices() {
        dev(7, "Keyboard K", KBD, true);
        // An external keyboard that is not yet tracked is reported as (KBD, true), and
        // queryInputDevice then sees it.
        input(1, 7);
        assertArrayEquals(new Object[] {KBD, true}, last("SetInputDevice"));
        assertTrue(p.queryInputDevice(KBD));
        input(2, 7);
        assertArrayEquals(new Object[] {KBD, false}, last("SetInputDevice"));
        dev(8, "Mouse M", MOUSE, true);
        // Message 3 for a device not yet tracked still reports it as connected.
        input(3, 8);
        assertArrayEquals(new Object[] {MOUSE, true}, last("SetInputDevice"));
    }

    @Test
    public void onlyFirstKeyboardAndMouseAreTrackedAndMxMasterIsAMouse() {
        dev(1, "Keyboard A", KBD, true);
        dev(2, "Keyboard B", KBD, true);
        dev(3, "MX Master 3", KBD | MOUSE, true);
        dev(4, "Mouse B", MOUSE, true);
        dev(5, "gpio-keys", KBD, true);
        dev(6, "Built-in", KBD, false);
        dev(9, "Touch", KBD | InputDevice.SOURCE_TOUCHSCREEN, true);
        // Of all these devices, only device 1 (the first external keyboard) and device 3 are
        // reported. Device 3 counts as a mouse even though it also has the keyboard source. A
        // second keyboard or mouse, "gpio-keys", the non-external built-in and the touch-screen
        // device all produce no call.
        input(1, 1, 2, 3, 4, 5, 6, 9);
        // Removing devices 2 and 4, which were never tracked, logs nothing, so the dump holds just
        // the two connect calls.
        input(2, 2, 4);
        assertEquals(Arrays.asList("[257, true]", "[8194, true]"), Engine.calls("Platform", "SetInputDevice").stream().map(c -> Arrays.toString(c.args)).toList());
        // Removing the tracked mouse reports (MOUSE, false).
        input(2, 3);
        assertArrayEquals(new Object[] {MOUSE, false}, last("SetInputDevice"));
        InputManager im = svc(Context.INPUT_SERVICE);
        // queryInputDevice looks at devices still registered, not at the tracked IDs. Device 3 was
        // only reported as removed, so MOUSE stays true. The remaining keyboard-source devices 5,
        // 6 and 9 do not make KBD true.
        for (int id : new int[] {1, 2, 4}) shadowOf(im).removeInputDevice(id);
        assertFalse(p.queryInputDevice(KBD));
        assertTrue(p.queryInputDevice(MOUSE));
    }

    @Test
    public void countryAndCarrier() {
        TelephonyManager tm = svc(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("cn");
        shadowOf(tm).setSubscriberId("460011234567890");
        // The SIM ISO code "cn" maps to dialing code "86". The ISP info is the first five digits
        // of the subscriber ID.
        assertEquals("86", p.getCountryCode());
        assertEquals("46001", p.getIspInfo());
    }

    @Test
    public void countryIsTheIsoLettersWhenUnknownAndFallsBackToTheLocale() {
        TelephonyManager tm = svc(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("zz");
        // An ISO code with no known mapping is returned upper-cased.
        assertEquals("ZZ", p.getCountryCode());
        shadowOf(tm).setSimCountryIso("");
        // With an empty SIM country the default locale decides (JAPAN → "81"). The old default is
        // restored in finally so other tests keep their locale.
        Locale keep = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals("81", p.getCountryCode());
        } finally {
            Locale.setDefault(keep);
        }
        // A subscriber ID shorter than five digits gives the fixed "Unknown ISP Info" text.
        shadowOf(tm).setSubscriberId("4600");
        assertEquals("Unknown ISP Info", p.getIspInfo());
    }

    @Test
    public void deviceAndSystem() {
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager.RunningAppProcessInfo a = new ActivityManager.RunningAppProcessInfo(), b = new ActivityManager.RunningAppProcessInfo();
        a.processName = "com.netease.g0.google";
        b.processName = "com.example.other";
        ActivityManager am = svc(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(a, b));
        // The -1 limit keeps trailing empty fields, so the count of 6 holds even when the last
        // fields are blank.
        String[] info = p.getDeviceInfo().split("#", -1);
        assertEquals(Arrays.asList(Build.MANUFACTURER, Build.MODEL), Arrays.asList(info).subList(0, 2));
        assertEquals(6, info.length);
        assertEquals(Build.VERSION.RELEASE, p.getOsVersion());
        assertEquals("a1b2c3", p.getUDID());
        // With both processes present they are joined with ";". With only the first one left, the
        // result is an empty string.
        assertEquals("com.netease.g0.google;com.example.other", p.getRunningProcess());
        assertFalse(p.isUseAudioTrack());
        shadowOf(am).setProcesses(Arrays.asList(a));
        assertEquals("", p.getRunningProcess());
    }

    @Test
    public void clipboard() {
        // Null, not an empty string, is expected while the clipboard has nothing.
        assertNull(p.getClipboardText());
        p.setClipboardText("copied text");
        assertEquals("copied text", p.getClipboardText());
    }

    @Test
    public void launchInfo() {
        install("com.example.caller", "Caller");
        shadowOf(act).setCallingPackage("com.example.caller");
        assertEquals("com.example.caller", p.getCallingPackageName());
        // Launch info is "package@label". For a package the PackageManager does not know, the
        // label part is the text "null".
        assertEquals("com.example.caller@Caller", p.getLaunchInfo());
        shadowOf(act).setCallingPackage("com.example.gone");
        assertEquals("com.example.gone@null", p.getLaunchInfo());
    }

    @Test
    public void screen() {
        assertFalse(p.hasNotchInScreen());
        assertEquals("", p.getDisplayCutout());
        ViewRootImpl vr = act.getWindow().getDecorView().getViewRootImpl();
        InsetsState st = new InsetsState(vr.getInsetsController().getState(), true);
        st.setDisplayFrame(new Rect(0, 0, 320, 470));
        // The cutout has a top inset of 80 and a bounding rect of (0,0,100,80). After the inset
        // state change is idled, Platform reports a notch. Both rectangles are formatted as
        // left,top,right,bottom and joined with "#".
        st.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(0, 0, 100, 80), null, null));
        vr.getInsetsController().onStateChanged(st);
        idle();
        assertTrue(p.hasNotchInScreen());
        assertEquals("bound:0,0,100,80#safe area:0,80,0,0", p.getDisplayCutout());
        assertTrue(p.getStatusBarHeight() > 0);
        p.setBrightness(0.6f);
        assertEquals(0.6f, p.getBrightness(), 0.001f);
        p.setIlluminance(321f);
        assertEquals(321f, p.getIlluminance(), 0f);
    }

    @Test
    public void brightnessOfZeroOrLessHandsBackToTheSystemValue() {
        // The system brightness 102 on a 0–255 scale is 0.4.
        Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        p.setBrightness(0.6f);
        // A value of 0 or less puts the window back to -1, so the system setting applies again.
        // getBrightness then reads 102/255 = 0.4 instead of the window value.
        p.setBrightness(0f);
        assertEquals(-1f, act.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0.4f, p.getBrightness(), 0.001f);
    }

    @Test
    public void gotoUrl() {
        // Expected to open the URL through an ACTION_VIEW intent started from the activity.
        p.gotoUrl("https://example.com/news");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://example.com/news"), i.getData());
    }

    String video() throws Exception {
        File f = File.createTempFile("intro", ".mp4");
        // Registers the temp file with ShadowMediaPlayer as 3000 ms long with a 10 ms prepare
        // delay. Every created player then reports 1920x1080, which the size checks rely on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 10));
        ShadowMediaPlayer.setCreateListener((mp, sh) -> {
            ReflectionHelpers.setField(sh, "videoWidth", 1920);
            ReflectionHelpers.setField(sh, "videoHeight", 1080);
        });
        return f.getPath();
    }

    /**
     * Takes the intent Platform started, checks that it targets VideoPlayer, and builds that
     * activity from it. Nothing is shown unless the test builds the player this way.
     */
    VideoPlayer player() {
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayer.class, i).setup().get();
    }

    @Test
    public void fullScreenVideoEndsWithOnVideoPlayEnd() throws Exception {
        String path = video();
        idle(1000);
        p.playFullScreenVideo(path, 0, 0, -1);
        VideoPlayer v = player();
        idle(1000);
        assertNull(last("OnVideoPlayEnd"));
        // The end callback comes only after the 3000 ms clip has played through. It carries the
        // path, and the player finishes.
        idle(3000);
        assertArrayEquals(new Object[] {path}, last("OnVideoPlayEnd"));
        assertTrue(v.isFinishing());
    }

    /**
     * Reads the layout size of the first view in the player's first content child, where -1 is
     * MATCH_PARENT.
     */
    static int[] size(VideoPlayer v) {
        ViewGroup.LayoutParams lp = ((ViewGroup) ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).getLayoutParams();
        return new int[] {lp.width, lp.height};
    }

    void touch(VideoPlayer v) { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)); }

    @Test
    public void videoEndsOnceOnSkipOrErrorAndWaitsAfterTheSplash() throws Exception {
        String path = video();
        p.removeEngineSplash();
        p.playFullScreenVideo(path, 1, 1, 0);
        // After removeEngineSplash, no player starts at once. It appears once the looper has
        // advanced 600 ms.
        assertNull(shadowOf(act).peekNextStartedActivity());
        idle(600);
        VideoPlayer v = player();
        idle(100);
        // With these arguments the video fills the screen (MATCH_PARENT both ways), and a tap ends
        // it.
        assertArrayEquals(new int[] {-1, -1}, size(v));
        touch(v);
        assertArrayEquals(new Object[] {path}, last("OnVideoPlayEnd"));
        assertTrue(v.isFinishing());
        idle(4000);
        // The later timeout does not fire a second end callback after the skip.
        assertEquals(1, count("OnVideoPlayEnd"));

        p.playFullScreenVideo(path, 0, 0, -1);
        v = player();
        idle(100);
        // With 0, 0, -1 the 1920x1080 video is fitted to the 320-wide screen: 320 × 1080 / 1920 =
        // 180. In this mode a tap does not end playback.
        assertArrayEquals(new int[] {320, 180}, size(v));
        touch(v);
        assertFalse(v.isFinishing());
        // A file unknown to the media player makes the new player finish at once, still reporting
        // the end with the given path.
        p.playFullScreenVideo("/missing.mp4", 0, 0, -1);
        assertTrue(player().isFinishing());
        assertArrayEquals(new Object[] {"/missing.mp4"}, last("OnVideoPlayEnd"));
    }

    static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    @Test
    public void splashHintsSurviveRebuildThenRemoval() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SplashDialog && d.isShowing());
        SplashDialog.showPatcherHint("Patching", "42%");
        SplashDialog.showPatcherRepair("Repair");
        assertEquals("42%", text(d, R.id.patchprogress));
        // Widening the display before rotating lets the rebuilt splash be laid out for landscape.
        shadowOf(act.getWindowManager().getDefaultDisplay()).setRealWidth(2400);
        config(Configuration.ORIENTATION_LANDSCAPE);
        Dialog d2 = ShadowDialog.getLatestDialog();
        // The rotation dismisses the old splash dialog and shows a new one, which must get back
        // the patch tip, progress and repair text set earlier.
        assertTrue(d != d2 && !d.isShowing() && d2.isShowing());
        assertEquals(Arrays.asList("Patching", "42%", "Repair"),
                Arrays.asList(text(d2, R.id.patchtip), text(d2, R.id.patchprogress), text(d2, R.id.patchrepair)));
        p.removeEngineSplash();
        assertFalse(d2.isShowing());
    }

    @Test
    public void uuBooster() {
        assertFalse(p.isUUInstalled());
        assertFalse(p.boostUU("g0"));
        assertEquals(0, p.checkBoostingUU("g0"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.applicationInfo = install("com.netease.uu", "UU");
        ri.activityInfo.packageName = "com.netease.uu";
        ri.activityInfo.name = "com.netease.uu.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.netease.uu"), ri);
        assertTrue(p.isUUInstalled());
        // Returns 0 without the UU app, 1 when it is installed and resolvable, and 2 after boostUU
        // has launched it for that game ID.
        assertEquals(1, p.checkBoostingUU("g0"));
        assertTrue(p.boostUU("g0"));
        assertEquals("g0", shadowOf(act).getNextStartedActivity().getStringExtra("com.netease.uu.extra.GID"));
        assertEquals(2, p.checkBoostingUU("g0"));
        assertTrue(p.navigateDownloadUU(3));
        // The scene number from navigateDownloadUU is put in the store URI's query.
        assertEquals("market://details?id=com.netease.uu&scene=3", shadowOf(act).getNextStartedActivity().getDataString());
        assertFalse(p.isLaunchedFromUU());
        // A new intent with the FROM_UU extra, delivered to the running activity, is enough.
        ctl.newIntent(new Intent().putExtra(FROM_UU, true));
        assertTrue(p.isLaunchedFromUU());
        // Starting a fresh activity whose launch intent carries the extra is also detected.
        start(new Intent(Intent.ACTION_MAIN).putExtra(FROM_UU, true));
        assertTrue(p.isLaunchedFromUU());
    }

    @Test
    public void orientationPermissionsThenTeardown() {
        config(Configuration.ORIENTATION_LANDSCAPE);
        // A configuration change to landscape is passed on with the Configuration orientation
        // value.
        assertArrayEquals(new Object[] {Configuration.ORIENTATION_LANDSCAPE}, last("SetScreenOrientation"));
        act.onRequestPermissionsResult(5, new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new int[] {0, -1});
        // Each permission in the result array is reported on its own call, paired with its grant
        // code.
        assertEquals("[Platform.OnRequestPermissionsResult(\"android.permission.CAMERA\", 0), Platform.OnRequestPermissionsResult(\"android.permission.RECORD_AUDIO\", -1)]",
                Engine.calls("Platform", "OnRequestPermissionsResult").toString());
        // After the activity is destroyed and the log cleared, none of these broadcasts may reach
        // the engine. An empty dump shows that every receiver was unregistered on teardown.
        ctl.pause().stop().destroy();
        Engine.reset();
        send(battery(10, 100, 2));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        send(vol(AudioManager.STREAM_MUSIC, 3));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals("", Engine.dump().trim());
    }
}
