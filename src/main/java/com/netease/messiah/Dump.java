/*
 * Sets up a crash-reporting kit from configuration that native methods read through the activity's
 * AssetManager, then forwards parameters and error reports to that kit. initialize must run first:
 * it publishes the instance, collects device info, starts the kit only when the native
 * configuration is not entirely empty, and then sets isInitialized. Each public set/post method
 * returns silently until that flag is true. Otherwise it wraps its arguments in one of the inner
 * Runnables and hands it to the activity's UI thread, where the kit call happens. The device-info
 * getters wrap DeviceInfo and turn exceptions into empty results.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.util.Map;

public class Dump {
    /**
     * Assigned only by initialize, so getInstance returns null before that call.
     */
    public static Dump instance = null;
    /**
     * Static, so it is shared by every Dump; it becomes true only when initialize starts the kit,
     * and nothing here resets it.
     */
    public static boolean isInitialized = false;

    private final String TAG = "Messiah Dump";
    private Activity m_activity;
    /**
     * Maps caller keys to kit parameter names: "info" and "uid" pass through unchanged, "userName"
     * becomes "username", "serverName" becomes "server_name" and "resVersion" becomes
     * "res_version". Any other key is dropped without a log.
     */
    public class EntityParamRunnable implements Runnable {
        String _key;
        String _param;

        public EntityParamRunnable(String key, String param) {
            _key = key;
            _param = param;
        }

        @Override
        public void run() {
            if (_key.equals("info")) {
                NTCrashHunterKit.sharedKit().setParam("info", _param);
            } else if (_key.equals("uid")) {
                NTCrashHunterKit.sharedKit().setParam("uid", _param);
            } else if (_key.equals("userName")) {
                NTCrashHunterKit.sharedKit().setParam("username", _param);
            } else if (_key.equals("serverName")) {
                NTCrashHunterKit.sharedKit().setParam("server_name", _param);
            } else if (_key.equals("resVersion")) {
                NTCrashHunterKit.sharedKit().setParam("res_version", _param);
            }
        }
    }

    /**
     * Uploads the traceback as the content of an associated file named after the caller's name
     * plus ".script", under the "SCRIPT_ERROR" category; for example, "main" becomes
     * "main.script".
     */
    public class PostScriptErrorRunnable implements Runnable {
        String _filename;
        String _traceback;

        public PostScriptErrorRunnable(String filename, String traceback) {
            _filename = filename;
            _traceback = traceback;
        }

        @Override
        public void run() {
            Log.d(TAG, "postScriptError");
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(_filename + ".script", _traceback, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "SCRIPT_ERROR");
        }
    }

    /**
     * Same upload as PostScriptErrorRunnable; only the log message differs.
     */
    public class PostScriptErrorWithIdentifierRunnable implements Runnable {
        String _identifier;
        String _traceback;

        public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback) {
            _traceback = traceback;
            _identifier = identifier;
        }

        @Override
        public void run() {
            Log.d(TAG, "postScriptErrorWithIdentifier");
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(_identifier + ".script", _traceback, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "SCRIPT_ERROR");
        }
    }

    /**
     * Like the script-error upload, but the file name ends in ".other" and the category is
     * "OTHER"; for example, "net" becomes "net.other".
     */
    public class PostOtherRunnable implements Runnable {
        String _title;
        String _msg;

        public PostOtherRunnable(String title, String msg) {
            _title = title;
            _msg = msg;
        }

        @Override
        public void run() {
            Log.d(TAG, "postOther");
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(_title + ".other", _msg, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
        }
    }

    public class PostOtherWithIdentifierRunnable implements Runnable {
        String _msg;
        String _identifier;

        public PostOtherWithIdentifierRunnable(String identifier, String  msg) {
            _msg = msg;
            _identifier = identifier;
        }

        @Override
        public void run() {
            Log.d(TAG, "postOtherWithIdentifier");
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(_identifier + ".other", _msg, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
        }
    }

    /**
     * Has the same effect as EntityParamRunnable with the key "resVersion".
     */
    public class SetResVersionRunnable implements Runnable {
        String _version;
        public SetResVersionRunnable(String version) {
            _version = version;
        }

        @Override
        public void run() {
            Log.d(TAG, "setResVersion");
            NTCrashHunterKit.sharedKit().setParam("res_version", _version);
        }
    }

    public static native String NativeGetProjectId(android.content.res.AssetManager mgr);
    public static native String NativeGetAppKey(android.content.res.AssetManager mgr);
    public static native String NativeGetEngineVersion(android.content.res.AssetManager mgr);
    public static native String NativeGetUploadUrl(android.content.res.AssetManager mgr);
    public static native String NativeGetScriptStack();
    public static native void NativeRegisterClass();

    static {
        // Loads libGame, which the native declarations above are resolved against when they are
        // first called.
        System.loadLibrary("Game");
    }


    /**
     * Only logs when the instance is missing; it never creates one.
     */
    public static Dump getInstance() {
        Log.d("Messiah Dump", "getInstance");
        if (Dump.instance == null) {
            Log.d("Messiah Dump", "instance is null");
        }
        return instance;
    }

    /**
     * Stores the activity only; nothing is collected or registered until initialize runs.
     */
    public Dump(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        // Published before the configuration check, so getInstance returns this object even when
        // the kit is never started.
        instance = this;
        AssetManager  amgr  = m_activity.getAssets();

         // collect device information
        DeviceInfo.getInstance().setCtx(m_activity);
        DeviceInfo.getInstance().collectDeviceInfo();

        String w_project   = NativeGetProjectId(amgr);
        String w_appkey    = NativeGetAppKey(amgr);
        String w_version   = NativeGetEngineVersion(amgr);

        // A single non-empty value is enough to start the kit. When all three are empty,
        // isInitialized stays false and every later set/post call is ignored. The upload URL is
        // queried only inside this branch.
        if ( (!w_project.equals("")) || (!w_appkey.equals("")) || (!w_version.equals("")) ) {
            String w_uploadUrl = NativeGetUploadUrl(amgr);

            Log.d(TAG, w_project);
            Log.d(TAG, w_appkey);
            Log.d(TAG, w_version);
            Log.d(TAG, w_uploadUrl);

            NTCrashHunterKit.sharedKit().init(m_activity);
            NTCrashHunterKit.sharedKit().setParam("project", w_project);
            NTCrashHunterKit.sharedKit().setParam("appkey", w_appkey);
            // Placeholder until setResVersion or setEntityParam("resVersion", ...) replaces it.
            NTCrashHunterKit.sharedKit().setParam("res_version", "N/A");
            NTCrashHunterKit.sharedKit().setParam("engine_version", w_version);
            // An empty URL skips setUrl, leaving whatever URL the kit already uses.
            if (!w_uploadUrl.equals("")) {
                NTCrashHunterKit.sharedKit().setUrl(w_uploadUrl);
            }
            // enable crash handler
            NTCrashHunterKit.sharedKit().startHuntingCrash();
            isInitialized = true;
        }
        // Runs whether or not the kit was started.
        NativeRegisterClass();
    }

    public void setEntityParam(String key, String param) {
        // Calls made before initialize, or when the configuration was empty, are dropped, not
        // queued.
        if (!isInitialized) {
            return;
        }
        EntityParamRunnable runnable = new EntityParamRunnable(key, param);
        // runOnUiThread runs the task at once when already on the UI thread; otherwise it posts
        // it, so the caller may return before the kit sees the parameter.
        m_activity.runOnUiThread(runnable);
    }

    public void postScriptError(String filename, String traceback) {
        if (!isInitialized) {
            return;
        }
        PostScriptErrorRunnable runnable = new PostScriptErrorRunnable(filename, traceback);
        m_activity.runOnUiThread(runnable);
    }

    public void postScriptErrorWithIdentifier(String identifier, String traceback) {
        if (!isInitialized) {
            return;
        }
        PostScriptErrorWithIdentifierRunnable runnable = new PostScriptErrorWithIdentifierRunnable(identifier, traceback);
        m_activity.runOnUiThread(runnable);
    }

    public void postOther(String title, String msg) {
        // Logs before the initialization check, so the log appears even when the report is
        // dropped.
        Log.d(TAG, "postOther");
        if (!isInitialized) {
            return;
        }
        PostOtherRunnable runnable = new PostOtherRunnable(title, msg);
        m_activity.runOnUiThread(runnable);
    }

     public void postOtherWithIdentifier(String identifier, String msg) {
         Log.d(TAG, "postOtherWithIdentifier");
         if (!isInitialized) {
             return;
         }
         PostOtherWithIdentifierRunnable runnable = new PostOtherWithIdentifierRunnable(identifier, msg);
         m_activity.runOnUiThread(runnable);
     }

    public void setResVersion(String version) {
        if (!isInitialized) {
            return;
        }
        SetResVersionRunnable runnable = new SetResVersionRunnable(version);
        m_activity.runOnUiThread(runnable);
    }

    public String getDeviceInfo() {
        try {
            String result = DeviceInfo.getInstance().getDeviceInfoStr(m_activity);
            if (result == null) {
                result = "";
            }
            if (m_activity.getPackageManager().hasSystemFeature(
                    "org.chromium.arc.device_management")) {
                result = result + "@chromebook";
            }
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike getDeviceInfo, a failure yields null rather than an empty value, so callers must
     * check for null.
     */
    public Map<String, String> getDeviceInfoDict() {
        try {
            Map<String, String> result = DeviceInfo.getInstance().getDeviceInfo();
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
