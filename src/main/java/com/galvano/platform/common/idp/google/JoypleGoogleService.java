/*
 * Lazily loads a Google helper implementation by reflection and routes sign-in, Play Games,
 * achievement, leaderboard and recording requests to it through one process-wide instance. Most
 * request methods first call init, which either reuses a helper that is already ready or creates a
 * new one and waits for that helper's own asynchronous init before storing it. Each request runs
 * only in the success branch of that callback, where mGoogleHelper has just been confirmed
 * non-null. Token, user and sign-in queries, expires and submitScore skip init and fall back to an
 * empty value, false or a no-op when no helper is ready.
 */
package com.galvano.platform.common.idp.google;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class JoypleGoogleService
{
    private static final String GOOGLE_HELPER_PATH = "com.galvano.platform.idp.google.GoogleImpl";
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGoogleService.class);

    /**
     * Null until a helper's init succeeds, and reset to null on any load or init failure;
     * checkGoogleInit reads it, so it is the readiness state shared by every other method.
     */
    private IGoogleHelper mGoogleHelper;
    /**
     * Passed to the helper's init only when a new helper is being loaded.
     */
    private boolean mIgnoreGoogleUpdate = false;

    /**
     * Private so that the holder class creates the only instance.
     */
    private JoypleGoogleService()
    {

    }

    /**
     * The field is set once the helper's own init has reported success, so non-null means a ready
     * helper.
     */
    private boolean checkGoogleInit()
    {
        return mGoogleHelper != null;
    }

    // The Google implementation lives in an optional library and is loaded by reflection.
    private IGoogleHelper getGoogleHelper()
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException
    {
        // Throws ClassNotFoundException when the optional library is absent; init turns this, like
        // every other reflective failure, into a -516 result.
        Class<?> clazz = Class.forName(GOOGLE_HELPER_PATH);
        // getConstructor finds only a public no-argument constructor, so the helper class must
        // declare one or NoSuchMethodException is thrown.
        Constructor<?> constructor = clazz.getConstructor();

        return (IGoogleHelper)constructor.newInstance();
    }


    /**
     * The instance is created when JoypleGoogleHolder is first loaded, which happens on the first
     * call here, with class initialization providing thread safety without explicit locking.
     */
    public static JoypleGoogleService getInstance()
    {
        return JoypleGoogleHolder.instance;
    }

    /**
     * Does nothing when no helper is ready; unlike the request methods, it never triggers init.
     */
    public void expires(){
        if(checkGoogleInit()){
            mGoogleHelper.expires();
        }
    }

    public String getIdToken()
    {
        // Gives an empty string rather than null when no helper has been loaded successfully.
        return checkGoogleInit() ? mGoogleHelper.getIdToken() : "";

    }

    public String getUserId()
    {
        return checkGoogleInit() ? mGoogleHelper.getUserId() : "";
    }

    /**
     * Init failures go straight to the caller's callback; on success the helper receives the same
     * callback and reports the login result itself.
     */
    public void googleAutoLogin(final Activity activity, final IJoypleResultCallback<Void> callback)
    {

        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.googleAutoLogin(activity, callback);
            }
        });
    }

    /**
     * Same pattern as googleAutoLogin but starts an interactive sign-in through the helper's
     * googleLogIn.
     */
    public void goolgeLogin(final Activity activity,final IJoypleResultCallback<Void> callback){
        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.googleLogIn(activity, callback);
            }
        });
    }

    /**
     * Reports through callback either immediately when a helper is already ready, later from the
     * helper's init callback, or synchronously from the catch block when loading fails.
     */
    public void init(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // Fast path: once a helper is stored, later calls never reload the class or repeat the
        // helper's init.
        if(checkGoogleInit()){
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }
        try
        {
            // Kept in a local so the field is assigned only after the helper reports success;
            // calls made before then each load and initialize their own helper.
            final IGoogleHelper googleHelper = getGoogleHelper();
            googleHelper.init(activity, mIgnoreGoogleUpdate, new IJoypleResultCallback<Void>()
            {
                @Override
                public void onResult(JoypleResult<Void> result)
                {
                    if(!result.isSuccess()){
                        // Clearing the field keeps checkGoogleInit false, so the next request
                        // retries loading from scratch.
                        mGoogleHelper = null;
                        callback.onResult(result);
                        return;
                    }
                    mGoogleHelper = googleHelper;
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });

        }
        catch (Exception e)
        {
            // Any exception, including one thrown synchronously by the helper's init, ends here
            // and is reported as failure code -516 with the library-missing message.
            mGoogleHelper = null;
            JoypleLogger.d(TAG + "Not Found JoypleGoogle.jar!");
            callback.onResult(
                    JoypleResult.<Void>GetFailResult(-516,
                                                     "Not Found JoypleGoogle.jar!"));
        }
    }

    /**
     * Does not call init; answers false whenever no helper is ready.
     */
    public boolean isPlayGameLoginIn()
    {
        if(checkGoogleInit()){
            return mGoogleHelper.isPlayGameLoginIn();
        }

        return false;
    }

    public void playGameAutoLogin(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                // With a null callback the request ends here, so the helper's auto-login is not
                // attempted even after a successful init.
                if(callback == null){
                    return;
                }
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.playGameAutoLogin(activity, callback);
            }
        });
    }

    public void playGameLogIn(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                // As in playGameAutoLogin, a null callback skips the helper call entirely.
                if(callback == null){
                    return;
                }
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.playGameLogIn(activity, callback);
            }
        });
    }

    public void playGameLogOut(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                // The helper's logout takes only the callback, not the activity.
                mGoogleHelper.playGameLogOut(callback);
            }
        });

    }

    public void reportProgress(final Activity activity, final String achievementId, final double progress,
                               final IJoypleResultCallback<Void> callback)
    {


        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                // Arguments are captured as finals and forwarded unchanged; any range check on
                // progress is left to the helper.
                mGoogleHelper.reportProgress(activity, achievementId, progress, callback);

            }
        });
    }

    /**
     * Read only when init loads a new helper, so it must be set before the first request to have
     * any effect.
     */
    public void setIgnoreGoogleUpdate(boolean ignoreGoogleUpdate)
    {
        mIgnoreGoogleUpdate = ignoreGoogleUpdate;
    }

    public void showAchievements(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.showAchievements(activity, callback);
            }
        });

    }

    public void showLeaderBoardById(final Activity activity, final String leaderBoardId,
                                    final IJoypleResultCallback<Void> callback)
    {

        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.showLeaderBoardById(activity, leaderBoardId, callback);
            }
        });


    }

    /**
     * Fire-and-forget: with no ready helper the score is dropped silently, since no init is
     * attempted and there is no callback to report through.
     */
    public void submitScore(Activity activity, long score, String leaderBoardId)
    {
        if(checkGoogleInit()){
            mGoogleHelper.submitScore(activity, score, leaderBoardId);
        }

    }

    public void videoRecording(final Activity activity, final IJoypleResultCallback<Void> callback)
    {


        init(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if(!result.isSuccess()){
                    callback.onResult(result);
                    return;
                }
                mGoogleHelper.videoRecording(activity, callback);
            }
        });
    }

    /**
     * Its static field is initialized on first access, which is what makes getInstance lazy.
     */
    private static final class JoypleGoogleHolder
    {
        public static final JoypleGoogleService instance = new JoypleGoogleService();
    }
}
