/*
 * An EditText that passes every key event it sees before the input method to an optional listener,
 * then returns the normal pre-IME result, so the listener can observe events but cannot consume
 * them.
 */
package com.prisarel.callmanandroid2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ListenerEditText extends EditText {

    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    private KeyImeChange keyImeChangeListener;

    public void setKeyImeChangeListener(KeyImeChange listener ) {
        keyImeChangeListener = listener;
    }

    public ListenerEditText(Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With no listener set, the key goes straight to the default handling.
        if(keyImeChangeListener != null) {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
