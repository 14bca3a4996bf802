/*
 * Fetches the device's advertising ID from Google Play services on a background thread and reports
 * it through the callback as a pair of the ID and whether ad tracking is allowed. A failed lookup
 * sends a -500 fail result from inside doInBackground and returns null, so onPostExecute sends
 * nothing further.
 */
package com.galvano.platform.common;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info> {
    private JoypleResultCallback<JoyplePairResult<String, Boolean>> mCallback;

    /**
     * Returns this so the callback can be set in the same chain as execute; it must be set first,
     * because the failure branches call it without a null check.
     */
    GoogleAdvertisingInfoAsyncTask SetCallback(JoypleResultCallback<JoyplePairResult<String, Boolean>> callback){
        mCallback = callback;
        return this;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Object... objects) {

        // The caller passes a Context as the first execute argument.
        Context ctx = (Context)objects[0];

        AdvertisingIdClient.Info adInfo = null;
        try {
            // This call blocks while it queries Play services, which is why it runs in
            // doInBackground.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
        } catch (IOException e) {
            mCallback.onResult(JoypleResult.<JoyplePairResult<String, Boolean>>getFailResult(-500, "IOException error"));
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            mCallback.onResult(JoypleResult.<JoyplePairResult<String, Boolean>>getFailResult(-500, "GooglePlayServicesNotAvailableException error"));
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            mCallback.onResult(JoypleResult.<JoyplePairResult<String, Boolean>>getFailResult(-500, "GooglePlayServicesRepairableException error"));
            e.printStackTrace();
        } catch (Exception e){
            // Any other exception gets the same -500 code, with a generic message.
            mCallback.onResult(JoypleResult.<JoyplePairResult<String, Boolean>>getFailResult(-500, "Exception error"));
        }

        // Stays null after any failure, which keeps onPostExecute from reporting a second result.
        return adInfo;
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info info) {
        // The second value is the inverse of the limit flag: a device with limit-ad-tracking on
        // reports false.
        if( mCallback != null && info != null )
            mCallback.onResult(JoypleResult.getSuccessResult(new JoyplePairResult<String, Boolean>(info.getId(), !info.isLimitAdTrackingEnabled())));
    }
}
