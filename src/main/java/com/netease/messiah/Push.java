/*
 * Bridges native game code to the push SDK on Android. A Push object built with the host activity
 * registers itself with native code, and initialize() starts the SDK and forwards any notification
 * that opened the activity. Notifications, whether from the launching activity or from later
 * intents, are packed into a JSON string, cached in NotifyMsg for polling and sent to native code
 * through NativeOnPushNotification. The device id is cached in the static DevId, which the init
 * callback, PushReceiver or getPushDevId can fill. The remaining static methods pass settings,
 * subscription and local alarm calls straight through to PushManager and NativePushManager.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Push {
  public static String DevId;
  public static String NotifyMsg;
  private static final String TAG = "Messiah Push";
  public static Push instance = null;

  /**
   * Returns null until initialize() has run on some Push object, because the constructor does not
   * set instance.
   */
  public static Push getInstance() {
    Log.d(TAG, "getSocial");
    if (instance == null)
      Log.d(TAG, "instance is null");
    return instance;
  }

  private Activity m_activity;

  public Push(Activity activity) {
    m_activity = activity;
    // Native registration happens in the constructor, before initialize(), so native code can find
    // the class as soon as the object exists.
    NativeRegisterClass();
  }

  public void initialize() {
    instance = this;
    // Init finishes through the callback. The notification check below runs right after this call
    // and does not wait for onInitSuccess.
    PushManager.init(m_activity, new PushManager.PushManagerCallback() {
      @Override
      public void onInitSuccess() {
        Log.i(TAG, "onInitSuccess");
        // On success the service is started and defaults are applied: sound off, vibrate on,
        // repeat protection off. The static setters below can change these later.
        PushManager.startService();
        PushManager.enableSound(false);
        PushManager.enableVibrate(true);
        PushManager.enableRepeatProtect(false);
        String devId = PushManager.getDevId();
        if (devId != null) {
          Push.DevId = devId;
          Log.d(TAG, "devId=" + devId);
        } else {
          Log.d(TAG, "devId=null");
        }
      }

      @Override
      public void onInitFailed(String reason) {
        Log.e(TAG, "onInitFailed:" + reason);
      }
    });
    // Picks up the notification that launched this activity, if there is one.
    NotifyMessage message = NotifyMessage.getFrom(m_activity);
    if (message != null) {
      onPushNotification(message);
    }
  }

  /**
   * Handles notifications delivered to an activity that is already running; the host must forward
   * its onNewIntent calls here.
   */
  public void onNewIntent(Intent intent) {
    NotifyMessage message = NotifyMessage.getFrom(intent);
    if (message != null) {
      onPushNotification(message);
    }
  }

  /**
   * Never returns null. It uses the cached id, else asks PushManager and caches a non-null answer,
   * else returns an empty string.
   */
  public static String getPushDevId() {
    Log.d(TAG, "getPushDevId");
    if (DevId != null) {
      return DevId;
    }
    String deviceId = PushManager.getDevId();
    if (deviceId != null) {
      DevId = deviceId;
      return DevId;
    }
    return "";
  }

  private void onPushNotification(NotifyMessage message) {
    Log.d(TAG, "getmsg:" + message);
    Log.d(TAG, "new intent title: " + message.getTitle());
    Log.d(TAG, "msg: " + message.getMsg());
    Log.d(TAG, "passjsonstring:" + message.getPassJsonString());
    Log.d(TAG, "reqid: " + message.getReqid());
    Log.d(TAG, "ext: " + message.getExt());
    // A failed open report is only logged, so the message still reaches native code.
    try {
      PushManager.reportNotificationOpened(m_activity, message.getReqid());
    } catch (Exception e) {
      Log.e(TAG, "e: " + e);
    }
    JSONObject o = new JSONObject();
    try {
      o.put("title", message.getTitle());
      o.put("msg", message.getMsg());
      o.put("passjsonstring", message.getPassJsonString());
      o.put("reqid", message.getReqid());
      o.put("ext", message.getExt());
    } catch (JSONException e) {
      Log.e(TAG, "e: " + e);
      // On a JSON error NotifyMsg keeps its earlier value and native code is not called.
      return;
    }
    // Cached before the native call so getNotification can return it later. Each new notification
    // overwrites it, and it is never cleared.
    NotifyMsg = o.toString();
    NativeOnPushNotification(NotifyMsg);
  }

  public static String getNotification() {
    Log.d(TAG, "getNotification");
    if (NotifyMsg == null)
      return "";
    return NotifyMsg;
  }

  public static String getSdkVersion() {
    Log.d(TAG, "getSdkVersion");
    return PushManager.getSdkVersion();
  }

  /**
   * Takes a JSON object string and reads each value with getString. A parse error is only printed,
   * keeping the keys read so far, and missing keys become empty strings. Example:
   * {"uid":"u1","service":"s"} gives subscribe("s", "", "u1", "", "").
   */
  public static void subscribe(String id) {
    Map<String, String> map = new HashMap<String, String>();
    try {
      JSONObject json = new JSONObject(id);
      Iterator<String> iter = json.keys();
      while (iter.hasNext()) {
        String key = iter.next();
        String val = json.getString(key);
        map.put(key, val);
      }
    } catch(JSONException e) {
      e.printStackTrace();
    }

    String uid = "";
    if (map.containsKey("uid"))
      uid = map.get("uid");
    String aid = "";
    if (map.containsKey("aid"))
      aid = map.get("aid");
    String roleId = "";
    if (map.containsKey("roleId"))
      roleId = map.get("roleId");
    String gid = "";
    if (map.containsKey("subscriber"))
      gid = map.get("subscriber");
    String service = "";
    if (map.containsKey("service"))
      service = map.get("service");

    // Argument order is service, aid, uid, roleId, gid, with gid taken from the "subscriber" key.
    PushManager.subscribe(service, aid, uid, roleId, gid);
  }

  public static void enableSound(boolean enabled) {
    Log.d(TAG, "enableSound");
    PushManager.enableSound(enabled);
  }

  public static void enableVibrate(boolean enabled) {
    Log.d(TAG, "enableVibrate");
    PushManager.enableVibrate(enabled);
  }

  public static void enableRepeatProtect(boolean enabled) {
    Log.d(TAG, "enableRepeatProtect");
    PushManager.enableRepeatProtect(enabled);
  }

  public static void setRepeatProtectInterval(int milliseconds) {
    Log.d(TAG, "setRepeatProtectInterval");
    PushManager.setRepeatProtectInterval(milliseconds);
  }

  public static boolean checkNotifySetting() {
    Log.d(TAG, "checkNotifySetting");
    return PushManager.checkNotifySetting();
  }

  public static void goToNotificationSetting() {
    Log.d(TAG, "goToNotificationSetting");
    PushManager.goToNotificationSetting();
  }

  /**
   * Each alarm method returns NativePushManager's result unchanged. The token names the alarm that
   * later set, start, stop and remove calls act on.
   */
  public static boolean newAlarm(String game, String token, String message, String ext) {
    return NativePushManager.newAlarm(game, token, message, ext);
  }

  public static boolean setAlarmTime(String token, int hour, int minute, int second,  String timeZone) {
    return NativePushManager.setAlarmTime(token, hour, minute, second, timeZone);
  }

  public static boolean setWeekRepeat(String token, int weekDay) {
    return NativePushManager.setWeekRepeat(token, weekDay);
  }

  public static boolean setMonthRepeat(String token, int monthDay) {
    return NativePushManager.setMonthRepeat(token, monthDay);
  }

  public static boolean setMonthRepeatBackwards(String token, int monthDay) {
    return NativePushManager.setMonthRepeatBackwards(token, monthDay);
  }

  public static boolean setOnce(String token, int years, int month, int day) {
    return NativePushManager.setOnce(token, years, month, day);
  }

  public static boolean setOnceLater(String token, int delaySeconds) {
    return NativePushManager.setOnceLater(token, delaySeconds);
  }

  public static boolean startAlarm(String token) {
    return NativePushManager.startAlarm(token);
  }

  public static boolean stopPush(String token) {
    return NativePushManager.stopPush(token);
  }

  public static boolean removeAlarm(String token) {
    return NativePushManager.removeAlarm(token);
  }

  public static boolean removeAllAlarms() {
    return NativePushManager.removeAllAlarms();
  }

  private static HashMap<String, Integer> WeekConstant;
  /**
   * Builds the table on the first call. Lookup is case-sensitive and unknown names return -1.
   * Combined entries are sums of day bits: WORKDAY 31 = 1+2+4+8+16, WEEKEND 96 = 32+64, EVERYDAY
   * 127 = all seven.
   */
  public static int getWeekConstant(String weekDay) {
    if (WeekConstant == null) {
      // weekday bit flags: Monday is bit 0 through Sunday bit 6
      WeekConstant = new HashMap <String, Integer>();
      WeekConstant.put("MONDAY", 1);
      WeekConstant.put("TUESDAY", 2);
      WeekConstant.put("WEDNESDAY", 4);
      WeekConstant.put("THURSDAY", 8);
      WeekConstant.put("FRIDAY", 16);
      WeekConstant.put("SATURDAY", 32);
      WeekConstant.put("SUNDAY", 64);
      WeekConstant.put("WORKDAY", 31);
      WeekConstant.put("WEEKEND", 96);
      WeekConstant.put("EVERYDAY", 127);
    }
    if (WeekConstant.containsKey(weekDay))
      return WeekConstant.get(weekDay);
    return -1;
  }

  /**
   * Both month helpers return PushConstants' value unchanged.
   */
  public static int getMonthDay(int monthDay) {
    return PushConstants.MONTH_DAY(monthDay);
  }

  public static int getMonthDayRange(int begin, int end) {
    return PushConstants.MONTH_DAY_RANGE(begin, end);
  }

  public static native void NativeRegisterClass();

  public static native void NativeOnPushNotification(String msg);
}
