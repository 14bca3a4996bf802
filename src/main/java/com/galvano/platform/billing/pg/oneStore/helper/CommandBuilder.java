/*
 * Each public method picks a Command and decides whether an action or product ids go in, then
 * hands off to build, which assembles the nested JSON and returns it as text. Callers get null
 * when assembly fails.
 */
package com.galvano.platform.billing.pg.oneStore.helper;

import com.galvano.platform.billing.pg.oneStore.pdu.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON command requests of the ONE store IAP plugin:
 * {"method": ..., "param": {"appid": ..., "product_id": [...], "action": ...}}.
 */
public class CommandBuilder {

    public String requestProductInfo(String appId) {
        // Product info carries only the app id, so its param has no product_id key.
        return build(Command.request_product_info, appId, null, null);
    }

    public String requestPurchaseHistory(String appId, String[] productIds) {
        return build(Command.request_purchase_history, appId, null, productIds);
    }

    public String chnageProductProperties(String appId, String action, String[] productIds) {
        return build(Command.change_product_properties, appId, action, productIds);
    }

    public String checkPurchasability(String appId, String[] productIds) {
        return build(Command.check_purchasability, appId, null, productIds);
    }

    private String build(Command command, String appId, String action, String[] productIds) {
        try {
            // org.json's put drops a null value, so a null appId leaves "appid" out. For example,
            // checkPurchasability("app", {"p1"}) yields
            // {"method":"check_purchasability","param":{"appid":"app","product_id":["p1"]}}. A
            // null action or null ids omit their keys, while an empty id array is still written as
            // [].
            JSONObject param = new JSONObject().put("appid", appId);
            if (action != null) {
                param.put("action", action);
            }
            if (productIds != null) {
                JSONArray ids = new JSONArray();
                for (String productId : productIds) {
                    ids.put(productId);
                }
                param.put("product_id", ids);
            }
            return new JSONObject().put("method", command.method()).put("param", param).toString();
        } catch (JSONException e) {
            // Callers must check for null.
            return null;
        }
    }
}
