// Engine stand-in (libGame is a host program, not rebuilt): answers MessiahSpeechRecognizer's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.MessiahSpeechRecognizer")
public class ShadowMessiahSpeechRecognizer {
    private static void r(String method, Object... args) {
        Engine.record("MessiahSpeechRecognizer", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void OnGetResultCallback(String result, int eventType) { r("OnGetResultCallback", result, eventType); }
}
