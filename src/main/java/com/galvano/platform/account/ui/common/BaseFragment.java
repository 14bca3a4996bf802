package com.galvano.platform.account.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;

/**
 * A screen of JoypleMainActivity. Subclasses set fragmentType and layoutId in their constructor;
 * onCreateView inflates the layout into rootView (null when the layout is not found).
 */
public class BaseFragment extends Fragment {
    protected FragmentType fragmentType;
    protected int layoutId;
    protected View rootView;
    protected Activity activity;
    protected FragmentAware fragmentAware;

    public void setFragmentType(FragmentType type) {
        fragmentType = type;
    }

    public FragmentType getFragmentType() {
        return fragmentType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        fragmentAware = (FragmentAware) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentAware.fragmentOnStart(this);
    }

    /** Closes the whole screen (the hosting activity). */
    protected void finish() {
        fragmentAware.fragmentFinish(this);
    }

    /** Goes back to the previous screen, as the header's back button does. */
    protected void back() {
        fragmentAware.fragmentPushBack();
    }

    protected void setMainVisibility(int visibility) {
        fragmentAware.setMainVisibility(visibility);
    }

    protected void hideSoftKeyboard(View view) {
        ((JoypleActivity) activity).hideSoftKeyboard(view);
    }

    protected void showSoftkeyboard(View view) {
        ((JoypleActivity) activity).showSoftkeyboard(view);
    }

    /**
     * The login screen stays open after a failed login so the user may try again. The error has
     * already been shown (AuthClient's error dialog, the email box's field text), so it is only
     * logged here.
     */
    protected void finishLoginActivityByLoginError(JoypleResult<?> result) {
        JoypleLogger.e("login error, errorCode : %d, errorMsg : %s", result.getErrorCode(), result.getErrorMessage());
    }
}
