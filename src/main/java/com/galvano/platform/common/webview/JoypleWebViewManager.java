/*
 * Opens an in-app web view activity, found by class name at runtime, and reports how it ended
 * through a callback. The two public entry points each pack the URL and options into a Bundle and
 * pass it to showWebViewWithBundle. That method starts the activity for a result and turns the
 * returned result code into a JoypleWebViewInfo event. The manager is a lazily created singleton.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleWebViewManager {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleWebViewManager.class);

    private final static String JOYPLE_WEBVIEW_ACTIVITY = "com.galvano.platform.common.webview.JoypleWebViewActivity";

    static final String JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY = "joyple_webview_enable_loading_bar";
    static final String JOYPLE_WEBVIEW_URL_PARAM_KEY                = "joyple_webview_url";
    static final String JOYPLE_WEBVIEW_TITLE_PARAM_KEY              = "joyple_webview_title";
    static final String JOYPLE_WEBVIEW_APPLE_LOGIN                  = "joyple_webview_apple_login";




    /**
     * Holder idiom: INSTANCE is built the first time GetInstance touches this class, and JVM class
     * initialization makes sure it is built once.
     */
    private static final class JoypleWebViewHolder {
        public static final JoypleWebViewManager INSTANCE = new JoypleWebViewManager();
    }

    public static JoypleWebViewManager GetInstance() {
        return JoypleWebViewHolder.INSTANCE;
    }

    private void showWebViewWithBundle(final Activity activity, Bundle bundle, final IJoypleResultCallback<JoypleWebViewInfo> callback) {
        Class<?> clazz;
        try {
            // The activity is loaded by name, so this class has no compile-time reference to it.
            // If the class is missing, the catch below only prints the stack trace and the
            // callback is never invoked.
            clazz = Class.forName(JOYPLE_WEBVIEW_ACTIVITY);
            Intent intent = new Intent(activity, clazz);
            intent.putExtras(bundle);
            ActivityResultHelper.startActivityForResult(activity, 15013, intent, new ActivityResultHelper.ActivityResultListener() {

                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    JoypleWebViewInfo info = new JoypleWebViewInfo();
                    String strData = null;
                    // A result code equal to the Apple login type means a token came back. A
                    // missing "Token" extra becomes "", so data is non-null for APPLE_LOGIN.
                    if ( resultCode == AuthType.APPLE.getLoginType() ) {
                        info.event = JoypleWebViewInfo.eWebViewEvent.APPLE_LOGIN;
                        strData = data.getStringExtra("Token");
                        if ( strData == null ) {
                            strData = "";
                        }
                    } else {
                        info.event = JoypleWebViewInfo.eWebViewEvent.CLOSE_VIEW;
                    }

                    // For CLOSE_VIEW, strData is still null here, so info.data is null.
                    info.data = strData;

                    if ( callback != null ) {
                        // Every way the activity can finish is reported as a success result;
                        // callers tell the cases apart by info.event.
                        callback.onResult(JoypleResult.GetSuccessResult(info));
                    }

                }
            });

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showWebView(final Activity activity, boolean enableLoadingBar, String url, String title, final IJoypleResultCallback<JoypleWebViewInfo> callback) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY, enableLoadingBar);
        bundle.putString(JOYPLE_WEBVIEW_URL_PARAM_KEY, url);
        bundle.putString(JOYPLE_WEBVIEW_TITLE_PARAM_KEY, title);
        showWebViewWithBundle(activity, bundle, callback);

    }

    /**
     * Unlike showWebView, this sets no loading-bar flag or title, only the URL and the Apple login
     * marker.
     */
    public void showWebViewByAppleLogin(final Activity activity, String url, final IJoypleResultCallback<JoypleWebViewInfo> callback) {
        Bundle bundle = new Bundle();
        bundle.putString(JOYPLE_WEBVIEW_URL_PARAM_KEY, url);
        bundle.putBoolean(JOYPLE_WEBVIEW_APPLE_LOGIN, true);
        showWebViewWithBundle(activity, bundle, callback);
    }
}
