/*
 * Tests two SDK screens through their views. The customer-service screen loads a web page built
 * from the client secret, the user's uid and the given character info, and closing it reports
 * success. The real-name screen checks its form and registers the name, then finishes with the
 * stored info as its result.
 */
package com.galvano.platform.account.ui;

import com.galvano.platform.Joyple;
import android.view.View;

import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerServiceAndRealNameScreenTest extends ScreenTestBase {
    @Test
    public void customerServicePageShowsTheGivenCharacterAndReturns() {
        loginGuest();
        Pending<Void> closed = new Pending<>();
        Joyple.Auth.ShowCustomerServiceByUI(activity, "Mage", "east", "{}", closed);
        JoypleCustomerServiceActivity screen = started(activity, JoypleCustomerServiceActivity.class);
        assertEquals("Customer support", text(screen, "joyple_customer_service_title_text"));
        String page = shadowOf((android.webkit.WebView) view(screen, "joyple_customer_service_webview")).getLastLoadedUrl();
        // The query starts with the client secret and then the uid; the uid's value is not checked
        // here.
        assertTrue(page, page.startsWith(server.baseUrl() + "/common/customer-service?client_secret=" + CLIENT_SECRET + "&uid="));
        // The empty JSON "{}" passed as user fields appears URL-encoded as %7B%7D.
        assertTrue(page, page.contains("&nickname=Mage&server=east&user_fields=%7B%7D"));

        click(screen, "joyple_customer_service_close_btn");
        deliver(activity, screen);
        assertTrue(closed.get().isSuccess());
    }

    @Test
    public void realNameScreenChecksAndAddsTheName() throws Exception {
        loginGuest();
        Pending<JoypleChineseRealNameInfo> registered = new Pending<>();
        Joyple.Auth.ShowChineseRealNameAuthByUI(activity, registered);
        JoypleChineseRealNameActivity screen = started(activity, JoypleChineseRealNameActivity.class);
        assertEquals("Real-name registration", text(screen, "joyple_realname_title_text"));
        // The last four digits are nanoTime modulo 10000, zero-padded. For example, a time ending
        // in 0042 gives "0042".
        String idNumber = String.format("11010119900307%04d", System.nanoTime() % 10000);
        type(screen, "joyple_realname_id_number_edit", idNumber);
        click(screen, "joyple_realname_confirm_btn");
        // With the name empty, confirm shows the name error while the id-number error stays
        // invisible, so the typed number passed the form's own check.
        assertEquals("Please enter your name.", text(screen, "joyple_realname_name_error_text"));
        assertEquals(View.INVISIBLE, view(screen, "joyple_realname_id_number_error_text").getVisibility());

        type(screen, "joyple_realname_name_edit", "Wang Fang");
        click(screen, "joyple_realname_confirm_btn");
        // A filled-in name lets the confirm register and finish the screen. The result then
        // carries exists 1 and the name as entered.
        waitFor(screen::isFinishing);
        deliver(activity, screen);
        JoypleResult<JoypleChineseRealNameInfo> result = registered.get();
        assertTrue(result.toString(), result.isSuccess());
        JSONObject info = result.getContent().getJsonRawData();
        assertEquals(1, info.getInt("exists"));
        assertEquals("Wang Fang", info.getString("name"));
    }
}
