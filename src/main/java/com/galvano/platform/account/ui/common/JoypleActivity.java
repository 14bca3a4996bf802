package com.galvano.platform.account.ui.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Hosts BaseFragments in one content view. The first fragment is added outside the back stack;
 * each later one replaces the shown one and is stacked under the type of the fragment it covers,
 * so the top entry names the screen that a pop brings back.
 */
public class JoypleActivity extends FragmentActivity {
    protected FragmentManager _fragmentManager = getSupportFragmentManager();
    private int mContentViewId;

    protected void setContentViewId(int id) {
        mContentViewId = id;
    }

    protected void addFragment(BaseFragment fragment) {
        _fragmentManager.beginTransaction().add(mContentViewId, fragment).commit();
    }

    protected void switchFragment(BaseFragment fragment) {
        Fragment current = _fragmentManager.findFragmentById(mContentViewId);
        String name = current instanceof BaseFragment ? ((BaseFragment) current).getFragmentType().name() : null;
        _fragmentManager.beginTransaction().replace(mContentViewId, fragment).addToBackStack(name).commit();
    }

    /** Pops the top screen; false when there was none. */
    protected boolean popFragment() {
        if (_fragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        _fragmentManager.popBackStack();
        return true;
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftkeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
