// Engine stand-in (libGame is a host program, not rebuilt): answers Record's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Record")
public class ShadowRecord {
    private static void r(String method, Object... args) {
        Engine.record("Record", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void NativePlayRecordingFinishCallback() { r("NativePlayRecordingFinishCallback"); }
}
