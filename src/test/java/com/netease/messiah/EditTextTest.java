/*
 * Robolectric tests that open MessiahEditText's input view on a fresh MainActivity and check both
 * the widget state and the MessiahEditText calls recorded by Engine. With zero placement arguments
 * the tests find a dialog bar holding R.id.edit_text. With a position and size they find a
 * MessiahEditBox placed in the dialog window. Keyboard height is faked by shrinking the display
 * height and firing a global layout, after which the tests read the reported height and the dialog
 * or box position. Each step that posts work is followed by idling the main looper before its
 * result is read.
 */
package com.netease.messiah;

import static android.text.InputType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import libgame.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class EditTextTest {
    Activity a;
    MessiahEditText et;

    @Before
    public void start() {
        // Resetting first means last() and count() see only calls made in this test; the exact
        // count of one in the height test depends on it.
        Engine.reset();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Taken only after setup and an idle, once MainActivity exists.
        et = MessiahEditText.getInstance();
    }

    /**
     * Fails the test unless showInputView accepts the request, then idles so the dialog is really
     * showing before ShadowDialog hands back the newest one.
     */
    Dialog show(String t, int vk, int ret, int max, int multi, int px, int py, int w, int h, int dh, int color) {
        assertTrue(et.showInputView(t, vk, ret, max, multi, px, py, w, h, dh, color));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The IME shrinks the window's visible frame by h px; the host then dispatches a global layout.
    void keyboard(int h) {
        View root = a.getWindow().getDecorView();
        // For keyboard(200) on a root of height H the display reports H - 200, and the tests then
        // expect OnHeightChanged with 200f.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - h);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Only the newest recorded call of m is compared, and by equals on boxed values, so floats
     * must be passed as floats, e.g. 200f rather than 200.
     */
    static void last(String m, Object... args) {
        assertArrayEquals(args, Engine.last("MessiahEditText", m).args);
    }

    /**
     * Reads the box as the first child of R.id.layout.
     */
    static MessiahEditBox box(Dialog d) {
        return (MessiahEditBox) ((ViewGroup) d.findViewById(R.id.layout)).getChildAt(0);
    }

    // Where the box shows in the dialog's window, after a layout pass: x, y, width, height.
    static int[] at(Dialog d) {
        idle();
        MessiahEditBox b = box(d);
        int[] xy = new int[2];
        b.getLocationInWindow(xy);
        // Asserting a visible rect keeps a box that is laid out but off-screen or zero-sized from
        // passing with plausible coordinates.
        assertTrue(b.getGlobalVisibleRect(new Rect()));
        return new int[] {xy[0], xy[1], b.getWidth(), b.getHeight()};
    }

    static void back(Dialog d) {
        // Both the down and the up event are sent, since a dialog acts on back at key up.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    int bar(Dialog d) {
        // The dialog's y expectations use twice this measured height.
        return d.findViewById(R.id.linearlayout).getMeasuredHeight();
    }

    /**
     * Zero position and size give the dialog bar; vk 1 maps to a number keyboard and max 10 to the
     * first input filter.
     */
    @Test
    public void dialogBarShowsTextReportsTypingKeyboardAndFinish() {
        Dialog d = show("hello", 1, 0, 10, 0, 0, 0, 0, 0, 0, 0);
        EditText e = d.findViewById(R.id.edit_text);
        assertTrue(d.isShowing() && e.hasFocus());
        assertEquals("hello", e.getText().toString());
        // The cursor starts after the given text, at 5 for "hello".
        assertEquals(5, e.getSelectionStart());
        assertEquals(TYPE_CLASS_NUMBER, e.getInputType());
        assertEquals(10, ((InputFilter.LengthFilter) e.getFilters()[0]).getMax());
        e.getText().append("42");
        // Each edit reports the whole text, so appending "42" gives "hello42".
        last("OnTextChanged", "hello42");
        keyboard(200);
        // While open, the height comes with false; closing reports 0 with true.
        last("OnHeightChanged", 200f, false);
        assertEquals(a.getWindow().getDecorView().getWidth(), et.getKeyboardRight());
        // The clear button empties the field, and that is reported like any edit.
        d.findViewById(R.id.clear_txt).performClick();
        last("OnTextChanged", "");
        e.getText().append("7");
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // last() checks only the newest call of each method, so the order of OnInputFinish and the
        // closing height report is checked in the height test instead.
        last("OnInputFinish", "7", false);
        last("OnHeightChanged", 0f, true);
        assertFalse(d.isShowing());
    }

    @Test
    public void editBoxSitsAtItsPlaceReportsTypingKeyboardAndFinishKeepingBack() {
        Dialog d = show("abc", 0, 1, 8, 0, 10, 300, 200, 20, 10, 0xFF0000FF);
        MessiahEditBox b = box(d);
        assertTrue(d.isShowing() && b.hasFocus());
        assertEquals("abc", b.getText().toString());
        // With px 10, py 300, w 200, h 20 and dh 10, the box is expected at x 10, y 300 - 10 =
        // 290, 200 wide and 40 tall.
        assertArrayEquals(new int[] {10, 290, 200, 40}, at(d));
        assertEquals(18f, b.getTextSize(), 0);
        // ret 1 gives IME_ACTION_SEND here.
        assertEquals(EditorInfo.IME_ACTION_SEND, b.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals(8, ((InputFilter.LengthFilter) b.getFilters()[0]).getMax());
        b.getText().append("d");
        last("OnTextChanged", "abcd");
        keyboard(100);
        last("OnHeightChanged", 100f, false);
        // Counting calls before back shows that back in the box layout neither closes the dialog
        // nor records anything.
        int n = Engine.calls().size();
        back(d);
        assertTrue(d.isShowing());
        assertEquals(n, Engine.calls().size());
        b.onEditorAction(EditorInfo.IME_ACTION_SEND);
        last("OnInputFinish", "abcd", false);
        last("OnHeightChanged", 0f, true);
        assertFalse(d.isShowing());
        assertNull(b.getParent());
        // Text longer than max is cut: "abcdefghij" with max 8 becomes "abcdefgh", and the cursor
        // sits at 8.
        b = box(show("abcdefghij", 0, 1, 8, 0, 10, 300, 200, 20, 10, 0));
        assertEquals("abcdefgh", b.getText().toString());
        assertEquals(8, b.getSelectionStart());
    }

    @Test
    public void vkTypeAndMultiswitchSetTypeHintAndPlace() {
        // vk 5 gives a password field without suggestions and ret 2 no IME action; with multi 1 |
        // 4 | 8 the text becomes the hint and the field starts empty.
        Dialog d = show("name", 5, 2, 3, 1 | 4 | 8, 0, 0, 0, 0, 0, 0);
        EditText e = d.findViewById(R.id.edit_text);
        assertEquals("", e.getText().toString());
        assertEquals("name", e.getHint().toString());
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS, e.getInputType());
        assertEquals(EditorInfo.IME_ACTION_NONE, e.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // The dialog window sits at y -10000, and a rising keyboard does not move it.
        assertEquals(-10000, d.getWindow().getAttributes().y);
        keyboard(100);
        assertEquals(-10000, d.getWindow().getAttributes().y);
        // e still belongs to the first dialog yet shows the new text, so both shows use the same
        // EditText.
        d = show("a@b", 4, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals("a@b", e.getText().toString());
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS, e.getInputType());
        assertEquals(EditorInfo.IME_ACTION_GO, e.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // max is 0 here, yet the first filter still caps at 3 from the previous show.
        assertEquals(3, ((InputFilter.LengthFilter) e.getFilters()[0]).getMax());
        int root = a.getWindow().getDecorView().getHeight();
        // Without those flags the window y is the root height less twice the bar height, and it
        // rises with the keyboard: 150 px of keyboard lowers y by 150.
        assertEquals(root - 2 * bar(d), d.getWindow().getAttributes().y);
        keyboard(150);
        assertEquals(root - 150 - 2 * bar(d), d.getWindow().getAttributes().y);
        // vk 2 with multi 2 gives a plain text class with no variation.
        show("x", 2, 0, 0, 2, 0, 0, 0, 0, 0, 0);
        assertEquals(TYPE_CLASS_TEXT, e.getInputType());
    }

    @Test
    public void heightIsReportedOnceEachChangeAndClosingPathsReportZero() {
        Dialog d = show("hi", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The same 200 px reported twice yields a single OnHeightChanged.
        keyboard(200);
        keyboard(200);
        assertEquals(1, Engine.count("MessiahEditText", "OnHeightChanged"));
        // A close from code returns true and records, in this order, zero height with false,
        // OnInputFinish with the text and true, and zero height with true.
        assertTrue(et.closeInputView());
        idle();
        assertFalse(d.isShowing());
        assertEquals("[MessiahEditText.OnHeightChanged(0.0, false), MessiahEditText.OnInputFinish(\"hi\", true), "
                + "MessiahEditText.OnHeightChanged(0.0, true)]", Engine.calls().subList(Engine.calls().size() - 3, Engine.calls().size()).toString());
        // Nothing is open now, so a second close returns false.
        assertFalse(et.closeInputView());
        d = show("hi", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // In the dialog bar layout, back closes the view, unlike the box layout.
        back(d);
        idle();
        assertFalse(d.isShowing());
        last("OnHeightChanged", 0f, true);
        // With this build model set, a keyboard drop from 300 to 30 px closes the view and reports
        // zero height with true.
        ShadowBuild.setModel("Pixel 5");
        d = show("hi", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        keyboard(300);
        keyboard(30);
        last("OnHeightChanged", 0f, true);
        assertFalse(d.isShowing());
    }

    @Test
    public void editBoxRefusesASecondShowTakesRgbaAndMovesAboveTheKeyboard() {
        // Colour is given as RGBA and applied as ARGB: 0x11223344 moves its low byte 0x44 to the
        // top, giving 0x44112233.
        Dialog d = show("", 0, 0, 0, 3, 10, 300, 200, 20, 10, 0x11223344);
        assertEquals(0x44112233, box(d).getCurrentTextColor());
        // While a view is open, any further show returns false, whether asked for as a bar or a
        // box, and no new dialog appears.
        assertFalse(et.showInputView("x", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertFalse(et.showInputView("x", 0, 0, 0, 0, 1, 1, 9, 9, 0, 0));
        assertSame(d, ShadowDialog.getLatestDialog());
        keyboard(100);
        // With multi 3 the box rises above a 100 px keyboard, to y 300 - 10 - 110 = 180.
        assertArrayEquals(new int[] {10, 300 - 10 - 110, 200, 40}, at(d));
        keyboard(400);
        // A 400 px keyboard moves it to y -10.
        assertEquals(-10, at(d)[1]);
        assertTrue(et.closeInputView());
        // A close from code in this layout reports finish with true, and its last height report is
        // 0 with false.
        last("OnInputFinish", "", true);
        last("OnHeightChanged", 0f, false);
        assertFalse(d.isShowing());
        d = show("", 0, 0, 0, 0, 10, 300, 200, 20, 10, 0);
        keyboard(100);
        // With multi 0 the box stays at y 290 despite the keyboard.
        assertEquals(290, at(d)[1]);
        long t = SystemClock.uptimeMillis();
        int n = Engine.count("MessiahEditText", "OnInputFinish");
        // A touch at 1, 1 closes the view, reports zero height with true and records no
        // OnInputFinish.
        d.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(d.isShowing());
        last("OnHeightChanged", 0f, true);
        assertEquals(n, Engine.count("MessiahEditText", "OnInputFinish"));
        assertFalse(et.closeInputView());
        // After that close, closeInputView has nothing to close and a new show is accepted.
        assertTrue(et.showInputView("x", 0, 0, 0, 0, 1, 1, 9, 9, 0, 0));
    }
}
