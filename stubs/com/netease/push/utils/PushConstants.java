// Stand-in for the push client's constants: day-of-month flags and the broadcast actions/extras
// that PushClientReceiver reads.
package com.netease.push.utils;

public class PushConstants {
    /** Broadcast carrying a new device id in EXTRA_DEVID. */
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.action.NEW_DEVID";
    /** Broadcast carrying a NotifyMessage in its extras (see NotifyMessage.writeTo). */
    public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.action.NOTIFY_MESSAGE";
    public static final String EXTRA_DEVID = "com.netease.pushclient.extra.DEVID";
    /** Set on local alarm broadcasts: the alarm's token. */
    public static final String EXTRA_ALARM_TOKEN = "com.netease.pushclient.extra.ALARM_TOKEN";

    /** Day d (1..31) is bit d-1; 0 for a day out of range. */
    public static int MONTH_DAY(int day) {
        return (day < 1 || day > 31) ? 0 : 1 << (day - 1);
    }

    /** Days begin..end inclusive; 0 when the range is empty or out of 1..31. */
    public static int MONTH_DAY_RANGE(int begin, int end) {
        int flags = 0;
        if (begin < 1 || end > 31) {
            return 0;
        }
        for (int d = begin; d <= end; d++) {
            flags |= MONTH_DAY(d);
        }
        return flags;
    }
}
