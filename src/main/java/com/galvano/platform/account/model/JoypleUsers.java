/*
 * Wraps a user-search answer and lists the users it found.
 */
package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

import org.json.JSONObject;

import java.util.List;

/**
 * The users a search found.
 */
public class JoypleUsers extends JoypleObject {
    public JoypleUsers(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Each call builds a new list; a missing "users" array yields an empty one.
     */
    public List<JoypleFriendsInfo> getUsers() {
        return JoypleFriendsInfo.listOf(getInnerJSONObject().optJSONArray("users"));
    }
}
