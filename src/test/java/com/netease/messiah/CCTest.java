/*
 * Robolectric tests for the CC voice-chat and live-stream bridges. Each test resets engine and
 * voice state and builds MainActivity through setup so the bridges exist. It then drives CCChat
 * and CCLive and checks the results against the Engine call log and the state that the SDK classes
 * record: controls, commands and queued data. The tests fill that state directly.
 * Activity-controller lifecycle steps check that pause, resume and destroy reach the player and
 * the voice session.
 */
package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;
import com.netease.cc.voice.CCVoiceEngine;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import libgame.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CCTest {
    ActivityController<MainActivity> ac;
    CCChat chat;
    CCLive live;

    @Before
    public void start() {
        // Both are reached through static calls, so the recorded calls and any voice session left
        // by an earlier test would otherwise carry over.
        Engine.reset();
        CCVoiceEngine.CloseCCMini();
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs tasks posted to the main looper during setup, so initialization is done before the
        // bridges are fetched.
        shadowOf(Looper.getMainLooper()).idle();
        chat = CCChat.getInstance();
        live = CCLive.getInstance();
    }

    /**
     * First argument of each CCLive OnNotify call, in order.
     */
    List<Object> notes() {
        List<Object> l = new java.util.ArrayList<Object>();
        for (Engine.Call c : Engine.calls("CCLive", "OnNotify")) l.add(c.arg(0));
        return l;
    }

    @Test
    public void voiceSessionControlsAndPayloads() {
        assertEquals(0, chat.StartCCMini(true));
        assertTrue(CCVoiceEngine.isStarted() && CCVoiceEngine.isPrePlace());
        assertEquals(0, chat.ControlMini("{\"op\":\"join\"}", 3));
        // The last recorded control carries the message and the count as text.
        assertArrayEquals(new String[]{"{\"op\":\"join\"}", "3"}, CCVoiceEngine.getControls().get(CCVoiceEngine.getControls().size() - 1));
        CCVoiceEngine.enqueueJsonData("{\"ev\":1}", 5);
        chat.GetJsonData();
        assertArrayEquals(new Object[]{"{\"ev\":1}", 5}, Engine.last("CCChat", "OnGetJsonDataCallback").args);
        assertEquals(0, chat.SetAudioFormat(2));
        assertEquals(2, CCVoiceEngine.getAudioFormat());
        assertEquals(0, chat.CloseCCMini());
        assertFalse(CCVoiceEngine.isStarted());
    }

    @Test
    public void controlRefusedBeforeStartQueueDrainedAndDestroyCloses() {
        // Before StartCCMini, ControlMini and CloseCCMini return -1, and the refused control is
        // not recorded.
        int n = CCVoiceEngine.getControls().size();
        assertEquals(-1, chat.ControlMini("m", 1));
        assertEquals(n, CCVoiceEngine.getControls().size());
        assertEquals(-1, chat.CloseCCMini());
        chat.StartCCMini(false);
        CCVoiceEngine.enqueueJsonData("a", 1);
        CCVoiceEngine.enqueueJsonData("b", 2);
        // The empty entry ends the first drain. GetJsonData reports a and b (count 2), the next
        // call reports c, and a third finds nothing more, leaving the count at 3, so the empty
        // entry itself is never reported.
        CCVoiceEngine.enqueueJsonData("", 3);
        CCVoiceEngine.enqueueJsonData("c", 4);
        chat.GetJsonData();
        assertEquals(2, Engine.count("CCChat", "OnGetJsonDataCallback"));
        chat.GetJsonData();
        assertEquals("c", Engine.last("CCChat", "OnGetJsonDataCallback").arg(0));
        chat.GetJsonData();
        assertEquals(3, Engine.count("CCChat", "OnGetJsonDataCallback"));
        // Destroying the activity closes the voice session.
        ac.pause().stop().destroy();
        assertFalse(CCVoiceEngine.isStarted());
    }

    @Test
    public void liveStreamEventsFramesAndControls() {
        // The long moves ahead of the session id in startPlay's arguments. With the last flag
        // false, MediaCodec is enabled and the texture id goes to hardDecodeTexture; the next test
        // shows the flag true switching to soft decoding instead.
        assertEquals(1, live.StartLive("c", "src", "urs", "sid", "720p", "k", 42L, 7, 0, true, false));
        IjkMediaPlayer p = live.mPlayer;
        assertEquals(Arrays.asList("c", "src", "urs", 42L, "sid", "720p", "k", false), Arrays.asList(p.startPlayArgs));
        assertTrue(p.mediaCodecEnabled && p.hardDecodeTexture == 7 && p.state == IjkMediaPlayer.State.STARTED);
        p.getPreparedListener().onPrepared(p);
        p.getBufferingListener().onBufferingUpdate(p, 50);
        p.getErrorListener().onError(p, 1, -5);
        p.getFreeStreamListener().notifyIsFreeStream(1);
        p.getStaticsListener().reportHttpStatics("http://s");
        p.getCompletionListener().onCompletion(p);
        // Each player event becomes one OnNotify string with the android: prefix, in the order the
        // events fired.
        assertEquals(Arrays.asList("android:prepare", "android:buffer:50", "android:error:1:-5", "android:netfree:1",
                "android:url:http://s", "android:finish:1"), notes());
        p.getVbrListener().setVbrList(Arrays.asList("hd", "sd", "ld"), "sd");
        // The VBR names reach the engine joined with semicolons.
        assertArrayEquals(new Object[]{"hd;sd;ld", "hd"}, Engine.last("CCLive", "OnVbrsUpdate").args);
        // UpdateFrame is true once per texture request: false before, true after, false again,
        // with exactly one texture update.
        assertFalse(live.UpdateFrame());
        p.getTextureListener().onRequestUpdateTexture();
        assertTrue(live.UpdateFrame());
        assertFalse(live.UpdateFrame());
        assertEquals(1, p.textureUpdates);
        ByteBuffer y = ByteBuffer.allocate(16);
        p.getSoftDecodeListener().onRawImageAvailable(y, 4, y, 2, y, 2, 4, 4, 0);
        assertEquals(Arrays.asList(y, 4, y, 2, y, 2, 4, 4, 0), Arrays.asList(Engine.last("CCLive", "NativeOnFrameRawData").args));
        live.MuteLive(1);
        live.SetVolume(0.5f);
        live.SetAvCodecOption("threads", "2");
        live.SetFrameDrop(3);
        live.SetLogEnable(true);
        p.duration = 120000;
        p.videoWidth = 640;
        p.videoHeight = 360;
        live.Seek(0.25f);
        // The fraction scales the duration: 0.25 of 120000 ms gives 30000.
        assertEquals(30000, p.seekPosition);
        assertEquals(30000.0, live.GetCurrentPosition(), 0);
        // Mute, the volume on both channels, codec options, frame drop and logging are all
        // forwarded, and the video size is read from the player.
        assertEquals("1 0.5 0.5 {threads=2} 3 true 640 360", p.muted + " " + p.volumeLeft + " " + p.volumeRight + " "
                + p.avCodecOptions + " " + p.frameDrop + " " + p.logEnabled + " " + live.GetVideoWidth() + " " + live.GetVideoHeight());
        live.Pause(1);
        assertEquals(IjkMediaPlayer.State.PAUSED, p.state);
        // After the game unpauses, the activity's own pause and resume move the player between
        // PAUSED and STARTED.
        live.Pause(0);
        ac.pause();
        assertEquals(IjkMediaPlayer.State.PAUSED, p.state);
        ac.resume();
        assertEquals(IjkMediaPlayer.State.STARTED, p.state);
        live.StopLive();
        assertEquals(IjkMediaPlayer.State.RELEASED, p.state);
        assertNull(live.mPlayer);
        // Once the player is released, the size reads 0.
        assertEquals(0, live.GetVideoWidth());
    }

    @Test
    public void onePlayerAtATimeEmptyVbrListAndRawDataDecoding() {
        assertEquals(1, live.StartLive("c", "s", "u", "i", "v", "k", 1L, 9, 0, true, true));
        IjkMediaPlayer p = live.mPlayer;
        assertTrue(!p.mediaCodecEnabled && p.textureId == 9 && p.softDecodeRawData == 1 && p.hardDecodeTexture == -1);
        // While a player exists, a second StartLive or a local-video start returns 0 and leaves
        // the first player and its texture unchanged.
        assertEquals(0, live.StartLive("c", "s", "u", "i", "v", "k", 1L, 3, 0, false, false));
        assertEquals(0, live.StartLiveWithLocalVideo("/x.mp4", 3, false, false));
        assertSame(p, live.mPlayer);
        assertEquals(9, p.textureId);
        p.getVbrListener().setVbrList(Collections.<String>emptyList(), "");
        // An empty list and an empty current name both report as empty strings.
        assertArrayEquals(new Object[]{"", ""}, Engine.last("CCLive", "OnVbrsUpdate").args);
        ac.pause().stop().destroy();
        assertEquals(IjkMediaPlayer.State.RELEASED, p.state);
    }

    @Test
    public void localVideoTakesItsLoopCount() {
        live.SetLoopCount(3);
        assertEquals(1, live.StartLiveWithLocalVideo("/sdcard/intro.mp4", 5, false, false));
        IjkMediaPlayer p = live.mPlayer;
        assertEquals(Arrays.asList("/sdcard/intro.mp4"), Arrays.asList(p.startPlayArgs));
        // A loop count set before the start is applied to the new player, and a later SetLoopCount
        // reaches the running player.
        assertTrue(p.loopCount == 3 && p.textureId == 5 && p.softDecodeRawData == 0);
        live.SetLoopCount(5);
        assertEquals(5, p.loopCount);
        p.getCompletionListener().onCompletion(p);
        assertEquals(Arrays.asList("android:finish:1"), notes());
        live.StopLive();
    }

    @Test
    public void messagesDataCCAppAndHardDecoder() {
        assertEquals(0, live.ControlLiveMsg("{\"join\":1}", 8));
        assertArrayEquals(new String[]{"{\"join\":1}", "8"}, CCMsgSdk.shareInstance().getControls().get(CCMsgSdk.shareInstance().getControls().size() - 1));
        CCMsgSdk.shareInstance().enqueueMessage("m1");
        CCMsgSdk.shareInstance().enqueueMessage("m2");
        // FetchMessage drains every queued message in order; the next call returns an empty array.
        assertArrayEquals(new Object[]{"m1", "m2"}, live.FetchMessage());
        assertEquals(0, live.FetchMessage().length);
        assertEquals(0, live.ControlLiveData("subscribe"));
        assertEquals("subscribe", CCLiveDataSdk.getCommands().get(CCLiveDataSdk.getCommands().size() - 1));
        CCLiveDataSdk.enqueueData("d1");
        assertEquals("d1", live.GetLiveData());
        // GetLiveData returns one queued item per call, then an empty string.
        assertEquals("", live.GetLiveData());
        // OpenCCApp fails without a live player; with one, it starts an ACTION_VIEW intent for the
        // given URI.
        assertFalse(live.OpenCCApp("cc://room/1"));
        live.StartLive("c", "s", "u", "i", "v", "k", 1L, 1, 0, false, false);
        assertTrue(live.OpenCCApp("cc://room/1"));
        Intent i = shadowOf(ac.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " cc://room/1", i.getAction() + " " + i.getData());
        live.StopLive();
        // Registering a hardware-accelerated AVC decoder makes IsSupportHardDec report true.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.hw.avc.decoder")
                .setIsSoftwareOnly(false).setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{21}).setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        assertTrue(live.IsSupportHardDec());
    }
}
