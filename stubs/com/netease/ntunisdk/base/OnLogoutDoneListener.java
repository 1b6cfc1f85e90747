// Stand-in for the unisdk base SDK: logout result listener.
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener { void logoutDone(int status); }
