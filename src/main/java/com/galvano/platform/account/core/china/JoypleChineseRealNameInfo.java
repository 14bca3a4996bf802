package com.galvano.platform.account.core.china;

import org.json.JSONObject;

/**
 * A real-name answer of the account server, kept as it came (exists, name, masked id number, age,
 * duplicate count).
 */
public class JoypleChineseRealNameInfo {
    private final JSONObject mJsonRawData;

    public JoypleChineseRealNameInfo(JSONObject jsonRawData) {
        mJsonRawData = jsonRawData;
    }

    public JSONObject getJsonRawData() {
        return mJsonRawData;
    }
}
