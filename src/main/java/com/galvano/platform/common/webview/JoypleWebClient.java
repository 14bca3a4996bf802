/*
 * Routes every URL a WebView tries to open by kind: http or https links on a service domain stay
 * in the WebView, other http or https links open in an external activity, and any other scheme
 * becomes an app or market intent. shouldOverrideUrlLoading does the main routing, and
 * onPageStarted repeats the outer-link check, stopping the load and opening it externally. Page
 * and error callbacks are passed on to the listener, which must be non-null since it is called
 * without checks. Intents built from page URLs go through restrictToBrowsable before they are
 * started.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.net.URISyntaxException;

public class JoypleWebClient extends WebViewClient
{
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleWebClient.class);
    private static final String INTENT_LINK = "intent://";
    private static final String MARKET_LINK = "market://";

    public interface WebEventListener
    {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    enum LinkType
    {
        INNER_WEB_LINK,
        OUTER_WEB_LINK,
        APP
    }

    private Activity mActivity;
    private WebEventListener mWebEventListener;

    public JoypleWebClient(Activity activity, WebEventListener listener)
    {
        mActivity = activity;
        mWebEventListener = listener;
    }

    private Intent getAppIntent(String url) throws URISyntaxException
    {
        if (url.startsWith(INTENT_LINK))
        {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

            if (null == intent)
            {
                return null;
            }

            restrictToBrowsable(intent);

            if (null != mActivity.getPackageManager().getLaunchIntentForPackage(intent.getPackage()))
            {
                return intent;
            }

            // 앱이 설치되지 않았다면 market로 이동하도록 예외처리
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(MARKET_LINK + "details?id=" + intent.getPackage()));
            return marketIntent;
        }
        else if (url.startsWith(MARKET_LINK))
        {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (null != intent)
            {
                restrictToBrowsable(intent);
            }
            return intent;
        }

        return null;
    }

    /**
     * Limits an intent that came from web content: only activities accepting the BROWSABLE
     * category can match, the explicit component and selector are cleared so the page cannot pick
     * a target, and URI read, write, persistable and prefix grant flags are removed.
     */
    private static void restrictToBrowsable(Intent intent)
    {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    private LinkType getLinkType(String url)
    {
        if (false == isWebLink(url))
        {
            return LinkType.APP;
        }

        // 여기 들어오는 경우는 http or https 로 시작하는 경우임
        if (JoypleUtil.isServiceDomain(url))
        {
            return LinkType.INNER_WEB_LINK;
        }

        return LinkType.OUTER_WEB_LINK;
    }

    private boolean isWebLink(String url)
    {
        return url.startsWith("http");
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        JoypleLogger.d(TAG + "onPageFinished");
        mWebEventListener.onPageFinished(view, url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        JoypleLogger.d(TAG + "onPageStarted");
        // For an outer link the listener is not told the page started; the load is stopped and
        // handed to an external viewer under request code 15019.
        if (LinkType.OUTER_WEB_LINK == getLinkType(url))
        {
            view.stopLoading();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivityForResult(intent, 15019);
        }
        else
        {
            mWebEventListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // The base class runs first, then the listener; the same order holds for the other error
        // callbacks.
        super.onReceivedError(view, errorCode, description, failingUrl);
        mWebEventListener.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        mWebEventListener.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        JoypleLogger.d(TAG + "onReceivedHttpError");
        super.onReceivedHttpError(view, request, errorResponse);
        mWebEventListener.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        LinkType type = getLinkType(url);

        if (LinkType.INNER_WEB_LINK == type)
        {
            // Returning false lets the WebView load service-domain pages itself.
            return false;
        }
        else if (LinkType.OUTER_WEB_LINK == type)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
            return true;
        }
        else
        {
            try
            {
                // Any exception from parsing the URL or starting the activity is printed and
                // control falls through to return true, so the WebView never loads the link.
                Intent intent = getAppIntent(url);
                mActivity.startActivity(intent);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // A link no app can open is dropped rather than loaded as a page.
        return true;
    }
}
