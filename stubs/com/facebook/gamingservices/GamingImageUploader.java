// Stand-in for the Facebook gaming image upload. Facebook's servers are not served here: the upload
// reads the file and answers, on the main thread, {"id": <digest of its content>}, or an error
// when no user is logged in or the file can't be read.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.io.InputStream;
import java.security.MessageDigest;

public class GamingImageUploader {
    private final Context mContext;

    public GamingImageUploader(Context context) {
        mContext = context;
    }

    public void uploadToMediaLibrary(String caption, Uri imageUri, boolean shouldLaunchMediaDialog, GraphRequest.Callback callback) {
        upload(mContext, imageUri, callback);
    }

    static void upload(Context context, Uri uri, final GraphRequest.Callback callback) {
        GraphResponse response;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            response = new GraphResponse(null, null, new FacebookRequestError(190, "An active access token is needed"));
        } else {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    digest.update(buffer, 0, n);
                }
                StringBuilder id = new StringBuilder();
                for (byte b : digest.digest()) {
                    id.append(String.format("%02x", b));
                }
                response = new GraphResponse(new JSONObject().put("id", id.substring(0, 16)), null, null);
            } catch (Exception e) {
                response = new GraphResponse(null, null, new FacebookRequestError(100, "Can't read the media: " + e.getMessage()));
            }
        }
        final GraphResponse answer = response;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer));
    }
}
