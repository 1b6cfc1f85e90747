// Stand-in for the unisdk base SDK: the SDK manager.
// - Props: string and int props are kept apart; getPropStr answers null, getPropInt the default, when unset.
// - getChannel(): string prop "CHANNEL", "netease" when unset.
// - Flag rule: key K is on when string prop K is "1" or "true" (any case) or int prop K is non-zero.
//   hasFeature(n) = flag(n); ntHasPlatform(n) = flag("PLATFORM_"+n); isBinded(s) = flag("BINDED_"+s);
//   ntHasNotification() = flag("HAS_NOTIFICATION").
// - Other answers from props: getAuthTypeName "AUTH_TYPE_NAME" (""), getPlatform "PLATFORM" ("android"),
//   getSDKVersion(s) "SDK_VERSION_"+s (null), getPayChannelByPid(p) "PAY_CHANNEL_"+p (else getChannel()).
// - finishInit, loginDone, logoutDone and orderCheckDone are posted on the main looper.
// - Every call but the prop and listener accessors is recorded in `calls` as "name(arg, ...)".
// A run plays the SDK through getListener(type); `shares` keeps each ShareInfo given to ntShare.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.download.Downloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkMgr {
    /** Status orderCheckDone gets: never 1 or 2 (paid), as no payment can happen here. */
    public static final int ORDER_UNPAID = 3;

    private static SdkMgr inst;
    private static final Downloader dl = new Downloader();

    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public final List<ShareInfo> shares = Collections.synchronizedList(new ArrayList<ShareInfo>());
    private final Map<String, String> strProps = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, Integer> intProps = Collections.synchronizedMap(new HashMap<String, Integer>());
    private Context context;
    private volatile boolean loggedIn;

    /** Keeps the existing manager (and its props) and takes the context. */
    public static synchronized void init(Context ctx) { getInst().context = ctx; }
    public static synchronized SdkMgr getInst() { if (inst == null) inst = new SdkMgr(); return inst; }
    /** Drops all kept state (for a run between tests), including the registered products. */
    public static synchronized void reset() { inst = null; OrderInfo.products.clear(); }
    public static Downloader getDLInst() { return dl; }
    public Context getContext() { return context; }

    private void rec(String name, Object... args) {
        String a = Arrays.deepToString(args);
        calls.add(name + "(" + a.substring(1, a.length() - 1) + ")");
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    // ---- props ----
    public String getPropStr(String k) { return strProps.get(k); }
    public void setPropStr(String k, String v) { strProps.put(k, v); }
    public int getPropInt(String k, int def) { Integer v = intProps.get(k); return v == null ? def : v; }
    public void setPropInt(String k, int v) { intProps.put(k, v); }
    public void setUserInfo(String k, String v) { rec("setUserInfo", k, v); }

    private String str(String k, String def) { String v = strProps.get(k); return v == null ? def : v; }

    private boolean flag(String k) {
        String s = strProps.get(k);
        return "1".equals(s) || "true".equalsIgnoreCase(s) || getPropInt(k, 0) != 0;
    }

    public String getChannel() { return str("CHANNEL", "netease"); }
    public boolean hasFeature(String name) { return flag(name); }
    public boolean ntHasPlatform(String name) { rec("ntHasPlatform", name); return flag("PLATFORM_" + name); }
    public boolean isBinded(String sdk) { return flag("BINDED_" + sdk); }
    public boolean ntHasNotification() { rec("ntHasNotification"); return flag("HAS_NOTIFICATION"); }
    public boolean hasLogin() { return loggedIn; }
    public String getAuthTypeName() { return str("AUTH_TYPE_NAME", ""); }
    public String getPlatform() { return str("PLATFORM", "android"); }
    public String getSDKVersion(String sdk) { return strProps.get("SDK_VERSION_" + sdk); }
    public String getPayChannelByPid(String pid) { return str("PAY_CHANNEL_" + pid, getChannel()); }

    // ---- listeners, kept by type (the int thread hint is unused) ----
    private final Map<Class<?>, Object> listeners = Collections.synchronizedMap(new HashMap<Class<?>, Object>());
    /** The listener last set for that interface, e.g. getListener(OnLoginDoneListener.class); null if none. */
    public <T> T getListener(Class<T> type) { return type.cast(listeners.get(type)); }
    public void setLoginListener(OnLoginDoneListener l, int t) { listeners.put(OnLoginDoneListener.class, l); }
    public void setLogoutListener(OnLogoutDoneListener l, int t) { listeners.put(OnLogoutDoneListener.class, l); }
    public void setOrderListener(OnOrderCheckListener l, int t) { listeners.put(OnOrderCheckListener.class, l); }
    public void setContinueListener(OnContinueListener l, int t) { listeners.put(OnContinueListener.class, l); }
    public void setExitListener(OnExitListener l, int t) { listeners.put(OnExitListener.class, l); }
    public void setQueryFriendListener(QueryFriendListener l, int t) { listeners.put(QueryFriendListener.class, l); }
    public void setQueryRankListener(QueryRankListener l, int t) { listeners.put(QueryRankListener.class, l); }
    public void setWebViewListener(OnWebViewListener l, int t) { listeners.put(OnWebViewListener.class, l); }
    public void setExtendFuncListener(OnExtendFuncListener l, int t) { listeners.put(OnExtendFuncListener.class, l); }
    public void setQRCodeListener(OnQRCodeListener l, int t) { listeners.put(OnQRCodeListener.class, l); }
    public void setCodeScannerListener(OnCodeScannerListener l, int t) { listeners.put(OnCodeScannerListener.class, l); }
    public void setVerifyListener(OnVerifyListener l, int t) { listeners.put(OnVerifyListener.class, l); }
    public void setOnProtocolFinishListener(OnProtocolFinishListener l, int t) { listeners.put(OnProtocolFinishListener.class, l); }
    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener l, int t) { listeners.put(OnQuerySkuDetailsListener.class, l); }
    public void setShareListener(OnShareListener l, int t) { listeners.put(OnShareListener.class, l); }

    // ---- calls that answer ----
    public void ntInit(final OnFinishInitListener l) {
        rec("ntInit");
        post(new Runnable() { public void run() { l.finishInit(0); } });
    }

    /** Signs in a local guest: UIN (a made-up id) and AUTH_TYPE_NAME "guest" are set when unset. */
    public void ntLogin() {
        rec("ntLogin");
        if (strProps.get("UIN") == null) strProps.put("UIN", "guest-" + UUID.randomUUID().toString().substring(0, 8));
        if (strProps.get("AUTH_TYPE_NAME") == null) strProps.put("AUTH_TYPE_NAME", "guest");
        loggedIn = true;
        post(new Runnable() { public void run() { OnLoginDoneListener l = getListener(OnLoginDoneListener.class); if (l != null) l.loginDone(0); } });
    }

    public void ntLogout() {
        rec("ntLogout");
        loggedIn = false;
        post(new Runnable() { public void run() { OnLogoutDoneListener l = getListener(OnLogoutDoneListener.class); if (l != null) l.logoutDone(0); } });
    }

    /** Answers the order unpaid (ORDER_UNPAID), with the reason and the pay channel filled in. */
    public void ntCheckOrder(final OrderInfo o) {
        rec("ntCheckOrder", o.getProductId(), o.getOrderId());
        o.setPayChannel(getPayChannelByPid(o.getProductId()));
        o.setOrderStatus(ORDER_UNPAID);
        o.setOrderErrReason(OrderInfo.products.containsKey(o.getProductId())
                ? "not paid: no billing service" : "product not registered: " + o.getProductId());
        post(new Runnable() { public void run() { OnOrderCheckListener l = getListener(OnOrderCheckListener.class); if (l != null) l.orderCheckDone(o); } });
    }

    public void ntShare(ShareInfo s) { rec("ntShare", s.getShareChannel(), s.getType()); shares.add(s); }

    // ---- recorded calls ----
    public void DRPF(String json) { rec("DRPF", json); }
    public void exit() { rec("exit"); }
    public void ntOpenManager() { rec("ntOpenManager"); }
    public void ntOpenNearby() { rec("ntOpenNearby"); }
    public void ntOpenEchoes() { rec("ntOpenEchoes"); }
    public void ntSwitchAccount() { rec("ntSwitchAccount"); }
    public void ntGameLoginSuccess() { rec("ntGameLoginSuccess"); }
    public void ntUpLoadUserInfo() { rec("ntUpLoadUserInfo"); }
    public void ntGuestBind() { rec("ntGuestBind"); }
    public void ntOpenExitView() { rec("ntOpenExitView"); }
    public void ntShowCompactView(boolean v) { rec("ntShowCompactView", v); }
    public void ntOpenWebView(String url) { rec("ntOpenWebView", url); }
    public void ntCloseWebView() { rec("ntCloseWebView"); }
    public void ntSetFloatBtnVisible(boolean v) { rec("ntSetFloatBtnVisible", v); }
    public void ntGetAnnouncementInfo() { rec("ntGetAnnouncementInfo"); }
    public void ntPresentQRCodeScanner(String extra, int requestCode) { rec("ntPresentQRCodeScanner", extra, requestCode); }
    public void ntVerifyMobile(int type) { rec("ntVerifyMobile", type); }
    public void ntExtendFunc(String json) { rec("ntExtendFunc", json); }
    public void ntQueryFriendList() { rec("ntQueryFriendList"); }
    public void ntQueryFriendListInGame() { rec("ntQueryFriendListInGame"); }
    public void ntQueryAvailablesInvitees() { rec("ntQueryAvailablesInvitees"); }
    public void ntQueryMyAccount() { rec("ntQueryMyAccount"); }
    public void ntTrackCustomEvent(String channel, String args) { rec("ntTrackCustomEvent", channel, args); }
    public void ntDisplayAchievement() { rec("ntDisplayAchievement"); }
    public void ntUpdateAchievement(String achId, int step) { rec("ntUpdateAchievement", achId, step); }
    public void ntCreateQRCode(String content, int w, int h, String reqCode) { rec("ntCreateQRCode", content, w, h, reqCode); }
    public void ntScannerQRCode(String extra) { rec("ntScannerQRCode", extra); }
    public void ntQuerySkuDetails(String type, List<String> ids) { rec("ntQuerySkuDetails", type, ids); }
    public void handleOnPause() { rec("handleOnPause"); }
    public void handleOnResume() { rec("handleOnResume"); }
    public void handleOnStart() { rec("handleOnStart"); }
    public void handleOnRestart() { rec("handleOnRestart"); }
    public void handleOnStop() { rec("handleOnStop"); }
    public void handleOnBackPressed() { rec("handleOnBackPressed"); }
    public void handleOnActivityResult(int req, int res, Intent data) { rec("handleOnActivityResult", req, res, data); }
    public void handleOnRequestPermissionsResult(int req, String[] perms, int[] grants) { rec("handleOnRequestPermissionsResult", req, perms, grants); }
    public void handleOnWindowFocusChanged(boolean hasFocus) { rec("handleOnWindowFocusChanged", hasFocus); }
    public void handleOnConfigurationChanged(Configuration c) { rec("handleOnConfigurationChanged", c); }
    public void handleOnNewIntent(Intent i) { rec("handleOnNewIntent", i); }
    public void handleOnSaveInstanceState(Bundle b) { rec("handleOnSaveInstanceState", b); }
}
