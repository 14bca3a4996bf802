package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One user of a friends list or a search: user key, nickname, image and friend status.
 */
public class JoypleFriendsInfo extends JoypleObject {
    public JoypleFriendsInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    static List<JoypleFriendsInfo> listOf(JSONArray array) {
        List<JoypleFriendsInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new JoypleFriendsInfo(array.optJSONObject(i)));
        }
        return list;
    }
}
