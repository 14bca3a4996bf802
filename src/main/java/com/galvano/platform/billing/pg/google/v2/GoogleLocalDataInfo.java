/*
 * Holds one in-app request item together with its o object and a save timestamp, so that a
 * purchase can be kept on the device and restored later. The builder path stamps the current time.
 * The JSONObject constructor restores the item, the o object and the stored time from the string
 * that getInfoJson produces, so an entry keeps its first save time across reloads. isDeleteData
 * ages entries by whole days from that time. getUniqID joins the payment key and o's a() value
 * into the key that the cache uses.
 */
package com.galvano.platform.billing.pg.google.v2;

import com.android.billingclient.api.o;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLocalDataInfo {

    private static final String TAG = JoypleUtil.GetClassTagName(GoogleLocalDataInfo.class);

    /**
     * Age limit in whole days; isDeleteData reports an entry as expired only once the day
     * difference is larger than this.
     */
    private static final int DELETE_TERM = 4;
    private ARequestItem mJoypleInAppItem;
    private o mGooglePurchase;
    /**
     * Epoch milliseconds of the first save; the builder path sets it to now, and the JSON path
     * restores it from local_date.
     */
    private long mSaveTime;


    static public Builder newBuilder() {
        return new Builder();
    }


    private GoogleLocalDataInfo(Builder builder) {
        mJoypleInAppItem = builder.joypleInAppItem;
        mGooglePurchase = builder.googlePurchase;
        mSaveTime = System.currentTimeMillis();
    }

    public GoogleLocalDataInfo(JSONObject info) {
        // Rebuilt from the fields ARequestItem.getInfoWithJson wrote.
        JSONObject item = info.optJSONObject("jopyle_inapp");
        mJoypleInAppItem = ARequestItem.createInAppItem(item.optString("user_key"), item.optString("item_type"), item.optString("product_id"),
                item.optInt("product_price"), item.optString("product_name"), item.optString("joyple_developer_payload"));
        mJoypleInAppItem.setPaymentKey(item.optString("payment_key"));
        mSaveTime = info.optLong("local_date");

        try {
            // If this throws JSONException, the empty catch leaves mGooglePurchase null, and the
            // getters then fall back to empty strings.
            mGooglePurchase = new o(info.optString("google_purchase"),
                    info.optString("google_signature"));
        } catch (JSONException e) {
        }
    }

    public boolean isDeleteData() {
        long currentTime = System.currentTimeMillis();

        JoypleLogger.d(TAG + "[ curTime : %d, day : %d ], [saveTime : %d, day :%d ]",
                currentTime,
                TimeUnit.MILLISECONDS.toDays(currentTime),
                mSaveTime,
                TimeUnit.MILLISECONDS.toDays(mSaveTime));

        // Both times are floored to day counts since the epoch before subtracting, so the result
        // turns on day boundaries rather than elapsed hours. For example, saved on day 19000 and
        // checked on day 19004 gives 4, which is not expired, while day 19005 gives 5 > 4, which
        // is expired.
        return (TimeUnit.MILLISECONDS.toDays(currentTime) - TimeUnit.MILLISECONDS.toDays(mSaveTime)) > DELETE_TERM;
    }

    public String getInfoJson() {
        JSONObject json = new JSONObject();

        try {
            // Null members are written as empty strings rather than left out. local_date carries
            // the original save time, so a reload does not reset the entry's age.
            json.put("jopyle_inapp", (mJoypleInAppItem != null) ? mJoypleInAppItem.getInfoWithJson() : "");
            json.put("google_purchase", (mGooglePurchase != null) ? mGooglePurchase.j() : "");
            json.put("google_signature", (mGooglePurchase != null) ? mGooglePurchase.k() : "");
            json.put("local_date", mSaveTime);

        } catch (Exception e) {
        }
        return json.toString();
    }

    public String getUniqID() {
        // Used as the cache key. With payment key P and a() value A this gives "P#A"; with a null
        // o object it gives "P#", which is the form deletePurchaseData(String) looks up.
        return ((mJoypleInAppItem != null) ? mJoypleInAppItem.getPaymentKey() : "") + "#" + ((mGooglePurchase != null) ? mGooglePurchase.a() : "");
    }

    public String getOrderID() {
        return (mGooglePurchase != null) ? mGooglePurchase.a() : "";
    }

    public String getPaymentKey() {
        return (mJoypleInAppItem != null) ? mJoypleInAppItem.getPaymentKey() : "";
    }

    public String getProductID() {
        return (mJoypleInAppItem != null) ? mJoypleInAppItem.getProductId() : "";
    }

    public String getGoogleDeveloperPayload() { return (mJoypleInAppItem != null) ? mJoypleInAppItem.getPGDeveloperPayload() : ""; }

    public long getSaveTime() {
        return mSaveTime;
    }

    public ARequestItem getRequestInappItem() {
        return mJoypleInAppItem;
    }

    public o getGooglePurchase() {
        return mGooglePurchase;
    }


    @Override
    public String toString() {
        return "{\nSaveTime : " + mSaveTime + "\nJoypleInappItem : " + mJoypleInAppItem + "\nGoogle Purchase : " + mGooglePurchase + "\n}";
    }

    /**
     * Collects the item and the o object for the private constructor, which stamps the save time
     * at build.
     */
    public static class Builder {


        private int state;
        private ARequestItem joypleInAppItem;
        private o googlePurchase;


        public Builder state(int state) {
            this.state = state;
            return this;
        }

        public Builder joypleInAppItem(ARequestItem joypleInAppItem) {
            this.joypleInAppItem = joypleInAppItem;
            return this;
        }


        public Builder googlePurchase(o googlePurchase) {
            this.googlePurchase = googlePurchase;
            return this;
        }

        public GoogleLocalDataInfo build() {
            return new GoogleLocalDataInfo(this);
        }
    }

}
