/*
 * Receives push SDK events. A new device id goes into Push.DevId, and each incoming notification
 * gets a small icon and a force-show flag before the base receiver handles it.
 */
package com.netease.messiah;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class PushReceiver extends PushClientReceiver {
	public static final String TAG = "NGPush_"
			+ PushReceiver.class.getSimpleName();

	private final static Random random = new Random(System.currentTimeMillis());

	@Override
	public void onGetNewDevId(Context context, String regid) {
		Log.d(TAG, "onGetNewDevId");
		Log.d(TAG, "regid:" + regid);
		// Overwrites the cached id so later getPushDevId calls return this one.
		Push.DevId = regid;
	}

	@Override
	public void onReceiveNotifyMessage(Context context,
			NotifyMessage notifyMessage) {
		Log.i(TAG, "onReceiveNotifyMessage");
		Log.d(TAG, "notifyMessage=" + notifyMessage);
		// Looks up the drawable by name in the app's own package; getIdentifier yields 0 if no
		// such resource exists.
		notifyMessage
				.setIcon(context.getResources().getIdentifier("ic_push_small",
						"drawable", context.getPackageName()));
		// Set before calling super so the base handling sees it.
		setForceShowMsgOnFront(true);
		super.onReceiveNotifyMessage(context, notifyMessage);
	}

}
