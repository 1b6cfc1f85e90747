// Stand-in for the diagnosis upload tool: its upload id listener.
package com.netease.unisdk.dctool;

public interface unisdkdctoolListener {
    void onUploadID(String uploadID);
}
