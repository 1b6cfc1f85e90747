// Stand-in for the unisdk base SDK (sign-in, billing, sharing): the network probe entry point.
// A run plays the probe by calling getPharosListener().onResult(json).
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.pharos.PharosListener;

public class SDKPharos {
    private static final SDKPharos INSTANCE = new SDKPharos();
    private Context context;
    private volatile PharosListener listener;

    public static SDKPharos getInstance() { return INSTANCE; }

    public void setContext(Context ctx) { context = ctx; }
    public Context getContext() { return context; }
    public void setPharosListener(PharosListener l) { listener = l; }
    public PharosListener getPharosListener() { return listener; }
}
