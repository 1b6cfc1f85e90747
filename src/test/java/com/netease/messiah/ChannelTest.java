/*
 * Robolectric tests that drive the Channel singleton through a real MainActivity and check two
 * records. One is the calls logged on the SdkMgr double as strings such as "ntLogin()". The other
 * is the native callbacks logged by Engine under the "Channel" class. start() seeds SdkMgr
 * properties before the activity exists and then drains the main looper so queued initialization
 * has run. SDK replies are simulated by fetching the listener Channel registered on SdkMgr and
 * calling it directly, then reading what reached Engine through the last/args/str/n helpers.
 */
package com.netease.messiah;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.*;
import com.netease.pharos.PharosListener;
import com.netease.unisdk.dctool.unisdkdctool;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import libgame.Engine;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Set by start(); tests that build the activity themselves assign ac and c on their own.
     */
    ActivityController<MainActivity> ac;
    MainActivity a;
    Channel c;
    SdkMgr m;

    /**
     * These singletons and static collections live for the whole JVM and would carry calls,
     * products and download paths from one test into the next. Engine is reset in start() or in
     * the test itself instead.
     */
    @Before public void reset() {
        SdkMgr.reset(); AdvertMgr.reset(); unisdkdctool.reset(); Channel.downloadFilePaths.clear(); Channel.sdkPids = null;
    }

    /**
     * props are alternating key/value pairs; an odd count throws on props[i + 1]. They are written
     * before the activity is built so that onCreate and initialization already see them, e.g.
     * start("KEY_EVENT", "1", "MOTION_EVENT", "1") sets two properties.
     */
    void start(String... props) {
        Engine.reset();
        for (int i = 0; i < props.length; i += 2) SdkMgr.getInst().setPropStr(props[i], props[i + 1]);
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        // idle() runs only tasks already due. Work posted with a delay, such as the per-channel
        // splash wait, stays queued until the clock is advanced with idleMainLooper.
        shadowOf(Looper.getMainLooper()).idle();
        a = ac.get(); c = Channel.getInstance(); m = SdkMgr.getInst();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * Most recent call Engine recorded for the named Channel native method; the tests assume at
     * least one exists.
     */
    static Engine.Call last(String n) { return Engine.last("Channel", n); }
    /**
     * Wrapped as a List so it compares by value with asList(...) in assertEquals.
     */
    static List<Object> args(String n) { return asList(last(n).args); }
    /**
     * First argument cast to String; a non-string argument would throw ClassCastException.
     */
    static String str(String n) { return (String) last(n).arg(0); }
    static int n(String n) { return Engine.count("Channel", n); }
    /**
     * containsAll ignores order and extra calls; the failure message prints every recorded call
     * for diagnosis.
     */
    void sdk(String... calls) { assertTrue(m.calls.toString(), m.calls.containsAll(asList(calls))); }
    /**
     * Builds a request with a single downfile entry. Values are concatenated without escaping, so
     * they must not contain quotes or backslashes. The tests pass "" for no checksum and "00" for
     * one that cannot match.
     */
    static String dl(String url, String path, String md5) {
        return "{\"methodId\":\"download\",\"downfile\":[{\"targeturl\":\"" + url + "\",\"filepath\":\"" + path + "\",\"md5\":\"" + md5 + "\"}]}";
    }
    /**
     * A 4x3 bitmap, so later decodes can confirm a converted image by its width of 4.
     */
    File jpeg() throws Exception {
        File f = new File(a.getCacheDir(), "in.jpg");
        Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        OutputStream o = new FileOutputStream(f); b.compress(Bitmap.CompressFormat.JPEG, 90, o); o.close();
        return f;
    }
    /**
     * Depth-first search for a TextView whose text equals t. It returns that view's isShown(),
     * which also needs every ancestor to be visible. A matching but hidden view yields false for
     * that branch, and the search moves on to the siblings.
     */
    static boolean shows(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v.isShown();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), t)) return true;
        return false;
    }
    /**
     * Returns {_data path, is_pending} of the first MediaStore row whose display name starts with
     * prefix, or null if none does. The callers expect is_pending "0", i.e. the item is no longer
     * pending.
     */
    String[] album(Uri u, String prefix) {
        Cursor k = a.getContentResolver().query(u, new String[] {"_display_name", "_data", "is_pending"}, null, null, null);
        while (k.moveToNext()) if (k.getString(0).startsWith(prefix)) return new String[] {k.getString(1), k.getString(2)};
        return null;
    }

    /**
     * Uses create() instead of setup() so the state before initialization finishes is visible.
     * Calling initialize() again while initialization is still pending must not add a second
     * ntInit().
     */
    @Test public void initOnceThenSplashAndInitialized() {
        Engine.reset();
        ac = Robolectric.buildActivity(MainActivity.class).create();
        c = Channel.getInstance();
        assertTrue(c.isInitializing()); assertFalse(c.isInitialized());
        c.initialize();
        idle();
        assertEquals(1, Collections.frequency(SdkMgr.getInst().calls, "ntInit()"));
        assertTrue(c.isInitialized()); assertFalse(c.isInitializing());
        assertEquals(1, n("NativeOnInitialized"));
        assertSame(c, SdkMgr.getInst().getListener(OnLoginDoneListener.class));
        assertSame(c, SdkMgr.getInst().getListener(OnQuerySkuDetailsListener.class));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SplashDialog && d.isShowing());
    }

    /**
     * For each channel the first NativeOnInitialized must arrive inside a 100 ms window around its
     * expected splash delay. For example, for the third entry it must be absent at 6950 ms and
     * present at 7050 ms. With FEATURE_HAS_MANAGER set to 0 and FEATURE_HAS_NEARBY to 1, only the
     * last entry still reports manager and no nearby, so hasFeature is not a plain property read
     * there.
     */
    @Test public void splashTimingPerChannelIaroundFeatureCacheHuaweiExit() {
        String[] ch = {"uc_platform", "huawei", "nubia", "appchina", "iaround"};
        int[] ms = {2500, 2500, 7000, 5000, 2000};
        for (int i = 0; i < ch.length; i++) {
            // The @Before reset runs once per test, so SdkMgr is cleared here to keep one
            // channel's properties and calls out of the next iteration.
            SdkMgr.reset();
            start("CHANNEL", ch[i], "FEATURE_HAS_MANAGER", "1");
            // The splash check runs on the first iteration only; the later ones check the dialog
            // after initialization instead.
            if (i == 0) assertTrue(ShadowDialog.getLatestDialog() instanceof SplashDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowLooper.idleMainLooper(ms[i] - 50, TimeUnit.MILLISECONDS);
            assertEquals(ch[i], 0, n("NativeOnInitialized"));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(ch[i], 1, n("NativeOnInitialized"));
            assertTrue(c.isInitialized() && ShadowDialog.getLatestDialog().isShowing());
            m.setPropStr("FEATURE_HAS_MANAGER", "0"); m.setPropStr("FEATURE_HAS_NEARBY", "1");
            boolean iaround = ch[i].equals("iaround");
            assertEquals(iaround, c.hasFeature("FEATURE_HAS_MANAGER"));
            assertEquals(!iaround, c.hasFeature("FEATURE_HAS_NEARBY"));
            // Tearing the activity down lets the next iteration build a fresh one. Only the second
            // entry is expected to forward exit() to the SDK on destroy.
            ac.pause().stop().destroy();
            assertEquals(ch[i].equals("huawei"), m.calls.contains("exit()"));
        }
    }

    /**
     * The SdkMgr double finishes login within one idle() and reports status 0. The remaining
     * account calls are only checked for being forwarded.
     */
    @Test public void accountCalls() {
        start();
        assertFalse(c.hasLogin());
        c.login(); idle();
        assertTrue(c.hasLogin());
        assertEquals(1, n("NativeOnLogin"));
        assertEquals(asList(0), args("NativeOnLoginDoneWithDetail"));
        c.switchAccount(); c.guestBind(); c.openManager(); c.openNearby(); c.openEchoes(); c.gameSuccessLogin(); c.uploadUserInfo();
        c.logout(); idle();
        assertFalse(c.hasLogin());
        assertEquals(1, n("NativeOnLogout"));
        sdk("ntLogin()", "ntSwitchAccount()", "ntGuestBind()", "ntOpenManager()", "ntOpenNearby()", "ntOpenEchoes()",
                "ntGameLoginSuccess()", "ntUpLoadUserInfo()", "ntLogout()");
    }

    /**
     * Feeds statuses 0 to 12 to both listeners. NativeOnLoginDoneWithDetail receives every status
     * unchanged, but NativeOnLogin fires only for 0, and NativeOnLogout only for 0 and 3.
     * Engine.reset() each round makes n() count one status at a time.
     */
    @Test public void loginAndLogoutStatusesReachingTheEngine() {
        start();
        List<Integer> login = new ArrayList<>(), logout = new ArrayList<>();
        for (int s = 0; s < 13; s++) {
            Engine.reset();
            m.getListener(OnLoginDoneListener.class).loginDone(s);
            m.getListener(OnLogoutDoneListener.class).logoutDone(s);
            if (n("NativeOnLogin") > 0) login.add(s);
            if (n("NativeOnLogout") > 0) logout.add(s);
            assertEquals(asList(s), args("NativeOnLoginDoneWithDetail"));
        }
        assertEquals(asList(0), login);
        assertEquals(asList(0, 3), logout);
    }

    /**
     * Against the double, pay() checks the order and closes it as ORDER_UNPAID. A later check
     * result with status 2 reaches the engine unchanged.
     */
    @Test public void purchaseStaysUnpaid() {
        start();
        // Pids queued before regProduct are attached to that product.
        c.updateSdkPids("k", "v");
        c.regProduct("p1", "cp1", 6f, 10);
        assertEquals(Collections.singletonMap("k", "v"), OrderInfo.products.get("p1").pids);
        c.pay("p1", "o1", "gems", "etc", "CNY"); idle();
        sdk("ntCheckOrder(p1, o1)");
        assertEquals(asList("o1", SdkMgr.ORDER_UNPAID), args("NativeOnPaymentClosed"));
        assertEquals("netease", c.getPayChannelByPid("p1"));
        OrderInfo paid = new OrderInfo("p1");
        paid.setOrderId("o2"); paid.setOrderStatus(2);
        m.getListener(OnOrderCheckListener.class).orderCheckDone(paid);
        assertEquals(asList("o2", 2), args("NativeOnPaymentClosed"));
    }

    /**
     * Queued pids attach only to the next registered product: p1 takes a=1 and b=2 (size 2), and
     * p2 registered right after gets none. c=3 is dropped by clearSdkPids, so p3 is empty too.
     */
    @Test public void sdkPidsGoWithOneProductThenClear() {
        start();
        c.updateSdkPids("a", "1"); c.updateSdkPids("b", "2");
        c.regProduct("p1", "c1", 1f, 1); c.regProduct("p2", "c2", 1f, 1);
        c.updateSdkPids("c", "3"); c.clearSdkPids(); c.regProduct("p3", "c3", 1f, 1);
        assertEquals(2, OrderInfo.products.get("p1").pids.size());
        assertTrue(OrderInfo.products.get("p2").pids.isEmpty() && OrderInfo.products.get("p3").pids.isEmpty());
    }

    /**
     * The space-separated ids become a list for the SDK. The reply is serialized as a JSON array
     * that keeps productId and the integer priceMicros (1000000).
     */
    @Test public void productInfo() throws Exception {
        start("FEATURE_HAS_QUERYSKUDETAILS", "1");
        c.queryProductInfo("inapp", "gem1 gem2");
        sdk("ntQuerySkuDetails(inapp, [gem1, gem2])");
        m.getListener(OnQuerySkuDetailsListener.class).querySkuDetailsFinished(
                asList(new SkuDetailsInfo("gem1", "inapp", "Gem", "d", "$1", 1000000, "USD")));
        JSONObject o = new JSONArray(str("NativeOnQuerySkuDetailCallback")).getJSONObject(0);
        assertEquals("gem1", o.getString("productId"));
        assertEquals(1000000, o.getLong("priceMicros"));
    }

    /**
     * Without FEATURE_HAS_QUERYSKUDETAILS the query is not forwarded. Without the KEY_EVENT and
     * MOTION_EVENT properties, dispatched events write no event properties.
     */
    @Test public void featureGatedSkuQueryKeyAndMotionEvents() {
        start();
        c.queryProductInfo("inapp", "gem1");
        assertFalse(m.calls.toString().contains("ntQuerySkuDetails"));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        a.dispatchGenericMotionEvent(MotionEvent.obtain(1, 6, MotionEvent.ACTION_MOVE, 1.5f, 2.5f, 0));
        assertEquals(-1, m.getPropInt("KEY_EVENT_CODE", -1));
        assertNull(m.getPropStr("MOTION_EVENT_X"));
    }

    /**
     * BINDED_<name> and SDK_VERSION_<name> properties back isBinded and getSdkVersion. A missing
     * string property reads as "", not null, and hasFeature accepts "true". The advertising id
     * comes from the AdvertMgr property, and IMEI/IMSI come from TelephonyManager.
     */
    @Test public void properties() {
        start("BINDED_sdkA", "1", "SDK_VERSION_x", "1.2");
        c.setPropStr("S", "v"); c.setPropInt("I", 7); c.setUserInfo("uid", "u1");
        assertEquals("v", c.getPropStr("S")); assertEquals("", c.getPropStr("none"));
        assertEquals(7, c.getPropInt("I", 0)); assertEquals(3, c.getPropInt("none", 3));
        sdk("setUserInfo(uid, u1)");
        c.setPropStr("F", "true");
        assertTrue(c.hasFeature("F")); assertFalse(c.hasFeature("G"));
        assertEquals("netease", c.getChannel()); assertEquals("android", c.getPlatform()); assertEquals("", c.getAuthTypeName());
        assertEquals("1.2", c.getSdkVersion("x")); assertEquals("", c.getSdkVersion("y"));
        assertTrue(c.isBinded("sdkA")); assertFalse(c.isBinded("sdkB"));
        assertEquals("", c.getAdvertisingId());
        AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", "ad1");
        assertEquals("ad1", c.getAdvertisingId());
        shadowOf(a.getSystemService(TelephonyManager.class)).setImei("35000");
        shadowOf(a.getSystemService(TelephonyManager.class)).setSubscriberId("46000");
        assertEquals("35000", c.getIMEI()); assertEquals("46000", c.getIMSI());
    }

    /**
     * Each list result is serialized to a JSON array (an empty list gives "[]"), and the
     * single-account result to a JSON object.
     */
    @Test public void friendQueries() throws Exception {
        start();
        c.queryFriendList(); c.queryFriendListInGame(); c.queryAvailableInvitees(); c.queryMyAccount();
        sdk("ntQueryFriendList()", "ntQueryFriendListInGame()", "ntQueryAvailablesInvitees()", "ntQueryMyAccount()");
        QueryFriendListener q = m.getListener(QueryFriendListener.class);
        AccountInfo f = new AccountInfo("id1", "Ann", null, 3, true);
        q.onQueryFriendListFinished(asList(f));
        q.onQueryFriendListInGameFinished(asList(f, f));
        q.onQueryAvailablesInviteesFinished(new ArrayList<AccountInfo>());
        q.onQueryMyAccountFinished(f);
        assertEquals("Ann", new JSONArray(str("NativeOnQueryFriendListCallback")).getJSONObject(0).getString("nickname"));
        assertEquals(2, new JSONArray(str("NativeOnQueryFriendListInGameCallback")).length());
        assertEquals("[]", str("NativeOnQueryAvailableInviteesCallback"));
        assertEquals("id1", new JSONObject(str("NativeOnQueryMyAccountCallback")).getString("accountId"));
    }

    /**
     * A second showProgress dismisses the first dialog and opens a new one instead of updating its
     * text; dismissProgress hides only the current one.
     */
    @Test public void progressHud() {
        start();
        c.showProgress("Loading");
        Dialog d1 = ShadowDialog.getLatestDialog();
        assertTrue(d1.isShowing() && shows(d1.getWindow().getDecorView(), "Loading"));
        c.showProgress("Saving");
        Dialog d2 = ShadowDialog.getLatestDialog();
        assertTrue(d1 != d2 && !d1.isShowing() && shows(d2.getWindow().getDecorView(), "Saving"));
        c.dismissProgress();
        assertFalse(d2.isShowing());
    }

    /**
     * startEnvironment and the log flag are passed through to EnvManager. Each review echoes its
     * request id as the first callback argument. The second input is rejected, and its level and
     * channel are echoed in the result JSON.
     */
    @Test public void textReview() throws Exception {
        start();
        c.startEnvironment("g0", "rk", "https://review.test");
        c.setEnvironmentLogEnable(true);
        assertEquals("g0", EnvManager.gameId); assertTrue(EnvManager.logEnabled);
        c.reviewNickName("Ann", 7);
        assertEquals(7, last("NativeOnReviewResult").arg(0));
        assertEquals("pass", new JSONObject((String) last("NativeOnReviewResult").arg(1)).getString("result"));
        c.reviewWords("oh shit", "2", "chat", 8);
        JSONObject r = new JSONObject((String) last("NativeOnReviewResult").arg(1));
        assertEquals(8, last("NativeOnReviewResult").arg(0));
        assertEquals("reject", r.getString("result")); assertEquals("2", r.getString("level")); assertEquals("chat", r.getString("channel"));
    }

    /**
     * Checks the PNG signature rather than the extension. A missing input still triggers the
     * callback with its request id, so the engine is never left waiting.
     */
    @Test public void encodePng() throws Exception {
        start();
        File out = new File(a.getCacheDir(), "out.png");
        c.encodePNGImage(jpeg().getPath(), out.getPath(), "r1");
        // Bytes 1 to 3 of any PNG file spell "PNG", right after the leading signature byte.
        assertEquals("PNG", new String(Files.readAllBytes(out.toPath()), 1, 3));
        assertEquals(4, BitmapFactory.decodeFile(out.getPath()).getWidth());
        assertEquals(asList("r1"), args("NativeOnEncodePNGCallback"));
        c.encodePNGImage(out.getPath() + ".none", out.getPath() + "2", "r2");
        assertEquals(asList("r2"), args("NativeOnEncodePNGCallback"));
    }

    /**
     * Both media types go into the internal MediaStore collections. The image is checked by
     * decoding it, and the video byte for byte.
     */
    @Test public void albumWritesPhotoAndVideo() throws Exception {
        start();
        c.savePhotoToAlbum(jpeg().getPath());
        File v = new File(a.getCacheDir(), "v.mp4");
        Files.write(v.toPath(), new byte[] {1, 2, 3});
        c.saveVideoToAlbum(v.getPath());
        String[] p = album(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image_");
        assertEquals("0", p[1]);
        assertEquals(4, BitmapFactory.decodeFile(p[0]).getWidth());
        String[] q = album(MediaStore.Video.Media.INTERNAL_CONTENT_URI, "video_");
        assertEquals("0", q[1]);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(q[0]).toPath()));
    }

    /**
     * Recorded actions begin with "init" from startup. LogOpen 2 is stored as true and ServerPort
     * 80 is kept, but the unknown key is dropped. The TreeMap sorts the keys so the string
     * comparison is stable.
     */
    @Test public void diagnosis() {
        start();
        c.setDetectPropStr("Product", "g0"); c.setDetectPropStr("Unknown", "x");
        c.setDetectPropInt("LogOpen", 2); c.setDetectPropInt("ServerPort", 80);
        c.setDetectPropKeyValue("k", "v"); c.resetDetect(); c.startDetect();
        assertEquals(asList("init", "reset", "start"), unisdkdctool.actions);
        assertEquals("{LogOpen=true, Product=g0, ServerPort=80}", new java.util.TreeMap<>(unisdkdctool.settings).toString());
        assertEquals("v", unisdkdctool.props.get("k"));
        assertSame(c, unisdkdctool.listener);
    }

    /**
     * Downloads a 5000-byte file URI; awaitIdle waits up to 5 s for the download worker.
     * invokeDownload reports progress "100" and result 0. Engine is not reset before
     * startDownload, so the unchanged count of 1 shows that startDownload reports only through
     * NativeOnDownloadFinish.
     */
    @Test public void downloadTaskResultOnceThenFinish() throws Exception {
        start();
        File src = new File(a.getCacheDir(), "src.bin");
        Files.write(src.toPath(), new byte[5000]);
        String dst = new File(a.getFilesDir(), "dl/x.bin").getPath();
        c.initOrbit();
        c.invokeDownload("g0", "d1", src.toURI().toString(), dst, "5000", "");
        assertTrue(SdkMgr.getDLInst().awaitIdle(5000));
        assertEquals(5000, new File(dst).length());
        assertEquals(asList(dst, "100"), args("NativeOnDownloadProgress"));
        assertEquals(asList(dst, 0), args("NativeOnDownloadTaskResult"));
        c.startDownload(dl(src.toURI().toString(), dst, ""));
        assertTrue(SdkMgr.getDLInst().awaitIdle(5000));
        assertEquals(1, n("NativeOnDownloadTaskResult"));
        assertEquals(asList(dst, 0, true), args("NativeOnDownloadFinish"));
    }

    /**
     * A checksum mismatch finishes with code 3. A cancel during a transfer finishes with code 4
     * and removes the partial file.
     */
    @Test public void downloadMd5ErrorAndCancel() throws Exception {
        start();
        File src = new File(a.getCacheDir(), "src.bin");
        Files.write(src.toPath(), new byte[10]);
        String p = new File(a.getFilesDir(), "y.bin").getPath();
        c.initOrbit();
        c.downloadExtendFunc(dl(src.toURI().toString(), p, "00"));
        assertTrue(SdkMgr.getDLInst().awaitIdle(5000));
        assertEquals(asList(p, 3, false), args("NativeOnDownloadFinish"));
        // Ephemeral loopback port with a backlog of 1, for a single request.
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        CountDownLatch go = new CountDownLatch(1);
        // The server declares 20000 bytes but sends 1000 and then blocks on the latch. This
        // guarantees the cancel arrives while the transfer is still open.
        new Thread(() -> {
            try (Socket s = ss.accept()) {
                s.getInputStream().read(new byte[4096]);
                OutputStream o = s.getOutputStream();
                o.write("HTTP/1.0 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes());
                o.write(new byte[1000]); o.flush();
                go.await();
                o.write(new byte[19000]);
            } catch (Exception e) { }
        }).start();
        // Cleared so the progress count below refers to this download only.
        Engine.reset();
        c.startDownload(dl("http://127.0.0.1:" + ss.getLocalPort() + "/f", p, ""));
        // Polls for up to 5 s until the first progress report shows that the transfer has started.
        for (int i = 0; i < 500 && n("NativeOnDownloadProgress") == 0; i++) Thread.sleep(10);
        c.cancelDownload("{\"methodId\":\"cancel\"}");
        go.countDown();
        assertTrue(SdkMgr.getDLInst().awaitIdle(5000));
        ss.close();
        assertEquals(asList(p, 4, false), args("NativeOnDownloadFinish"));
        assertFalse(new File(p).exists());
    }

    /**
     * The create result string is passed through unchanged. The scanner result is wrapped as JSON
     * with code and result.
     */
    @Test public void qrCodes() throws Exception {
        start();
        c.createQRCode("hello", 200, 200, "q1"); c.scanQRCode("ex"); c.presentQRCodeScanner("ex", 5);
        sdk("ntCreateQRCode(hello, 200, 200, q1)", "ntScannerQRCode(ex)", "ntPresentQRCodeScanner(ex, 5)");
        m.getListener(OnQRCodeListener.class).createQRCodeDone("{\"req\":\"q1\"}");
        assertEquals("{\"req\":\"q1\"}", str("NativeOnCreateQRCodeCallback"));
        m.getListener(OnCodeScannerListener.class).codeScannerFinish(0, "hello");
        JSONObject r = new JSONObject(str("NativeOnScanQRCodeCallback"));
        assertEquals(0, r.getInt("code")); assertEquals("hello", r.getString("result"));
    }

    /**
     * A result holding policy and qos is forwarded to both the Probe and Qos callbacks. A result
     * holding only server goes to Harbor alone, which makes three calls in total.
     */
    @Test public void pharosResults() throws Exception {
        start();
        PharosListener l = com.netease.ntunisdk.base.SDKPharos.getInstance().getPharosListener();
        l.onResult(new JSONObject("{\"policy\":1,\"qos\":2}"));
        l.onResult(new JSONObject("{\"server\":\"s1\"}"));
        assertEquals(asList("{\"policy\":1,\"qos\":2}", "{\"policy\":1,\"qos\":2}", "{\"server\":\"s1\"}"),
                asList(str("NativeOnPharosProbe"), str("NativeOnPharosQos"), str("NativeOnPharosHarbor")));
        assertEquals(3, n("NativeOnPharosProbe") + n("NativeOnPharosQos") + n("NativeOnPharosHarbor"));
    }

    /**
     * Top-level JSON values are turned into strings: the number 1 becomes "1" and a nested object
     * its JSON text. Text that is not JSON gives an empty map instead of an exception.
     */
    @Test public void tracking() {
        start();
        c.adTrackEvent("buy", "{\"n\":1,\"o\":{\"k\":2}}");
        Object[] e = AdvertMgr.getInst().events.get(AdvertMgr.getInst().events.size() - 1);
        assertEquals("buy", e[0]);
        assertEquals("1", ((Map<?, ?>) e[1]).get("n")); assertEquals("{\"k\":2}", ((Map<?, ?>) e[1]).get("o"));
        c.adTrackEvent("bad", "not json");
        assertEquals(Collections.emptyMap(), AdvertMgr.getInst().events.get(AdvertMgr.getInst().events.size() - 1)[1]);
        c.trackCustomEvent("ch", "{}"); c.drpf("{\"a\":1}");
        sdk("ntTrackCustomEvent(ch, {})", "DRPF({\"a\":1})");
    }

    @Test public void achievements() {
        start();
        c.displayAchievement(); c.updateAchievement("a1", 3);
        sdk("ntDisplayAchievement()", "ntUpdateAchievement(a1, 3)");
    }

    /**
     * verifyMobile is forwarded with 0. onSuccess reaches the engine as two empty strings whatever
     * its arguments, while onFailure passes the code as a string and the message. isDarenUpdated
     * follows the HAS_NOTIFICATION property.
     */
    @Test public void sdkViewsAndCalls() {
        start();
        c.openWebView("https://x.test"); c.closeWebView(); c.extendFunc("{\"m\":1}"); c.showCompactView(true);
        c.setFloatBtnVisible(false); c.getAnnouncementInfo(); c.verifyMobile();
        sdk("ntOpenWebView(https://x.test)", "ntCloseWebView()", "ntExtendFunc({\"m\":1})", "ntShowCompactView(true)",
                "ntSetFloatBtnVisible(false)", "ntGetAnnouncementInfo()", "ntVerifyMobile(0)");
        m.getListener(OnWebViewListener.class).OnWebViewNativeCall("{}", "cb1");
        assertEquals(asList("{}", "cb1"), args("NativeOnWebViewCallback"));
        m.getListener(OnExtendFuncListener.class).onExtendFuncCall("{\"r\":1}");
        assertEquals("{\"r\":1}", str("NativeOnExtendFunc"));
        m.getListener(OnVerifyListener.class).onSuccess(0, "ok");
        assertEquals(asList("", ""), args("NativeOnMobileVerify"));
        m.getListener(OnVerifyListener.class).onFailure(5, "bad");
        assertEquals(asList("5", "bad"), args("NativeOnMobileVerify"));
        m.getListener(OnProtocolFinishListener.class).onProtocolFinish(1);
        assertEquals(asList(1), args("NativeOnProtocolFinish"));
        assertFalse(c.isDarenUpdated());
        m.setPropStr("HAS_NOTIFICATION", "1");
        assertTrue(c.isDarenUpdated());
        m.getListener(QueryFriendListener.class).onIsDarenUpdated(true);
        assertEquals(1, n("NativeOnDarenUpdated"));
    }

    /**
     * Enabling KEY_EVENT and MOTION_EVENT makes dispatch return true and record each event's
     * fields as SdkMgr properties.
     */
    @Test public void activityEventsIntoSdk() {
        start("KEY_EVENT", "1", "MOTION_EVENT", "1");
        // Cleared so only the lifecycle calls below are compared.
        m.calls.clear();
        // restart() leads to both handleOnRestart and handleOnStart, in that order, as the
        // expected list shows.
        ac.pause().saveInstanceState(new Bundle()).stop().restart().resume().windowFocusChanged(true).newIntent(new Intent("x"));
        a.onConfigurationChanged(a.getResources().getConfiguration());
        a.onActivityResult(77, -1, null);
        a.onRequestPermissionsResult(9, new String[] {"p"}, new int[] {0});
        a.onBackPressed();
        List<String> names = new ArrayList<>();
        // Strips the argument list, keeping the method name before '('.
        for (String s : m.calls) names.add(s.substring(0, s.indexOf('(')));
        assertEquals(asList("handleOnPause", "handleOnSaveInstanceState", "handleOnStop", "handleOnRestart", "handleOnStart",
                "handleOnResume", "handleOnWindowFocusChanged", "handleOnNewIntent", "handleOnConfigurationChanged",
                "handleOnActivityResult", "handleOnRequestPermissionsResult", "handleOnBackPressed"), names);
        List<Object[]> ev = AdvertMgr.getInst().events;
        // The pause and resume events also go to AdvertMgr, and the resume carries a single-entry
        // map with an empty value.
        assertEquals("ON_PAUSE", ev.get(ev.size() - 2)[0]); assertEquals("ON_RESUME", ev.get(ev.size() - 1)[0]);
        assertEquals(Collections.singletonMap("facebook", ""), ev.get(ev.size() - 1)[1]);
        // KeyEvent(downTime 4, eventTime 5, ...) with repeat 2; times are stored as strings, code
        // and repeat as ints.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(4, 5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 2)));
        assertEquals("5", m.getPropStr("KEY_EVENT_EVENT_TIME"));
        assertEquals(KeyEvent.KEYCODE_A, m.getPropInt("KEY_EVENT_CODE", -1)); assertEquals(2, m.getPropInt("KEY_EVENT_REPEAT", -1));
        assertNotEquals(-1, m.getPropInt("KEY_EVENT_DEVICE_VENDORID", -1));
        assertTrue(a.dispatchGenericMotionEvent(MotionEvent.obtain(1, 6, MotionEvent.ACTION_MOVE, 1.5f, 2.5f, 0)));
        assertEquals("1.5", m.getPropStr("MOTION_EVENT_X")); assertEquals("6", m.getPropStr("MOTION_EVENT_EVENT_TIME"));
        assertEquals(MotionEvent.ACTION_MOVE, m.getPropInt("MOTION_EVENT_ACTION", -1));
        assertNotEquals(-1, m.getPropInt("MOTION_EVENT_DEVICE_VENDORID", -1));
    }

    /**
     * A failed exit view reports NativeOnOpenExitViewFail. exitApp calls the SDK exit(), finishes
     * the activity and sends exactly one Platform Exit native call.
     */
    @Test public void exitViewAndExit() {
        start();
        c.openExitView();
        sdk("ntOpenExitView()");
        m.getListener(OnExitListener.class).onOpenExitViewFailed();
        assertEquals(1, n("NativeOnOpenExitViewFail"));
        m.getListener(OnExitListener.class).exitApp();
        sdk("exit()");
        assertTrue(a.isFinishing());
        assertEquals(1, Engine.count("Platform", "Exit"));
    }
}
