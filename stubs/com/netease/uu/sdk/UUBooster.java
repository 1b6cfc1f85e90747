// Stand-in for the accelerator app's SDK: asks the PackageManager whether the app is installed and
// starts it by intent. Boosting status is what this process asked for through boost().
package com.netease.uu.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class UUBooster {
    public static final String UU_PACKAGE = "com.netease.uu";
    /** Boolean extra the accelerator sets on the intent that launches the game. */
    public static final String EXTRA_FROM_UU = "com.netease.uu.extra.FROM_UU";
    /** Extras put on the intent that starts the accelerator. */
    public static final String EXTRA_GID = "com.netease.uu.extra.GID";
    public static final String EXTRA_CALLER = "com.netease.uu.extra.CALLER";
    /** checkBoosting answers. */
    public static final int STATUS_NOT_INSTALLED = 0;
    public static final int STATUS_NOT_BOOSTING = 1;
    public static final int STATUS_BOOSTING = 2;

    private static final Set<String> sBoosted = new HashSet<String>();

    public static boolean isLaunchedFromUU(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_UU, false);
    }

    public static boolean isUUInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(UU_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the accelerator's launch activity with the gid; false when it is not installed. */
    public static boolean boost(Context ctx, String gid) {
        if (!isUUInstalled(ctx)) return false;
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(UU_PACKAGE);
        if (i == null) return false;
        i.putExtra(EXTRA_GID, gid).putExtra(EXTRA_CALLER, ctx.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(i);
        } catch (Exception e) {
            return false;
        }
        synchronized (sBoosted) {
            sBoosted.add(gid);
        }
        return true;
    }

    /** Opens the store page of the accelerator, with the scene as a query parameter. */
    public static boolean navigateDownloadUU(Context ctx, int scene) {
        Uri uri = Uri.parse("market://details?id=" + UU_PACKAGE + "&scene=" + scene);
        Intent i = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** STATUS_NOT_INSTALLED, STATUS_BOOSTING after a successful boost(gid), else STATUS_NOT_BOOSTING. */
    public static int checkBoosting(Context ctx, String gid) {
        if (!isUUInstalled(ctx)) return STATUS_NOT_INSTALLED;
        synchronized (sBoosted) {
            return sBoosted.contains(gid) ? STATUS_BOOSTING : STATUS_NOT_BOOSTING;
        }
    }
}
