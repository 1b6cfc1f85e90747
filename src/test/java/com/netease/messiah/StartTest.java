package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.util.List;

import libgame.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Bridge names, each expected in exactly one NativeRegisterClass call.
     */
    static final String[] BRIDGES = {"Platform", "Channel", "Social", "Dump", "Font", "CCChat", "CCLive",
            "MessiahEditText", "MessiahSpeechRecognizer", "MessiahWebView", "Photo", "Photographer", "Push", "Record"};

    @Test
    public void startRegistersEveryBridgeThenShowsTheSplashAndInitializes() {
        Engine.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        List<Engine.Call> calls = Engine.calls();
        // Each registration must sit at a lower index in the recorded list than this last
        // initialization call.
        int initialized = calls.indexOf(Engine.last("Channel", "NativeOnInitialized"));
        for (String bridge : BRIDGES) {
            assertEquals(bridge, 1, Engine.count(bridge, "NativeRegisterClass"));
            assertTrue(bridge, calls.indexOf(Engine.last(bridge, "NativeRegisterClass")) < initialized);
        }
        assertTrue(Channel.getInstance().isInitialized());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
    }
}
