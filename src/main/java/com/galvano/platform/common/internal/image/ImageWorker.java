package com.galvano.platform.common.internal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvano.platform.common.core.JoypleThreadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a picture from a URL on the SDK's thread pool and hands it to the listener on the main
 * thread: the bitmap, or null when it could not be fetched or read.
 */
public class ImageWorker {
    public interface ImageLoadingListener {
        void onLoadingComplete(Bitmap loadedImage);
    }

    public void loadBitmap(final String url, final ImageLoadingListener listener) {
        JoypleThreadManager.GetInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap loaded = bitmap;
                JoypleThreadManager.GetInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadingComplete(loaded);
                    }
                });
            }
        });
    }
}
