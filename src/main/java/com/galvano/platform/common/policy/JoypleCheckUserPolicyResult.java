package com.galvano.platform.common.policy;

import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;

import java.util.List;

/**
 * The user's agreement to each policy, as the server keeps it.
 */
public class JoypleCheckUserPolicyResult {
    private final List<JoypleUserPolicyInfo> mUserPolicyInfos;

    JoypleCheckUserPolicyResult(List<JoypleUserPolicyInfo> userPolicyInfos) {
        mUserPolicyInfos = userPolicyInfos;
    }

    /** True when every required policy is agreed to. */
    public boolean isAgreedRequirePolicy() {
        for (JoypleUserPolicyInfo info : mUserPolicyInfos) {
            if (info.isRequired() && !info.isAgreePolicy()) {
                return false;
            }
        }
        return true;
    }
}
