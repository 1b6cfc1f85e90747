// Stand-in for the live data service: records commands and hands out data that a run queues
// with enqueueData.
package com.netease.cc.cclivedatasdk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CCLiveDataSdk {
    private static final List<String> sCommands = new ArrayList<String>();
    private static final ArrayDeque<String> sData = new ArrayDeque<String>();

    /** Records the command; 0, or -1 for a null or empty command. */
    public static synchronized int control(String cmd) {
        sCommands.add(cmd);
        return cmd == null || cmd.length() == 0 ? -1 : 0;
    }

    /** Next queued data, "" when none. */
    public static synchronized String getData() {
        String d = sData.poll();
        return d == null ? "" : d;
    }

    // For a run.
    public static synchronized void enqueueData(String data) { sData.add(data); }
    public static synchronized List<String> getCommands() { return new ArrayList<String>(sCommands); }
}
