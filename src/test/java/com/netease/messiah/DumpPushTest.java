/*
 * Robolectric tests for two bridges: crash reporting through Dump into the shared
 * NTCrashHunterKit, and push notifications and alarms through Push into PushManager and
 * NativePushManager. Before each test, start() clears the kit's reports, every alarm and the
 * stored notification, then launches MainActivity with an intent carrying a NotifyMessage. That
 * means every test starts after a launch notification has already been delivered. Results are read
 * from the kit's reports and params, the shadowed Android services, and the native calls Engine
 * logged under "Dump" and "Push".
 */
package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.util.List;
import java.util.Map;

import libgame.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DumpPushTest {
    ActivityController<MainActivity> ac;
    /**
     * sharedKit() is one object for all tests, so its reports and params must be cleared in
     * start().
     */
    NTCrashHunterKit kit = NTCrashHunterKit.sharedKit();

    @Before
    public void start() {
        Engine.reset();
        kit.clearReports();
        NativePushManager.removeAllAlarms();
        // Static slot for the last notification; it is emptied so that the launch intent is its
        // only source.
        Push.NotifyMsg = null;
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // Puts title, message, pass-through JSON, request id and extra into the intent so startup
        // delivers them.
        new NotifyMessage("T1", "M1", "{\"a\":1}", "r1", "e1").writeTo(launch);
        ac = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Drains work the activity queued during setup.
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    Context app() { return ac.get().getApplicationContext(); }

    /**
     * Every notification posted through the app's NotificationManager.
     */
    List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Startup fills project "g0" and an empty appkey, leaves the upload URL null, and asks the
     * engine for it exactly once. A script error becomes a report named "<name>.script" of type
     * SCRIPT_ERROR, and it carries the current entity and resource-version params.
     */
    @Test
    public void crashReportsCarryTheEngineConfigAndEntityParams() {
        assertEquals("g0", kit.getParams().get("project"));
        assertEquals("", kit.getParams().get("appkey"));
        assertNull(kit.getUrl());
        assertTrue(kit.isHunting() && Dump.isInitialized);
        assertEquals(1, Engine.count("Dump", "NativeGetUploadUrl"));
        Dump d = Dump.getInstance();
        d.setEntityParam("uid", "u7");
        d.setResVersion("1.2");
        d.postScriptError("main", "tb");
        NTCrashHunterKit.Report r = kit.getReports().get(0);
        assertEquals("SCRIPT_ERROR", r.type);
        assertEquals("main.script", r.fileName);
        assertEquals("tb", r.content);
        assertEquals("u7", r.params.get("uid"));
        assertEquals("1.2", r.params.get("res_version"));
    }

    /**
     * Entity keys are renamed (userName to username, serverName to server_name, resVersion to
     * res_version), and unknown keys are dropped. postOther* produces ".other" files of type
     * OTHER. Once Dump.isInitialized is false, posts and setResVersion do nothing: the count stays
     * 3 and res_version stays "9".
     */
    @Test
    public void dumpNamesTypesKeysAndNothingBeforeTheKitStarts() {
        Dump d = Dump.getInstance();
        d.setEntityParam("userName", "n");
        d.setEntityParam("serverName", "s");
        d.setEntityParam("resVersion", "9");
        d.setEntityParam("other", "x");
        d.postScriptErrorWithIdentifier("id1", "a");
        d.postOther("t", "b");
        d.postOtherWithIdentifier("id2", "c");
        List<NTCrashHunterKit.Report> rs = kit.getReports();
        assertEquals("id1.script SCRIPT_ERROR a", rs.get(0).fileName + " " + rs.get(0).type + " " + rs.get(0).content);
        assertEquals("t.other OTHER b", rs.get(1).fileName + " " + rs.get(1).type + " " + rs.get(1).content);
        assertEquals("id2.other OTHER c", rs.get(2).fileName + " " + rs.get(2).type + " " + rs.get(2).content);
        Map<String, String> p = rs.get(2).params;
        assertEquals("n s 9", p.get("username") + " " + p.get("server_name") + " " + p.get("res_version"));
        assertFalse(p.containsKey("other"));
        Dump.isInitialized = false;
        d.postScriptError("a", "b");
        d.postOther("a", "b");
        d.setResVersion("10");
        assertEquals(3, kit.getReports().size());
        assertEquals("9", kit.getParams().get("res_version"));
    }

    /**
     * getDeviceInfo serializes the same entries as the dict. With the ARC system feature present,
     * a suffix is appended after the closing brace, so the string is no longer plain JSON.
     */
    @Test
    public void deviceInfoAsJsonAndMapWithTheChromebookMark() throws Exception {
        Dump d = Dump.getInstance();
        JSONObject info = new JSONObject(d.getDeviceInfo());
        Map<String, String> dict = d.getDeviceInfoDict();
        assertEquals(dict.size(), info.length());
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertEquals(String.valueOf(ac.get().getResources().getDisplayMetrics().widthPixels), dict.get("screen_width"));
        assertNotNull(dict.get("total_memory"));
        shadowOf(ac.get().getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        assertTrue(d.getDeviceInfo().endsWith("}@chromebook"));
    }

    /**
     * The launch message arrives as JSON with keys title, msg, passjsonstring, reqid and ext, is
     * kept as the current notification, and its reqid is marked as opened.
     */
    @Test
    public void launchNotificationReachesTheEngine() throws Exception {
        JSONObject o = new JSONObject((String) Engine.last("Push", "NativeOnPushNotification").arg(0));
        assertEquals("T1 M1 {\"a\":1} r1 e1", o.getString("title") + " " + o.getString("msg") + " "
                + o.getString("passjsonstring") + " " + o.getString("reqid") + " " + o.getString("ext"));
        assertEquals(o.toString(), Push.getNotification());
        assertTrue(PushManager.getOpenedReqids().contains("r1"));
        assertEquals(PushManager.getDevId(), Push.getPushDevId());
        assertFalse(Push.getPushDevId().isEmpty());
        assertEquals(PushManager.getSdkVersion(), Push.getSdkVersion());
    }

    /**
     * A notify broadcast posts one notification with the app's small icon. Opening its content
     * intent delivers it to the engine (count 2 with the launch one). A plain VIEW intent delivers
     * nothing and leaves the stored notification as it was.
     */
    @Test
    public void receivedNotificationOpensTheAppAndTheLastOneIsKept() throws Exception {
        Intent b = new Intent(PushConstants.ACTION_NOTIFY_MESSAGE).setPackage(app().getPackageName());
        app().sendBroadcast(new NotifyMessage("T2", "M2", "", "r2", "").writeTo(b));
        idle();
        assertEquals(1, posted().size());
        assertEquals(R.drawable.ic_push_small, posted().get(0).getSmallIcon().getResId());
        Intent open = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        ac.newIntent(open);
        assertEquals("r2", new JSONObject(Push.getNotification()).getString("reqid"));
        assertEquals(2, Engine.count("Push", "NativeOnPushNotification"));
        ac.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(2, Engine.count("Push", "NativeOnPushNotification"));
        assertEquals("T2", new JSONObject(Push.getNotification()).getString("title"));
    }

    /**
     * subscribe takes service, aid, uid, roleId and subscriber in that order, ignores gid, and
     * fills missing fields with "". Sound starts off and vibrate on until changed.
     */
    @Test
    public void devIdBroadcastSubscribeKeysAndSettings() {
        Intent b = new Intent(PushConstants.ACTION_NEW_DEVID).setPackage(app().getPackageName());
        app().sendBroadcast(b.putExtra(PushConstants.EXTRA_DEVID, "dev9"));
        idle();
        assertEquals("dev9", Push.getPushDevId());
        Push.subscribe("{\"service\":\"s\",\"aid\":\"a\",\"uid\":\"u\",\"roleId\":\"r\",\"subscriber\":\"g\",\"gid\":\"x\"}");
        Push.subscribe("{\"uid\":\"u2\"}");
        List<String[]> subs = PushManager.getSubscriptions();
        assertArrayEquals(new String[]{"s", "a", "u", "r", "g"}, subs.get(subs.size() - 2));
        assertArrayEquals(new String[]{"", "", "u2", "", ""}, subs.get(subs.size() - 1));
        assertFalse(PushManager.isSoundEnabled());
        assertTrue(PushManager.isVibrateEnabled());
        Push.enableSound(true);
        Push.enableVibrate(false);
        Push.enableRepeatProtect(true);
        Push.setRepeatProtectInterval(500);
        assertTrue(PushManager.isSoundEnabled() && !PushManager.isVibrateEnabled() && PushManager.isRepeatProtectEnabled());
        assertEquals(500, PushManager.getRepeatProtectInterval());
        assertTrue(Push.checkNotifySetting());
        Push.goToNotificationSetting();
        Intent s = shadowOf(ac.get().getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, s.getAction());
    }

    /**
     * Monday|Friday as a bitmask; the next trigger must match the alarm handed to AlarmManager and
     * fall on one of those days at 08:xx UTC.
     */
    @Test
    public void weeklyAlarmIsScheduledFiresAndRepeats() throws Exception {
        assertTrue(Push.newAlarm("g0", "t1", "wake", "x"));
        assertTrue(Push.setAlarmTime("t1", 8, 30, 0, "UTC"));
        assertTrue(Push.setWeekRepeat("t1", Push.getWeekConstant("MONDAY") | Push.getWeekConstant("FRIDAY")));
        assertTrue(Push.startAlarm("t1"));
        ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
        long t = NativePushManager.getAlarm("t1").nextTrigger;
        assertEquals(t, a.triggerAtTime);
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t);
        int dow = c.get(java.util.Calendar.DAY_OF_WEEK);
        assertTrue(dow == java.util.Calendar.MONDAY || dow == java.util.Calendar.FRIDAY);
        assertEquals(8, c.get(java.util.Calendar.HOUR_OF_DAY));
        // Firing the PendingIntent posts the alarm text and moves nextTrigger forward for the next
        // repeat.
        a.operation.send();
        idle();
        assertEquals("wake", shadowOf(posted().get(0)).getContentText().toString());
        assertTrue(NativePushManager.getAlarm("t1").nextTrigger > t);
        // stopPush cancels the scheduled alarm but keeps its definition; only removeAlarm deletes
        // it, after which startAlarm fails.
        assertTrue(Push.stopPush("t1"));
        assertNull(am.getNextScheduledAlarm());
        assertTrue(Push.removeAlarm("t1"));
        assertFalse(Push.startAlarm("t1"));
    }

    /**
     * WORKDAY 31 is the low five week bits and WEEKEND 96 the next two; names are case-sensitive,
     * so "monday" gives -1. getMonthDay(d) is 1 << (d - 1), so day 10 gives 512, and the range
     * 2..4 sets bits 1 to 3, giving 0b1110.
     */
    @Test
    public void alarmFlagsAndOneShots() {
        assertEquals(31, Push.getWeekConstant("WORKDAY"));
        assertEquals(96, Push.getWeekConstant("WEEKEND"));
        assertEquals(-1, Push.getWeekConstant("monday"));
        assertEquals(1 << 9, Push.getMonthDay(10));
        assertEquals(0b1110, Push.getMonthDayRange(2, 4));
        Push.newAlarm("g0", "m", "m", "");
        Push.setAlarmTime("m", 0, 0, 1, "UTC");
        assertTrue(Push.setMonthRepeat("m", Push.getMonthDay(1)));
        assertTrue(Push.startAlarm("m"));
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(NativePushManager.getAlarm("m").nextTrigger);
        assertEquals(1, c.get(java.util.Calendar.DAY_OF_MONTH));
        // Counted backwards, day 1 is the last day of the month.
        assertTrue(Push.setMonthRepeatBackwards("m", Push.getMonthDay(1)));
        assertTrue(Push.startAlarm("m"));
        c.setTimeInMillis(NativePushManager.getAlarm("m").nextTrigger);
        assertEquals(c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        // The month argument is 1-based, so 2 comes back as Calendar.MONTH 1.
        assertTrue(Push.setOnce("m", 2100, 2, 3));
        assertTrue(Push.startAlarm("m"));
        c.setTimeInMillis(NativePushManager.getAlarm("m").nextTrigger);
        assertEquals("2100 1 3", c.get(java.util.Calendar.YEAR) + " " + c.get(java.util.Calendar.MONTH) + " " + c.get(java.util.Calendar.DAY_OF_MONTH));
        long now = System.currentTimeMillis();
        // The delay is in seconds: 60 puts the trigger 60000 to 61000 ms after now.
        assertTrue(Push.setOnceLater("m", 60));
        assertTrue(Push.startAlarm("m"));
        long in = NativePushManager.getAlarm("m").nextTrigger - now;
        assertTrue(in >= 60000 && in < 61000);
        assertTrue(Push.removeAllAlarms());
        assertTrue(NativePushManager.getAlarms().isEmpty());
        // After removeAllAlarms, "m" no longer exists, so configuring it fails.
        assertFalse(Push.setAlarmTime("m", 1, 0, 0, "UTC"));
    }
}
