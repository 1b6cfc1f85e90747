// Stand-in for the video player's interface: the listener types the game uses.
package tv.danmaku.ijk.media.player;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Unlike ijkplayer's IMediaPlayer, which declares the player's own methods such as start, pause
 * and seekTo, this one holds only listener types.
 */
public interface IMediaPlayer {
    interface OnBufferingUpdateListener { void onBufferingUpdate(IMediaPlayer mp, int percent); }
    interface OnErrorListener { boolean onError(IMediaPlayer mp, int what, int extra); }
    interface OnCompletionListener { void onCompletion(IMediaPlayer mp); }
    interface OnPreparedListener { void onPrepared(IMediaPlayer mp); }
    interface OnRequestUpdateTexture { void onRequestUpdateTexture(); }
    interface onGetVbrListListener { void setVbrList(List<String> vbrList, String curVbs); }
    interface onNotifyIsFreeStreamListener { void notifyIsFreeStream(int isFree); }
    interface onReportStatics { void reportHttpStatics(String url); }
    interface OnSoftDecodeListener {
        void onRawImageAvailable(ByteBuffer yBuf, int yStride, ByteBuffer uBuf, int uStride, ByteBuffer vBuf,
                                 int vStride, int width, int height, int type);
    }
}
