// Stand-in for the advert SDK: keeps its props and records tracked events in order.
package com.netease.advertSdk.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertMgr {
    private static AdvertMgr inst;

    /** Each tracked event as {name, copy of params (Map<String,String>, empty for null), extra}. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    private final Map<String, String> props = Collections.synchronizedMap(new HashMap<String, String>());
    private Context context;

    public static synchronized AdvertMgr getInst() { if (inst == null) inst = new AdvertMgr(); return inst; }
    /** Drops all kept state (for a run between tests). */
    public static synchronized void reset() { inst = null; }

    public void init(Context ctx) { context = ctx; }
    public Context getContext() { return context; }

    public void trackEvent(String name, Map<String, String> params, Object extra) {
        events.add(new Object[] { name, params == null ? new HashMap<String, String>() : new HashMap<String, String>(params), extra });
    }

    public String getPropStr(String name) { return props.get(name); }
    public void setPropStr(String name, String value) { props.put(name, value); }
}
