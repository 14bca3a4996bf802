/*
 * A TextView whose setLocalText passes its text straight to setText, adding no handling of its
 * own.
 */
package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for the SDK's localized texts.
 */
public class LocalTextView extends TextView {
    public LocalTextView(Context context) {
        super(context);
    }

    public LocalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is looked up or formatted here: the text is shown exactly as given.
     */
    public void setLocalText(CharSequence text) {
        setText(text);
    }
}
