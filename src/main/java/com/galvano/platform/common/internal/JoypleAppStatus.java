/*
 * Tracks whether the app is in the foreground by counting started activities through lifecycle
 * callbacks. The constructor counts the creating activity as already started. The first
 * onActivityStarted for an activity with that same local class name then resets the count to 1
 * instead of adding to it, so the activity is counted once whether or not its start callback
 * arrives. After a start, a count of 1 means RETURNED_TO_FOREGROUND and more than 1 means
 * FOREGROUND; after a stop, 0 means BACKGROUND. isForeground treats both foreground states as
 * true.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvano.platform.common.log.JoypleLogger;

public class JoypleAppStatus implements Application.ActivityLifecycleCallbacks
{
    private AppStatus mAppStatus;
    /**
     * Started minus stopped activities; e.g. start A (1), start B (2), stop A (1) leaves
     * FOREGROUND in place because only a count of exactly 0 changes the state on stop.
     */
    private int mRunning = 0;
    /**
     * True until a start callback is matched against the creating activity's name.
     */
    private boolean mFirstStart = false;
    private String mFirstActivityName = "";

    public enum AppStatus
    {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }

    public JoypleAppStatus(Activity activity)
    {
        mFirstStart = true;
        mFirstActivityName = activity.getLocalClassName();
        ++mRunning;
        mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;

    }

    public boolean isForeground()
    {
        if(mAppStatus == null)
            return false;

        // Comparing ordinals is equivalent to mAppStatus != BACKGROUND here.
        return !(mAppStatus.ordinal() == AppStatus.BACKGROUND.ordinal());
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {


    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        JoypleLogger.d("JoypleAppStatus onActivityStarted : " + mRunning
                + " ( Android Name : " + activity.getLocalClassName() + ") ");


        // Matching is by local class name, so any activity of the same class started first also
        // takes this branch.
        if(mFirstStart && mFirstActivityName.equals(activity.getLocalClassName()))
        {
            mFirstStart = false;
            mRunning = 1;
            mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
        }
        else
        {
            ++mRunning;
            if (mRunning == 1)
            {
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            }
            else if (mRunning > 1)
            {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        JoypleLogger.d("JoypleAppStatus onActivityStopped : " + mRunning
                + " ( Android Name : " + activity.getLocalClassName() + ") ");

        // Only reaching exactly 0 sets BACKGROUND; the next start from 0 gives 1 and
        // RETURNED_TO_FOREGROUND.
        --mRunning;
        if (mRunning == 0)
        {
            mAppStatus = AppStatus.BACKGROUND;
        }
    }
}
