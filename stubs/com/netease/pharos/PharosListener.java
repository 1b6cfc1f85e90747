// Stand-in for the pharos network probe SDK: its result listener.
package com.netease.pharos;

import org.json.JSONObject;

public interface PharosListener {
    void onResult(JSONObject result);
}
