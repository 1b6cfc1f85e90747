// Engine stand-in (libGame is a host program, not rebuilt): answers Photographer's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Photographer")
public class ShadowPhotographer {
    private static void r(String method, Object... args) {
        Engine.record("Photographer", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void NativeOnPreviewFrame(byte[] data, int cols, int rows, int rangle) { r("NativeOnPreviewFrame", data, cols, rows, rangle); }
}
