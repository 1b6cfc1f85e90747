package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import libgame.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
    MessiahSpeechRecognizer s;

    void start(boolean service) {
        Engine.reset();
        if (service) {
            ResolveInfo ri = new ResolveInfo();
            ri.serviceInfo = new ServiceInfo();
            ri.serviceInfo.packageName = "org.example.voice";
            ri.serviceInfo.name = "org.example.voice.Recognizer";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), ri);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        s = MessiahSpeechRecognizer.getInstance();
    }

    /**
     * The tests idle after each batch of control calls before they inspect the shadow recognizer.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bundle results(String key, String... r) {
        Bundle b = new Bundle();
        b.putStringArrayList(key, new ArrayList<>(Arrays.asList(r)));
        return b;
    }

    /**
     * This is the most recently created recognizer, so after a destroy and re-create it is the new
     * one.
     */
    static ShadowSpeechRecognizer rec() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    static String lang() {
        return rec().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
    }

    @Test
    public void recognizerListensAndSendsEachCallbackToTheEngine() {
        start(true);
        assertTrue(s.IsRecognitionAvailable());
        s.CreateListening();
        s.StartListening("fr-FR");
        idle();
        Intent i = rec().getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, i.getAction());
        assertEquals("fr-FR", i.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(i.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        rec().triggerOnReadyForSpeech(new Bundle());
        // The recognizer is itself the listener, so onBeginningOfSpeech is called on it directly.
        s.onBeginningOfSpeech();
        rec().triggerOnPartialResults(results(SpeechRecognizer.RESULTS_RECOGNITION, "bon"));
        s.StopListening();
        idle();
        // Only the first entry of the results list reaches the engine: "bonjour" with code 1, and
        // "bon jour" is dropped.
        rec().triggerOnResults(results(SpeechRecognizer.RESULTS_RECOGNITION, "bonjour", "bon jour"));
        rec().triggerOnEndOfSpeech();
        s.DestroyListening();
        idle();
        assertTrue(rec().isDestroyed());
        // Codes are 7 ready, 6 beginning, 0 partial, 1 result and 4 end of speech. The Stop and
        // Destroy calls add no entries.
        assertEquals("[MessiahSpeechRecognizer.OnGetResultCallback(\"onReadyForSpeech\", 7), "
                + "MessiahSpeechRecognizer.OnGetResultCallback(\"onBeginningOfSpeech\", 6), MessiahSpeechRecognizer.OnGetResultCallback(\"bon\", 0), "
                + "MessiahSpeechRecognizer.OnGetResultCallback(\"bonjour\", 1), MessiahSpeechRecognizer.OnGetResultCallback(\"onEndOfSpeech\", 4)]",
                Engine.calls("MessiahSpeechRecognizer", "OnGetResultCallback").toString());
    }

    @Test
    public void withoutAServiceNothingIsCreatedOrStarted() {
        start(false);
        assertFalse(s.IsRecognitionAvailable());
        s.CreateListening();
        s.StartListening("en-US");
        idle();
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void statusAllowsEachCallOnlyInItsStateAndEmptyResultsSendNothing() {
        start(true);
        // A StartListening before any CreateListening sends no intent, as the null checked below
        // shows.
        s.StartListening("en-US");
        s.CreateListening();
        s.CreateListening();
        idle();
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNull(rec().getLastRecognizerIntent());
        s.StartListening("en-US");
        // A second StartListening while listening is ignored, so the language stays en-US. A
        // Destroy after a Stop that came before any beginning of speech leaves the recognizer
        // alive.
        s.StartListening("de-DE");
        s.StopListening();
        s.DestroyListening();
        idle();
        assertEquals("en-US", lang());
        assertFalse(rec().isDestroyed());
        // End of speech lets a StartListening through again.
        rec().triggerOnEndOfSpeech();
        s.StartListening("de-DE");
        idle();
        assertEquals("de-DE", lang());
        s.onBeginningOfSpeech();
        // Destroy is refused once speech has begun; it goes through after StopListening.
        s.DestroyListening();
        idle();
        assertFalse(rec().isDestroyed());
        s.StopListening();
        s.DestroyListening();
        s.CreateListening();
        s.StartListening("it-IT");
        idle();
        assertTrue(shadowOf(first).isDestroyed());
        assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Drops the calls recorded so far, so the final list holds only what follows.
        Engine.clear();
        // An empty results list and a bundle without results send nothing.
        rec().triggerOnResults(results(SpeechRecognizer.RESULTS_RECOGNITION));
        rec().triggerOnPartialResults(new Bundle());
        // A timeout is forwarded as "onError: error=6" with code 3, and it lets the next
        // StartListening through.
        rec().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        s.StartListening("es-ES");
        idle();
        assertEquals("es-ES", lang());
        // Events are forwarded with code 2 and carry their type and the bundle's text.
        s.onEvent(9, new Bundle());
        assertEquals("[MessiahSpeechRecognizer.OnGetResultCallback(\"onError: error=6\", 3), "
                + "MessiahSpeechRecognizer.OnGetResultCallback(\"onEvent: 9; params: Bundle[{}]\", 2)]",
                Engine.calls("MessiahSpeechRecognizer", "OnGetResultCallback").toString());
    }
}
