/*
 * Keeps one menu view inside a FrameLayout, added after the content so it draws on top of it.
 * setMenu swaps the menu in hidden, openMenu and closeMenu only toggle its visibility between
 * VISIBLE and GONE, and isShowMenu reads that state back.
 */
package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the screen's content and a side menu laid over it, shown by openMenu and hidden by
 * closeMenu.
 */
public class SlideMenu extends FrameLayout {
    private View mMenu;

    public SlideMenu(Context context) {
        super(context);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes any earlier menu before adding the new one, so the layout never holds two. The new
     * menu starts GONE and waits for openMenu; a null menu is not allowed here.
     */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        mMenu.setVisibility(View.GONE);
        addView(mMenu);
    }

    public boolean isShowMenu() {
        return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
    }

    public void openMenu() {
        if (mMenu != null) {
            mMenu.setVisibility(View.VISIBLE);
        }
    }

    public void closeMenu() {
        if (mMenu != null) {
            mMenu.setVisibility(View.GONE);
        }
    }
}
