/*
 * Keeps one lazily created ImageLoader for all callers; synchronized so concurrent first calls
 * create just one.
 */
package com.galvano.platform.common.internal.image;

import android.content.Context;

/**
 * The SDK's one picture loader.
 */
public class ImageLoader extends ImageWorker {
    private static ImageLoader sInstance;

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }
}
