/*
 * Holds one process-wide set of service base URLs, filled in by the global server info request.
 * Other code reads them through the getters, and JoypleUtil.isServiceDomain compares URL hosts
 * against them.
 */
package com.galvano.platform.common.server;

import org.json.JSONObject;

/**
 * The service URLs that the global server info hands out for the game's branch URL. Each is ""
 * until that request succeeds.
 */
public class JoypleServer {
    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class JoypleServerHolder {
        static final JoypleServer INSTANCE = new JoypleServer();
    }

    public static JoypleServer getInstance() {
        return JoypleServerHolder.INSTANCE;
    }

    private String mAccountServerUrl = "";
    private String mCommonServerUrl = "";
    private String mBillServerUrl = "";
    private String mPushServerUrl = "";
    private String mContentServerUrl = "";

    /**
     * Package-private, so only code in this package can replace the URLs; it is called after a
     * successful server answer. optString gives "" for a missing key, so a key absent from the
     * answer clears any earlier URL.
     */
    void setServerUrls(JSONObject urls) {
        mAccountServerUrl = urls.optString("account");
        mCommonServerUrl = urls.optString("common");
        mBillServerUrl = urls.optString("billing");
        mPushServerUrl = urls.optString("push");
        mContentServerUrl = urls.optString("content");
    }

    public String getAccountServerUrl() {
        return mAccountServerUrl;
    }

    public String getCommonServerUrl() {
        return mCommonServerUrl;
    }

    public String getBillServerUrl() {
        return mBillServerUrl;
    }

    public String getPushServerUrl() {
        return mPushServerUrl;
    }

    public String getContentServerUrl() {
        return mContentServerUrl;
    }
}
