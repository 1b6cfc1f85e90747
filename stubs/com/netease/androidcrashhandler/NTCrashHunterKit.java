// Stand-in for the crash reporting kit: keeps params, url and every posted report in memory, and
// hunts uncaught exceptions by posting them as "CRASH" reports before the previous handler runs.
package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NTCrashHunterKit {
    public static final String TYPE_CRASH = "CRASH";

    /** One posted report: type, file name, content and a copy of the params when it was posted. */
    public static final class Report {
        public final String type, fileName, content;
        public final Map<String, String> params;

        Report(String type, String fileName, String content, Map<String, String> params) {
            this.type = type; this.fileName = fileName; this.content = content;
            this.params = Collections.unmodifiableMap(params);
        }
    }

    private static NTCrashHunterKit sKit;

    private Context context;
    private String url;
    private boolean hunting;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<Report> reports = new ArrayList<Report>();

    public static synchronized NTCrashHunterKit sharedKit() {
        if (sKit == null) sKit = new NTCrashHunterKit();
        return sKit;
    }

    public synchronized void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public synchronized void setParam(String key, String value) { params.put(key, value); }

    public synchronized void setUrl(String u) { url = u; }

    public NTAssociatedFile initWithFile(String fileName, String content, String extra) {
        return new NTAssociatedFile(fileName, content, extra);
    }

    /** Keeps the report in posting order; answers false for a null file. */
    public synchronized boolean postFile(NTAssociatedFile file, Object callback, String type) {
        if (file == null) return false;
        reports.add(new Report(type, file.getFileName(), file.getContent(), new LinkedHashMap<String, String>(params)));
        return true;
    }

    /** Installs the crash handler once; later calls do nothing. */
    public synchronized void startHuntingCrash() {
        if (hunting) return;
        hunting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    postFile(new NTAssociatedFile(e.getClass().getName() + ".crash", sw.toString(), t.getName()),
                            null, TYPE_CRASH);
                } catch (Throwable ignored) {
                }
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    // Readers for a run.
    public synchronized List<Report> getReports() { return new ArrayList<Report>(reports); }
    public synchronized void clearReports() { reports.clear(); }
    public synchronized Map<String, String> getParams() { return new LinkedHashMap<String, String>(params); }
    public synchronized String getUrl() { return url; }
    public synchronized boolean isHunting() { return hunting; }
}
