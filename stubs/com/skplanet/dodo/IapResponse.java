// Stand-in for SK planet's ONE store IAP plugin (v4): the JSON answer to a payment or command request.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
    private final String mContent;

    IapResponse(String content) {
        mContent = content;
    }

    public int getContentLength() {
        return mContent == null ? 0 : mContent.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return mContent;
    }
}
