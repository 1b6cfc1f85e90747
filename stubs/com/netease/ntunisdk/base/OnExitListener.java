// Stand-in for the unisdk base SDK: exit view listener.
package com.netease.ntunisdk.base;

public interface OnExitListener {
    void exitApp();
    void onOpenExitViewFailed();
}
