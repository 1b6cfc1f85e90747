/*
 * Text field whose onKeyDown consumes the back key, so it goes no further; every other key is
 * handled by EditText as usual. onKeyPreIme only delegates to the superclass.
 */
package com.netease.messiah;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

class MessiahEditBox extends EditText{

    private int mMaxLength = 0;
    public MessiahEditBox(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
            return true;  // true to keep caller from handling event
        }
        else
        {
            return super.onKeyDown(pKeyCode, pKeyEvent);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

}
