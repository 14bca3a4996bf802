/*
 * Fetches the device's advertising id on a background thread and reports it through a callback as
 * a pair of the id and whether ad tracking is allowed. SetCallback is called before execute and
 * returns the task for chaining, and execute's first argument must be a Context. Failures are
 * reported from doInBackground with code -500 and a message naming the exception type; null is
 * then returned, and onPostExecute sends nothing for a null result.
 */
package com.galvano.platform.common.internal;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoyplePairResult;
import com.galvano.platform.common.core.JoypleResult;

import java.io.IOException;

public class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info>
{
    private IJoypleResultCallback<JoyplePairResult<String, Boolean>> mCallback;

    @Override
    protected AdvertisingIdClient.Info doInBackground(Object... params)
    {
            try
            {
                // params[0] is cast to Context; a missing or non-Context argument throws inside
                // the try and lands in the generic Exception branch.
                return AdvertisingIdClient.getAdvertisingIdInfo((Context) params[0]);
            }
            catch (IOException e)
            {
                mCallback.onResult(JoypleResult.<JoyplePairResult<String, Boolean>>GetFailResult(-500,"IOException error"));

                e.printStackTrace();
            }
            catch (GooglePlayServicesNotAvailableException e)
            {
                mCallback.onResult(JoypleResult.<JoyplePairResult<String, Boolean>>GetFailResult(-500,"GooglePlayServicesNotAvailableException error"));

                e.printStackTrace();
            }
            catch (GooglePlayServicesRepairableException e)
            {
                mCallback.onResult(JoypleResult.<JoyplePairResult<String, Boolean>>GetFailResult(-500,"GooglePlayServicesRepairableException error"));

                e.printStackTrace();
            }
            catch (Exception e)
            {
                mCallback.onResult(JoypleResult.<JoyplePairResult<String, Boolean>>GetFailResult(-500,"Exception error"));
            }

        return null;
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info info)
    {
        if(mCallback != null && info != null)
        {
            // The Boolean is the negation of isLimitAdTrackingEnabled, so true means ad tracking
            // is allowed; for example, limit tracking enabled gives (id, false).
            mCallback.onResult(JoypleResult.GetSuccessResult(new JoyplePairResult<>(info.getId(), !info.isLimitAdTrackingEnabled())));
        }

    }

    /**
     * Returns this so the call can be chained before execute.
     */
    public GoogleAdvertisingInfoAsyncTask SetCallback(IJoypleResultCallback<JoyplePairResult<String, Boolean>> callback)
    {
        mCallback = callback;
        return this;
    }
}
