/*
 * Collects the results of a purchase query. Purchases are kept in the order added. External
 * purchases are keyed by product id, so a later one with the same id replaces the earlier.
 */
package com.galvano.platform.billing.model;

import com.galvano.platform.billing.model.purchase.APurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IabInventory
{

    private List<APurchase> mPurchaseList = new ArrayList<APurchase>();
    private HashMap<String, ExternalPurchase> mExternalPurchaseList = new HashMap<String, ExternalPurchase>();
    
    public void addExternalPurchase(ExternalPurchase purchase) {
        mExternalPurchaseList.put(purchase.getProductId(), purchase);
    }

    public void addPurchase(APurchase item)
    {
        mPurchaseList.add(item);
    }
    
    /**
     * Returns a new list in HashMap order, so adding to it does not change the inventory.
     * getPurchases instead hands out the live list.
     */
    public List<ExternalPurchase> getExternalPurchases() {
        return new ArrayList<ExternalPurchase>(mExternalPurchaseList.values());
    }

    public List<APurchase> getPurchases()
    {
        return mPurchaseList;
    }

}
