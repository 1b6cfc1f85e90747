// Engine stand-in (libGame is a host program, not rebuilt): answers Social's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Social")
public class ShadowSocial {
    private static void r(String method, Object... args) {
        Engine.record("Social", method, args);
    }

    @Implementation protected static void NativeOnShareEnd(int app_type, int errorcode, String NTUniSDK_Message) { r("NativeOnShareEnd", app_type, errorcode, NTUniSDK_Message); }
    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
}
