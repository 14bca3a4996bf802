/*
 * Wraps the friends-list answer JSON and turns each of its three arrays into a new list of
 * JoypleFriendsInfo on every call.
 */
package com.galvano.platform.account.model;

import com.galvano.platform.account.model.common.JoypleObject;

import org.json.JSONObject;

import java.util.List;

/**
 * The friends list: every friend, the friends who play this game, and recommended users.
 */
public class JoypleFriends extends JoypleObject {
    public JoypleFriends(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * A missing or non-array "all_friends" key gives an empty list rather than null, as do the
     * other two getters.
     */
    public List<JoypleFriendsInfo> getAllFriends() {
        return JoypleFriendsInfo.listOf(getInnerJSONObject().optJSONArray("all_friends"));
    }

    public List<JoypleFriendsInfo> getGameFriends() {
        return JoypleFriendsInfo.listOf(getInnerJSONObject().optJSONArray("game_friends"));
    }

    public List<JoypleFriendsInfo> getRecommendUsers() {
        return JoypleFriendsInfo.listOf(getInnerJSONObject().optJSONArray("recommend_users"));
    }
}
