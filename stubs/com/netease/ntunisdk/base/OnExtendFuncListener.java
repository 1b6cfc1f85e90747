// Stand-in for the unisdk base SDK: extendFunc result listener.
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener { void onExtendFuncCall(String jsonstr); }
