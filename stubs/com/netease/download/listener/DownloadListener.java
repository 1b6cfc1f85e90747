// Stand-in for the download SDK: its progress and finish listener.
package com.netease.download.listener;

import org.json.JSONObject;

public interface DownloadListener {
    void onProgress(JSONObject result);
    void onFinish(JSONObject result);
}
