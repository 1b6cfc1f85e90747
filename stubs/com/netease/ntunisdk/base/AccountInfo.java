// Stand-in for the unisdk base SDK (sign-in, billing, sharing): a friend's or the player's account.
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
    public final String accountId, nickname, iconUrl;
    public final int level;
    public final boolean appPlayer;

    public AccountInfo(String accountId, String nickname, String iconUrl, int level, boolean appPlayer) {
        this.accountId = accountId; this.nickname = nickname; this.iconUrl = iconUrl;
        this.level = level; this.appPlayer = appPlayer;
    }

    /** The fields as JSON under their names; null fields are left out, a null account gives {}. */
    public static JSONObject obj2Json(AccountInfo a) {
        JSONObject o = new JSONObject();
        try {
            if (a != null) o.putOpt("accountId", a.accountId).putOpt("nickname", a.nickname)
                    .putOpt("iconUrl", a.iconUrl).put("level", a.level).put("appPlayer", a.appPlayer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
