// Stand-in for the unisdk base SDK: game pad listener.
package com.netease.ntunisdk.base;

public interface OnControllerListener {
    void onKeyDown(int key, PadEvent event);
    void onKeyPressure(int key, float pressure, PadEvent event);
    void onKeyUp(int key, PadEvent event);
    void onLeftStick(float x, float y, PadEvent event);
    void onRightStick(float x, float y, PadEvent event);
    void onStateEvent(PadEvent event);
}
