// Stand-in for the unisdk base SDK: init result listener.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener { void finishInit(int statusCode); }
