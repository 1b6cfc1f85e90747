// Stand-in for the push client's local alarms: named alarms kept in memory and scheduled with
// AlarmManager as an ACTION_NOTIFY_MESSAGE broadcast to this app. The Context is the application
// context kept by PushManager.init, so startAlarm answers false before init.
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class NativePushManager {
    /** One alarm's settings. Weekdays: Monday bit 0 .. Sunday bit 6; month days: day d is bit d-1;
     *  backwards month days: bit d-1 is the d-th day counted from the month's end (1 = last). */
    public static final class Alarm {
        public final String game, token, message, ext;
        public int hour = -1, minute, second;
        public String timeZone;
        public int weekDays, monthDays, monthDaysBackwards;
        public int onceYear, onceMonth, onceDay;   // onceYear 0: not set; month is 1..12
        public int onceLaterSeconds = -1;          // counted from startAlarm
        public boolean started;
        public long nextTrigger = -1;              // epoch ms of the scheduled trigger

        Alarm(String game, String token, String message, String ext) {
            this.game = game; this.token = token; this.message = message; this.ext = ext;
        }

        boolean repeating() { return onceLaterSeconds < 0 && onceYear == 0 && (weekDays | monthDays | monthDaysBackwards) != 0; }
    }

    private static final Map<String, Alarm> sAlarms = new LinkedHashMap<String, Alarm>();

    public static synchronized boolean newAlarm(String game, String token, String message, String ext) {
        if (token == null) return false;
        cancel(sAlarms.get(token));
        sAlarms.put(token, new Alarm(game, token, message, ext));
        return true;
    }

    public static synchronized boolean setAlarmTime(String token, int hour, int minute, int second, String timeZone) {
        Alarm a = sAlarms.get(token);
        if (a == null || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) return false;
        a.hour = hour; a.minute = minute; a.second = second; a.timeZone = timeZone;
        return true;
    }

    public static boolean setWeekRepeat(String token, int weekDays) {
        return weekDays > 0 && weekDays <= 127 && repeat(token, 0, weekDays);
    }

    public static boolean setMonthRepeat(String token, int monthDays) { return repeat(token, 1, monthDays); }

    public static boolean setMonthRepeatBackwards(String token, int monthDays) { return repeat(token, 2, monthDays); }

    /** Once on that date (month 1..12) at the alarm time. */
    public static synchronized boolean setOnce(String token, int year, int month, int day) {
        Alarm a = sAlarms.get(token);
        if (a == null || year < 1970 || month < 1 || month > 12 || day < 1 || day > 31) return false;
        a.weekDays = a.monthDays = a.monthDaysBackwards = 0; a.onceLaterSeconds = -1;
        a.onceYear = year; a.onceMonth = month; a.onceDay = day;
        return true;
    }

    public static synchronized boolean setOnceLater(String token, int delaySeconds) {
        Alarm a = sAlarms.get(token);
        if (a == null || delaySeconds < 0) return false;
        a.weekDays = a.monthDays = a.monthDaysBackwards = 0; a.onceYear = 0;
        a.onceLaterSeconds = delaySeconds;
        return true;
    }

    private static synchronized boolean repeat(String token, int kind, int flags) {
        Alarm a = sAlarms.get(token);
        if (a == null || flags == 0) return false;
        if (kind == 0) a.weekDays = flags; else if (kind == 1) a.monthDays = flags; else a.monthDaysBackwards = flags;
        a.onceYear = 0; a.onceLaterSeconds = -1;
        return true;
    }

    /** Schedules the next trigger; false for an unknown token, before init, or with no future trigger. */
    public static synchronized boolean startAlarm(String token) {
        Alarm a = sAlarms.get(token);
        Context ctx = PushManager.getContext();
        if (a == null || ctx == null) return false;
        long t = nextTrigger(a, System.currentTimeMillis());
        if (t < 0) return false;
        schedule(ctx, a, t);
        return true;
    }

    public static synchronized boolean stopPush(String token) { return cancel(sAlarms.get(token)); }

    public static synchronized boolean removeAlarm(String token) { return cancel(sAlarms.remove(token)); }

    public static synchronized boolean removeAllAlarms() {
        for (Alarm a : sAlarms.values()) cancel(a);
        sAlarms.clear();
        return true;
    }

    /** Called by PushClientReceiver when an alarm broadcast arrives: reschedules a repeating alarm. */
    static synchronized void onAlarmFired(Context ctx, String token) {
        Alarm a = sAlarms.get(token);
        if (a == null || !a.started) return;
        long t = a.repeating() ? nextTrigger(a, Math.max(System.currentTimeMillis(), a.nextTrigger)) : -1;
        if (t < 0) {
            a.started = false;
            a.nextTrigger = -1;
        } else {
            schedule(ctx.getApplicationContext(), a, t);
        }
    }

    // Readers for a run.
    public static synchronized Alarm getAlarm(String token) { return sAlarms.get(token); }
    public static synchronized Map<String, Alarm> getAlarms() { return new LinkedHashMap<String, Alarm>(sAlarms); }

    /** Next trigger strictly after `after` (epoch ms), or -1 when there is none within a year. */
    public static long nextTrigger(Alarm a, long after) {
        if (a.onceLaterSeconds >= 0) return after + a.onceLaterSeconds * 1000L;
        if (a.hour < 0) return -1;
        TimeZone tz = a.timeZone == null || a.timeZone.length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(a.timeZone);
        Calendar c = Calendar.getInstance(tz);
        if (a.onceYear != 0) {
            c.clear();
            c.setLenient(false);
            try {
                c.set(a.onceYear, a.onceMonth - 1, a.onceDay, a.hour, a.minute, a.second);
                long t = c.getTimeInMillis();
                return t > after ? t : -1;
            } catch (IllegalArgumentException e) {
                return -1;
            }
        }
        c.setTimeInMillis(after);
        c.set(Calendar.HOUR_OF_DAY, a.hour);
        c.set(Calendar.MINUTE, a.minute);
        c.set(Calendar.SECOND, a.second);
        c.set(Calendar.MILLISECOND, 0);
        boolean daily = (a.weekDays | a.monthDays | a.monthDaysBackwards) == 0;
        for (int i = 0; i <= 366; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (c.getTimeInMillis() <= after) continue;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int fromEnd = c.getActualMaximum(Calendar.DAY_OF_MONTH) - day;
            int weekBit = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if (daily || (a.weekDays & (1 << weekBit)) != 0 || (a.monthDays & (1 << (day - 1))) != 0
                    || (a.monthDaysBackwards & (1 << fromEnd)) != 0) {
                return c.getTimeInMillis();
            }
        }
        return -1;
    }

    private static PendingIntent pending(Context ctx, Alarm a, boolean create) {
        String title = String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
        Intent i = new Intent(PushConstants.ACTION_NOTIFY_MESSAGE).setPackage(ctx.getPackageName());
        i.putExtra(PushConstants.EXTRA_ALARM_TOKEN, a.token);
        if (Build.VERSION.SDK_INT >= 29) i.setIdentifier("alarm:" + a.token);
        new NotifyMessage(title, a.message, "", a.token, a.ext).writeTo(i);
        int flags = (create ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE)
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(ctx, a.token.hashCode(), i, flags);
    }

    private static void schedule(Context ctx, Alarm a, long t) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        am.set(AlarmManager.RTC_WAKEUP, t, pending(ctx, a, true));
        a.started = true;
        a.nextTrigger = t;
    }

    private static boolean cancel(Alarm a) {
        if (a == null) return false;
        Context ctx = PushManager.getContext();
        if (ctx != null) {
            PendingIntent pi = pending(ctx, a, false);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (pi != null && am != null) {
                am.cancel(pi);
                pi.cancel();
            }
        }
        a.started = false;
        a.nextTrigger = -1;
        return true;
    }
}
