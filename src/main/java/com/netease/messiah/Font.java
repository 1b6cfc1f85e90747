/*
 * Renders one Unicode code point as white anti-aliased text into an ARGB_8888 bitmap sized by a
 * StaticLayout. It copies the pixels into a byte array and passes them to the native
 * nativeInitBitmapDC. initialize publishes the instance and calls NativeRegisterClass; the
 * activity is held in a static field.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Font {
    public static Font instance = null;
    private static Activity m_activity;

    static {
        System.loadLibrary("Game");
    }

    public static Font getInstance() {
        Log.d("Messiah Font", "getInstance");
        if (Font.instance == null) {
            Log.d("Messiah Font", "instance is null");
        }
        return instance;
    }

    public Font(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    /**
     * Character.toChars handles code points above the BMP by producing a surrogate pair.
     */
    public void CreateTextBitmap(int ch, int fontSize) {
        String text = new String(Character.toChars(ch));
        TextPaint tp = new TextPaint();

        tp.setTextSize(fontSize);
        tp.setAntiAlias(true);

        // Rounded up so that no glyph pixels are clipped; for example, a desired width of 12.3
        // gives 13.
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, tp));
        StaticLayout layout = new StaticLayout(text, tp, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // The top of the line after the last one is the bottom of the text, which is the full
        // layout height.
        int height = layout.getLineTop(layout.getLineCount());


        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // bitmap data
            Canvas canvas = new Canvas(bitmap);
            tp.setStyle(Paint.Style.FILL);
            // The layout draws with tp, so setting the colour here, after the layout is built,
            // still makes the glyph white.
            tp.setARGB(255, 255, 255, 255);
            layout.draw(canvas);

            // Four bytes per ARGB_8888 pixel; a 13x20 bitmap needs 1040 bytes, which is the size
            // copyPixelsToBuffer fills.
            byte[] buff = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];

            ByteBuffer pixel = ByteBuffer.wrap(buff);
            pixel.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(pixel);

            nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), buff);
        } else {
            byte[] buff = new byte[1];
            // An empty glyph still reaches native code, as a 0x0 size with a one-byte array.
            nativeInitBitmapDC(0, 0, buff);
        }
    }

    public static native void nativeInitBitmapDC(final int width, final int height, final byte[] pixels);
    public static native void NativeRegisterClass();
}
