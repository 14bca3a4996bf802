/*
 * Static friend-list calls against the account API, plus read-only getters over cached data. Calls
 * that need a typed result build a Request through JoypleAccountAPI.getAbstractRequest with the
 * active JoypleSession, then send it with requestAPI. The rest build a JoypleAppRequest, add form
 * parameters and send it with post or get. Every call reports back through the caller's
 * JoypleEventReceiver. Success is reported as one JoypleEvent, and failure as the matching
 * *_FAILED event with the API error code and error type. The getters make no request and read only
 * what JoypleData currently holds.
 */
package com.galvano.platform.account.api;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleFriendsInfo;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;

import java.util.List;

import org.json.JSONObject;

public class Friends {

    /**
     * 친구 목록 데이터 요청합니다.
     * @param receiver 친구 목록 데이터 요청 후의 응답을 전달 받기 위한 콜백 객체
     */
    public static void requestFriends(final JoypleEventReceiver receiver) {
        // On success the parsed JoypleFriends is not handed on directly; the receiver gets its
        // inner JSONObject under JoypleEvent.FRIENDS.
        final ObjectCallback<JoypleFriends> friendsCallback = new ObjectCallback<JoypleFriends>() {
            @Override
            public void onComplete(final JoypleFriends object, final Response response) {
                receiver.onSuccessEvent(JoypleEvent.FRIENDS, object.getInnerJSONObject());
            }

            @Override
            public void onError(final Response response) {
                // The error code and error type are read from the response's JoypleAPIError, and
                // the same pattern repeats in each callback below.
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorType = apiError.getErrorType();

                // The third argument is the API error's type string, not a human-readable message,
                // so receivers that show it get a type name.
                receiver.onFailedEvent(
                        JoypleEvent.FRIENDS_FAILED
                      , errorCode
                      , errorType
                );
            }
        };

        // The session is read when this method runs, so the request is bound to whichever session
        // is active at that moment. It is a GET on FRIENDS_URI whose body is parsed into
        // JoypleFriends before onComplete fires.
        final Request request = JoypleAccountAPI.getAbstractRequest(Request.Method.GET, JoypleSession.getActiveSession(), JoypleAccountAPI.FRIENDS_URI, friendsCallback, JoypleFriends.class);

        JoypleAccountAPI.requestAPI(request);
    }

    /**
     * 친구 추가를 요청합니다.
     * @param friendsUserKey 친구 추가를 요청할 대상 유저 userkey
     * @param receiver 친구 추가 요청 후의 응답을 전달 받기 위한 콜백 객체
     */
    public static void requestAddFriends(final int friendsUserKey, final JoypleEventReceiver receiver) {
        final JoypleAppRequest appRequest = new JoypleAppRequest(JoypleAccountAPI.ADD_FRIENDS_URI);
        // The target user key travels as the "f_userkey" parameter; requestUpdateFriendsStatus
        // uses the same key name.
        appRequest.addParameter("f_userkey", friendsUserKey);

        final JoypleAppResponse callback = new JoypleAppResponse() {
            @Override
            public void onComplete(final JSONObject jsonObj, final Response response) {
                // The server's JSON reply is dropped and the receiver gets null data, so
                // ADD_FRIEND only signals that the request succeeded.
                receiver.onSuccessEvent(JoypleEvent.ADD_FRIEND, null);
            }

            @Override
            public void onError(final Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorType = apiError.getErrorType();

                receiver.onFailedEvent(
                        JoypleEvent.ADD_FRIEND_FAILED
                      , errorCode
                      , errorType
                );
            }
        };

        // Adding a friend is sent as a POST, unlike the two lookups, which use GET.
        appRequest.post(callback);
    }

    /**
     * 친구 상태 변경을 요청합니다.
     * @param friendsUserKey 친구 상태 변경을 요청할 대상 유저 userkey
     * @param status 변경할 상태값
     * @param receiver 친구 상태 변경 요청 후의 응답을 전달 받기 위한 콜백 객체
     */
    public static void requestUpdateFriendsStatus(final int friendsUserKey, final int status, final JoypleEventReceiver receiver) {
        final JoypleAppRequest appRequest = new JoypleAppRequest(JoypleAccountAPI.UPDATE_FRIENDS_STATUS_URI);
        appRequest.addParameter("f_userkey", friendsUserKey);
        // The new status is sent as an int in "f_status" and passed through unchanged, with no
        // range check here.
        appRequest.addParameter("f_status", status);

        final JoypleAppResponse callback = new JoypleAppResponse() {
            @Override
            public void onComplete(final JSONObject jsonObj, final Response response) {
                // As with ADD_FRIEND, success carries null data rather than the updated friend
                // record.
                receiver.onSuccessEvent(JoypleEvent.UPDATE_FRIEND_STATUS, null);
            }

            @Override
            public void onError(final Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorType = apiError.getErrorType();

                receiver.onFailedEvent(
                        JoypleEvent.UPDATE_FRIEND_STATUS_FAILED
                      , errorCode
                      , errorType
                );
            }
        };

        appRequest.post(callback);
    }

    /**
     * 초대한 유저 수를 요청합니다.
     * @param receiver 초대 유저 수 조회 요청 후의 응답을 전달 받기 위한 콜백 객체
     */
    public static void requestInvitedUserCount(final JoypleEventReceiver receiver) {
        // No parameters are added, so the count is worked out from the request's own identity; it
        // is sent as a GET.
        final JoypleAppRequest appRequest = new JoypleAppRequest(JoypleAccountAPI.INVITED_USER_COUNT);

        final JoypleAppResponse callback = new JoypleAppResponse() {
            @Override
            public void onComplete(final JSONObject jsonObj, final Response response) {
                // Unlike the add and update calls, the raw reply JSONObject is passed through
                // unchanged under INVITED_USERS_COUNT.
                receiver.onSuccessEvent(JoypleEvent.INVITED_USERS_COUNT, jsonObj);
            }

            @Override
            public void onError(final Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorType = apiError.getErrorType();

                receiver.onFailedEvent(
                        JoypleEvent.INVITED_USERS_COUNT_FAILED
                      , errorCode
                      , errorType
                );
            }
        };

        appRequest.get(callback);
    }

    /**
     * 유저 닉네임 검색을 요청합니다.
     */
    public static void requestSearchedUsers(final String nickname, final JoypleEventReceiver receiver) {
        final ObjectCallback<JoypleUsers> usersCallback = new ObjectCallback<JoypleUsers>() {
            @Override
            public void onComplete(final JoypleUsers object, final Response response) {
                // The receiver gets the search result as the JSON wrapped by the parsed
                // JoypleUsers.
                receiver.onSuccessEvent(JoypleEvent.SEARCH_USERS, object.getInnerJSONObject());
            }

            @Override
            public void onError(final Response response) {
                JoypleAPIError apiError = response.getAPIError();
                int errorCode = apiError.getErrorCode();
                String errorType = apiError.getErrorType();

                receiver.onFailedEvent(
                        JoypleEvent.SEARCH_USERS_FAILED
                      , errorCode
                      , errorType
                );
            }
        };

        Request request = JoypleAccountAPI.getAbstractRequest(Request.Method.GET, JoypleSession.getActiveSession(), JoypleAccountAPI.SEARCH_FRIENDS_URI, usersCallback, JoypleUsers.class);
        // The nickname is appended after the request is built and before requestAPI sends it;
        // without it the GET would carry no search term.
        request.appendParam("nickname", nickname);
        JoypleAccountAPI.requestAPI(request);
    }

    /**
     * Returns whatever JoypleFriends object JoypleData holds, with no network call. The three list
     * getters below read through it.
     */
    public static JoypleFriends getFriends() {
        return JoypleData.getInstance().getFriends();
    }

    public static List<JoypleFriendsInfo> getAllFriends() {
        return getFriends().getAllFriends();
    }

    public static List<JoypleFriendsInfo> getGameFriends() {
        return getFriends().getGameFriends();
    }

    public static List<JoypleFriendsInfo> getRecommendUsers() {
        return getFriends().getRecommendUsers();
    }

    /**
     * Searched users come straight from JoypleData, not from the JoypleFriends object the other
     * getters use.
     */
    public static List<JoypleFriendsInfo> getSearchedUsers() {
        return JoypleData.getInstance().getSearchedUsers();
    }
}
