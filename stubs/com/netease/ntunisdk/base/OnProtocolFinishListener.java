// Stand-in for the unisdk base SDK: user protocol listener.
package com.netease.ntunisdk.base;

public interface OnProtocolFinishListener { void onProtocolFinish(int code); }
