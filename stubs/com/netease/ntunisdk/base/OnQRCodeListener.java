// Stand-in for the unisdk base SDK: QR code creation listener.
package com.netease.ntunisdk.base;

public interface OnQRCodeListener { void createQRCodeDone(String result); }
