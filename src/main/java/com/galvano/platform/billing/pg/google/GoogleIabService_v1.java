/*
 * Wraps a billing client behind the IIabService interface: it connects the client, looks up
 * product details, lists owned purchases, starts purchases and consumes them, reporting each
 * outcome through a JoypleResultCallback. Every client call runs through executeServiceRequest,
 * which reconnects first when the connection flag is down, and connection work is posted to the UI
 * thread. Product lookups of more than 20 ids may be split into 20-id chunks sent at once, with
 * the partial lists merged when the last reply arrives. A purchase is started by buyItem, which
 * stores the item and callback in fields that onPurchasesUpdated later reads and clears.
 */
package com.galvano.platform.billing.pg.google;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.billing.GoogleExternalPayment;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabPurchase;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;
import com.galvano.platform.billing.JoypleInAppItem;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.google.v1.api.BillingClient;
import com.galvano.platform.billing.pg.google.v1.api.BillingClientStateListener;
import com.galvano.platform.billing.pg.google.v1.api.BillingFlowParams;
import com.galvano.platform.billing.pg.google.v1.api.ConsumeResponseListener;
import com.galvano.platform.billing.pg.google.v1.api.Purchase;
import com.galvano.platform.billing.pg.google.v1.api.PurchasesUpdatedListener;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetails;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetailsParams;
import com.galvano.platform.billing.pg.google.v1.api.SkuDetailsResponseListener;
import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the client's PurchasesUpdatedListener, so purchase results arrive in
 * onPurchasesUpdated rather than through the buyItem call.
 */
public class GoogleIabService_v1 implements IIabService, PurchasesUpdatedListener {

	private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabService_v1.class);

	/**
	 * Built on the UI thread in the constructor, so it can still be null just after construction
	 * when the constructor ran on another thread; set to null again by stopIabService.
	 */
	private BillingClient mBillingClient;
	private Activity mActivity;

	/**
	 * Guards mAsyncInProgress and mAsyncOperation; only the parallel product lookup sets the flag,
	 * and the parallel lookup and onPurchasesUpdated clear it.
	 */
	private final Object mAsyncInProgressLock = new Object();
	boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";

	/**
	 * Stays -1 until the first setup reply, then holds the latest setup response code, where 0
	 * means success.
	 */
	private int mBillingClientResponseCode = -1;

	/**
	 * Set only by a setup reply of 0 and cleared on disconnect; executeServiceRequest reads it to
	 * decide whether to reconnect.
	 */
	private boolean mIsServiceConnected;

	// 상품 정보 병렬 조회 상태
	private int mRequestItemInfoSize = 0;
	/**
	 * Count of chunk replies received in the current parallel lookup, recreated for each lookup.
	 */
	private AtomicInteger mGetItemInfoCnt;
	/**
	 * Holds one list per successful chunk; its capacity equals the chunk count, and each chunk
	 * puts at most once, so put does not block.
	 */
	private BlockingQueue<List<IabSkuDetails>> mReceviceItemList;
	/**
	 * Zero while all chunks succeed; a failing chunk stores its error code here, and a later
	 * failure overwrites an earlier one.
	 */
	private AtomicInteger mRequestResponseCode;

	// 단말 전체 메모리 (MB)
	private long mTotalRAM = 0;

	/**
	 * Item and callback of the purchase in flight, kept until onPurchasesUpdated reports on them
	 * and nulls both.
	 */
	private JoypleInAppItem mRequestItem;
	private JoypleResultCallback<IabPurchase> mPurchaseCallback;

	public GoogleIabService_v1(Activity activity) {
		mActivity = activity;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBillingClient = BillingClient.newBuilder(mActivity).setListener(GoogleIabService_v1.this).build();
			}
		});

		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);

		if (activityManager != null) {
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// Converts bytes to whole megabytes, for example 3221225472 / 1048576 = 3072; stays 0
			// when no ActivityManager is available, which keeps parallel lookups off.
			mTotalRAM = memoryInfo.totalMem/(1024 * 1024); // Bytes To Megabyte
		}
	}

	@Override
	public boolean isIabServiceInitialized() {
		// Requires both a successful setup code and a live connection, since a disconnect clears
		// the flag but leaves the last code at 0.
		return mBillingClientResponseCode == 0 && mIsServiceConnected;
	}

	@Override
	public void startIabService(final JoypleResultCallback<Void> callback) {
		// The result depends only on the setup response code: 0 gives success, and any other code
		// is passed back as the failure code.
		startServiceConnection(new Runnable() {
			@Override
			public void run() {
				if (mBillingClientResponseCode != 0) {
					callback.onResult(JoypleResult.getFailResult(mBillingClientResponseCode, "Google Error ( " + mBillingClientResponseCode + " )"));
				} else {
					callback.onResult(JoypleResult.getSuccessResult());
				}
			}
		});
	}

	private void startServiceConnection(final Runnable executeOnSuccess)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The listener's setup callback runs the given Runnable whatever the response
				// code, so callers that need success must check mBillingClientResponseCode
				// themselves.
				mBillingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(int billingResponse) {
						JoypleLogger.d(TAG + "Setup finished. Response code: " + billingResponse);

						if (billingResponse == 0) {
							mIsServiceConnected = true;
						}

						// Recorded for every reply, including failures, so isIabServiceInitialized
						// and startIabService see the latest outcome.
						mBillingClientResponseCode = billingResponse;

						if (executeOnSuccess != null) {
							executeOnSuccess.run();
						}
					}
					@Override
					public void onBillingServiceDisconnected() {
						mIsServiceConnected = false;

					}
				});
			}
		});
	}

	private void executeServiceRequest(Runnable runnable) {
		if (mIsServiceConnected) {
			// Runs synchronously on the caller's thread when connected; otherwise the request
			// waits for the setup reply and runs from the setup callback.
			runnable.run();
		} else {
			// If billing service was disconnected, we try to reconnect 1 time.
			startServiceConnection(runnable);
		}
	}

	@Override
	public void stopIabService() {
		JoypleLogger.d(TAG + "Destroying GoogleIabService.");

		// Ends and drops the client only when it reports ready; otherwise the client reference is
		// kept.
		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}

	@Override
	public void requestItemDetails(boolean isSubscription, List<String> productIds, final JoypleResultCallback<List<IabSkuDetails>> callback)
	{
		// Picks between one request for the whole list and chunked requests sent together, based
		// on list size and device memory.
		if (enableParallelItemDetal(productIds))
		{
			queryItemDetailsWithParallel(isSubscription, productIds, callback);
		}
		else
		{
			queryItemDetailsWithSerial(isSubscription, productIds, callback);
		}
	}

	// 상품 정보 조회 LOOP 돌지 결정
	private boolean enableParallelItemDetal(List<String> productIds) {

		// Parallel mode needs more than 20 ids (a null list also qualifies), a manufacturer name
		// without the excluded substring, and more than 2100 MB of RAM; for example, 45 ids on a
		// 3072 MB device give true.
		boolean isEnable = false;
		// 20개 초과일 경우 Memory 에 따라 Parallel 처리
		if (productIds == null || productIds.size() > 20)
		{
			String manufacturer = Build.MANUFACTURER;
			if (!manufacturer.toLowerCase().contains("huawei"))
			{
				JoypleLogger.w(TAG + "Memory : " + mTotalRAM);
				if (mTotalRAM > 2100L) {
					isEnable = true;
				}
			}
		}

		return isEnable;
	}

	// 상품정보요청 Parallel 처리
	private void queryItemDetailsWithParallel(boolean isSubscription, List<String> productIds, final JoypleResultCallback<List<IabSkuDetails>> callback) {
		try {
			// Only one parallel lookup may run at a time; a second call fails at once with error
			// code 3 and sends no requests.
			flagStartAsync("queryItemDetails");
		} catch (IabAsyncInProgressException e) {
			callback.onResult(JoypleResult.getFailResult(e.getErrorCode(), e.getErrorMessage()));
			return;
		}

		executeServiceRequest(new Runnable() {
			public void run() {

				JoypleLogger.w(TAG + "Start ");
				int total = 0;
				List<ArrayList<String>> requestArrlist = new ArrayList<ArrayList<String>>();

				// Splits the ids into full chunks of 20 plus one remainder chunk; for 45 ids,
				// threadCnt is 2 and remainCnt is 5, giving chunks for indexes 0 to 19, 20 to 39
				// and 40 to 44.
				int threadCnt = (productIds.size() / 20);
				int remainCnt = productIds.size() % 20;

				// 상품 ID 목록을 20개 단위로 나누어 요청 목록을 만듭니다.
				for (int index = 0; index < threadCnt; index++)
				{
					List<String> parallelCntList = new ArrayList<String>();
					int startIndex =  index * 20;

					for (String productId : productIds.subList(startIndex, startIndex + 20))
					{
						parallelCntList.add(productId);
					}

					ArrayList<String> skuDetailsList = new ArrayList<>();
					for (String item : parallelCntList)
					{
						skuDetailsList.add(item);
					}

					requestArrlist.add(skuDetailsList);
				}

				if (remainCnt != 0)
				{
					List<String> parallelCntList = new ArrayList<String>();
					int startIndex =  threadCnt * 20;

					for (String productId : productIds.subList(startIndex, startIndex + remainCnt))
					{
						parallelCntList.add(productId);
					}

					ArrayList<String> skuDetailsList = new ArrayList<>();
					for (String item : parallelCntList)
					{
						skuDetailsList.add(item);
					}

					requestArrlist.add(skuDetailsList);
				}

				// Shared counters and the queue are reset before any chunk request is sent, so the
				// replies of this lookup all use the same objects.
				mRequestItemInfoSize = requestArrlist.size();
				mGetItemInfoCnt = new AtomicInteger(0);
				mRequestResponseCode = new AtomicInteger(0);
				mReceviceItemList = new ArrayBlockingQueue<List<IabSkuDetails>>(mRequestItemInfoSize);

				for (ArrayList<String> productList : requestArrlist)
				{
					total++;
					JoypleLogger.w(TAG + "Run ItemDetail Thread Cnt : " + total);

					// Each chunk reuses the serial lookup, so each chunk's reply comes back as its
					// own callback.
					queryItemDetailsWithSerial(isSubscription, productList, new JoypleResultCallback<List<IabSkuDetails>>()
					{
						@Override
						public void onResult(JoypleResult<List<IabSkuDetails>> result)
						{
							if (!result.isSuccess())
							{
								JoypleLogger.w(TAG + "Error : " +  result.getErrorCode());
								mRequestResponseCode.set(result.getErrorCode());
							}
							else
							{
								// A success with no content adds nothing to the queue but still
								// counts toward completion below.
								if(result.getContent() == null)
								{
									JoypleLogger.w(TAG + "Error : " +  result.getErrorCode());
								}
								else
								{
									JoypleLogger.w(TAG + "가져온 아이템 갯수 : " + result.getContent().size());
									try
									{
										mReceviceItemList.put(result.getContent());
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								}
							}

							// Every reply, success or failure, increments the counter exactly
							// once, so the merge step runs once, when the third of three chunk
							// replies arrives.
							int cnt = mGetItemInfoCnt.incrementAndGet();
							JoypleLogger.w(TAG + "total : " + cnt);
							if (cnt == mRequestItemInfoSize)
							{
								// 응답이 하나라도 실패할경우 실패 처리
								if (mRequestResponseCode.get() != 0)
								{
									mReceviceItemList = null;
									flagEndAsync();
									callback.onResult(JoypleResult.getFailResult(mRequestResponseCode.get(), "Google Error ( " + mRequestResponseCode.get() + " )"));
								}
								else
								{
									List<IabSkuDetails> iabSkuDetails = new ArrayList<>();

									// The merged order follows queue order, which is the order the
									// chunk replies arrived, not the order of the ids.
									while(!mReceviceItemList.isEmpty())
									{
										iabSkuDetails.addAll(mReceviceItemList.poll());
									}

									mReceviceItemList = null;
									// The async flag is cleared before the callback runs, so the
									// callback can start another parallel lookup.
									flagEndAsync();
									callback.onResult(JoypleResult.getSuccessResult(iabSkuDetails));
								}
							}
						}
					});
				}
			}
		});
	}


	// 상품정보요청 순차적 처리
	private void queryItemDetailsWithSerial(boolean isSubscription, List<String> productIds, final JoypleResultCallback<List<IabSkuDetails>> callback) {
		executeServiceRequest(new Runnable() {
			public void run() {
				SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
				// The product ids are sent to the client as a single request.
				builder.setSkusList(productIds);
				// 조회 sku type 설정
				if (isSubscription) {
					builder.setType("subs");
				} else {
					builder.setType("inapp");
				}

				// 정보 조회 요청
				mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
						// 요청에 실패하면 에러 반환
						if (responseCode != 0) {
							// A nonzero response code is passed back unchanged as the failure
							// code.
							callback.onResult(JoypleResult.getFailResult(responseCode, "Google Error ( " + responseCode + " )"));
						} else {
							List<IabSkuDetails> iabSkuDetails = new ArrayList<>();

							// A null list from the client yields a successful empty result.
							if (skuDetailsList != null) {
								for (SkuDetails skuDetails : skuDetailsList)
								{
									try {
										iabSkuDetails.add(new IabSkuDetails(skuDetails.getType(), skuDetails.getOriginalJson()));
									} catch (JSONException e) {
										// An entry whose JSON cannot be parsed is left out, and
										// the rest still succeed.
										e.printStackTrace();
									}
								}
							}

							callback.onResult(JoypleResult.getSuccessResult(iabSkuDetails));
						}
					}
				});
			}
		});
	}

	@Override
	public void requestPurchase(final JoypleResultCallback<IabInventory> callback) {
		executeServiceRequest(new Runnable() {
			public void run() {

				long t = System.currentTimeMillis();
				// This query is synchronous, so the elapsed time logged below is the time spent
				// blocked on it.
				Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("inapp");
				JoypleLogger.i(TAG + "Querying purchases elapsed time: " + (System.currentTimeMillis() - t) + "ms");

				// A failed one-time-product query fails the whole request, and subscriptions are
				// not queried.
				if (purchasesResult.getResponseCode() != 0) {
					String errorMessage = "queryPurchases() got an error response code : " + purchasesResult.getResponseCode();

					JoypleLogger.w(TAG + errorMessage);
					callback.onResult(JoypleResult.getFailResult(purchasesResult.getResponseCode(), errorMessage));
				} else {
					IabInventory inventory = new IabInventory();

					// The inventory receives each owned one-time product, tagged with the "inapp"
					// type and carrying its JSON and signature.
					for (Purchase purchase : purchasesResult.getPurchasesList()) {
						try {
							JoypleLogger.i(TAG + "Not Consume purchases Item Info : " + purchase.toString());
							IabPurchase iabPurchase = new IabPurchase();
							iabPurchase.setGoogle("inapp", purchase.getOriginalJson(), purchase.getSignature());
							inventory.addPurchase(iabPurchase);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (areSubscriptionsSupported()) {
						Purchase.PurchasesResult subPurchasesResult = mBillingClient.queryPurchases("subs");

						// A failed or empty subscription query is only logged; the inventory with
						// one-time products still returns as success.
						if (subPurchasesResult.getResponseCode() == 0 && subPurchasesResult.getPurchasesList() != null) {
							for (Purchase subPurchase : subPurchasesResult.getPurchasesList()) {
								try {
									JoypleLogger.i(TAG + "Subscription purchases Item Info : " + subPurchase.toString());
									IabPurchase iabPurchase = new IabPurchase();
									iabPurchase.setGoogle("subs", subPurchase.getOriginalJson(), subPurchase.getSignature());
									inventory.addPurchase(iabPurchase);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							JoypleLogger.e(TAG + "Got an error response trying to query subscription purchases");
						}
					}

					callback.onResult(JoypleResult.getSuccessResult(inventory));
				}
			}
		});
	}

	@Override
	public void buyItem(final Activity activity, final JoypleInAppItem item, JSONObject extraJson, final JoypleResultCallback<IabPurchase> callback) {
		executeServiceRequest(new Runnable() {
			public void run() {
				// Stored before the flow starts because the outcome arrives later in
				// onPurchasesUpdated, which needs both the item and the callback.
				mRequestItem = item;
				mPurchaseCallback = callback;

				// The developer payload is payment key, login user key and product id joined by
				// "#", for example "P100#U7#gem_10".
				StringBuilder userPurchaseData = new StringBuilder(mRequestItem.getPaymentKey());
				userPurchaseData.append("#");
				userPurchaseData.append(Profile.getLoginUserKey());
				userPurchaseData.append("#");
				userPurchaseData.append(item.getProductId());

				String loginType = JoypleSharedPreferenceManager.getLoginType(GameInfoManager.GetInstance().GetMainContext());
				if (!TextUtils.isEmpty(loginType))
				{
					AuthType authType = AuthType.valueOf(loginType);
					JoypleLogger.d(TAG + "user_purchase_data authType : " + authType);

					// For one login type, "#", the type's login name, "#" and the stored player id
					// are appended, giving six "#"-separated parts in total.
					if (authType == AuthType.KAKAO)
					{
						userPurchaseData.append("#");
						userPurchaseData.append(authType.getLoginType()).append("#").append(GameInfoManager.GetInstance().GetKakaoPlayerId());
					}
				}

				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
						.setSku(item.getProductId())
						.setType(item.getItemType())
						.setDeveloperPayload(userPurchaseData.toString())
						.build();
				// The flow is launched on the Activity given to the constructor, not on the
				// activity argument.
				mBillingClient.launchBillingFlow(mActivity, flowParams);
			}
		});
	}

	@Override
	public void consume(final IabPurchase purchase, final JoypleResultCallback<Void> callback) {
		executeServiceRequest(new Runnable() {
			public void run() {
				// Consumption uses the purchase token; the reply reports the response code and
				// token.
				mBillingClient.consumeAsync(purchase.getToken(), new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(int responseCode, String purchaseToken) {
						List<IabResult> results = new ArrayList<>();

						if (responseCode == 0) {
							results.add(new IabResult(responseCode, "Successful consume of productId : " + purchase.getProductId()));
						} else {
							results.add(new IabResult(responseCode, "Google Error ( " + responseCode + " )"));
						}

						// The callback receives a success result for either response code; the
						// IabResult list built above is not passed on.
						callback.onResult(JoypleResult.getSuccessResult());

					}
				});
			}
		});
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase outcomes come through onPurchasesUpdated, so activity results are left to other
		// handlers.
		return false; // GP does not handle anything
	}

	@Override
	public void getExternalPaymentItems(JoypleResultCallback<List<GoogleExternalPayment>> callback) {
		// Fails at once with code -500; this service has no external payment items.
		callback.onResult(JoypleResult.getFailResult(-500, "Not Supported AP"));
	}

	@Override
	public void buyItemWithExternalPayment(String productID, String userKey, String developerPayload, JoypleResultCallback<IabPurchase> callback) {
		callback.onResult(JoypleResult.getFailResult(-500, "Not Supported AP"));
	}

	@Override
	public void onResume() {
		// Nothing to do here for GoogleIabService
	}

	@Override
	public void onPause() {
		// Nothing to do here for GoogleIabService
	}

	@Override
	public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
		// The async flag is cleared first, on every path, before the response code is examined.
		flagEndAsync();

		if (responseCode == 0) {
			// With a success code but no purchases, the pending callback gets error -3508 and the
			// stored request is cleared.
			if(purchases == null || purchases.size() == 0) {
				// Had RESULT_OK but no purchase data.
				if (mPurchaseCallback != null) {
					mPurchaseCallback.onResult(JoypleResult.getFailResult(-3508, "IAB returned null purchaseData"));

					mRequestItem = null;
					mPurchaseCallback = null;
				}
			}
			else {
				// Only the first purchase in the list is reported; any others in the same update
				// are only ignored here.
				Purchase purchase = purchases.get(0);
				JoypleLogger.w(TAG + "purchase data " + purchase.toString());

				// Response code OK
				try {
					if (mPurchaseCallback != null)
					{
						IabPurchase iabPurchase = new IabPurchase();
						// The stored item's type is used, not a type read from the purchase.
						iabPurchase.setGoogle(mRequestItem.getItemType(), purchase.getOriginalJson(), purchase.getSignature());

						// Joyple payment key 및 login key 검증용 data
						iabPurchase.setPaymentKey(mRequestItem.getPaymentKey());
						iabPurchase.setUserKey(mRequestItem.getUserKey());

						// Falls back to the current login user key when the requested item carries
						// no user key.
						if (ObjectUtils.isEmpty(iabPurchase.getUserKey())) {
							iabPurchase.setUserKey(Profile.getLoginUserKey());
						}

						// A purchase without an order id gets a custom one, the payment key and
						// user key joined by a dot, for example "P100.U7".
						if (ObjectUtils.isEmpty(iabPurchase.getOrderId())) {
							JoypleLogger.d(TAG + "For Promo code!!");
							iabPurchase.setCustomOrderId(iabPurchase.getPaymentKey() + "." + iabPurchase.getUserKey());
						}

						mPurchaseCallback.onResult(JoypleResult.getSuccessResult(iabPurchase));

						mRequestItem = null;
						mPurchaseCallback = null;
					}
				} catch (JSONException e) {
					JoypleLogger.e(TAG + "Failed to parse purchase data.");

					e.printStackTrace();

					// JSON that fails to parse gives error -3502 and clears the stored request.
					if (mPurchaseCallback != null)
					{
						mPurchaseCallback.onResult(JoypleResult.getFailResult(-3502, "Failed to parse purchase data."));

						mRequestItem = null;
						mPurchaseCallback = null;
					}
				}
			}
		}
		else if (responseCode == 1) {
			// Handle canceled purchase
			JoypleLogger.i(TAG + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
			// Response code 1 means the user cancelled; it is reported as failure code 1.
			if (mPurchaseCallback != null) {
				mPurchaseCallback.onResult(JoypleResult.getFailResult(1, "User canceled."));

				mRequestItem = null;
				mPurchaseCallback = null;
			}
		}
		else {
			JoypleLogger.w(TAG + "onPurchasesUpdated() got unknown resultCode: " + responseCode);
			// Any other code is passed back unchanged, and the stored request is cleared so the
			// next purchase starts fresh.
			if (mPurchaseCallback != null) {
				mPurchaseCallback.onResult(JoypleResult.getFailResult(responseCode, "Google Error ( " + responseCode + " )"));

				mRequestItem = null;
				mPurchaseCallback = null;
			}
		}
	}

	/** Marks the start of an async operation. */
	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// The check and the set happen under one lock, so two callers cannot both see the flag
		// clear and both start.
		synchronized (mAsyncInProgressLock) {
			if (mAsyncInProgress) {
				String message = "Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.";
				// Code 3 goes back to the caller through getErrorCode, together with the message
				// naming both operations.
				throw new IabAsyncInProgressException(3, message);
			}

			mAsyncOperation = operation;
			mAsyncInProgress = true;
			JoypleLogger.d(TAG + "Starting async operation: " + operation);
		}
	}

	/** Marks the completion of an async operation. */
	private void flagEndAsync() {
		// Resets the operation name as well, so the next start logs the correct operation.
		synchronized (mAsyncInProgressLock) {
			JoypleLogger.d(TAG + "Ending async operation: " + mAsyncOperation);
			mAsyncOperation = "";
			mAsyncInProgress = false;
		}
	}

	public boolean areSubscriptionsSupported() {
		// A response code of 0 means subscriptions are supported; any other code is logged and
		// treated as unsupported.
		int responseCode = mBillingClient.isFeatureSupported("subscriptions");
		if (responseCode != 0) {
			JoypleLogger.w(TAG + "areSubscriptionsSupported() got an error response: " + responseCode);
		}

		return responseCode == 0;
	}

	/**
	 * Carries the numeric code and message that queryItemDetailsWithParallel passes to its
	 * callback as a failure result.
	 */
	public static class IabAsyncInProgressException extends Exception {
		private int _errorCode;
		private String _errorMessage;

		IabAsyncInProgressException(int errorCode, String errorMessage) {
			super(errorMessage);
			_errorCode = errorCode;
			_errorMessage = errorMessage;
		}

		public int getErrorCode() {
			return _errorCode;
		}

		public String getErrorMessage() {
			return _errorMessage;
		}
	}
}
