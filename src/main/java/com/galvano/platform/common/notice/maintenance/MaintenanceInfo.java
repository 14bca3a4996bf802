/*
 * Holds one maintenance notice: its type, time window, title, text, link, affected game servers,
 * platform code and the user keys allowed to bypass it. The JSON constructor reads the
 * "joyple_check" and "info" objects of a server response and also keeps the raw object. The public
 * constructor sets every field directly and leaves the raw data null. isBypassUser checks a user
 * key against the parsed bypass list.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MaintenanceInfo {
    private MaintenanceType mMaintenanceType;
    private List<String> mBypassUsers;
    private String mContent;
    private List<String> mGameServers;
    private int mIndex;
    private String mTitle;
    private String mUrl;
    private int mPlatformCode;
    private long mStartDate;
    private long mEndDate;

    private JSONObject mRawData;

    public MaintenanceInfo(MaintenanceType maintenanceType,
                           List<String> bypassUsers,
                           long startDate,
                           long endDate,
                           int index,
                           String title,
                           String url,
                           String content,
                           List<String> gameServers,
                           int platformCode) {
        mMaintenanceType = maintenanceType;
        mBypassUsers = bypassUsers;
        mStartDate = startDate;
        mEndDate = endDate;
        mIndex = index;
        mTitle = title;
        mUrl = url;
        mContent = content;
        mGameServers = gameServers;
        mPlatformCode = platformCode;
    }

    /**
     * Parsing stops at the first missing or mistyped field. The exception is only logged, so every
     * field after that point keeps its default: null for lists and strings, 0 for numbers.
     */
    protected MaintenanceInfo(JSONObject jsonObject) {
        mRawData = jsonObject;

        try {
            JSONObject joypleCheck = mRawData.getJSONObject("joyple_check");

            mMaintenanceType = MaintenanceType.GetMaintenanceTypeByServerValue(joypleCheck.getInt("flag"));

            String bypassUserList = joypleCheck.getString("bypass_userkey");
            // An empty string, a single space and the literal text "null" all mean no entries. A
            // value such as "a, b" splits into "a" and " b" with the space kept, which is why
            // isBypassUser trims each entry.
            if (!bypassUserList.equals("") && !bypassUserList.equals(" ") && !bypassUserList.equals("null")) {
                String[] values = bypassUserList.split(",");
                mBypassUsers = Arrays.asList(values);
            } else {
                mBypassUsers = new LinkedList<>();
            }

            JSONObject infoObject = mRawData.getJSONObject("info");

            mIndex = infoObject.getInt("idx");
            mTitle = infoObject.getString("title");
            mContent = infoObject.getString("content");
            mUrl = infoObject.getString("url");
            mPlatformCode = infoObject.getInt("platform");

            String serviceValueList = infoObject.getString("gserver");
            // Same rules as the bypass list. Game server entries are kept untrimmed.
            if (!serviceValueList.equals("") && !serviceValueList.equals(" ") && !serviceValueList.equals("null")) {
                String[] values = serviceValueList.split(",");
                mGameServers = Arrays.asList(values);
            } else {
                mGameServers = new LinkedList<>();
            }

            // Stored as read. MaintenanceManager multiplies these values by 1000, treating them as
            // seconds.
            mStartDate = infoObject.getLong("start_date");
            mEndDate = infoObject.getLong("end_date");
        }
        catch (Exception e) {
            JoypleLogger.e(e.getCause() != null ? e.getCause().toString() : e.toString());
        }
    }

    public List<String> getBypassUsers() {
        return mBypassUsers;
    }

    public String getContent() {
        return mContent;
    }

    public long getEndDate() {
        return mEndDate;
    }

    public List<String> getGameServers() {
        return mGameServers;
    }

    public int getIndex() {
        return mIndex;
    }

    public MaintenanceType getMaintenanceType() {
        return mMaintenanceType;
    }

    public int getPlatformCode() {
        return mPlatformCode;
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isBypassUser(String userKey) {
        for (String bypassUser: mBypassUsers) {
            // Only the stored entries are trimmed, not userKey, and the comparison is exact and
            // case-sensitive; a null userKey never matches.
            if (bypassUser.trim().equals(userKey))
                return true;
        }
        return false;
    }
}
