// Stand-in for the unisdk base SDK: a game pad event (carries nothing here).
package com.netease.ntunisdk.base;

public class PadEvent { }
