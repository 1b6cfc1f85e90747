// Stand-in for the push client's receiver base: turns ACTION_NEW_DEVID / ACTION_NOTIFY_MESSAGE
// broadcasts (PushConstants) into callbacks, and posts a system notification that opens the app.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;

public abstract class PushClientReceiver extends BroadcastReceiver {
    private static String sLastKey;
    private static long sLastTime;

    private boolean forceShowMsgOnFront;

    public abstract void onGetNewDevId(Context context, String devId);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (PushConstants.ACTION_NEW_DEVID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra(PushConstants.EXTRA_DEVID));
        } else if (PushConstants.ACTION_NOTIFY_MESSAGE.equals(action)) {
            String token = intent.getStringExtra(PushConstants.EXTRA_ALARM_TOKEN);
            if (token != null) {
                NativePushManager.onAlarmFired(context, token);
            }
            NotifyMessage m = NotifyMessage.getFrom(intent);
            if (m != null) {
                onReceiveNotifyMessage(context, m);
            }
        }
    }

    public void setForceShowMsgOnFront(boolean force) { forceShowMsgOnFront = force; }
    public boolean isForceShowMsgOnFront() { return forceShowMsgOnFront; }

    /** Posts the message as a notification, unless repeat protection drops the same title+msg
     *  within the interval. The force-show flag is only kept: no app-in-front check here. */
    public void onReceiveNotifyMessage(Context context, NotifyMessage m) {
        String key = m.getTitle() + "\n" + m.getMsg();
        long now = System.currentTimeMillis();
        synchronized (PushClientReceiver.class) {
            if (PushManager.isRepeatProtectEnabled() && key.equals(sLastKey)
                    && now - sLastTime < PushManager.getRepeatProtectInterval()) {
                return;
            }
            sLastKey = key;
            sLastTime = now;
        }
        postNotification(context, m);
    }

    /** Posts the notification and returns its id, or -1 when nothing was posted. */
    static int postNotification(Context context, NotifyMessage m) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return -1;
        boolean sound = PushManager.isSoundEnabled();
        boolean vibrate = PushManager.isVibrateEnabled();
        int id = (m.getReqid() + "\n" + m.getTitle() + "\n" + m.getMsg()).hashCode();
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "push_" + (sound ? "s" : "") + (vibrate ? "v" : "");
            NotificationChannel ch = new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) ch.setSound(null, null);
            ch.enableVibration(vibrate);
            nm.createNotificationChannel(ch);
            b = new Notification.Builder(context, channelId);
        } else {
            b = new Notification.Builder(context);
            b.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0));
        }
        int icon = m.getIcon() != 0 ? m.getIcon() : context.getApplicationInfo().icon;
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(m.getTitle())
                .setContentText(m.getMsg())
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            m.writeTo(launch);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            b.setContentIntent(PendingIntent.getActivity(context, id, launch, flags));
        }
        nm.notify(id, b.build());
        Log.d("PushClientReceiver", "posted " + id + " " + m);
        return id;
    }
}
