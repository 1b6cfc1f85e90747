// Engine stand-in (libGame is a host program, not rebuilt): answers Dump's native methods and records each call in Engine.
package libgame;

import android.content.res.AssetManager;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Dump")
public class ShadowDump {
    private static void r(String method, Object... args) {
        Engine.record("Dump", method, args);
    }

    @Implementation protected static String NativeGetProjectId(AssetManager mgr) { r("NativeGetProjectId", mgr); return prop(mgr, "project"); }
    @Implementation protected static String NativeGetAppKey(AssetManager mgr) { r("NativeGetAppKey", mgr); return prop(mgr, "appkey"); }
    @Implementation protected static String NativeGetEngineVersion(AssetManager mgr) { r("NativeGetEngineVersion", mgr); return prop(mgr, "engine_version"); }
    @Implementation protected static String NativeGetUploadUrl(AssetManager mgr) { r("NativeGetUploadUrl", mgr); return prop(mgr, "upload_url"); }
    // The engine runs no script here, so there is no script stack to report.
    @Implementation protected static String NativeGetScriptStack() { r("NativeGetScriptStack"); return ""; }
    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }

    /** The key's value in the app's assets/engine.properties; "" when the key or the file is missing. */
    private static String prop(AssetManager mgr, String key) {
        Properties p = new Properties();
        try (InputStream in = mgr.open("engine.properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return "";
        }
        return p.getProperty(key, "");
    }
}
