// Stand-in for the unisdk base SDK: continue-game listener.
package com.netease.ntunisdk.base;

public interface OnContinueListener { void continueGame(); }
