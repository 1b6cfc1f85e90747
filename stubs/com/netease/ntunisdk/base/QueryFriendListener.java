// Stand-in for the unisdk base SDK: friend query listener.
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
    void onQueryFriendListFinished(List<AccountInfo> infoList);
    void onInviteFriendListFinished(List<String> list);
    void onApplyFriendFinished(boolean success);
    void onInviterListFinished(List<AccountInfo> list);
    void onQueryAvailablesInviteesFinished(List<AccountInfo> infoList);
    void onQueryFriendListInGameFinished(List<AccountInfo> infoList);
    void onQueryMyAccountFinished(AccountInfo accountInfo);
    void onIsDarenUpdated(boolean hadNotification);
}
