// Stand-in for the video player and renderer: decodes nothing; keeps what it is told (public
// fields, read by a run) and its listeners, so a run plays the player (fires listeners, sets sizes).
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public enum State { IDLE, STARTED, PAUSED, STOPPED, RELEASED }

    public State state = State.IDLE;
    public int devMode, textureId = -1, hardDecodeTexture = -1, softDecodeRawData, loopCount = 1, muted, frameDrop;
    public boolean mediaCodecEnabled, logEnabled;
    public float volumeLeft = 1f, volumeRight = 1f;
    public long seekPosition = -1;
    public int textureUpdates;
    /** Last StartPlay arguments: {path} or {cuid, uvsrc, urs, logSession, sid, vbr, key, flag}. */
    public Object[] startPlayArgs;
    public final Map<String, String> avCodecOptions = new LinkedHashMap<String, String>();
    // Set by a run playing the player.
    public long duration, currentPosition;
    public int videoWidth, videoHeight;

    private OnBufferingUpdateListener bufferingListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnRequestUpdateTexture textureListener;
    private onGetVbrListListener vbrListener;
    private onNotifyIsFreeStreamListener freeStreamListener;
    private onReportStatics staticsListener;
    private OnSoftDecodeListener softDecodeListener;

    /** Name of a hardware H.264 decoder on this device, "" when there is none. */
    public static String getPreferH264Decoder() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                String name = info.getName();
                if (info.isEncoder() || name.startsWith("OMX.google.") || name.startsWith("c2.android.")
                        || (Build.VERSION.SDK_INT >= 29 && info.isSoftwareOnly())) continue;
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) return name;
                }
            }
        } catch (RuntimeException e) {
            // no codec list: no decoder
        }
        return "";
    }

    /** Live stream: 0 when accepted, -1 on a released player. */
    public int StartPlay(String cuid, String uvsrc, String urs, long logSession, String sid, String vbr, String key,
                         boolean flag) {
        return begin(new Object[]{cuid, uvsrc, urs, logSession, sid, vbr, key, flag});
    }

    /** Local file: 0 when accepted, -1 for an empty path or a released player. */
    public int StartPlay(String path) {
        return path == null || path.length() == 0 ? -1 : begin(new Object[]{path});
    }

    private int begin(Object[] args) {
        if (state == State.RELEASED) return -1;
        startPlayArgs = args;
        state = State.STARTED;
        return 0;
    }

    /** Starts an ACTION_VIEW intent for the url: 0, or -1 without activity/url, -2 when it fails. */
    public int OpenCCApp(Activity activity, String url) {
        if (activity == null || url == null || url.length() == 0) return -1;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return 0;
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * Unlike ijkplayer, whose start, pause, stop and release drive native decoding, these four
     * only move state, and none of them fires a listener; a run gets prepared, completion or error
     * events only by firing the listeners from the getters below.
     */
    public void start() { if (state != State.RELEASED) state = State.STARTED; }
    public void pause() { if (state == State.STARTED) state = State.PAUSED; }
    public void stop() { if (state != State.RELEASED) state = State.STOPPED; }
    public void release() { state = State.RELEASED; }
    /**
     * Unlike ijkplayer, which seeks in the media, this only stores the position: seekTo(5000)
     * makes both seekPosition and getCurrentPosition 5000.
     */
    public void seekTo(long position) { seekPosition = position; currentPosition = position; }
    /**
     * ijkplayer reads the duration and video size from the media; here they are the public fields
     * a run sets, 0 until it does.
     */
    public long getDuration() { return duration; }
    public long getCurrentPosition() { return currentPosition; }
    public int getVideoWidth() { return videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public void setVolume(float left, float right) { volumeLeft = left; volumeRight = right; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { bufferingListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) { textureListener = l; }
    public void setOnGetVbrListListener(onGetVbrListListener l) { vbrListener = l; }
    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) { freeStreamListener = l; }
    public void setOnReportStatics(Context ctx, onReportStatics l) { staticsListener = l; }
    public void setSoftDecoderListener(OnSoftDecodeListener l) { softDecodeListener = l; }
    public void setDevMode(int mode) { devMode = mode; }
    public void setTextureId(int id) { textureId = id; }
    public void setHardDecodeTexture(int id) { hardDecodeTexture = id; }
    public void setMediaCodecEnabled(boolean on) { mediaCodecEnabled = on; }
    public void setSoftDecodeRawData(int raw) { softDecodeRawData = raw; }
    public void setLoopLocalFileNumber(int n) { loopCount = n; }
    public void setMuted(int m) { muted = m; }
    public void setLogEnabled(boolean on) { logEnabled = on; }
    public void setAvCodecOption(String key, String value) { avCodecOptions.put(key, value); }
    public void setFrameDrop(int f) { frameDrop = f; }
    public void updateTextureContent() { textureUpdates++; }

    // Listeners, for a run to fire.
    public OnBufferingUpdateListener getBufferingListener() { return bufferingListener; }
    public OnErrorListener getErrorListener() { return errorListener; }
    public OnCompletionListener getCompletionListener() { return completionListener; }
    public OnPreparedListener getPreparedListener() { return preparedListener; }
    public OnRequestUpdateTexture getTextureListener() { return textureListener; }
    public onGetVbrListListener getVbrListener() { return vbrListener; }
    public onNotifyIsFreeStreamListener getFreeStreamListener() { return freeStreamListener; }
    public onReportStatics getStaticsListener() { return staticsListener; }
    public OnSoftDecodeListener getSoftDecodeListener() { return softDecodeListener; }
}
