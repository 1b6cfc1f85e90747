// Engine stand-in (libGame is a host program, not rebuilt): answers Push's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Push")
public class ShadowPush {
    private static void r(String method, Object... args) {
        Engine.record("Push", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void NativeOnPushNotification(String msg) { r("NativeOnPushNotification", msg); }
}
