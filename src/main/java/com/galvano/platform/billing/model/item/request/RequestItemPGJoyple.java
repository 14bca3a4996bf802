/*
 * PG Joyple request: a one-time USD purchase that always passes the check and has no market
 * payload or extra JSON. Only the shared fields and the game payload reach getInfoWithJson and
 * toExtraJSONString.
 */
package com.galvano.platform.billing.model.item.request;

import com.galvano.platform.billing.model.eMoneyType;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

public class RequestItemPGJoyple extends ARequestItem
{
    public RequestItemPGJoyple(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
    {
        // Forces "inapp", whatever type is requested.
        super(userKey, "inapp", productId, name, price, gameDeveloperPayload);
    }

    public RequestItemPGJoyple(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload)
    {
        super(userKey, false, productId, name, price, gameDeveloperPayload);
    }

    @Override
    public InAppItemResult getCreateResult()
    {
        // Always code 0; nothing is checked, not even the product info.
        return new InAppItemResult(0, "");
    }

    @Override
    public eMoneyType getMoneyType()
    {
        return eMoneyType.USD;
    }

    @Override
    public String getPGDeveloperPayload()
    {
        // PgJoyple no set PgDeveloperPayload
        return "";
    }

    @Override
    public Market getMarket()
    {
        return Market.PG_JOYPLE;
    }

    @Override
    public JSONObject toExtraJSON()
    {
        // A null here makes toExtraJSONString start from an empty object.
        return null;
    }
}
