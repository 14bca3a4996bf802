/*
 * One shared Converter parses each plugin answer into a Response. It copies the identifier and the
 * result's code, message, txid and receipt, then adds one Response.Product for each entry of the
 * "product" array. A parse failure anywhere ends in null rather than a partial Response.
 */
package com.galvano.platform.billing.pg.oneStore.helper;

import com.galvano.platform.billing.pg.oneStore.pdu.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the plugin's JSON answers into {@link Response} objects.
 */
public class ConverterFactory {
    /**
     * Converter keeps no state, so one instance serves every caller.
     */
    private static final Converter sConverter = new Converter();

    public static Converter getConverter() {
        return sConverter;
    }

    public static class Converter {
        /**
         * Returns null for text that is not a JSON object with a "result".
         */
        public Response fromJson(String json) {
            try {
                JSONObject object = new JSONObject(json);
                // Unparsable text, or a "result" that is missing or not an object, throws here and
                // makes fromJson return null.
                JSONObject result = object.getJSONObject("result");
                Response response = new Response();
                response.identifier = object.optString("identifier");
                // optString returns "" for missing fields, so these strings are never null.
                response.result.code = result.optString("code");
                response.result.message = result.optString("message");
                response.result.txid = result.optString("txid");
                response.result.receipt = result.optString("receipt");
                JSONArray products = result.optJSONArray("product");
                for (int i = 0; products != null && i < products.length(); i++) {
                    // A single non-object entry throws and discards the whole answer.
                    JSONObject item = products.getJSONObject(i);
                    Response.Product product = new Response.Product();
                    product.id = item.optString("id");
                    product.name = item.optString("name");
                    product.kind = item.optString("kind");
                    // A missing or non-numeric price becomes 0, and a missing validity also
                    // becomes 0.
                    product.price = item.optDouble("price", 0);
                    product.validity = item.optInt("validity");
                    response.result.product.add(product);
                }
                return response;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
