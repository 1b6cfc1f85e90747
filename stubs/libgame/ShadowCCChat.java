// Engine stand-in (libGame is a host program, not rebuilt): answers CCChat's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.CCChat")
public class ShadowCCChat {
    private static void r(String method, Object... args) {
        Engine.record("CCChat", method, args);
    }

    @Implementation protected static void OnGetJsonDataCallback(String result, int context) { r("OnGetJsonDataCallback", result, context); }
    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
}
