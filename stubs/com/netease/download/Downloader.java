// Stand-in for the download SDK (reached through SdkMgr.getDLInst()): a small working downloader.
// extendFunc({"methodId":"download","downfile":[{"targeturl","filepath","md5"?},...]}) fetches each
// entry with java.net.URL on one background thread per request, entries in order, and calls back on it:
//   onProgress({filepath, progress}) with progress an int percent 0..100 (only on change; when the length
//     is unknown from the connection or the entry's "size", only 100 at the end);
//   onFinish({filepath, code, finished, error?}) with code 0 (ok) or an ERR_* code, error set when failed.
// {"methodId":"cancel"} stops every running download (ERR_CANCELLED). Every request is kept in `requests`.
package com.netease.download;

import android.content.Context;

import com.netease.download.listener.DownloadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Downloader {
    public static final int ERR_BAD_REQUEST = 1, ERR_IO = 2, ERR_MD5 = 3, ERR_CANCELLED = 4;

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger generation = new AtomicInteger();
    private int running;
    private Context context;
    private volatile DownloadListener listener;

    public void setContext(Context ctx) { context = ctx; }
    public void setDownloadCallback(DownloadListener l) { listener = l; }
    public DownloadListener getDownloadCallback() { return listener; }

    public void extendFunc(String json) {
        requests.add(json);
        final JSONObject req;
        try {
            req = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String method = req.optString("methodId");
        if ("cancel".equals(method)) {
            generation.incrementAndGet();
        } else if ("download".equals(method)) {
            final int gen = generation.get();
            synchronized (this) { running++; }
            new Thread(new Runnable() {
                public void run() {
                    try {
                        JSONArray files = req.optJSONArray("downfile");
                        for (int i = 0; files != null && i < files.length(); i++) {
                            fetch(files.optJSONObject(i), gen);
                        }
                    } finally {
                        synchronized (Downloader.this) { running--; Downloader.this.notifyAll(); }
                    }
                }
            }, "download").start();
        }
    }

    /** Waits until no download runs; false on timeout. */
    public synchronized boolean awaitIdle(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (running > 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    private void fetch(JSONObject f, int gen) {
        String path = f == null ? "" : f.optString("filepath");
        String[] err = new String[1];
        int code = path.isEmpty() ? ERR_BAD_REQUEST : copy(f, path, gen, err);
        if (code == ERR_BAD_REQUEST && err[0] == null) err[0] = "filepath and targeturl are required";
        if (code == 0) progress(path, 100);
        finish(path, code, err[0]);
    }

    /** Fetches into path + ".part", checks md5, renames; answers 0 or an ERR_* code with err[0] set. */
    private int copy(JSONObject f, String path, int gen, String[] err) {
        String url = f.optString("targeturl"), md5 = f.optString("md5");
        if (url.isEmpty()) return ERR_BAD_REQUEST;
        File out = new File(path), part = new File(path + ".part");
        try {
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            URLConnection c = new URL(url).openConnection();
            long total = c.getContentLengthLong();
            if (total <= 0) try { total = Long.parseLong(f.optString("size")); } catch (NumberFormatException e) { total = -1; }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = c.getInputStream();
            OutputStream os = new FileOutputStream(part);
            long done = 0;
            int last = -1, n;
            byte[] buf = new byte[64 * 1024];
            try {
                while ((n = in.read(buf)) > 0) {
                    if (generation.get() != gen) { err[0] = "cancelled"; return ERR_CANCELLED; }
                    os.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    done += n;
                    int pct = total > 0 ? (int) Math.min(99, done * 100 / total) : -1;
                    if (pct >= 0 && pct != last) { progress(path, pct); last = pct; }
                }
            } finally {
                in.close();
                os.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            if (!md5.isEmpty() && !md5.equalsIgnoreCase(hex.toString())) {
                err[0] = "md5 mismatch: expected " + md5 + ", got " + hex;
                return ERR_MD5;
            }
            if ((out.exists() && !out.delete()) || !part.renameTo(out)) { err[0] = "cannot write " + path; return ERR_IO; }
            return 0;
        } catch (Exception e) {
            err[0] = String.valueOf(e);
            return ERR_IO;
        } finally {
            part.delete();
        }
    }

    private void progress(String path, int pct) {
        DownloadListener l = listener;
        if (l != null) l.onProgress(json("filepath", path, "progress", pct));
    }

    private void finish(String path, int code, String error) {
        DownloadListener l = listener;
        if (l != null) l.onFinish(json("filepath", path, "code", code, "finished", code == 0, "error", error));
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.putOpt((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
