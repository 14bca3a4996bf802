// Stand-in for the Facebook gaming friend finder. It needs a logged-in user; the dialog is an
// activity result (request code REQUEST_CODE) that the game forwards to the callback manager.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * Starts the friend finder under REQUEST_CODE only for an unexpired login, else errors through the
 * callback registerCallback set first; RESULT_OK is success, anything else cancel.
 */
public class FriendFinderDialog {
    public static final String ACTION_FRIEND_FINDER = "com.facebook.gamingservices.FRIEND_FINDER";
    public static final int REQUEST_CODE = 64207;

    public static class Result {
    }

    private final Activity mActivity;
    private FacebookCallback<Result> mCallback;

    public FriendFinderDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        mCallback = callback;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Result());
            } else {
                callback.onCancel();
            }
        });
    }

    public void show() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            mCallback.onError(new FacebookException("The friend finder needs a logged-in user"));
            return;
        }
        mActivity.startActivityForResult(new Intent(ACTION_FRIEND_FINDER), REQUEST_CODE);
    }
}
