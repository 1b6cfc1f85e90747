// Stand-in for the unisdk base SDK: SDK web view call listener.
package com.netease.ntunisdk.base;

public interface OnWebViewListener { void OnWebViewNativeCall(String jsonstr, String callbackid); }
