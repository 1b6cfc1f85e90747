// Stand-in for the unisdk base SDK (sign-in, billing, sharing): device identifiers.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UniSdkUtils {
    /** The device IMEI, or null when there is no telephony or it is not allowed. */
    public static String getMobileIMEI(Context ctx) {
        try {
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            return null;
        }
    }

    /** The subscriber id (IMSI), or null when there is no telephony or it is not allowed. */
    public static String getMobileIMSI(Context ctx) {
        try {
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }
}
