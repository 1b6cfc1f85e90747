package com.netease.messiah;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import libgame.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: MainActivity under Robolectric with the stand-ins, then what the engine
 * stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Engine.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Engine stand-in received:\n" + Engine.dump());
    }
}
