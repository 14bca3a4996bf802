package com.galvano.platform.billing.pg.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoAmazon;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Receives Amazon IAP callbacks and hands the results to amazonIapManager or to the static
 * callbacks on AmazonIabService. mQueryInventoryListener and mPurChasesCallback are called without
 * a null check, so they must be set before the matching request is made.
 */
public class AmazonPurchasingListener implements PurchasingListener {

    private final AmazonIapManager amazonIapManager;
    private static final String TAG = JoypleUtil.GetClassTagName(AmazonPurchasingListener.class);
    /**
     * Building a listener activates the manager it is given, so every instance starts with an
     * active manager.
     */
    public AmazonPurchasingListener(AmazonIapManager amazonIapManager) {
        super();
        this.amazonIapManager = amazonIapManager;
        amazonIapManager.activate();
    }

    /**
     * The holder class is only initialised on the first call, and JVM class initialisation runs it
     * once. JoypleGameInfoManager must already have a main context at that point.
     */
    public static AmazonPurchasingListener getInstance() {
        return AmazonPurchasingListenerHolder.instance;
    }

    public AmazonIapManager getAmazonIapManager() {
        return amazonIapManager;
    }

    /**
     * This is the callback for {@link PurchasingService#getProductData}. For each
     * SKU, an instance of the {@link Product} class is returned if the SKU was available to be purchased. 리턴은 각 제품 SKU에 대한 {@link Product}로 정의하고 있다고 생각
     *
     * @param response Object containing the product data associated with this request.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        JoypleLogger.d(TAG + " onProductDataResponse getRequestStatus:::" + status);
        JoypleLogger.d(TAG + " onProductDataResponse" + response.getUnavailableSkus().toString());
        // Logging only. A JSONException is ignored so that status handling below still runs.
        try {
            JoypleLogger.d(TAG + " onProductDataResponse productDataResponse.toJSON():::" + String.valueOf(response.toJSON()));
        } catch ( JSONException e ) {
        }

        switch (status) {
            case SUCCESSFUL:
                Map<String, Product> validProductMap = response.getProductData();
                // Without the recorded input SKUs the result cannot be built, so the query fails
                // with -4001.
                if(AmazonIabService.mQueryInventoryInputSKUs == null) {
                    AmazonIabService.mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-4001, "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS"));
                    return;
                }
                List<AItemInfo> tmpList = new ArrayList<AItemInfo>();
                // Result order follows the requested SKU list, not the response map. SKUs that
                // Amazon did not return are skipped, so success can carry an empty list. For
                // example, a request for a, b and c where Amazon returns a and c gives the list a,
                // c.
                for(String sku : AmazonIabService.mQueryInventoryInputSKUs) {
                    Product product = validProductMap.get(sku);
                    JoypleLogger.d(TAG + " onProductDataResponse validProductMap size:::" + validProductMap.size());
                    if(product != null){
                        try {
                            // A product whose text cannot be parsed into ItemInfoAmazon is dropped
                            // alone; the other SKUs are still returned.
                            ItemInfoAmazon item = new ItemInfoAmazon(product.toString());
                            tmpList.add(item);
                        } catch (JSONException e) {
                        }
                    }
                }
                AmazonIabService.mQueryInventoryListener.onResult(JoypleResult.GetSuccessResult(tmpList));

                break;
            case FAILED:
            case NOT_SUPPORTED:
                AmazonIabService.mQueryInventoryListener.onResult(JoypleResult.GetFailResult(-4002, "AMAZON_ERROR_GETPRODUXTDATA_FAIL"));
                break;
            // Any other status sends no result to mQueryInventoryListener.
            default:
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#purchase}. If a {@link Receipt}
     * is available, it represents a successful purchase. If the request status
     * is FAILED, NOT_SUPPORTED, or INVALID_SKU, there was an error and the user
     * should not be entitled to any goods.
     *
     * @param response Object containing the receipt data associated with this request.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        JoypleLogger.d(TAG + " onPurchaseResponse getRequestStatus:::" + status);
        // Failures reach mPurChasesCallback as -4005 (already purchased), -4006 (invalid SKU) or
        // -4007 (failed or not supported). A status not listed sends nothing.
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();

                JoypleLogger.d(TAG + " onPurchaseResponse receipt json:::" + String.valueOf(receipt.toJSON()));
                JoypleLogger.d(TAG + " onPurchaseResponse response.getUserData().toJSON():::" + String.valueOf(response.getUserData().toJSON()));
                JoypleLogger.d(TAG + " onPurchaseResponse notifyFullfillment call!!!!!");
                // Set the current user's Amazon user id and marketplace.
                String userID = response.getUserData().getUserId();
                String marketPlace =response.getUserData().getMarketplace();
                JoypleLogger.d(TAG + " onPurchaseResponse current [userID]:::" + userID + "[marketPlace]:::" +marketPlace );
                // Stored before handleReceipt, so the manager already holds this purchase's user
                // and marketplace when it handles the receipt.
                amazonIapManager.setAmazonUserID(userID,marketPlace);
                // false here and true in onPurchaseUpdatesResponse let handleReceipt tell a direct
                // purchase response from a purchase update.
                amazonIapManager.handleReceipt(receipt,response.getUserData(),false);
                break;
            case ALREADY_PURCHASED:
                JoypleLogger.d(TAG + " onPurchaseResponse: already purchased, should never get here for a consumable.");
                AmazonIabService.mPurChasesCallback.onResult(JoypleResult.GetFailResult(-4005,"AMAZON_ERROR_PURCHASE_ALREADY_PURCHASED"));
                break;
            case INVALID_SKU:
                JoypleLogger.d(TAG + " onPurchaseResponse: invalid SKU! onProductDataPesponse should have disabled buy button already.");
                AmazonIabService.mPurChasesCallback.onResult(JoypleResult.GetFailResult(-4006,"AMAZON_ERROR_PURCHASE_INVAILD_SKU"));
                break;
            case FAILED:
            case NOT_SUPPORTED:
                JoypleLogger.d(TAG + " onPurchaseResponse: failed so remove purchase request form local storage");
                AmazonIabService.mPurChasesCallback.onResult(JoypleResult.GetFailResult(-4007,"AMAZON_ERROR_PURCHASE_DAFAULT_FAIL"));
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getPurchaseUpdates}. For each SKU
     * that the customer has purchased, the developer should entitle the user. If the
     * customer has cancelled an entitlement, or it otherwise needs to be revoked, the
     * SKU will be returned in the revoked SKU set.
     *
     * @param response Object containing the user's past purchases and cancelled
     * entitlements.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        JoypleLogger.d(TAG + " onPurchaseUpdatesResponse getRequestStatus:::" + status);
        try {
            JoypleLogger.d(TAG + " onPurchaseUpdatesResponse purchaseUpdatesResponse.toJSON():::" + String.valueOf(response.toJSON()));
        } catch ( JSONException e ) {
        }

        switch (status) {
            case SUCCESSFUL:
                amazonIapManager.setAmazonUserID(response.getUserData().getUserId(),response.getUserData().getMarketplace());
                List<Receipt> receipts = response.getReceipts();
                // A null or empty receipt list handles nothing but still checks for more pages.
                if (receipts != null && receipts.size() > 0 ) {
                    for (final Receipt r : receipts) {
                        amazonIapManager.handleReceipt(r, response.getUserData(), true);
                    }
                }
                // Passing false asks only for updates after the last position rather than
                // restarting. Each further page arrives back in this method.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            // No callback is sent and the stored user id is left unchanged.
            case FAILED:
            case NOT_SUPPORTED:
                break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getUserData}. Gets the
     * Amazon user id and marketplace of current user.  If the
     * request status is FAILED, or NOT_SUPPORTED, only the old data, if any, is
     * valid where there is no current user.
     *
     * @param userDataResponse Object containing the user's Amazon user id and marketplace.
     */
    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        JoypleLogger.d(TAG + " onUserDataResponse status:::" + status);
        try {
            JoypleLogger.d(TAG + " onUserDataResponse userDataResponse.toJSON():::" + String.valueOf(userDataResponse.toJSON()));
        } catch ( JSONException e ) {
        }

        switch (status) {
            case SUCCESSFUL:
                // Set the current user's Amazon user id and marketplace
                String userID = userDataResponse.getUserData().getUserId();
                String marketPlace =userDataResponse.getUserData().getMarketplace();
                JoypleLogger.d(TAG + " onUserDataResponse current [userID]:::" + userID + "[marketPlace]:::" +marketPlace );
                amazonIapManager.setAmazonUserID(userID,marketPlace);
                break;
            case FAILED:
            case NOT_SUPPORTED:
                // We were unable to get the user data.
                JoypleLogger.d(TAG + " onUserDataResponse failed, status code is " + status);
                // Set the current user's Amazon user id and marketplace to null
                amazonIapManager.setAmazonUserID(null, null);
                break;
        }
    }

    /**
     * Creates the manager from the main context of JoypleGameInfoManager on first access.
     */
    private static final class AmazonPurchasingListenerHolder {
        public static AmazonPurchasingListener instance = new AmazonPurchasingListener(new AmazonIapManager(JoypleGameInfoManager.GetInstance().getMainContext()));
    }
}
