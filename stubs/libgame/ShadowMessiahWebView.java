// Engine stand-in (libGame is a host program, not rebuilt): answers MessiahWebView's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.MessiahWebView")
public class ShadowMessiahWebView {
    private static void r(String method, Object... args) {
        Engine.record("MessiahWebView", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    /**
     * Ignores index and url: the answer is Engine.shouldStartLoading, which is true until a run
     * sets it, and true again after Engine.reset.
     */
    @Implementation protected static boolean shouldStartLoading(int index, String url) { r("shouldStartLoading", index, url); return Engine.shouldStartLoading; }
    @Implementation protected static void onJsCallback(int index, String javascript) { r("onJsCallback", index, javascript); }
    @Implementation protected static void didFinishLoading(int index, String url) { r("didFinishLoading", index, url); }
    @Implementation protected static void didFailLoading(int index, String url) { r("didFailLoading", index, url); }
    @Implementation protected static void onTouch(int state, float x, float y) { r("onTouch", state, x, y); }
}
