/*
 * Tracks which required policies are agreed on a policy screen and, after each change, tells the
 * screen whether all of them are. The screen registers each row's ItemView and calls
 * addTotalRequired once per required policy before any check arrives. checkRequiredPolicy then
 * adds or removes the policy according to its own flags and reports the result to the MainView.
 * allCheckedClickwrap only sets the row check boxes; the agreed set changes only through
 * checkRequiredPolicy.
 */
package com.galvano.platform.common.policy.ui;

import com.galvano.platform.common.policy.model.JoyplePolicyInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts the required policies ticked on the policy screen and tells the screen when all are.
 */
public class JoyplePolicyUIManager {
    public interface MainView {
        void notifyRequiredClickwrap(boolean allAgree);
    }

    public interface ItemView {
        void setCheckBoxState(boolean state);
    }

    private final MainView mMainView;
    private final List<ItemView> mItemViews = new ArrayList<>();
    /**
     * Required policies that are currently agreed. Because it is a set, adding the same policy
     * object again leaves the count unchanged.
     */
    private final Set<JoyplePolicyInfo> mAgreedRequired = new HashSet<>();
    private int mTotalRequired = 0;

    public JoyplePolicyUIManager(MainView mainView) {
        mMainView = mainView;
    }

    public void addItemView(ItemView itemView) {
        mItemViews.add(itemView);
    }

    public void addTotalRequired() {
        mTotalRequired++;
    }

    public void checkRequiredPolicy(JoyplePolicyInfo info) {
        if (info.isRequired()) {
            if (info.isAgreePolicy()) {
                mAgreedRequired.add(info);
            } else {
                mAgreedRequired.remove(info);
            }
        }
        // This also runs for optional policies, which only re-send the current state. The count
        // must equal mTotalRequired exactly: with 2 required and both agreed, 2 == 2 gives true.
        // If no required policy was registered, the empty set already gives true.
        mMainView.notifyRequiredClickwrap(mAgreedRequired.size() == mTotalRequired);
    }

    /** Ticks every row, required or not. */
    public void allCheckedClickwrap() {
        for (ItemView itemView : mItemViews) {
            itemView.setCheckBoxState(true);
        }
    }
}
