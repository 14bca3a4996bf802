/*
 * Hosts one full-screen WebView that loads a URL given in the launch intent, either by GET or by
 * form POST, and closes itself when the user or the page asks. onCreate binds the views and then
 * calls init, which reads the extras, sets up the top bars, settings, clients and JavaScript
 * bridge, and finally starts the load. Callbacks from JoypleWebClient drive a loading dialog, a
 * 5-second timer fallback and a not-found view, and mbViewOpened limits dialog and timer handling
 * to the first load. Bridge calls from page JavaScript are posted to mWebViewHandler, so results
 * are set and the activity is finished on the main thread. Image picker results go through
 * ActivityResultHelper back into the WebView's file callbacks.
 */
package com.galvano.platform.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class JoypleWebViewActivity extends FragmentActivity
{
    private static String TAG = JoypleUtil.GetClassTagName(JoypleWebViewActivity.class);

    /**
     * mDecorView and mUiOption are captured once in onCreate so that onWindowFocusChanged can
     * reapply the hidden home-key state with the original flags.
     */
    private View mDecorView;
    private int mUiOption;

    private Timer mTimer;
    private WebView mJoypleWebView;
    private RelativeLayout mBtnBack;
    private RelativeLayout mBtnClose;
    private RelativeLayout mBtnNavigationClose;
    private TextView mTxtTitle;
    private RelativeLayout mLayoutTopNavigation;
    private RelativeLayout mLayoutTop;
    private RelativeLayout mLayoutNotFound;
    
    /**
     * One dialog field serves both the regular path (showProgress/hideProgress) and the web-market
     * path; whichever show call runs first creates it, and the other show call skips while it is
     * showing.
     */
    private JoypleLoadingManager.JoypleLoadingDialog mJoypleLoadingDialog;

    /**
     * Set to true by the first page finish, network error or HTTP error and never cleared here, so
     * later page starts no longer show the dialog or start the timer.
     */
    private boolean mbViewOpened = false;
    /**
     * Also compared against failing URLs, so the not-found view only appears for errors on this
     * exact string; the "" default keeps mUrl.equals from hitting null.
     */
    private String mUrl = "";
    private String mTitle;
    /**
     * True when the intent has no extras; otherwise it takes the extra, which defaults to false.
     */
    private boolean mbEnableLoadingBar;
    boolean mbAppleLogin = false;
    /**
     * Built while the activity is constructed, so it is bound to the main thread; bridge methods
     * post here before touching results or finishing.
     */
    Handler mWebViewHandler = new Handler();
    /**
     * Web-market mode POSTs bundle parameters, uses its own dialog show/hide pair and never shows
     * the back button.
     */
    boolean mbWebMarket = false;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        // Finishing before setContentView leaves every view field null, so the return is needed;
        // onDestroy then finds a null WebView and skips the teardown.
        if( JoypleGameInfoManager.GetInstance().getMainContext() == null )
        {
            Log.d( TAG, "Galvano.getStaticContext() is null" );
            this.finish();
            return;
        }
        
        mDecorView = getWindow().getDecorView();
        // Read before hideSoftHomeKey changes the flags; on the next line the orientation becomes
        // SENSOR on API 26 exactly and the configured webview value on other versions.
        mUiOption = getWindow().getDecorView().getSystemUiVisibility();
        JoypleUtil.hideSoftHomeKey( mDecorView, mUiOption );
        setContentView( JR.layout( "joyple_notice_webview" ) );

        // set Orientation
        setRequestedOrientation( Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : JoypleGameInfoManager.GetInstance().getWebviewOrientation().getAndroidScreenValue() );
        
        // Layout and view ids are looked up by name at runtime through JR.
        mLayoutTopNavigation = (RelativeLayout) findViewById( JR.id( "joyple_webview_topbar_navigation_layout" ) );
        mLayoutTop = (RelativeLayout) findViewById( JR.id( "joyple_webview_topbar_layout" ) );
        mLayoutNotFound = (RelativeLayout) findViewById( JR.id( "joyple_webview_not_found" ) );
        mTxtTitle = (TextView) findViewById( JR.id( "joyple_webview_topbar_navigation_title" ) );
        mBtnNavigationClose = (RelativeLayout) findViewById( JR.id( "joyple_webview_topbar_navigation_close_btn" ) );
        mBtnBack = (RelativeLayout) findViewById( JR.id( "webview_back_iv" ) );
        mBtnClose = (RelativeLayout) findViewById( JR.id( "webview_close_iv" ) );
        mJoypleWebView = (WebView) findViewById( JR.id( "joyple_webview_content" ) );

        // init dereferences the views found above without null checks, so it must run after them.
        init();
    }

    /**
     * Tears down the WebView, dismisses the dialog only if it is showing, and cancels the timer;
     * clearing mJoypleWebView makes later callbacks and doWebviewClose skip it.
     */
    @Override
    protected void onDestroy()
    {
        JoypleLogger.d( TAG + " destroyWebView" );

        if( mJoypleWebView != null )
        {
            mJoypleWebView.removeAllViews();
            mJoypleWebView.clearHistory();
            mJoypleWebView.clearCache( true );
            mJoypleWebView.destroyDrawingCache();
            mJoypleWebView.destroy();
            mJoypleWebView = null;
        }
        
        if ( mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing() )
        {
            JoypleLogger.d( TAG + "Dialog destroy" );
            mJoypleLoadingDialog.dismiss();
            mJoypleLoadingDialog = null;
        }

        stopTimeTask();

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        // Reapplies the hidden home-key state each time the window regains focus, for example
        // after the picker or a dialog closes.
        if( hasFocus )
            JoypleUtil.hideSoftHomeKey( mDecorView, mUiOption );
    }

    /**
     * Accepts a string only when java.net.URL can parse it and also convert it to a URI; the empty
     * default mUrl throws MalformedURLException and yields false.
     */
    public boolean isValidURL( String url )
    {
        try
        {
            new URL( url ).toURI();

            return true;
        }
        catch( MalformedURLException e )
        {
            return false;
        }
        catch( URISyntaxException e )
        {
            return false;
        }
    }

    /**
     * Object exposed to page JavaScript as "JoypleData" or "Signinwithapple"; WebView calls its
     * methods on a background thread, which is why both methods post to mWebViewHandler.
     */
    private class JoypleAndroidBridge 
    {
        @JavascriptInterface
        public void joypleResponse( final String actionJson )
        {
            Log.d( TAG, "Android Bridge : " + actionJson );
            // The JSON is parsed into JoypleWebActionData on the bridge thread, and actionRun then
            // handles it on the main thread.
            JoypleWebViewActivity.this.actionRun(new JoypleWebActionData( actionJson ));
        }

        @JavascriptInterface
        public void setMessage( final String appleTokenValue )
        {
            // The token is accepted only when splitting on ":" gives exactly two non-empty parts:
            // "abc:def" sets a result holding the whole string, while "abc", "abc:" (trailing
            // empties are dropped, length 1) or "a:b:c" set none; in every case the screen closes.
            mWebViewHandler.post( new Runnable() {
                @Override
                public void run() {
                    if( appleTokenValue != null )
                    {
                        String[] appleToken = appleTokenValue.split( ":" );

                        if ( appleToken.length == 2 && !TextUtils.isEmpty( appleToken[0] ) && !TextUtils.isEmpty( appleToken[1]) )
                        {
                            Intent result = new Intent();
                            result.putExtra( "Token", appleTokenValue );

                            // The result code is AuthType.APPLE's login type, and the Token extra
                            // is the unsplit string.
                            JoypleWebViewActivity.this.setResult( AuthType.APPLE.getLoginType(), result );
                        }
                    }
                    JoypleWebViewActivity.this.doWebviewClose();
                }
            } );
        }
    }

    /**
     * Cases that break set any result and then close; cases that return leave the page open.
     * webview_close closes with no result, webview_loading_close only hides the web-market dialog,
     * change_auth_type only stores the type, and any other type is ignored.
     */
    private void actionRun( final JoypleWebActionData data )
    {
        mWebViewHandler.post( new Runnable()
        {
            @Override
            public void run()
            {
                // A null action type does nothing, and the check is required because a switch on a
                // null enum throws.
                if( data.getActionType() == null )
                {
                    return;
                }
                
                switch( data.getActionType() )
                {
                    case webview_close:
                        break;
                    case webview_loading_close:
                        JoypleWebViewActivity.this.hideProgressWithWebMarket();
                        return;
                    case change_auth_type:
                    {
                        // auth_type 매개변수 값으로 로그인 타입 업데이트.
                        int login_type = data.getParam().optInt( "auth_type", -1 );
                        // A missing key gives the -1 fallback, so only non-negative types reach
                        // AuthType.valueOf and are saved.
                        if( login_type >= 0 )
                            JoypleSharedPreferenceManager.setLoginType( JoypleGameInfoManager.GetInstance().getMainContext(), AuthType.valueOf( login_type ) );
                        return;
                    }
                    case pg_complete:
                    {
                        // pg_complete and pg_fail both use result code 1, so the caller tells them
                        // apart by the boolean "success" extra.
                        String payment_key = data.getParam().optString("payment_key");
                        
                        Intent result = new Intent();
                        result.putExtra( "success", true );
                        result.putExtra( "payment_key", payment_key );
                        JoypleWebViewActivity.this.setResult( 1, result );
                        break;
                    }
                    case pg_fail:
                    {
                        // The page's error_code and error_type are handed to the caller unchanged.
                        int error_code = data.getParam().optInt( "error_code" );
                        String error_type = data.getParam().optString( "error_type" );
                        
                        Intent result = new Intent();
                        result.putExtra( "success", false );
                        result.putExtra( "error_code", error_code );
                        result.putExtra( "error_type", error_type );
                        JoypleWebViewActivity.this.setResult( 1, result );
                        break;
                    }
                    default:
                        return;
                }
                
                // Only the break cases reach this close: webview_close, pg_complete and pg_fail.
                JoypleWebViewActivity.this.doWebviewClose();
            }
        } );
    }

    /**
     * Clears the cache, including disk files because of the true argument, and then finishes;
     * onDestroy does the full teardown. The null check covers calls made after onDestroy.
     */
    private void doWebviewClose()
    {
        if( mJoypleWebView != null )
            mJoypleWebView.clearCache( true );
        JoypleWebViewActivity.this.finish();
    }

    /**
     * Reads the intent extras, sets the bars, listeners, settings and clients, then starts the
     * load in one of three modes: web market, APPLE login POST, or plain GET.
     */
    @SuppressLint( "SetJavaScriptEnabled" )
    private void init()
    {
        // 기본 enabled 설정.
        mbEnableLoadingBar = true;
        // get bundle
        final Bundle extra = getIntent().getExtras();
        // With no extras mUrl stays "", which fails isValidURL and shows the not-found view.
        if( extra != null )
        {
            mUrl = extra.getString( JoypleWebViewManager.JOYPLE_WEBVIEW_URL_PARAM_KEY, "" );
            mTitle = extra.getString( JoypleWebViewManager.JOYPLE_WEBVIEW_TITLE_PARAM_KEY, "" );
            // The loading bar defaults to false here, which differs from the true set just above
            // when there are no extras.
            mbEnableLoadingBar = extra.getBoolean( JoypleWebViewManager.JOYPLE_WEBVIEW_ENABLE_LOADING_BAR_PARAM_KEY, false );
            mbAppleLogin = extra.getBoolean( JoypleWebViewManager.JOYPLE_WEBVIEW_APPLE_LOGIN, false );
            JoypleLogger.d( TAG + "isAppleLogin : " +  mbAppleLogin );
            mbWebMarket = extra.getBoolean( "is_web_market", false );
        }

        // The plain top bar and the back button start hidden; the top bar appears after a dialog
        // hides (when there is no title) or on a main-page error, and the back button appears once
        // there is history.
        mLayoutTop.setVisibility( RelativeLayout.GONE );
        mBtnBack.setVisibility( RelativeLayout.GONE );
        // With no title the navigation bar is hidden; with the loading bar also off, hideProgress
        // will never reveal the plain top bar, so it is shown here right away.
        if( TextUtils.isEmpty( mTitle ) )
        {
            // title
            mLayoutTopNavigation.setVisibility( RelativeLayout.GONE );

            if( !mbEnableLoadingBar )
                mLayoutTop.setVisibility( RelativeLayout.VISIBLE );
        }
        else
        {
            // title
            mLayoutTopNavigation.setVisibility( RelativeLayout.VISIBLE );
            mTxtTitle.setText( mTitle );
        }

        mBtnBack.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The button is only visible when canGoBack was true at the last page finish.
                mJoypleWebView.goBack();
            }
        } );

        // Both close buttons and the back key stop loading before closing, so no further page
        // callbacks arrive for a load in progress.
        mBtnClose.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if( mJoypleWebView != null )
                    mJoypleWebView.stopLoading();
                doWebviewClose();
            }
        } );

        mBtnNavigationClose.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if( mJoypleWebView != null )
                    mJoypleWebView.stopLoading();
                doWebviewClose();
            }
        } );

        mJoypleWebView.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
        // The hardware back key closes the whole screen rather than going back in history; history
        // is only reachable through mBtnBack.
        mJoypleWebView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only ACTION_UP is consumed; other actions return false and keep default
                // handling.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if( mJoypleWebView != null )
                        mJoypleWebView.stopLoading();
                    doWebviewClose();
                    
                    return true;
                }
                
                return false;
            }
        } );
        
        WebSettings settings = mJoypleWebView.getSettings();

        // setting for JoypleBridge
        settings.setJavaScriptEnabled( true );

        // setting for showing window.open in webview
        settings.setSupportZoom( false );
        // Lets scripts open windows without a user gesture, which window.open in the page needs.
        settings.setJavaScriptCanOpenWindowsAutomatically( true );

        // setting for DOM storage
        settings.setDomStorageEnabled( true );

        settings.setAllowFileAccess( true );
        
        // setting for mixed contents
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            settings.setMixedContentMode( WebSettings.MIXED_CONTENT_NEVER_ALLOW );

        // JoypleWebClient forwards its page events to this listener, whose methods run the dialog,
        // timer, back-button and error-view logic.
        mJoypleWebView.setWebViewClient( new JoypleWebClient( this, new JoypleWebClient.WebEventListener()
        {
            @Override
            public void onPageFinished( WebView view, String url )
            {
                JoypleLogger.d( TAG + "setWebViewClient onPageFinished(), url : " + url );
                // Only the first finish hides the regular dialog, cancels the timer and marks the
                // view opened; the web-market dialog is left for the page to close.
                if( !mbViewOpened )
                {
                    hideProgress();
                    stopTimeTask();
                    mbViewOpened = true;
                }
                
                if( mJoypleWebView == null )
                    return;
                
                // Example: after following one link canGoBack is true, so back shows, but never
                // when mbWebMarket is set.
                mBtnBack.setVisibility( mJoypleWebView.canGoBack() && !JoypleWebViewActivity.this.mbWebMarket ? RelativeLayout.VISIBLE : RelativeLayout.GONE );
            }

            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon )
            {
                JoypleLogger.d( TAG + "setWebViewClient onPageStarted() " );
                Log.d("onPageStarted URL : ", url);

                // showProgress and startTimeTask each return early when the loading bar is
                // disabled; the web-market dialog was already shown in init.
                if( !mbViewOpened )
                {
                    showProgress();
                    startTimeTask();
                }
            }
            
            @Override
            public void onReceivedError( WebView view, int errorCode, String errorMsg, String url )
            {
                JoypleLogger.d( TAG + "onReceivedError, errorCode : %d, errorMsg : %s, url : %s", errorCode, errorMsg, url );
                
                // An error before the first open hides both dialog kinds, because either one may
                // be showing.
                if( !mbViewOpened )
                {
                    hideProgress();
                    hideProgressWithWebMarket();
                    stopTimeTask();
                    mbViewOpened = true;
                }
                
                // 현재 페이지가 아닌 경우 페이지에러 뷰 비허용
                if( !(mUrl.equals( url )) )
                    return;

                // Reached only when the failing URL is exactly equal to mUrl; errors on
                // subresources or other pages leave the content visible.
                if( mJoypleWebView != null )
                    mJoypleWebView.setVisibility( View.GONE );
                if( mLayoutNotFound != null )
                    mLayoutNotFound.setVisibility( View.VISIBLE );
                if( mLayoutTop != null )
                    mLayoutTop.setVisibility( RelativeLayout.VISIBLE );
            }

            // This overload only logs and changes no UI.
            @Override
            public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error )
            {
                JoypleLogger.d( TAG + "onReceivedError2, errorCode : " + error.getErrorCode() + ", msg : " + error.getDescription() );
            }

            @Override
            public void onReceivedHttpError( WebView view, WebResourceRequest request, WebResourceResponse errorResponse )
            {
                JoypleLogger.d( TAG + "setWebViewClient onReceivedHttpError" );
                // Same first-open cleanup as the network-error overload.
                if( !mbViewOpened )
                {
                    hideProgress();
                    hideProgressWithWebMarket();
                    stopTimeTask();
                    mbViewOpened = true;
                }
                
                // 현재 페이지가 아닌 경우 페이지에러 뷰 비허용
                if( mbAppleLogin || !(mUrl.equals( request.getUrl().toString() )) )
                    return;
            
                // In APPLE login mode, or for a URL other than mUrl, HTTP errors never show the
                // not-found view.
                JoypleLogger.d( TAG + "Webview Http Error : %d, url : %s", errorResponse.getStatusCode(), request.getUrl().toString() );
                
                // Only 404 and 500 swap in the not-found view; other statuses such as 403 or 502
                // leave the page as it is.
                if( errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 500 )
                {
                    if( mJoypleWebView != null )
                        mJoypleWebView.setVisibility( View.GONE );
                    if( mLayoutNotFound != null )
                        mLayoutNotFound.setVisibility( View.VISIBLE );
                    if( mLayoutTop != null )
                        mLayoutTop.setVisibility( RelativeLayout.VISIBLE );
                }
            }
        } ) );

        // Alerts and confirms keep the default WebView behaviour; the overrides below add an image
        // picker for file inputs.
        mJoypleWebView.setWebChromeClient( new WebChromeClient()
        {
            @Override
            public boolean onJsAlert( WebView view, String url, String message, JsResult result )
            {
                return super.onJsAlert( view, url, message, result );
            }

            @Override
            public boolean onJsConfirm( WebView view, String url, String message, JsResult result )
            {
                return super.onJsConfirm( view, url, message, result );
            }

            @Override
            public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams )
            {
                // Opens an image-only picker with request code 15003; returning true obliges the
                // code to call filePathCallback exactly once, which startFileUpload does even on
                // cancel.
                Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
                intent.addCategory( Intent.CATEGORY_OPENABLE );
                intent.setType( "image/*" );

                Intent chooser = Intent.createChooser( intent, "Galvano" );
                ActivityResultHelper.startActivityForResult( JoypleWebViewActivity.this, 15003, chooser,
                    new ActivityResultHelper.ActivityResultListener() { 
                            @Override public void onActivityResult( int resultCode, Intent data )
                            {
                                startFileUpload( resultCode, data, null, filePathCallback );
                            }
                    } );

                return true;
            }

            // These overloads are not overrides; older WebView releases find them by name, and all
            // three use the single-argument form, ignoring acceptType and capture.
            public void openFileChooser( ValueCallback<Uri> uploadMsg )
            {
                Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
                intent.addCategory( Intent.CATEGORY_OPENABLE );
                intent.setType( "image/*" );

                Intent chooser = Intent.createChooser( intent, "Galvano" );
                ActivityResultHelper.startActivityForResult( JoypleWebViewActivity.this, 15003, chooser,
                    new ActivityResultHelper.ActivityResultListener()
                    {
                        @Override
                        public void onActivityResult( int resultCode, Intent data )
                        {
                            startFileUpload( resultCode, data, uploadMsg, null );
                        }
                    } );
            }

            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType )
            {
                openFileChooser( uploadMsg );
            }

            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture )
            {
                openFileChooser( uploadMsg );
            }
        } );

        // An invalid URL shows the not-found view, but the load below is still started.
        if( !isValidURL( mUrl ) )
        {
            Log.d( TAG, "url empty or not valid!!" );

            if( mJoypleWebView != null )
                mJoypleWebView.setVisibility( View.GONE );
            if( mLayoutNotFound != null )
                mLayoutNotFound.setVisibility( View.VISIBLE );
        } 
        
        // The form body is built from the nested "parmas" bundle as key=URL-encoded value pairs
        // joined by "&"; for example {a:"1 2", b:"x"} gives "a=1+2&b=x", with pairs in keySet
        // order.
        if( mbWebMarket )
        {
            // web-market 용 로직.
            String param = "";
            try
            {
                // we will get the parameters from bundle
                final Bundle bundle = extra.getBundle( "parmas" );
                if( bundle != null && !bundle.isEmpty() )
                {
                    final StringBuilder passArgs = new StringBuilder();
                    for( String key : bundle.keySet() )
                    {
                        passArgs.append( key ).append( "=" ).append( URLEncoder.encode( bundle.getString( key ), "UTF-8" ) ).append( "&" );
                    }
                    // Drops the trailing "&" left by the loop.
                    param = passArgs.substring( 0, passArgs.length() - 1 );
                }
            }
            catch( UnsupportedEncodingException e )
            {
                e.printStackTrace();
            }
            // This dialog is closed by the page's webview_loading_close action or by an error
            // callback; onPageFinished only dismisses it when mbEnableLoadingBar is also set.
            showProgressWithWebMarket();
            JoypleLogger.d( TAG + "webMarket post Data : " + param );
            // After URL encoding the body is ASCII, so getBytes with the platform charset gives
            // the same bytes.
            mJoypleWebView.postUrl( mUrl, param.getBytes() );
            mJoypleWebView.addJavascriptInterface( new JoypleAndroidBridge(), "JoypleData" );            
        }
        else
        {
            // Joyple 서버 post data
            if( mbAppleLogin )
            {
                String postData = null;
                try
                {
                    // Body is login_type=<APPLE login type code>&client_secret=<configured
                    // secret>, both URL-encoded.
                    postData = "login_type=" + URLEncoder.encode( String.valueOf( AuthType.APPLE.getLoginType() ), "UTF-8" )
                            + "&client_secret=" + URLEncoder.encode( JoypleGameInfoManager.GetInstance().getClientSecret(), "UTF-8" );
                } catch( UnsupportedEncodingException e )
                {
                    e.printStackTrace();
                }

                mJoypleWebView.postUrl( mUrl, postData.getBytes());
                // In this mode the page reports its result through setMessage on the
                // "Signinwithapple" object.
                mJoypleWebView.addJavascriptInterface( new JoypleAndroidBridge(), "Signinwithapple" ); 
            }
            else
            {
                // The default mode exposes the bridge as "JoypleData" and loads mUrl with a GET.
                mJoypleWebView.addJavascriptInterface( new JoypleAndroidBridge(), "JoypleData" );
                mJoypleWebView.loadUrl( mUrl );
            }
        }
    }

    /**
     * Delivers to exactly one of the two callbacks, with whichever is non-null taking priority in
     * this order; cancel or no data gives null, which the WebView needs so that later picks still
     * work.
     */
    private void startFileUpload( int resultCode, Intent data, ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback )
    {
        if( uploadMsg != null )
        {
            uploadMsg.onReceiveValue( data == null || resultCode != Activity.RESULT_OK ? null : data.getData() );
        }
        else if( filePathCallback != null )
        {
            // The newer callback receives a one-element array parsed from getDataString; only that
            // single picked item is read.
            filePathCallback.onReceiveValue( data == null || resultCode != Activity.RESULT_OK ? null : new Uri[]{Uri.parse( data.getDataString() )} );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // ActivityResultHelper consumes the results it started, such as the 15003 picker; other
        // results fall through, and request code 15019 closes the screen.
        if( !ActivityResultHelper.handleOnActivityResult( requestCode, resultCode, data ) )
        {
            JoypleLogger.d( TAG + "requestCode : " + requestCode );
            if( requestCode == 15019 )
            {
                doWebviewClose();                
            }
        }
    }

    /**
     * Fallback that hides the regular dialog 5000 ms after the first page start if no finish or
     * error has arrived; it does nothing when the loading bar is off or a timer already exists.
     */
    private void startTimeTask()
    {
        if( !mbEnableLoadingBar )
            return;
        
        if( mTimer != null )
            return;
        
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer thread, which is why hideProgress posts its top-bar change
                // through runOnUiThread and wraps dismiss in a try.
                hideProgress();
            }
        };
        
        mTimer = new Timer();
        mTimer.schedule( task, 5000 );
    }

    /**
     * cancel drops any pending task, but mTimer stays non-null, so startTimeTask will not schedule
     * again in this activity.
     */
    private void stopTimeTask()
    {
        if( mTimer != null )
        {
            JoypleLogger.d( TAG + "stopTimeTask" );
            mTimer.cancel();
        }
    }

    /**
     * Skips when disabled, when a dialog is already showing, or while the activity is finishing,
     * because a dialog cannot attach to a window that is going away.
     */
    private void showProgress()
    {
        if( !mbEnableLoadingBar )
            return;
        
        if( mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing() )
            return;
        
        if( !isFinishing() )
        {
            mJoypleLoadingDialog = JoypleLoadingManager.GetInstance().createJoypleLoadingDialog( this, false );
            mJoypleLoadingDialog.show();
        }
    }

    /**
     * Same guards as showProgress, but keyed on mbWebMarket instead of mbEnableLoadingBar.
     */
    private void showProgressWithWebMarket()
    {
        if( !mbWebMarket )
            return;

        if( mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing() )
            return;

        if( !isFinishing() )
        {
            mJoypleLoadingDialog = JoypleLoadingManager.GetInstance().createJoypleLoadingDialog( this, false );
            mJoypleLoadingDialog.show();
        }
    }

    /**
     * Acts only when a dialog exists and the loading bar is enabled; with no title it also reveals
     * the plain top bar, since the navigation bar is hidden then.
     */
    private void hideProgress()
    {
        JoypleLogger.d( TAG + " hideProgress" );
        if( mJoypleLoadingDialog != null && mbEnableLoadingBar )
        {
            if( TextUtils.isEmpty( mTitle ) )
            {
                JoypleWebViewActivity.this.runOnUiThread( new Runnable()
                {
                    public void run()
                    {
                        if( !JoypleWebViewActivity.this.isFinishing() )
                            mLayoutTop.setVisibility( RelativeLayout.VISIBLE );
                    }
                } );
            }

            // Dismiss is wrapped in a try, and any exception is only logged.
            try
            {
                if( mJoypleLoadingDialog.isShowing() )
                    mJoypleLoadingDialog.dismiss();
            } 
            catch( Exception e )
            {
                JoypleLogger.d( TAG + "dismiss error : " + e );
            }
        }
    }

    /**
     * Mirror of hideProgress keyed on mbWebMarket; it is called by the page's
     * webview_loading_close action and by the error callbacks.
     */
    private void hideProgressWithWebMarket()
    {
        JoypleLogger.d( TAG + " hideProgress" );
        if( mJoypleLoadingDialog != null && mbWebMarket )
        {
            if( TextUtils.isEmpty( mTitle ) )
            {
                JoypleWebViewActivity.this.runOnUiThread( new Runnable()
                {
                    public void run()
                    {
                        if( !JoypleWebViewActivity.this.isFinishing() )
                            mLayoutTop.setVisibility( RelativeLayout.VISIBLE );
                    }
                } );
            }

            try
            {
                if( mJoypleLoadingDialog.isShowing() )
                    mJoypleLoadingDialog.dismiss();
            }
            catch( Exception e )
            {
                JoypleLogger.d( TAG + "dismiss error : " + e );
            }
        }
    }
}
