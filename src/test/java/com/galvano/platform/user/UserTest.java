/*
 * Tests the user calls of Joyple (local user, profile, friends, search and invite count) against
 * the test server, using AuthTestBase for login and for waiting on callbacks. Most tests join two
 * email users in turn. The second one joined stays logged in and makes the friend request.
 * switchTo logs out and back in as another user so the receiving side can be checked. Every joined
 * user shares one password, which switchTo reuses to log in again.
 */
package com.galvano.platform.user;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AuthTestBase;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleFriendsInfo;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class UserTest extends AuthTestBase {
    /** Logs in as a new email user whose nickname is the email's name part. */
    private JSONObject joinAs(String name) {
        // After join, the logged-in profile's nickname must match the nickname in the server
        // record.
        JSONObject record = join(newEmail(name), "secret12");
        assertEquals(record.optString("nickname"), Joyple.User.GetProfile().getInnerJSONObject().optString("nickname"));
        return record;
    }

    private void switchTo(JSONObject record) throws Exception {
        // Logs out first and then logs in by email with the record's address and the shared
        // password, so the current user becomes the record's user.
        succeeds(cb -> Joyple.Auth.Logout(activity, cb));
        succeeds(cb -> Joyple.Auth.LoginWithEmail(activity, record.optString("email"), "secret12", cb));
    }

    private List<JoypleFriendsInfo> allFriends() {
        JoypleResult<JoypleFriends> friends = await(cb -> Joyple.User.RequestFriends(activity, cb));
        // Success is checked before the content is read, so a failed request fails here.
        assertSuccess(friends);
        return friends.getContent().getAllFriends();
    }

    @Test
    public void localUserAndProfileOnlyAfterLogin() throws Exception {
        // Before any login, both cached values are null and RequestProfile fails.
        assertNull(Joyple.User.GetLocalUser());
        assertNull(Joyple.User.GetProfile());
        assertFalse(AuthTestBase.<JoypleProfile>await(cb -> Joyple.User.RequestProfile(activity, cb)).isSuccess());

        JSONObject record = loginGuest();
        assertEquals(record.getString("userkey"), Joyple.User.GetLocalUser().getUserKey());
        // A guest login shows up as login_type 1 in the profile's first service.
        assertEquals(1, Joyple.User.GetProfile().getInnerJSONObject().getJSONArray("services").getJSONObject(0).getInt("login_type"));
    }

    @Test
    public void requestProfileFetchesTheServersProfile() throws Exception {
        JSONObject record = loginGuest();
        // The record is changed after login. RequestProfile must return the new nickname, and
        // GetProfile must then show it too, so the fetch replaces the cached profile.
        record.put("nickname", "Renamed");
        JoypleResult<JoypleProfile> profile = await(cb -> Joyple.User.RequestProfile(activity, cb));
        assertEquals("Renamed", profile.getContent().getInnerJSONObject().getString("nickname"));
        assertEquals("Renamed", Joyple.User.GetProfile().getInnerJSONObject().getString("nickname"));
    }

    @Test
    public void addedFriendShowsInTheList() throws Exception {
        JSONObject friend = joinAs("bob");
        joinAs("alice");
        // The record holds the user key as a string. optInt turns a numeric string into an int,
        // which is what RequestAddFriends takes.
        succeeds(cb -> Joyple.User.RequestAddFriends(activity, friend.optInt("userkey"), cb));
        List<JoypleFriendsInfo> friends = allFriends();
        assertEquals(1, friends.size());
        assertEquals(friend.getString("userkey"), friends.get(0).getInnerJSONObject().getString("userkey"));
        // Status 0 is a request that has not been accepted. The next test shows status 1 after
        // acceptance.
        assertEquals(0, friends.get(0).getInnerJSONObject().getInt("status"));
    }

    @Test
    public void statusUpdateChangesTheList() throws Exception {
        JSONObject asked = joinAs("carol");
        JSONObject asking = joinAs("dave");
        succeeds(cb -> Joyple.User.RequestAddFriends(activity, asked.optInt("userkey"), cb));
        switchTo(asked);
        JoypleFriends request = AuthTestBase.<JoypleFriends>await(cb -> Joyple.User.RequestFriends(activity, cb)).getContent();
        // Seen from the asked user, a pending request lists the asker among recommended users, not
        // game friends.
        assertEquals(asking.getString("userkey"), request.getRecommendUsers().get(0).getInnerJSONObject().getString("userkey"));
        assertEquals(0, request.getGameFriends().size());

        // Setting the asker's status to 1 moves them from recommended users to game friends.
        succeeds(cb -> Joyple.User.RequestUpdateFriendsStatus(activity, asking.optInt("userkey"), 1, cb));
        JoypleFriends accepted = AuthTestBase.<JoypleFriends>await(cb -> Joyple.User.RequestFriends(activity, cb)).getContent();
        assertEquals(0, accepted.getRecommendUsers().size());
        assertEquals(asking.getString("userkey"), accepted.getGameFriends().get(0).getInnerJSONObject().getString("userkey"));
        assertEquals(1, accepted.getGameFriends().get(0).getInnerJSONObject().getInt("status"));
    }

    @Test
    public void searchFindsUsersByNickname() throws Exception {
        JSONObject erin = joinAs("erin");
        joinAs("frank");
        // Frank is logged in while searching, and erin's nickname must find erin first.
        JoypleResult<JoypleUsers> found = await(cb -> Joyple.User.RequestSearchedUsers(activity, erin.optString("nickname"), cb));
        assertEquals(erin.getString("userkey"), found.getContent().getUsers().get(0).getInnerJSONObject().getString("userkey"));
    }

    @Test
    public void invitedUserCount() throws Exception {
        JSONObject gina = joinAs("gina");
        joinAs("hal");
        succeeds(cb -> Joyple.User.RequestAddFriends(activity, gina.optInt("userkey"), cb));
        // After one friend request from hal, the invited count is 1.
        assertEquals(1, AuthTestBase.<JSONObject>await(cb -> Joyple.User.RequestInvitedUserCount(activity, cb)).getContent().optInt("count"));
    }
}
