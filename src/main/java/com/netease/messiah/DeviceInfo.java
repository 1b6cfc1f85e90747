package com.netease.messiah;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Gathers the device's properties for crash reports: Build fields, OS version, CPU, memory and
 * screen. Dump collects them once at start and reads them back as a map or as one JSON text.
 */
public class DeviceInfo {
    private static DeviceInfo instance = null;

    private Context m_ctx = null;
    private final Map<String, String> m_info = new LinkedHashMap<String, String>();

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public void setCtx(Context ctx) {
        m_ctx = ctx;
    }

    public synchronized void collectDeviceInfo() {
        m_info.put("brand", Build.BRAND);
        m_info.put("manufacturer", Build.MANUFACTURER);
        m_info.put("model", Build.MODEL);
        m_info.put("device", Build.DEVICE);
        m_info.put("product", Build.PRODUCT);
        m_info.put("hardware", Build.HARDWARE);
        m_info.put("fingerprint", Build.FINGERPRINT);
        m_info.put("os_version", Build.VERSION.RELEASE);
        m_info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        m_info.put("cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        m_info.put("cpu_count", String.valueOf(Runtime.getRuntime().availableProcessors()));
        if (m_ctx == null) {
            Log.d("Messiah DeviceInfo", "no context: memory and screen are left out");
            return;
        }
        ActivityManager am = (ActivityManager) m_ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mem);
        m_info.put("total_memory", String.valueOf(mem.totalMem));
        m_info.put("available_memory", String.valueOf(mem.availMem));
        DisplayMetrics dm = m_ctx.getResources().getDisplayMetrics();
        m_info.put("screen_width", String.valueOf(dm.widthPixels));
        m_info.put("screen_height", String.valueOf(dm.heightPixels));
        m_info.put("screen_density", String.valueOf(dm.densityDpi));
    }

    public synchronized Map<String, String> getDeviceInfo() {
        return new LinkedHashMap<String, String>(m_info);
    }

    /**
     * The same entries as getDeviceInfo, as one JSON object; they are collected first with ctx when
     * nothing has been collected yet.
     */
    public synchronized String getDeviceInfoStr(Context ctx) {
        if (m_info.isEmpty()) {
            setCtx(ctx);
            collectDeviceInfo();
        }
        return new JSONObject(m_info).toString();
    }
}
