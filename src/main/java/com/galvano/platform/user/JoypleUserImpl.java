/*
 * Wraps the account server's user requests for the game. Each method issues one request through
 * JoypleAccountAPI or Friends and turns the answer into a JoypleResult for the caller's callback.
 * Successful profile, friends and search requests also store their results in the JoypleData
 * singleton, which the getters here and Friends' own getters read back. getLocalUser returns a
 * user only after a profile request has succeeded.
 */
package com.galvano.platform.user;

import android.app.Activity;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Friends;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;

/**
 * The logged-in user: the local user and profile fetched from the account server, and the friends
 * requests (made through Friends).
 */
public class JoypleUserImpl {
    /**
     * The holder class defers building the singleton until GetInstance first touches it, and JVM
     * class initialization creates it once even across threads.
     */
    private static final class JoypleUserImplHolder {
        static final JoypleUserImpl INSTANCE = new JoypleUserImpl();
    }

    public static JoypleUserImpl GetInstance() {
        return JoypleUserImplHolder.INSTANCE;
    }

    /** Null until a profile has been fetched, and again after logout. */
    public JoypleUser getLocalUser() {
        return Profile.getLocalUser();
    }

    /** The profile last fetched, null before. */
    public JoypleProfile getProfile() {
        return JoypleData.getInstance().getProfile();
    }

    /** Fetches the session's profile and keeps it, with the local user it describes. */
    public void requestProfile(Activity activity, final IJoypleResultCallback<JoypleProfile> callback) {
        // The GET goes to PROFILE_URI with the active session, and the ObjectCallback parses the
        // body into the JoypleProfile class given last.
        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAbstractRequest(Request.Method.GET, JoypleSession.getActiveSession(), JoypleAccountAPI.PROFILE_URI, new ObjectCallback<JoypleProfile>() {
            @Override
            public void onComplete(JoypleProfile profile, Response response) {
                // The profile is stored before the callback runs, so a caller that reads
                // getProfile or getLocalUser inside its callback sees the new values.
                JoypleData.getInstance().setProfile(profile);
                // The local user is rebuilt from the same JSON that backs the profile, so both
                // describe one response.
                JoypleData.getInstance().setLocalUser(new JoypleUser(profile.getInnerJSONObject()));
                callback.onResult(JoypleResult.GetSuccessResult(profile));
            }

            @Override
            public void onError(Response response) {
                // Profile.failResult turns the failed response into the fail result, and the
                // explicit type argument fits it to this callback.
                callback.onResult(Profile.<JoypleProfile>failResult(response));
            }
        }, JoypleProfile.class));
    }

    public void requestAddFriends(Activity activity, int userKey, final IJoypleResultCallback<Void> callback) {
        // The answer body is ignored, and only success or the error code and type reach the
        // callback.
        Friends.requestAddFriends(userKey, noContentReceiver(callback));
    }

    public void requestUpdateFriendsStatus(Activity activity, int userKey, int statusType, final IJoypleResultCallback<Void> callback) {
        Friends.requestUpdateFriendsStatus(userKey, statusType, noContentReceiver(callback));
    }

    /** The list is kept for Friends.getFriends(). */
    public void requestFriends(Activity activity, final IJoypleResultCallback<JoypleFriends> callback) {
        Friends.requestFriends(new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
                // The whole success JSON is parsed into JoypleFriends and cached before the caller
                // is told.
                JoypleFriends friends = new JoypleFriends(data);
                JoypleData.getInstance().setFriends(friends);
                callback.onResult(JoypleResult.GetSuccessResult(friends));
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType) {
                // A failure passes the error code and type straight through and leaves any cached
                // friends list as it was.
                callback.onResult(JoypleResult.<JoypleFriends>GetFailResult(errorCode, errorType));
            }
        });
    }

    /** The users found are kept for Friends.getSearchedUsers(). */
    public void requestSearchedUsers(Activity activity, String keyword, final IJoypleResultCallback<JoypleUsers> callback) {
        Friends.requestSearchedUsers(keyword, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
                JoypleUsers users = new JoypleUsers(data);
                // Only the list of users is cached, while the caller receives the full JoypleUsers
                // wrapper.
                JoypleData.getInstance().setSearchedUsers(users.getUsers());
                callback.onResult(JoypleResult.GetSuccessResult(users));
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType) {
                callback.onResult(JoypleResult.<JoypleUsers>GetFailResult(errorCode, errorType));
            }
        });
    }

    public void requestInvitedUserCount(Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        Friends.requestInvitedUserCount(new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
                // The raw JSON goes to the caller unparsed, and nothing is cached.
                callback.onResult(JoypleResult.GetSuccessResult(data));
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType) {
                callback.onResult(JoypleResult.<JSONObject>GetFailResult(errorCode, errorType));
            }
        });
    }

    /** Adding a friend and changing a friend's status answer no content. */
    private static JoypleEventReceiver noContentReceiver(final IJoypleResultCallback<Void> callback) {
        // Each call gets a fresh receiver, so concurrent requests each answer their own callback.
        return new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType) {
                callback.onResult(JoypleResult.<Void>GetFailResult(errorCode, errorType));
            }
        };
    }
}
