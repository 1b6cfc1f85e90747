// Engine stand-in (libGame is a host program, not rebuilt): answers Channel's native methods and records each call in Engine.
package libgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.netease.messiah.Channel")
public class ShadowChannel {
    /**
     * Every native below only appends one Call tagged "Channel" to Engine's shared record, with
     * primitive arguments boxed, so NativeOnPaymentClosed("order1", 0) reads back as
     * Channel.NativeOnPaymentClosed("order1", 0); no engine code runs, and a run checks what the
     * bridge sent through Engine.calls or Engine.last.
     */
    private static void r(String method, Object... args) {
        Engine.record("Channel", method, args);
    }

    @Implementation protected static void NativeRegisterClass() { r("NativeRegisterClass"); }
    @Implementation protected static void NativeOnInitialized() { r("NativeOnInitialized"); }
    @Implementation protected static void NativeOnLogin() { r("NativeOnLogin"); }
    @Implementation protected static void NativeOnLogout() { r("NativeOnLogout"); }
    @Implementation protected static void NativeOnPaymentClosed(String orderId, int status) { r("NativeOnPaymentClosed", orderId, status); }
    @Implementation protected static void NativeOnDownloadProgress(String url, String progress) { r("NativeOnDownloadProgress", url, progress); }
    @Implementation protected static void NativeOnDownloadFinish(String filepath, int code, boolean finished) { r("NativeOnDownloadFinish", filepath, code, finished); }
    @Implementation protected static void NativeOnDownloadTaskResult(String filepath, int code) { r("NativeOnDownloadTaskResult", filepath, code); }
    @Implementation protected static void NativeOnQueryFriendListCallback(String json) { r("NativeOnQueryFriendListCallback", json); }
    @Implementation protected static void NativeOnJoystickEvent(int key, float val, float type) { r("NativeOnJoystickEvent", key, val, type); }
    @Implementation protected static void NativeOnWebViewCallback(String jsonstr, String callbackid) { r("NativeOnWebViewCallback", jsonstr, callbackid); }
    @Implementation protected static void NativeOnExtendFunc(String jsonstr) { r("NativeOnExtendFunc", jsonstr); }
    @Implementation protected static void NativeOnOpenExitViewFail() { r("NativeOnOpenExitViewFail"); }
    @Implementation protected static void NativeOnCreateQRCodeCallback(String jsonstr) { r("NativeOnCreateQRCodeCallback", jsonstr); }
    @Implementation protected static void NativeOnScanQRCodeCallback(String jsonstr) { r("NativeOnScanQRCodeCallback", jsonstr); }
    @Implementation protected static void NativeOnMobileVerify(String code, String msg) { r("NativeOnMobileVerify", code, msg); }
    @Implementation protected static void NativeOnProtocolFinish(int code) { r("NativeOnProtocolFinish", code); }
    @Implementation protected static void NativeOnLoginDoneWithDetail(int code) { r("NativeOnLoginDoneWithDetail", code); }
    @Implementation protected static void NativeOnQueryAvailableInviteesCallback(String json) { r("NativeOnQueryAvailableInviteesCallback", json); }
    @Implementation protected static void NativeOnQueryFriendListInGameCallback(String json) { r("NativeOnQueryFriendListInGameCallback", json); }
    @Implementation protected static void NativeOnQueryMyAccountCallback(String json) { r("NativeOnQueryMyAccountCallback", json); }
    @Implementation protected static void NativeOnQuerySkuDetailCallback(String json) { r("NativeOnQuerySkuDetailCallback", json); }
    @Implementation protected static void NativeOnDarenUpdated() { r("NativeOnDarenUpdated"); }
    @Implementation protected static void NativeOnEncodePNGCallback(String reqCode) { r("NativeOnEncodePNGCallback", reqCode); }
    @Implementation protected static void NativeOnReviewResult(int requestId, String result) { r("NativeOnReviewResult", requestId, result); }
    @Implementation protected static void NativeOnPharosProbe(String json) { r("NativeOnPharosProbe", json); }
    @Implementation protected static void NativeOnPharosQos(String json) { r("NativeOnPharosQos", json); }
    @Implementation protected static void NativeOnPharosHarbor(String json) { r("NativeOnPharosHarbor", json); }
}
