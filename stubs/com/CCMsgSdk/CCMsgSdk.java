// Stand-in for the live message service: records control calls and hands out messages that a
// run queues with enqueueMessage.
package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.List;

public class CCMsgSdk {
    private static CCMsgSdk sInstance;

    private final List<String[]> controls = new ArrayList<String[]>();
    private final List<String> queue = new ArrayList<String>();

    public static synchronized CCMsgSdk shareInstance() {
        if (sInstance == null) sInstance = new CCMsgSdk();
        return sInstance;
    }

    /** Records {msg, session}; 0, or -1 for a null or empty msg. */
    public synchronized int control(String msg, int session) {
        controls.add(new String[]{msg, String.valueOf(session)});
        return msg == null || msg.length() == 0 ? -1 : 0;
    }

    /** Drains the queued messages, oldest first. */
    public synchronized List<String> fetchMessage() {
        List<String> out = new ArrayList<String>(queue);
        queue.clear();
        return out;
    }

    // For a run.
    public synchronized void enqueueMessage(String message) { queue.add(message); }
    /** Each entry is {msg, session}, in call order. */
    public synchronized List<String[]> getControls() { return new ArrayList<String[]>(controls); }
}
