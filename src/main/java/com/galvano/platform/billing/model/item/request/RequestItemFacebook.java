/*
 * Facebook request: a one-time USD purchase that always passes the check. Its market payload is
 * built from the shared keys plus the product's currency and price when product info is present.
 */
package com.galvano.platform.billing.model.item.request;

import com.galvano.platform.billing.model.eMoneyType;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

public class RequestItemFacebook extends ARequestItem
{
    public RequestItemFacebook(String userKey, String itemType, String productId, String name, int price, String gameDeveloperPayload)
    {
        super(userKey, "inapp", productId, name, price, gameDeveloperPayload);
    }

    public RequestItemFacebook(String userKey, boolean isSubscription, String productId, String name, int price, String gameDeveloperPayload)
    {
        super(userKey, false, productId, name, price, gameDeveloperPayload);
    }

    @Override
    public InAppItemResult getCreateResult()
    {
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
        // The payment key must be set first, because new StringBuilder(null) throws
        // NullPointerException. For example, payment key pk1, user u1 and product sku1 give
        // pk1#u1#sku1.
        StringBuilder developerPayload = new StringBuilder(getPaymentKey()).append("#").append(getUserKey()).append("#").append(getProductId());
        AItemInfo iteminfo = getPGItemInfo();

        // Adds #currency#price only when product info is attached, so the payload differs before
        // and after setPGItemInfo.
        if (iteminfo != null) developerPayload.append("#").append(iteminfo.getCurrency()).append("#").append(iteminfo.getPrice());
        return developerPayload.toString();
    }

    @Override
    public Market getMarket()
    {
        return Market.FACEBOOK_CLOUD;
    }

    @Override
    public JSONObject toExtraJSON()
    {
        // No extra JSON, so toExtraJSONString holds only the game payload.
        return null;
    }
}
