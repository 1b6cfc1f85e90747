// Stand-in for the unisdk base SDK: QR code scanner listener.
package com.netease.ntunisdk.base;

public interface OnCodeScannerListener { void codeScannerFinish(int code, String result); }
