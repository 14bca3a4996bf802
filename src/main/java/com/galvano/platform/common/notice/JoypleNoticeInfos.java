package com.galvano.platform.common.notice;

import org.json.JSONObject;

/**
 * The notice list as the server sent it.
 */
public class JoypleNoticeInfos {
    private final JSONObject mRawData;

    public JoypleNoticeInfos(JSONObject rawData) {
        mRawData = rawData;
    }

    @Override
    public String toString() {
        return mRawData.toString();
    }
}
