// Engine stand-in (libGame is a host program, not rebuilt): answers Photo's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Photo")
public class ShadowPhoto {
    private static void r(String method, Object... args) {
        Engine.record("Photo", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void OnGetPhotoPathCallback(String path, int width, int height) { r("OnGetPhotoPathCallback", path, width, height); }
}
