package com.netease.messiah;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import libgame.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTest.FocusShadow.class)
public class WebViewTest {
    Dialog d;
    WebView w;
    ShadowWebView sw;
    /**
     * This is the client that MessiahWebView installed, so tests can call its callbacks as the
     * WebView would.
     */
    WebViewClient c;

    @Before
    public void start() {
        Engine.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first view gets id 0. The rect arguments are id, x, y, width and height.
        assertEquals(0, MessiahWebView.createWebView("Game/1"));
        MessiahWebView.setWebViewRect(0, 10, 20, 300, 400);
        MessiahWebView.setVisible(0, true);
        idle();
        d = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the dialog's layout container.
        w = (WebView) ((ViewGroup) d.findViewById(R.id.layout)).getChildAt(0);
        sw = shadowOf(w);
        c = sw.getWebViewClient();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts the arguments, in order, of the latest MessiahWebView call to method m.
     */
    static void last(String m, Object... args) {
        assertArrayEquals(args, Engine.last("MessiahWebView", m).args);
    }

    View back() {
        return d.findViewById(R.id.button);
    }

    @Test
    public void webViewShowsLoadsPagesPassesLinksAndReportsPageEvents() {
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, w.getVisibility());
        // The string given to createWebView is appended to the user agent after "; ".
        assertTrue(w.getSettings().getUserAgentString().endsWith("; Game/1"));
        // The rect is set on the web view's grandparent: x and y become its left and top margins,
        // and width and height its size.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) ((View) w.getParent().getParent()).getLayoutParams();
        assertArrayEquals(new int[] {10, 20, 300, 400}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
        // A true third argument selects LOAD_NO_CACHE; false gives LOAD_DEFAULT.
        MessiahWebView.loadUrl(0, "https://example.com/a", true);
        assertEquals("https://example.com/a", sw.getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_NO_CACHE, w.getSettings().getCacheMode());
        MessiahWebView.loadHTMLString(0, "<p>hi</p>", "https://example.com/");
        assertEquals("<p>hi</p>", sw.getLastLoadDataWithBaseURL().data);
        assertEquals("https://example.com/", sw.getLastLoadDataWithBaseURL().baseUrl);
        // Script is run by loading it as a javascript: URL.
        MessiahWebView.evaluateJS(0, "f(1)");
        assertEquals("javascript:f(1)", sw.getLastLoadedUrl());
        MessiahWebView.setJavascriptInterfaceScheme(0, "game");
        // A link in the registered scheme goes to the engine as onJsCallback, and the client
        // answers true so the WebView does not load it.
        assertTrue(c.shouldOverrideUrlLoading(w, "game://pay?id=1"));
        last("onJsCallback", 0, "game://pay?id=1");
        // Other links are put to the engine as shouldStartLoading, and the client returns the
        // opposite of the engine's answer.
        assertFalse(c.shouldOverrideUrlLoading(w, "https://example.com/b"));
        last("shouldStartLoading", 0, "https://example.com/b");
        c.onPageFinished(w, "https://example.com/b");
        last("didFinishLoading", 0, "https://example.com/b");
        // The error reports the failing URL, not the description.
        c.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://bad.example/");
        last("didFailLoading", 0, "https://bad.example/");
        MessiahWebView.removeWebView(0);
        idle();
        assertTrue(sw.wasDestroyCalled());
        assertFalse(d.isShowing());
        assertNull(w.getParent());
        // After removal, a new view is again addressed as id 0.
        MessiahWebView.createWebView("");
        MessiahWebView.setWebViewRect(0, 0, 0, 300, 400);
        MessiahWebView.setVisible(0, true);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Implements(WebView.class)
    public static class FocusShadow extends ShadowWebView {
        /**
         * The field is static and outlives each test, so the focus test clears it before the
         * window it measures.
         */
        static Thread focusedOn;
        /**
         * Records the calling thread instead of moving focus, and reports success.
         */
        @Implementation protected boolean requestFocus(int direction, Rect previous) { focusedOn = Thread.currentThread(); return true; }
    }

    @Test
    public void focusIsRequestedOnTheUiThreadHalfASecondAfterShowing() {
        MessiahWebView.setVisible(0, false);
        MessiahWebView.setVisible(0, true);
        idle();
        // Cleared after the immediate tasks run, so only a request made in the next 500 ms counts.
        FocusShadow.focusedOn = null;
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertSame(Looper.getMainLooper().getThread(), FocusShadow.focusedOn);
    }

    @Test
    public void jsSchemeIsHandedOverNeverLoadedAndOtherLinksTakeTheInvertedAnswer() {
        MessiahWebView.setJavascriptInterfaceScheme(0, "game");
        MessiahWebView.loadUrl(0, "https://example.com/", false);
        assertEquals(WebSettings.LOAD_DEFAULT, w.getSettings().getCacheMode());
        // A scheme link without "//" also matches, and the loaded URL stays unchanged.
        assertTrue(c.shouldOverrideUrlLoading(w, "game:close"));
        last("onJsCallback", 0, "game:close");
        assertEquals("https://example.com/", sw.getLastLoadedUrl());
        // Asset file and javascript: URLs are left to the WebView without asking the engine, as
        // the zero count confirms.
        assertFalse(c.shouldOverrideUrlLoading(w, "file:///android_asset/a.html"));
        assertFalse(c.shouldOverrideUrlLoading(w, "javascript:f()"));
        assertEquals(0, Engine.count("MessiahWebView", "shouldStartLoading"));
        // With the engine answering false, the client blocks the load. A relative link is put to
        // the engine as well.
        Engine.shouldStartLoading = false;
        assertTrue(c.shouldOverrideUrlLoading(w, "https://example.com/x"));
        assertTrue(c.shouldOverrideUrlLoading(w, "page.html"));
        last("shouldStartLoading", 0, "page.html");
        assertEquals(1, Engine.count("MessiahWebView", "onJsCallback"));
    }

    @Test
    public void backButtonIsSizedFromTheRectShownWithTheViewAndReportsMarkers() {
        assertEquals(View.GONE, back().getVisibility());
        MessiahWebView.setBackButtonVisible(0, true);
        assertEquals(View.VISIBLE, back().getVisibility());
        // Each row is {rect width, rect height, button width, button height}. Each setWebViewRect
        // resizes the button, so a 2000 by 750 rect gives 139 by 92.
        int[][] rects = {{2000, 750, 139, 92}, {667, 750, 69, 45}};
        for (int[] r : rects) {
            MessiahWebView.setWebViewRect(0, 0, 0, r[0], r[1]);
            assertEquals(r[2], back().getLayoutParams().width);
            assertEquals(r[3], back().getLayoutParams().height);
        }
        // A click does not navigate; it reports a didFinishLoading marker saying whether the view
        // can go back.
        back().performClick();
        last("didFinishLoading", 0, "WebView:canGoBack:false");
        sw.setCanGoBack(true);
        back().performClick();
        last("didFinishLoading", 0, "WebView:canGoBack:true");
        // View has no public getter for its key listener, so the test reads it from the private
        // ListenerInfo by reflection.
        View.OnKeyListener k = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(w, "getListenerInfo"), "mOnKeyListener");
        assertTrue(k.onKey(w, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The back key is reported like a click, which makes three markers, and the WebView's
        // goBack is never called.
        assertEquals(3, Engine.count("MessiahWebView", "didFinishLoading"));
        assertEquals(0, sw.getGoBackInvocations());
        MessiahWebView.setVisible(0, false);
        assertFalse(d.isShowing());
        assertEquals(View.GONE, w.getVisibility());
        assertEquals(View.GONE, back().getVisibility());
        // leaveInactive does not show a hidden view. For a view marked visible, it reshows the
        // dialog after an outside dismiss, with the back button still shown.
        MessiahWebView.leaveInactive();
        assertFalse(d.isShowing());
        MessiahWebView.setVisible(0, true);
        d.dismiss();
        MessiahWebView.leaveInactive();
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, back().getVisibility());
    }

    @Test
    public void colourIsRgbaTouchesMapToEngineStatesAndControlsReachTheView() {
        // The colour is given as RGBA and rotated to ARGB: 0x11223344 has alpha 0x44, giving
        // 0x44112233.
        MessiahWebView.setBackgroundColor(0, 0x11223344);
        assertEquals(0x44112233, sw.getBackgroundColor());
        MessiahWebView.setBackgroundTransparent(0);
        assertEquals(0, sw.getBackgroundColor());
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL};
        for (int i = 0; i < actions.length; i++) {
            w.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 5 + i, 7, 0));
        }
        d.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 2, 0));
        // Down, move and up map to states 0, 1 and 2 with their coordinates. The cancel at x 8
        // sends nothing, and an up on the dialog is also sent as state 2.
        assertEquals("[MessiahWebView.onTouch(0, 5.0, 7.0), MessiahWebView.onTouch(1, 6.0, 7.0), MessiahWebView.onTouch(2, 7.0, 7.0), "
                + "MessiahWebView.onTouch(2, 1.0, 2.0)]", Engine.calls("MessiahWebView", "onTouch").toString());
        MessiahWebView.setOpacityWebView(0, 0.5f);
        assertEquals(0.5f, w.getAlpha(), 0);
        MessiahWebView.setScalesPageToFit(0, true);
        assertTrue(w.getSettings().supportZoom());
        MessiahWebView.loadFile(0, "file:///data/page.html");
        assertEquals("file:///data/page.html", sw.getLastLoadedUrl());
        // Two history entries give goBack a page to return to.
        sw.pushEntryToHistory("a");
        sw.pushEntryToHistory("b");
        MessiahWebView.goBack(0);
        MessiahWebView.goForward(0);
        MessiahWebView.reload(0);
        assertArrayEquals(new int[] {1, 1, 1}, new int[] {sw.getGoBackInvocations(), sw.getGoForwardInvocations(), sw.getReloadInvocations()});
    }
}
