// Stand-in for the live voice engine: keeps the session state and the control calls, and hands
// out JSON payloads that a run queues with enqueueJsonData.
package com.netease.cc.voice;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CCVoiceEngine {
    private static boolean sStarted;
    private static boolean sPrePlace;
    private static int sAudioFormat = -1;
    private static final List<String[]> sControls = new ArrayList<String[]>();
    private static final ArrayDeque<JNIRetObject> sPayloads = new ArrayDeque<JNIRetObject>();

    /** 0 when the session starts, 1 when it was already started, -1 without a context. */
    public static synchronized int StartCCMini(Context ctx, boolean prePlace) {
        if (ctx == null) return -1;
        sPrePlace = prePlace;
        if (sStarted) return 1;
        sStarted = true;
        return 0;
    }

    /** 0 when a started session closes, -1 when none was started. */
    public static synchronized int CloseCCMini() {
        if (!sStarted) return -1;
        sStarted = false;
        return 0;
    }

    /** Records {msg, seq}; retVal 0 in a started session, -1 otherwise; no immediate payload. */
    public static synchronized JNIRetObject ControlMini(String msg, int seq) {
        sControls.add(new String[]{msg, String.valueOf(seq)});
        return new JNIRetObject("", seq, sStarted ? 0 : -1);
    }

    /** Next queued payload, or null when the queue is empty. */
    public static synchronized JNIRetObject GetJsonData() {
        return sPayloads.poll();
    }

    public static synchronized int SetAudioFormatJNI(int type) {
        sAudioFormat = type;
        return 0;
    }

    // For a run.
    public static synchronized void enqueueJsonData(String json, int context) { sPayloads.add(new JNIRetObject(json, context, 0)); }
    public static synchronized boolean isStarted() { return sStarted; }
    public static synchronized boolean isPrePlace() { return sPrePlace; }
    /** -1 until SetAudioFormatJNI. */
    public static synchronized int getAudioFormat() { return sAudioFormat; }
    /** Each entry is {msg, seq}, in call order. */
    public static synchronized List<String[]> getControls() { return new ArrayList<String[]>(sControls); }
}
