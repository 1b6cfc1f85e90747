// Engine stand-in (libGame is a host program, not rebuilt): answers MessiahEditText's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.MessiahEditText")
public class ShadowMessiahEditText {
    private static void r(String method, Object... args) {
        Engine.record("MessiahEditText", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void OnInputFinish(String str, boolean isforce) { r("OnInputFinish", str, isforce); }
    @Implementation protected static void OnTextChanged(String str) { r("OnTextChanged", str); }
    @Implementation protected static void OnHeightChanged(float heightValue, boolean reset) { r("OnHeightChanged", heightValue, reset); }
}
