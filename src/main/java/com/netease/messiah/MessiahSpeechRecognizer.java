/*
 * Bridges the Android SpeechRecognizer to native game code through one instance that the
 * constructor publishes in a static field. CreateListening, StartListening, StopListening and
 * DestroyListening each check an integer status, post the recognizer work to the main looper, and
 * then set the new status at once, before that work runs. Listener callbacks pass text and an
 * integer event code to OnGetResultCallback, and the speech begin, end and error callbacks move
 * status between 1 and 3. The expected order is create, start, stop once speech has begun, and
 * destroy while idle.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

public class MessiahSpeechRecognizer implements RecognitionListener {
	public static MessiahSpeechRecognizer instance;
	private static Activity m_activity;
	private SpeechRecognizer mRecognizer;
	private boolean isRecognitionAvailable = false;
	// 0: no recognizer, 1: created and idle, 2: listening requested, 3: speech in progress
	private int status = 0;

	static {
		// Loads the library when the class is first initialized, so the native methods below
		// resolve.
		System.loadLibrary("Game");
	}
	
	/**
	 * Each construction overwrites the static activity and instance, so the last one built is the
	 * one that getInstance returns.
	 */
	public MessiahSpeechRecognizer(Activity activity) {
		m_activity = activity;
		instance = this;
		isRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(activity);
		Log.d("Messiah SR", "isRecognitionAvailable: " + String.valueOf(isRecognitionAvailable));
	}
	
	/**
	 * Returns null until a constructor has run; the null case is only logged.
	 */
	public static MessiahSpeechRecognizer getInstance() {
		Log.d("Messiah SR", "getInstance");
		if (instance == null) {
			Log.d("Messiah SR", "instance is null");
		}
		return instance;
	}
	
	public void initialize() {
		NativeRegisterClass();
	}
	
	public boolean IsRecognitionAvailable() {
		return isRecognitionAvailable;
	}
	
	/**
	 * Accepted only when idle. Status becomes 2 right away, even though startListening runs later
	 * on the main thread. With partial results on, code 0 updates can arrive before the final code
	 * 1 result.
	 */
	public void StartListening(final String language) {
		if (status != 1) {
			Log.d("Messiah SR", "StartListening fail: status=" + String.valueOf(status));
			return;
		}
		Handler handler = new Handler(m_activity.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
				
				mRecognizer.startListening(intent);
				Log.d("Messiah SR", "startListening");
			}
		});
		status = 2;
	}
	
	/**
	 * Only status 3 is accepted, and only onBeginningOfSpeech sets it, so a stop requested while
	 * status is still 2 is rejected.
	 */
	public void StopListening() {
		if (status != 3) {
			Log.d("Messiah SR", "StopListening fail: status=" + String.valueOf(status));
			return;
		}
		Handler handler = new Handler(m_activity.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() {
				mRecognizer.stopListening();
				Log.d("Messiah SR", "stopListening");
			}
		});
		status = 1;
	}
	
	/**
	 * Status becomes 1 before the recognizer exists. A StartListening that follows at once still
	 * works, because posts to the same looper run in the order they were made, so creation runs
	 * first.
	 */
	public void CreateListening() {
		if (!isRecognitionAvailable) {
			Log.d("Messiah SR", "CreateListening fail: isRecognitionAvailable=False");
			return;
		}
		if (status != 0) {
			Log.d("Messiah SR", "CreateListening fail: status=" + String.valueOf(status));
			return;
		}
		Handler handler = new Handler(m_activity.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() {
				if (isRecognitionAvailable) {
					mRecognizer = SpeechRecognizer.createSpeechRecognizer(m_activity);
				}
				mRecognizer.setRecognitionListener(instance);
				Log.d("Messiah SR", "createSpeechRecognizer");
			}
		});
		status = 1;
	}
	
	/**
	 * Allowed only when idle. Returning to 0 lets CreateListening build a fresh recognizer.
	 */
	public void DestroyListening() {
		if (status != 1) {
			Log.d("Messiah SR", "DestroyListening fail: status=" + String.valueOf(status));
			return;
		}
		Handler handler = new Handler(m_activity.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() {
				mRecognizer.destroy();
				Log.d("Messiah SR", "destroy");
			}
		});
		status = 0;
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		Log.d("Messiah SR", "onReadyForSpeech");
		// The event codes sent to native are 7 ready, 6 speech began, 4 speech ended, 3 error, 2
		// other event, 1 final result, and 0 partial result.
		OnGetResultCallback("onReadyForSpeech", 7);
	}

	@Override
	public void onBeginningOfSpeech() {
		Log.d("Messiah SR", "onBeginningOfSpeech");
		OnGetResultCallback("onBeginningOfSpeech", 6);
		status = 3;
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		Log.d("Messiah SR", "onEndOfSpeech");
		OnGetResultCallback("onEndOfSpeech", 4);
		// Status returns to idle here, so a new StartListening is accepted before onResults
		// arrives.
		status = 1;
	}

	@Override
	public void onError(int error) {
		String err = "onError: error=" + String.valueOf(error);
		Log.d("Messiah SR", err);
		
		OnGetResultCallback(err, 3);
		// An error also returns status to idle, so listening can be started again without
		// recreating the recognizer.
		status = 1;
	}

	@Override
	public void onResults(Bundle results) {
		Log.d("Messiah SR", "onResults");
		// Only the first candidate is forwarded. A missing or empty list sends nothing to native.
		ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (result != null && result.size() > 0) {
			OnGetResultCallback(result.get(0), 1);
		}
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		Log.d("Messiah SR", "onPartialResults");
		ArrayList<String> result = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (result != null && result.size() > 0) {
			OnGetResultCallback(result.get(0), 0);
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		String event = "onEvent: " + String.valueOf(eventType) + "; params: " + params.toString();
		Log.d("Messiah SR", event);
		
		OnGetResultCallback(event, 2);
	}
	
	public static native void NativeRegisterClass();
	public static native void OnGetResultCallback(String result, int eventType);
}
