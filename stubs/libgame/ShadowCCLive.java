// Engine stand-in (libGame is a host program, not rebuilt): answers CCLive's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.CCLive")
public class ShadowCCLive {
    private static void r(String method, Object... args) {
        Engine.record("CCLive", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void OnVbrsUpdate(String list, String cur) { r("OnVbrsUpdate", list, cur); }
    @Implementation protected static void OnNotify(String notify) { r("OnNotify", notify); }
    @Implementation protected static void NativeOnFrameRawData(Object y_buf, int y_stride, Object u_buf, int u_stride, Object v_buf, int v_stride, int width, int height, int type) { r("NativeOnFrameRawData", y_buf, y_stride, u_buf, u_stride, v_buf, v_stride, width, height, type); }
}
