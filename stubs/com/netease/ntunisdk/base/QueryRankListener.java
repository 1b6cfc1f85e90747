// Stand-in for the unisdk base SDK: rank and achievement listener.
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryRankListener {
    void onQueryRankFinished(List<AccountInfo> list);
    void onUpdateRankFinished(boolean success);
    void onUpdateAchievement(boolean success);
}
