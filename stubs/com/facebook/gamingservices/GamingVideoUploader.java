// Stand-in for the Facebook gaming video upload; it answers like the image upload.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

public class GamingVideoUploader {
    private final Context mContext;

    public GamingVideoUploader(Context context) {
        mContext = context;
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, GraphRequest.Callback callback) {
        GamingImageUploader.upload(mContext, videoUri, callback);
    }
}
