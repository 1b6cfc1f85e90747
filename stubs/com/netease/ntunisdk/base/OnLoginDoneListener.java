// Stand-in for the unisdk base SDK: login result listener.
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener { void loginDone(int status); }
