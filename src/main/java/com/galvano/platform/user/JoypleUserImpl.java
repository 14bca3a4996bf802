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
        JoypleAccountAPI.requestAPI(JoypleAccountAPI.getAbstractRequest(Request.Method.GET, JoypleSession.getActiveSession(), JoypleAccountAPI.PROFILE_URI, new ObjectCallback<JoypleProfile>() {
            @Override
            public void onComplete(JoypleProfile profile, Response response) {
                JoypleData.getInstance().setProfile(profile);
                JoypleData.getInstance().setLocalUser(new JoypleUser(profile.getInnerJSONObject()));
                callback.onResult(JoypleResult.GetSuccessResult(profile));
            }

            @Override
            public void onError(Response response) {
                callback.onResult(Profile.<JoypleProfile>failResult(response));
            }
        }, JoypleProfile.class));
    }

    public void requestAddFriends(Activity activity, int userKey, IJoypleResultCallback<Void> callback) {
        Friends.requestAddFriends(userKey, receiver(callback, data -> null));
    }

    public void requestUpdateFriendsStatus(Activity activity, int userKey, int statusType, IJoypleResultCallback<Void> callback) {
        Friends.requestUpdateFriendsStatus(userKey, statusType, receiver(callback, data -> null));
    }

    /** The list is kept for Friends.getFriends(). */
    public void requestFriends(Activity activity, IJoypleResultCallback<JoypleFriends> callback) {
        Friends.requestFriends(receiver(callback, data -> {
            JoypleFriends friends = new JoypleFriends(data);
            JoypleData.getInstance().setFriends(friends);
            return friends;
        }));
    }

    /** The users found are kept for Friends.getSearchedUsers(). */
    public void requestSearchedUsers(Activity activity, String keyword, IJoypleResultCallback<JoypleUsers> callback) {
        Friends.requestSearchedUsers(keyword, receiver(callback, data -> {
            JoypleUsers users = new JoypleUsers(data);
            JoypleData.getInstance().setSearchedUsers(users.getUsers());
            return users;
        }));
    }

    public void requestInvitedUserCount(Activity activity, IJoypleResultCallback<JSONObject> callback) {
        Friends.requestInvitedUserCount(receiver(callback, data -> data));
    }

    private interface Reader<T> {
        T read(JSONObject data);
    }

    /** Hands a Friends outcome to the callback, its data read by the reader. */
    private static <T> JoypleEventReceiver receiver(final IJoypleResultCallback<T> callback, final Reader<T> reader) {
        return new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject data) {
                callback.onResult(JoypleResult.GetSuccessResult(reader.read(data)));
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int errorCode, String errorType) {
                callback.onResult(JoypleResult.<T>GetFailResult(errorCode, errorType));
            }
        };
    }
}
