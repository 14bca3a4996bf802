/*
 * Common shape for one store product's details. Each subclass maps its store's JSON onto these
 * getters. toString builds a readable dump purely from the getters, so it shows each store's fixed
 * defaults, such as an empty currency or icon.
 */
package com.galvano.platform.billing.model.item.info;

import org.json.JSONObject;

public abstract class AItemInfo {

    public abstract String getProductId();

    public abstract String getItemType();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract double getPrice();

    public abstract String getCurrency();

    public abstract String getCurrencySymbol();

    public abstract double getOriginalPrice();

    public abstract String getIconUrl();

    /**
     * Subclasses build a new JSONObject from their own getters each call; which keys appear varies
     * by store.
     */
    public abstract JSONObject getItemInfo();

    @Override
    public String toString() {
        return "ProductId : " + this.getProductId() + "\n" +
                "ItemType : " + this.getItemType() + "\n" +
                "Title : " + this.getTitle() + "\n" +
                "Description : " + this.getDescription() + "\n" +
                "Price : " + this.getPrice() + "\n" +
                "Currency : " + this.getCurrency() + "\n" +
                "CurrencySymbol : " + this.getCurrencySymbol() + "\n" +
                "OriginalPrice : " + this.getOriginalPrice() + "\n" +
                "IconUrl : " + this.getIconUrl() + "\n";
    }
}
