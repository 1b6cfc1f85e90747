// Stand-in for the push client's notification message: five text fields and an icon, carried in
// an Intent's extras.
package com.netease.push.utils;

import android.app.Activity;
import android.content.Intent;

public class NotifyMessage {
    public static final String EXTRA_TITLE = "push.TITLE";
    public static final String EXTRA_MSG = "push.MSG";
    public static final String EXTRA_PASS_JSON = "push.PASS_JSON";
    public static final String EXTRA_REQID = "push.REQID";
    public static final String EXTRA_EXT = "push.EXT";
    public static final String EXTRA_ICON = "push.ICON";

    private String title;
    private String msg;
    private String passJsonString;
    private String reqid;
    private String ext;
    private int icon;

    public NotifyMessage(String title, String msg, String passJsonString, String reqid, String ext) {
        this.title = title;
        this.msg = msg;
        this.passJsonString = passJsonString;
        this.reqid = reqid;
        this.ext = ext;
    }

    public String getTitle() { return title; }
    public String getMsg() { return msg; }
    public String getPassJsonString() { return passJsonString; }
    public String getReqid() { return reqid; }
    public String getExt() { return ext; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }

    /** Writes the message into the intent's extras and returns the intent. */
    public Intent writeTo(Intent intent) {
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_PASS_JSON, passJsonString);
        intent.putExtra(EXTRA_REQID, reqid);
        intent.putExtra(EXTRA_EXT, ext);
        intent.putExtra(EXTRA_ICON, icon);
        return intent;
    }

    /** The message in the intent's extras, or null when the intent carries none. */
    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_MSG)) {
            return null;
        }
        NotifyMessage m = new NotifyMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MSG),
                intent.getStringExtra(EXTRA_PASS_JSON), intent.getStringExtra(EXTRA_REQID),
                intent.getStringExtra(EXTRA_EXT));
        m.icon = intent.getIntExtra(EXTRA_ICON, 0);
        return m;
    }

    public static NotifyMessage getFrom(Activity activity) {
        return activity == null ? null : getFrom(activity.getIntent());
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", passJsonString=" + passJsonString
                + ", reqid=" + reqid + ", ext=" + ext + ", icon=" + icon + "}";
    }
}
