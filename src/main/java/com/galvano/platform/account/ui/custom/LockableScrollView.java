/*
 * Lets a ScrollView's touch scrolling be locked. While the flag is off, both touch hooks answer
 * false, so gestures are never intercepted from children and never scroll the view.
 */
package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling by touch can be switched off.
 */
public class LockableScrollView extends ScrollView {
    private boolean mScrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the touch hooks read this flag, so programmatic scrolling such as scrollTo keeps
     * working while it is off.
     */
    public void setScrollingEnabled(boolean enabled) {
        mScrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so when locked the parent's intercept logic never runs and cannot take a
        // gesture from a child.
        return mScrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollingEnabled && super.onTouchEvent(ev);
    }
}
