package com.galvano.platform.account.ui.common;

/**
 * What a fragment asks of the activity that hosts it.
 */
public interface FragmentAware {
    boolean flagStartSync();

    void flagEndSync();

    void setMainVisibility(int visibility);

    void fragmentSwitch(BaseFragment fragment);

    void fragmentPushBack();

    void fragmentFinish(BaseFragment fragment);

    void fragmentOnStart(BaseFragment fragment);
}
