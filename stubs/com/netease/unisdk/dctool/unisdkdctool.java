// Stand-in for the diagnosis upload tool: keeps the settings it is given and records start/reset.
// Named setters store under their name without "ntSet" (ntSetProduct -> "Product"); ntSetProp(k, v)
// stores in `props`. ntResetDocument and ntStart add "reset"/"start" to `actions`.
// A run plays the uploader by calling `listener.onUploadID(id)`.
package com.netease.unisdk.dctool;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class unisdkdctool {
    public static final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<String, Object>());
    public static final Map<String, String> props = Collections.synchronizedMap(new HashMap<String, String>());
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    public static Context context;
    public static unisdkdctoolListener listener;

    /** Drops all kept state (for a run between tests). */
    public static void reset() { settings.clear(); props.clear(); actions.clear(); context = null; listener = null; }

    public static void ntInitConfigOfdctool(Context ctx, unisdkdctoolListener l) { context = ctx; listener = l; actions.add("init"); }
    public static void ntResetDocument() { actions.add("reset"); }
    public static void ntStart() { actions.add("start"); }
    public static void ntSetProp(String k, String v) { props.put(k, v); }

    public static void ntSetProduct(String v) { settings.put("Product", v); }
    public static void ntSetGroupId(String v) { settings.put("GroupId", v); }
    public static void ntSetServerName(String v) { settings.put("ServerName", v); }
    public static void ntSetChannelName(String v) { settings.put("ChannelName", v); }
    public static void ntSetStartType(String v) { settings.put("StartType", v); }
    public static void ntSetUserName(String v) { settings.put("UserName", v); }
    public static void ntSetServerIP(String v) { settings.put("ServerIP", v); }
    public static void ntSetServerListURL(String v) { settings.put("ServerListURL", v); }
    public static void ntSetPatchListURL(String v) { settings.put("PatchListURL", v); }
    public static void ntSetPatchURL(String v) { settings.put("PatchURL", v); }
    public static void ntSetSaURL(String v) { settings.put("SaURL", v); }
    public static void ntSetRegionURL(String v) { settings.put("RegionURL", v); }
    public static void ntSetUploadURL(String v) { settings.put("UploadURL", v); }
    public static void ntSetOs(String v) { settings.put("Os", v); }
    public static void ntSetOsVersion(String v) { settings.put("OsVersion", v); }
    public static void ntSetMobileType(String v) { settings.put("MobileType", v); }
    public static void ntSetNetworkType(String v) { settings.put("NetworkType", v); }
    public static void ntSetLogOpen(boolean v) { settings.put("LogOpen", v); }
    public static void ntSetScene(int v) { settings.put("Scene", v); }
    public static void ntSetServerPort(int v) { settings.put("ServerPort", v); }
    public static void ntSetRegion(int v) { settings.put("Region", v); }
    public static void ntSetChannelSDKInitial(boolean v) { settings.put("ChannelSDKInitial", v); }
    public static void ntSetChannelSDKSignIn(boolean v) { settings.put("ChannelSDKSignIn", v); }
    public static void ntSetChannelSDKPayment(boolean v) { settings.put("ChannelSDKPayment", v); }
}
