/*
 * Checks PG_JOYPLE billing, where the buy opens a web market page. The test reads the page's
 * parameters, posts them to the stub server itself, and hands the server's answer to the page's
 * JavaScript bridge as a browser would. StoreRoutes.pgPaid decides whether the server reports the
 * payment done, and StoreRoutes.pgProducts holds the catalogue whose price the item details
 * return.
 */
package com.galvano.platform.billing.stores;

import com.galvano.platform.Joyple;
import android.os.Bundle;
import android.webkit.WebView;

import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.webview.JoypleWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stub.server.StoreRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PGJoypleTest extends StoreTestBase {

    @Before
    public void openPg() throws Exception {
        // The price is stored as the text "0.99" inside a publications array; item details must
        // turn it into the number 0.99.
        StoreRoutes.pgPaid = false;
        StoreRoutes.pgProducts.put("gem_100", new JSONObject().put("productId", "gem_100").put("defaultProductName", "100 Gems")
                .put("defaultCurrency", "USD").put("publications", new JSONArray().put(new JSONObject().put("productPrice", "0.99"))));
    }

    /**
     * Plays the browser on the web market page the SDK opened: posts the page's parameters to its
     * URL and hands the page's answer to the page's bridge.
     */
    private JoypleResult<String> buyOnTheWebMarket() throws Exception {
        Pending<String> buy = startBuy("gem_100", "");
        waitFor(() -> buy.answered() || shadowOf(activity).peekNextStartedActivityForResult() != null);
        JoypleWebViewActivity market = startedActivity(JoypleWebViewActivity.class);

        // Each parameter becomes key=value with the value URL-encoded, and every pair ends with
        // '&', so two parameters a=1 and b=2 give "a=1&b=2&".
        Bundle params = market.getIntent().getBundleExtra("parmas");
        StringBuilder form = new StringBuilder();
        for (String key : params.keySet()) {
            form.append(key).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8")).append('&');
        }
        HttpURLConnection page = (HttpURLConnection) new URL(market.getIntent().getStringExtra("joyple_webview_url")).openConnection();
        // setDoOutput makes HttpURLConnection send the form as a POST body to the page's URL.
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        try (InputStream in = page.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole answer is read before decoding as UTF-8, so multi-byte characters are not
            // split.
            in.transferTo(bytes);
            answer = bytes.toString("UTF-8");
        }

        // The WebView's id is looked up by resource name, and the bridge object registered under
        // "JoypleData" is found through the shadow WebView.
        WebView webView = market.findViewById(market.getResources().getIdentifier("joyple_webview_content", "id", market.getPackageName()));
        Object bridge = shadowOf(webView).getJavascriptInterface("JoypleData");
        Method joypleResponse = bridge.getClass().getMethod("joypleResponse", String.class);
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        joypleResponse.setAccessible(true);
        joypleResponse.invoke(bridge, answer);
        // Idling runs any work the bridge call queued on the main looper; after that the page must
        // already be finishing before its result is delivered.
        ShadowLooper.idleMainLooper();
        assertTrue(market.isFinishing());
        deliverResult(market);
        return buy.get();
    }

    @Test
    public void initItemDetailsAndThePagesFailureReachTheCaller() throws Exception {
        JoypleResult<Void> init = initBilling(Market.PG_JOYPLE);
        assertTrue(init.toString(), init.isSuccess());

        JoypleResult<List<AItemInfo>> items = await(cb -> Joyple.Billing.QueryInventory(false, Arrays.asList("gem_100", "gem_999"), cb));
        assertEquals(1, items.getContent().size());
        // gem_999 is unknown to the stub server, so one item is returned.
        assertEquals(0.99, items.getContent().get(0).getPrice(), 0.0);

        JoypleResult<String> buy = buyOnTheWebMarket();
        // The page's failure code and message reach the caller as the stub server gave them.
        assertEquals(StoreRoutes.PG_NOT_PAID, buy.getErrorCode());
        assertEquals("PG_PAYMENT_NOT_COMPLETED", buy.getErrorMessage());
    }

    @Test
    public void aCompletedPageSavesTheReceipt() throws Exception {
        assertTrue(initBilling(Market.PG_JOYPLE).isSuccess());
        StoreRoutes.pgPaid = true;

        JoypleResult<String> buy = buyOnTheWebMarket();
        assertTrue(buy.toString(), buy.isSuccess());
        assertEquals("gem_100", savedProduct(buy.getContent()));
    }
}
