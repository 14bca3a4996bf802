/*
 * Shows the common server's customer-service page in a web view, building its query from the
 * launch intent's extras. onCreate builds and loads the URL once; onBackPressed walks the web
 * view's own history before leaving. Both ways out set RESULT_OK, so the caller gets the same
 * result from a close and from a back.
 */
package com.galvano.platform.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The customer service page of the common server, shown in a web view. The extras that
 * JoypleAuthImpl.showCustomerServiceView passes (client secret, encrypted user key, language, MCC,
 * character nickname, server and user fields) go to the page as its query. The close button and
 * back both return to the caller.
 */
public class JoypleCustomerServiceActivity extends Activity {
    private static String TAG = JoypleUtil.GetClassTagName(JoypleCustomerServiceActivity.class);
    static final String CUSTOMER_SERVICE_URI = "/customer-service";
    /**
     * The query keys in the order they appear in the URL; each is read from the extras as a
     * string.
     */
    private static final String[] PAGE_PARAMS = {"client_secret", "uid", "lan", "mcc", "nickname", "server", "user_fields"};

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a main context the activity finishes before its layout is set, so mWebView stays
        // null, which onBackPressed checks for.
        if (JoypleGameInfoManager.GetInstance().getMainContext() == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            finish();
            return;
        }

        setContentView(JR.layout("joyple_customer_service"));

        LocalTextView title = (LocalTextView) findViewById(JR.id("joyple_customer_service_title_text"));
        title.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_game_customer_support"));

        RelativeLayout close = (RelativeLayout) findViewById(JR.id("joyple_customer_service_close_btn"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        mWebView = (WebView) findViewById(JR.id("joyple_customer_service_webview"));
        // JavaScript is enabled for the page, and a plain WebViewClient keeps link navigation
        // inside this web view instead of handing it to a browser.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(JoypleServer.getInstance().getCommonServerUrl() + CUSTOMER_SERVICE_URI + "?" + getPageQuery(getIntent().getExtras()));
    }

    private String getPageQuery(Bundle extras) {
        StringBuilder query = new StringBuilder();
        // Every key is written even when absent, as key= with an empty value, e.g. extras holding
        // only lan=ko give client_secret=&uid=&lan=ko&mcc=&nickname=&server=&user_fields=; values
        // are percent-encoded as UTF-8.
        for (String key : PAGE_PARAMS) {
            String value = extras == null ? null : extras.getString(key);
            try {
                query.append(query.length() > 0 ? "&" : "").append(key).append("=")
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return query.toString();
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through pages opened inside the web view; only when there is none
        // does the activity close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
