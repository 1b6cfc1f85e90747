// Stand-in for the unisdk base SDK: share result listener.
package com.netease.ntunisdk.base;

public interface OnShareListener { void onShareFinished(boolean success); }
