// Stand-in for the push client's manager: no push server; keeps settings, subscriptions and
// opened reports in memory, makes a device id once and stores it in SharedPreferences, and asks
// the system about notification settings. Its application context also serves NativePushManager.
package com.netease.pushclient;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.netease.push.utils.PushConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();
        void onInitFailed(String reason);
    }

    public static final String SDK_VERSION = "stub-1.0";
    static final String PREFS = "com.netease.pushclient";
    static final String KEY_DEVID = "devid";

    private static Context sContext;
    private static String sDevId;
    private static boolean sServiceStarted;
    private static boolean sSound = true;
    private static boolean sVibrate = true;
    private static boolean sRepeatProtect;
    private static int sRepeatProtectInterval;
    private static final List<String[]> sSubscriptions = new ArrayList<String[]>();
    private static final List<String> sOpened = new ArrayList<String>();

    /**
     * Keeps the application context, loads or makes the device id, then answers the callback
     * (onInitFailed for a null context). A newly made id is also broadcast as ACTION_NEW_DEVID.
     */
    public static synchronized void init(Context ctx, PushManagerCallback callback) {
        if (ctx == null) {
            if (callback != null) callback.onInitFailed("null context");
            return;
        }
        sContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVID, null);
        boolean made = false;
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVID, id).apply();
            made = true;
        }
        sDevId = id;
        if (made) {
            Intent i = new Intent(PushConstants.ACTION_NEW_DEVID).setPackage(sContext.getPackageName());
            i.putExtra(PushConstants.EXTRA_DEVID, id);
            sContext.sendBroadcast(i);
        }
        if (callback != null) callback.onInitSuccess();
    }

    public static synchronized void startService() { sServiceStarted = true; }
    public static synchronized String getDevId() { return sDevId; }
    public static String getSdkVersion() { return SDK_VERSION; }
    public static synchronized void enableSound(boolean on) { sSound = on; }
    public static synchronized void enableVibrate(boolean on) { sVibrate = on; }
    public static synchronized void enableRepeatProtect(boolean on) { sRepeatProtect = on; }
    public static synchronized void setRepeatProtectInterval(int ms) { sRepeatProtectInterval = ms; }

    public static synchronized void reportNotificationOpened(Context ctx, String reqid) {
        sOpened.add(reqid);
    }

    public static synchronized void subscribe(String service, String aid, String uid, String roleId, String gid) {
        sSubscriptions.add(new String[]{service, aid, uid, roleId, gid});
    }

    /** Whether the app may post notifications; false before init. */
    public static boolean checkNotifySetting() {
        Context c = getContext();
        if (c == null) return false;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return false;
        return Build.VERSION.SDK_INT < 24 || nm.areNotificationsEnabled();
    }

    /** Opens this app's notification settings; does nothing before init. */
    public static void goToNotificationSetting() {
        Context c = getContext();
        if (c == null) return;
        Intent i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        i.putExtra(Settings.EXTRA_APP_PACKAGE, c.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(i);
        } catch (Exception e) {
            Log.e("PushManager", "goToNotificationSetting: " + e);
        }
    }

    // Readers for a run.
    public static synchronized Context getContext() { return sContext; }
    public static synchronized boolean isServiceStarted() { return sServiceStarted; }
    public static synchronized boolean isSoundEnabled() { return sSound; }
    public static synchronized boolean isVibrateEnabled() { return sVibrate; }
    public static synchronized boolean isRepeatProtectEnabled() { return sRepeatProtect; }
    public static synchronized int getRepeatProtectInterval() { return sRepeatProtectInterval; }
    /** Each entry is {service, aid, uid, roleId, gid}, in call order. */
    public static synchronized List<String[]> getSubscriptions() { return new ArrayList<String[]>(sSubscriptions); }
    public static synchronized List<String> getOpenedReqids() { return new ArrayList<String>(sOpened); }
}
