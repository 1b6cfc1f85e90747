// Engine stand-in (libGame is a host program, not rebuilt): answers Platform's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Platform")
public class ShadowPlatform {
    private static void r(String method, Object... args) {
        Engine.record("Platform", method, args);
    }

    /**
     * Each native here does no more than add a Call tagged "Platform" to Engine's record: Exit
     * ends nothing, and SetScreenOrientation or SetNetworkType leaves no state that a later call
     * could read.
     */
    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void SetScreenOrientation(int orientation) { r("SetScreenOrientation", orientation); }
    @Implementation protected static void Exit() { r("Exit"); }
    @Implementation protected static void OnVideoPlayEnd(String videoPath) { r("OnVideoPlayEnd", videoPath); }
    @Implementation protected static void SetNetworkType(int netType) { r("SetNetworkType", netType); }
    @Implementation protected static void SetBatteryInfo(float percent, boolean isCharging) { r("SetBatteryInfo", percent, isCharging); }
    @Implementation protected static void SetAudioSessionRouteStatus(int routeStatus) { r("SetAudioSessionRouteStatus", routeStatus); }
    @Implementation protected static void OnSystemSilentChanged(boolean silent) { r("OnSystemSilentChanged", silent); }
    @Implementation protected static void SetInputDevice(int sources, boolean enable) { r("SetInputDevice", sources, enable); }
    @Implementation protected static void OnPatcherRepair() { r("OnPatcherRepair"); }
    @Implementation protected static void OnPatcherAlert(int val) { r("OnPatcherAlert", val); }
    @Implementation protected static void OnFileUnzipped(String path, boolean isFinished) { r("OnFileUnzipped", path, isFinished); }
    @Implementation protected static void OnRequestPermissionsResult(String permission, int result) { r("OnRequestPermissionsResult", permission, result); }
}
