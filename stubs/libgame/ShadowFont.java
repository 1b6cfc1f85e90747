// Engine stand-in (libGame is a host program, not rebuilt): answers Font's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Font")
public class ShadowFont {
    private static void r(String method, Object... args) {
        Engine.record("Font", method, args);
    }

    @Implementation protected static void nativeInitBitmapDC(int width, int height, byte[] pixels) { r("nativeInitBitmapDC", width, height, pixels); }
    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
}
