// Stand-in for the text review service: a small working reviewer against a word list it holds.
// The verdict is JSON text: {"code":C,"result":"pass"|"reject","matched":[words...]} plus
// "level"/"channel" for reviewWordsV2. Code 0 pass, 1 a banned word found (case-insensitive
// substring), 2 empty or blank text. `bannedWords` may be changed by a run.
package com.netease.environment;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class EnvManager {
    public static final Set<String> bannedWords = Collections.synchronizedSet(new LinkedHashSet<String>(
            Arrays.asList("fuck", "shit", "bitch", "cunt", "nazi", "porn")));
    public static Context context;
    public static String gameId, rkey, host;
    public static boolean logEnabled;

    public static void initSDK(Context ctx, String gameid, String key, String hostUrl) {
        context = ctx; gameId = gameid; rkey = key; host = hostUrl;
    }

    public static void enableLog(boolean enable) { logEnabled = enable; }

    public static String reviewNicknameV2(String name) { return review(name, null, null); }

    public static String reviewWordsV2(String level, String channel, String content) { return review(content, level, channel); }

    private static String review(String text, String level, String channel) {
        JSONArray matched = new JSONArray();
        int code;
        if (text == null || text.trim().isEmpty()) {
            code = 2;
        } else {
            String lower = text.toLowerCase(Locale.ROOT);
            synchronized (bannedWords) {
                for (String w : bannedWords) if (lower.contains(w.toLowerCase(Locale.ROOT))) matched.put(w);
            }
            code = matched.length() > 0 ? 1 : 0;
        }
        try {
            JSONObject o = new JSONObject().put("code", code).put("result", code == 0 ? "pass" : "reject").put("matched", matched);
            o.putOpt("level", level);
            o.putOpt("channel", channel);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
