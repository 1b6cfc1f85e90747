// Stand-in for the unisdk base SDK: mobile verification listener.
package com.netease.ntunisdk.base;

public interface OnVerifyListener {
    void onSuccess(int event, String message);
    void onFailure(int code, String msg);
}
