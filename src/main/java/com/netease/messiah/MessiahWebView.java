/*
 * Hosts a single Android WebView inside a full-screen translucent dialog and connects it to native
 * code. The public static methods drive the view, and page events go back through the private
 * natives with index 0. The constructor must run first, because it sets the static instance and
 * activity that every static method dereferences. createWebView then builds the dialog and view on
 * the UI thread, and setWebViewRect puts the inflated layout into the dialog. Each static entry
 * point posts its work with runOnUiThread, and most do nothing while no web view exists. Native
 * code decides link navigation, URLs with the configured script scheme go to onJsCallback instead
 * of loading, and the back button and BACK key report canGoBack rather than navigating.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

public class MessiahWebView {
    /**
     * Set on every construction and read by all static methods; each entry point posts its UI work
     * through this activity.
     */
    private static Activity m_activity;
    /**
     * Null until createWebView's UI work runs, and null again after removeWebView; most methods
     * test it before touching the view.
     */
    private WebView mWebView = null;
    /**
     * Full-screen dialog that holds mView once setWebViewRect sets it as content; setVisible shows
     * and cancels it.
     */
    private Dialog mWebViewDialog = null;
    /**
     * Inflated layout holding mViewGroup, which receives the WebView, and the back button.
     */
    private View mView = null;
    private ViewGroup mViewGroup = null;
    private Button mBackButton = null;
    /**
     * Requested back-button visibility; the button is shown only while both this flag and
     * mWebViewVis are true.
     */
    private boolean mBackButtonVis = false;
    /**
     * Whether the dialog should be on screen; setVisible returns early when asked for the value
     * already stored, and onBackPressed and removeWebView reset it.
     */
    private boolean mWebViewVis = false;
    /**
     * URL scheme that shouldOverrideUrlLoading hands to onJsCallback instead of loading it; set by
     * setJavascriptInterfaceScheme.
     */
    private String mJSScheme = "";
    /**
     * Extra user-agent text, applied only when createWebView builds the view.
     */
    private String mUAS = "";

    /**
     * Replaces the static instance and activity, so the newest object is the one every static
     * method uses. The button starts hidden because mBackButtonVis starts false.
     */
    public MessiahWebView(Activity context)
    {
        m_activity = context;
        instance = this;
        mView = LayoutInflater.from(context).inflate(R.layout.webview, null);
        mViewGroup = mView.findViewById(R.id.layout);
        mBackButton = mView.findViewById(R.id.button);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The button does not navigate; it reports on the finish channel whether history
                // allows going back and leaves the page as it is, while goBack performs the actual
                // step.
                if (instance.mWebView != null)
                {
                    if (instance.mWebView.canGoBack())
                    {
                        didFinishLoading(0, "WebView:canGoBack:true");
                    }
                    else
                    {
                        didFinishLoading(0, "WebView:canGoBack:false");
                    }
                }
            }
        });
        mBackButton.setVisibility(mBackButtonVis ? View.VISIBLE : View.GONE);
    }
    /**
     * Written by the constructor; getInstance logs an error but still returns null when no object
     * has been built.
     */
    public static MessiahWebView instance;
    public static MessiahWebView getInstance()
    {
        if (instance == null)
            Log.e("MessiahWebView", "instance is null");
        return instance;
    }
    /**
     * Forwards to NativeRegisterClass; the static block has already loaded the library that holds
     * it.
     */
    public void initialize()
    {
        NativeRegisterClass();
    }
    public static native void NativeRegisterClass();
    private static native boolean shouldStartLoading(int index, String url);
    private static native void onJsCallback(int index, String javascript);
    private static native void didFinishLoading(int index, String url);
    private static native void didFailLoading(int index, String url);
    private static native void onTouch(int state, float x, float y);
    /**
     * Inverts the native answer into WebViewClient terms: native true (may load) becomes false (do
     * not override), so the page loads.
     */
    public static boolean _shouldStartLoading(int index, String url)
    {
        return !shouldStartLoading(index, url);
    }
    /**
     * Asks native code on the UI thread whether a link may load; the answer, already inverted for
     * shouldOverrideUrlLoading, goes into ret[0] before the waiting caller is released.
     */
    public static class ShouldStartLoadingWorker implements Runnable {
        private final CountDownLatch mLatch;
        private final boolean[] mRet;
        private final int mIndex;
        private final String mUrl;

        public ShouldStartLoadingWorker(CountDownLatch latch, boolean[] ret, int index, String url) {
            mLatch = latch;
            mRet = ret;
            mIndex = index;
            mUrl = url;
        }

        @Override
        public void run() {
            mRet[0] = _shouldStartLoading(mIndex, mUrl);
            // countDown comes after the write, and the latch orders the two, so ret[0] is visible
            // to the thread returning from await.
            mLatch.countDown();
        }
    }
    /**
     * Public pass-throughs to the private natives; every caller in this class passes index 0.
     */
    public static void _onJsCallback(int index, String javascript) {
        onJsCallback(index, javascript);
    }
    public static void _didFinishLoading(int index, String url) {
        didFinishLoading(index, url);
    }
    public static void _didFailLoading(int index, String url) {
        didFailLoading(index, url);
    }
    /**
     * The system UI flags the dialog's window takes each time it is shown: sticky immersive from
     * API 19, the same flags without it before.
     */
    private static int immersiveSystemUiVisibility() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
    /**
     * Stores UAS and posts the build to the UI thread, returning 0 before that work runs, so
     * mWebView may still be null right after the return. Entry points called later from another
     * thread queue behind this work and see the new view.
     */
    public static int createWebView(String UAS)
    {
        instance.mUAS = UAS;
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.mWebViewDialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        // Masking drops the pointer index, so only the kind of action is compared.
                        // Down, move and up map to states 0, 1 and 2 with raw screen coordinates;
                        // other actions such as cancel are not reported, and the event still
                        // reaches the default handler.
                        int action = ev.getAction() & MotionEvent.ACTION_MASK;
                        if (action == MotionEvent.ACTION_DOWN) {
                            onTouch(0, ev.getRawX(), ev.getRawY());
                        } else if (action == MotionEvent.ACTION_UP) {
                            onTouch(2, ev.getRawX(), ev.getRawY());
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            onTouch(1, ev.getRawX(), ev.getRawY());
                        }
                        return super.onTouchEvent(ev);
                    }

                    @Override
                    public void onBackPressed() {
                        // A BACK that the WebView's key listener did not take closes the dialog,
                        // so the visible flag follows and a later setVisible(true) shows it again.
                        instance.mWebViewVis = false;
                        super.onBackPressed();
                    }
                };
                // A touch outside the window does not close the dialog.
                instance.mWebViewDialog.setCanceledOnTouchOutside(false);
                Window window = instance.mWebViewDialog.getWindow();
                int viewVisibility = immersiveSystemUiVisibility();
                window.getDecorView().setSystemUiVisibility(viewVisibility); //隐藏虚拟按键

                // From API 28 the window lays out into display-cutout areas on the short edges;
                // setVisible and leaveInactive repeat this and the flags above before each show.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(params);
                }

                // The dialog's onTouchEvent only sees touches that no view consumed, so this
                // override reports the touches that land on the page itself, with the same 0/1/2
                // states.
                instance.mWebView = new WebView(instance.mView.getContext()) {
                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        int action = ev.getAction() & MotionEvent.ACTION_MASK;
                        float x = ev.getRawX();
                        float y = ev.getRawY();
                        if (action == MotionEvent.ACTION_DOWN) {
                            onTouch(0, x, y);
                        } else if (action == MotionEvent.ACTION_UP) {
                            onTouch(2, x, y);
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            onTouch(1, x, y);
                        }
                        return super.onTouchEvent(ev);
                    }
                };

                // Focus in touch mode lets the key listener below receive BACK once requestFocus
                // runs.
                instance.mWebView.setFocusable(true);
                instance.mWebView.setFocusableInTouchMode(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Determines how content loaded over HTTP inside an HTTPS page is handled.
                    instance.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }

                instance.mWebView.getSettings().setSupportZoom(false);
                instance.mWebView.getSettings().setDomStorageEnabled(true);
                // With a non-empty UAS, "; " and UAS are appended to the default agent unless it
                // already contains UAS, so "Mozilla/5.0 (...)" with UAS "App" becomes "Mozilla/5.0
                // (...); App"; a null default is replaced by UAS alone.
                if (instance.mUAS != null && !instance.mUAS.equals(""))
                {
                    Log.d("SingleWebViewClient", "setUserAgentString: " + instance.mUAS);
                    String ua = instance.mWebView.getSettings().getUserAgentString();
                    if (ua != null)
                    {
                        if (ua.indexOf(instance.mUAS) == -1)
                            instance.mWebView.getSettings().setUserAgentString(ua + "; " + instance.mUAS);
                    }
                    else
                    {
                        instance.mWebView.getSettings().setUserAgentString(instance.mUAS);
                    }
                }
                // evaluateJS and the script-scheme pages need JavaScript on; media may also start
                // without a tap.
                instance.mWebView.getSettings().setJavaScriptEnabled(true);
                instance.mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                // WebView timers are process-wide and removeWebView pauses them, so a view built
                // after a removal needs this call to run scripts and animations.
                instance.mWebView.resumeTimers();
                instance.mWebView.setOnKeyListener(new View.OnKeyListener()
                {
                    @Override public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        // Only the down event of BACK is consumed, and like the back button it
                        // reports canGoBack through the finish channel instead of navigating.
                        // Other keys, and all up events, fall through to the WebView.
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            WebView webView = (WebView) v;
                            switch (keyCode)
                            {
                                case KeyEvent.KEYCODE_BACK:
                                    if (webView.canGoBack())
                                    {
                                        _didFinishLoading(0, "WebView:canGoBack:true");
                                    }
                                    else
                                    {
                                        _didFinishLoading(0, "WebView:canGoBack:false");
                                    }
                                    return true;
                            }
                        }
                        return false;
                    }
                });
                instance.mWebView.setWebViewClient(new WebViewClient() {
                    @Override public boolean shouldOverrideUrlLoading(WebView view, final String url)
                    {
                        // Local files and script URLs load without asking native code.
                        if (url.startsWith("file://")|| url.startsWith("javascript:"))
                            return false;
                        try
                        {
                            // A URL that URI.create rejects, or one whose getScheme returns null,
                            // throws here; the catch logs it and the URL falls through to the
                            // native check below.
                            URI lastUrl = URI.create(url);
                            // A scheme match with mJSScheme sends the whole URL to onJsCallback,
                            // and returning true cancels the navigation.
                            if (lastUrl != null && lastUrl.getScheme().equals(instance.mJSScheme)) {
                                m_activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _onJsCallback(0, url);
                                    }
                                });
                                return true;
                            }
                        }
                        catch(Exception ignore)
                        {
                            Log.e("SingleWebViewClient", "Failed to create URI from url");
                        }
                        // ret starts true, so an interrupted wait cancels the load unless the
                        // worker has already written its answer. On the UI thread, runOnUiThread
                        // runs the worker inline and the latch is already open at await; from
                        // another thread, await blocks until the worker has run on the UI thread.
                        final boolean[] ret = {true};
                        final CountDownLatch latch = new CountDownLatch(1);
                        m_activity.runOnUiThread(new ShouldStartLoadingWorker(latch, ret, 0, url));
                        try
                        {
                            latch.await();
                        } catch(InterruptedException ignore)
                        {
                            Log.e("SingleWebViewClient", "'shouldOverrideUrlLoading is failed");
                        }
                        return ret[0];
                    }

                    // Each finished page URL goes to native code with index 0, on the same channel
                    // the BACK handlers use for their canGoBack strings.
                    @Override public void onPageFinished(WebView view, final String url)
                    {
                        super.onPageFinished(view, url);
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _didFinishLoading(0, url);
                            }
                        });
                    }
                    // Only the failing URL is reported; errorCode and description stay in this
                    // method.
                    @Override public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _didFailLoading(0, failingUrl);
                            }
                        });
                    }
                });
                instance.mWebView.setWebChromeClient(new WebChromeClient());
                instance.mWebView.requestFocus();
                instance.mViewGroup.addView(instance.mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        return 0;
    }
    /**
     * Acts only while a view exists, so a second call finds mWebView null and does nothing.
     */
    public static void removeWebView(final int index)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance.mWebView != null)
                {
                    // The WebView is detached from its parent before destroy, as WebView requires;
                    // history and cache are cleared first, and the cache clear includes files on
                    // disk.
                    instance.mViewGroup.removeAllViews();
                    instance.mWebView.clearHistory();
                    instance.mWebView.clearCache(true);
                    instance.mWebView.onPause();
                    instance.mWebView.removeAllViews();
                    instance.mWebView.destroyDrawingCache();
                    // pauseTimers acts on every WebView in the process; createWebView and
                    // setVisible(true) call resumeTimers to start them again.
                    instance.mWebView.pauseTimers();
                    instance.mWebView.destroy();
                    instance.mWebView = null;
                    ViewGroup parent = (ViewGroup) instance.mView.getParent();
                    if (parent != null) {
                        parent.removeView(instance.mView);
                    }
                    // The dialog goes too, so the next createWebView builds a new one; mWebViewVis
                    // is reset to false so that setVisible(true) can show it.
                    instance.mWebViewDialog.dismiss();
                    instance.mWebViewDialog = null;
                    instance.mWebViewVis = false;
                }
            }
        });
    }
    /**
     * Both the dialog and the WebView's own visibility follow the flag, and timers resume when it
     * is shown.
     */
    public static void setVisible(final int index, final boolean visible)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                // The flag is written before the null check, so a call made while no view exists
                // still records its value, and a repeat call with that value returns here.
                if( instance.mWebViewVis == visible ) {
                    return;
                }
                instance.mWebViewVis = visible;
                if (instance.mWebView != null)
                {
                    if( visible ){
                        // Window flags and cutout mode are set again before show, matching
                        // createWebView.
                        Window window = instance.mWebViewDialog.getWindow();
                        int viewVisibility = immersiveSystemUiVisibility();
                        window.getDecorView().setSystemUiVisibility(viewVisibility); //隐藏虚拟按键
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            window.setAttributes(params);
                        }
                        instance.mWebViewDialog.show();
                    }
                    else{
                        instance.mWebViewDialog.cancel();
                    }
                    instance.mWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (visible)
                    {
                        instance.mWebView.resumeTimers();
                        // Runs on the UI thread 500 ms later. It re-checks both fields because
                        // the view may have been removed or hidden during the delay.
                        new Handler(m_activity.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (instance.mWebView != null && instance.mWebViewVis)
                                    instance.mWebView.requestFocus();
                            }
                        }, 500);
                    }
                    // The button follows both requests; for example, mBackButtonVis true with the
                    // dialog hidden gives GONE.
                    instance.mBackButton.setVisibility(instance.mBackButtonVis && instance.mWebViewVis ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
    /**
     * Shows the dialog again only if a view exists and it was meant to be visible, focusing at
     * once without the delay setVisible uses; a hidden dialog is left hidden.
     */
    public static void leaveInactive()
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null && instance.mWebViewVis)
                {
                    Window window = instance.mWebViewDialog.getWindow();
                    int viewVisibility = immersiveSystemUiVisibility();
                    window.getDecorView().setSystemUiVisibility(viewVisibility); //隐藏虚拟按键
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        window.setAttributes(params);
                    }
                    instance.mWebViewDialog.show();
                    instance.mWebView.setVisibility(View.VISIBLE);
                    instance.mWebView.resumeTimers();
                    instance.mWebView.requestFocus();
                    instance.mBackButton.setVisibility(instance.mBackButtonVis && instance.mWebViewVis ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
    /**
     * Stores the request even when there is no view; createWebView does not apply it, but the next
     * setVisible or leaveInactive does.
     */
    public static void setBackButtonVisible(final int tag, final boolean visible)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                instance.mBackButtonVis = visible;
                if (instance.mWebView != null)
                    instance.mBackButton.setVisibility(instance.mBackButtonVis && instance.mWebViewVis ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Colour 0 is fully transparent ARGB. setLayerType is looked up by reflection and set to
     * software; if the lookup or call throws, the trace is printed and the transparent colour
     * stays. Runs only on API 11 and above.
     */
    public static void setBackgroundTransparent(final int tag)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            m_activity.runOnUiThread(new Runnable() {
                @Override public void run()
                {
                    if (instance.mWebView != null)
                    {
                        instance.mWebView.setBackgroundColor(0);
                        try {
                            Method invokeMethod = instance.mWebView.getClass().getMethod("setLayerType", int.class, Paint.class);
                            invokeMethod.invoke(instance.mWebView, View.LAYER_TYPE_SOFTWARE, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     * Calls View.setAlpha by reflection on API 11 and above; alpha runs from 0 (invisible) to 1
     * (opaque), and a failure only prints a trace.
     */
    public static void setOpacityWebView(final int tag, final float opacity)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (instance.mWebView != null) {
                        try {
                            Method invokeMethod = instance.mWebView.getClass().getMethod("setAlpha", float.class);
                            invokeMethod.invoke(instance.mWebView, opacity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     * Sets the inflated layout as the dialog's content at the left and top margins, sized exactly
     * maxWidth by maxHeight and anchored top-left. This is the only place mView enters the dialog,
     * so until it runs the dialog has no content.
     */
    public static void setWebViewRect(final int tag, final int left, final int top, final int maxWidth, final int maxHeight)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    layoutParams.width = maxWidth;
                    layoutParams.height = maxHeight;
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    instance.mWebViewDialog.setContentView(instance.mView, layoutParams);

                    // Scale the back button against a 1334x750 reference layout.
                    double currentDPINum = maxWidth/(double)maxHeight;
                    final double dpiStandard = 1334d/750d;
                    double width = maxWidth;
                    // Screens wider than 1334:750 size the button from their height: 2400x1080
                    // gives width 1080*1334/750 = 1920.96, w = (int)(1920.96/1334*139) = 200 and h
                    // = (int)(200/139*92) = 132. Narrower screens use maxWidth, so 1334x1000 gives
                    // 139x92.
                    if (currentDPINum > dpiStandard) {
                        width = maxHeight * 1334d / 750d;
                    }
                    int w = (int) (width/1334d*139d);
                    int h = (int) (w/139d*92d);
                    instance.mBackButton.getLayoutParams().width = w;
                    instance.mBackButton.getLayoutParams().height = h;
                }
            }
        });
    }
    /**
     * Applies to every navigation checked after it runs, whether or not a view exists yet.
     */
    public static void setJavascriptInterfaceScheme(final int tag, final String scheme)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                instance.mJSScheme = (scheme == null) ? "" : scheme;
            }
        });
    }
    /**
     * A null MIME type makes the WebView treat data as text/html; baseURL is the address that
     * relative links in data resolve against.
     */
    public static void loadHTMLString(final int tag, final String data, final String baseURL)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.loadDataWithBaseURL(baseURL, data, null, null, null);
                }
            }
        });
    }
    /**
     * The cache mode stays on the settings and governs later loads until it is changed; for
     * example, loadUrl with true followed by reload still bypasses the cache.
     */
    public static void loadUrl(final int tag, final String url, final boolean cleanCachedData)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.getSettings().setCacheMode(cleanCachedData ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
                    instance.mWebView.loadUrl(url);
                }
            }
        });
    }
    public static void loadFile(final int tag, final String filePath)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.loadUrl(filePath);
                }
            }
        });
    }
    public static void stopLoading(final int tag)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.stopLoading();
                }
            }
        });
    }
    public static void reload(final int tag)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.reload();
                }
            }
        });
    }
    /**
     * Moves through history directly; the back button and BACK key only report canGoBack.
     */
    public static void goBack(final int tag)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.goBack();
                }
            }
        });
    }
    /**
     * Takes an RGBA colour, unlike the fixed 0 of setBackgroundTransparent, and sets a software
     * layer by reflection in the same way.
     */
    public static void setBackgroundColor(final int tag, final int c)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For c = 0x11223344 (R 11, G 22, B 33, A 44), the value passed becomes
                    // 0x44112233.
                    if (instance.mWebView != null) {
                        // Reorder RGBA input into ARGB.
                        instance.mWebView.setBackgroundColor((c & 0xFF) << 24 | ((c >> 24) & 0xFF) << 16 | ((c >> 16) & 0xFF) << 8 | ((c >> 8) & 0xFF));
                        try {
                            Method invokeMethod = instance.mWebView.getClass().getMethod("setLayerType", int.class, Paint.class);
                            invokeMethod.invoke(instance.mWebView, View.LAYER_TYPE_SOFTWARE, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    public static void goForward(final int tag)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.goForward();
                }
            }
        });
    }
    /**
     * js runs in the current page as a javascript: URL, relying on JavaScript being enabled in
     * createWebView; no result comes back to the caller.
     */
    public static void evaluateJS(final int tag, final String js)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.loadUrl("javascript:" + js);
                }
            }
        });
    }
    /**
     * Only toggles zoom support, which createWebView turns off at first; no viewport or overview
     * setting changes.
     */
    public static void setScalesPageToFit(final int tag, final boolean scalesPageToFit)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override public void run()
            {
                if (instance.mWebView != null)
                {
                    instance.mWebView.getSettings().setSupportZoom(scalesPageToFit);
                }
            }
        });
    }
    static {
        // Loads libGame when the class initialises, before any native method here can be bound or
        // called.
        System.loadLibrary("Game");
    }
}
