/*
 * Connects to a store's in-app billing service through a bound remote interface and exposes it
 * through IIabService: binding, billing-support checks, product details, buying, consuming and
 * listing unconsumed purchases. Requests that need the service pass a Runnable to
 * executeServiceRequest. It binds if needed, queues callers while a bind is pending, checks
 * billing support, and then runs the Runnable on JoypleThreadManager. Conditions that need the
 * user (install/update, login) become dialogs on the UI thread, and their positive path unbinds
 * and binds again. Remote responses and activity-result extras go through getResponseResult, which
 * turns the service's responseCode into a JoypleResult. mService and mServiceConnection are the
 * connection state that all these paths read and reset.
 */
package com.galvano.platform.billing.pg.oneStore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import c.d.a.a.a_2;

import com.galvano.platform.billing.model.IabInventory;
import com.galvano.platform.billing.model.item.info.AItemInfo;
import com.galvano.platform.billing.model.item.info.ItemInfoOneStore;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.billing.model.purchase.PurchaseOneStroe;
import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreIabService_v5 implements IIabService {
	static final private String TAG = JoypleUtil.GetClassTagName(OneStoreIabService_v5.class);

	/**
	 * Request codes given to ActivityResultHelper, kept distinct so the install page, login screen
	 * and purchase screen each have their own code.
	 */
	private static final int REQUEST_CODE_UPDATE_INSTALL = 16000;
	private static final int REQUEST_CODE_LOGIN = 16001;
	private static final int REQUEST_CODE_PURCHASE = 16002;

	/**
	 * Product type sent with the buy, product-detail and purchase-listing calls.
	 */
	private static final String PRODUCT_TYPE = "inapp";

	/**
	 * Component that buildIapServiceIntent binds to; isServiceInstalled checks the same package.
	 */
	private static final String ONESTORE_APP_PACKAGE = "com.skt.skaf.OA00018282";
	private static final String ONESTORE_APP_CLASS = "com.onestore.extern.iap.InAppPurchaseService";

	/**
	 * mActivity hosts the dialogs and the login and install screens. mContext is its application
	 * context and is used for binding, unbinding and package queries, so unbindService always goes
	 * to the context that bound.
	 */
	private Activity mActivity = null;
	private Context mContext = null;
	/**
	 * Non-null mService means connected. mServiceConnection is set from the bind call until
	 * disconnect or reset, so a non-null connection with a null mService means a bind is pending.
	 */
	private a_2 mService = null;
	private ServiceConnection mServiceConnection = null;
	/** Requests that came while a binding was pending; answered when it connects. */
	private final List<IJoypleResultCallback<Void>> mPendingConnectionCallbacks = new ArrayList<>();

	/**
	 * billingEnable is true only when the decrypted API version equals the constructor's
	 * apiVersion. mApiVersion holds that decrypted version and is sent with every remote call
	 * here.
	 */
	private boolean billingEnable;
	private int mApiVersion = -1;

	public OneStoreIabService_v5(Activity activity, JSONObject XORtData, int apiVersion) {
		mActivity = activity;
		mContext = activity.getApplicationContext();

		// Both values arrive encrypted and are decrypted with the client secret before they are
		// parsed.
		String XORtAppId = XORtData.optString("appid");
		String XORtApiVersion = XORtData.optString("api_version");

		JoypleLogger.d(TAG + "XORtAppId : " + XORtAppId + ", XORtApiVersion : " + XORtApiVersion);

		try {
			XORtAppId = CryptoUtil.deCrypt(XORtAppId, JoypleGameInfoManager.GetInstance().getClientSecret());
			XORtApiVersion = CryptoUtil.deCrypt(XORtApiVersion, JoypleGameInfoManager.GetInstance().getClientSecret());
		} catch (Exception e) {
			JoypleLogger.d(TAG + "exception: " + e);
		}
		JoypleLogger.d(TAG + "decryptTAppId : " + XORtAppId+ ", decryptApiVersion :" + XORtApiVersion + ", clientApiVersion : " +apiVersion);
		// Example: an api_version that decrypts to "5" with apiVersion 5 gives mApiVersion 5 and
		// billingEnable true. With apiVersion 4 billing stays disabled, and startIabService fails
		// with code 3.
		mApiVersion = Integer.parseInt(XORtApiVersion);
		billingEnable = Integer.parseInt(XORtApiVersion) == apiVersion? true : false;
	}

	/** ================================================================================
	 * ACTIVITY LIFECYCLE METHODS
	 * ================================================================================
	 */
	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	/** 구매 시스템에서 사용하던 Activity의 OnActivityResult에서 호출 함수 */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false: the activities started here report back through the listeners given to
		// ActivityResultHelper.
		return false;
	}

	/** ================================================================================
	 * PUBLIC METHODS
	 * ================================================================================
	 */
	/** 아이템 구매 함수 */
	@Override
	public void buyItem(final Activity activity, final ARequestItem reqeustItem, JSONObject buyItemData, final IJoypleResultCallback<APurchase> callback) {
		// Three stages: executeServiceRequest binds and checks billing support, the Runnable asks
		// the service for a bundle on a worker thread, and the purchase screen's activity result
		// becomes a PurchaseOneStroe.
		JoypleLogger.d(TAG + "OneStore Service 결제 시작");
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				Bundle buyIntentBundle = null;
				try {
					buyIntentBundle = mService.a(mApiVersion, mContext.getPackageName(),
							reqeustItem.getProductId(), reqeustItem.getName(), PRODUCT_TYPE,
							reqeustItem.getPGDeveloperPayload());
				} catch (RemoteException e) {
					// A RemoteException ends the purchase with -3501 before any screen is shown.
					callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
					return;
				}
				JoypleLogger.d(TAG + "Test 1 : " + reqeustItem.getProductId() +
						", test 2 : " +reqeustItem.getName() +
						"test 3 : " +reqeustItem.getPGDeveloperPayload());
				// A null bundle fails here with 2001, so buyIntentBundle is read only after a
				// success.
				JoypleResult<Void> responseResult = getResponseResult(buyIntentBundle);
				if (!responseResult.isSuccess()) {
					callback.onResult(JoypleResult.GetFailResult(responseResult));
					return;
				}

				Intent purchaseIntent = buyIntentBundle.getParcelable("purchaseIntent");
				// Started on the caller's activity, not mActivity. resultCode is ignored; success
				// is decided by the responseCode in the returned extras.
				ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_PURCHASE, purchaseIntent, new ActivityResultHelper.ActivityResultListener() {
					@Override
					public void onActivityResult(int resultCode, Intent data) {
						if(data == null){
							callback.onResult(JoypleResult.GetFailResult(2001,"응답 데이터 파싱 오류.(원스토어에서 데이터를 보내지 않음)"));
							return;
						}
						Bundle resultExtra = data.getExtras();
						JoypleResult<Void> responseResultIn = getResponseResult(resultExtra);

						if(!responseResultIn.isSuccess()){
							callback.onResult(JoypleResult.GetFailResult(responseResultIn));
							return;
						}

						// The original request item is paired with the signed purchase data. Data
						// that cannot be parsed as JSON gives 2001.
						String signedPurchaseData = data.getStringExtra("purchaseData");
						try {
							PurchaseOneStroe purchaseData = new PurchaseOneStroe(reqeustItem, signedPurchaseData);
							callback.onResult(JoypleResult.GetSuccessResult(purchaseData));
						} catch (JSONException e) {
							callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류"));
						}
					}
				});
			}
		}, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> voidJoypleResult) {
				// executeServiceRequest calls this callback only on failure. On success the
				// Runnable reports the outcome itself, so only failures need forwarding.
				if (!voidJoypleResult.isSuccess()) callback.onResult(JoypleResult.GetFailResult(voidJoypleResult));
			}
		});
	}

	@Override
	public void buyItemWithExternalPayment(String productId, String userKey, String developerPayload, IJoypleResultCallback<APurchase> callback) {
		// Always fails with -500; there is no external-payment path in this service.
		callback.onResult(JoypleResult.GetFailResult(-500, "Not Supported AP"));
	}

	/** consume 함수 */
	@Override
	public void consume(final APurchase purchase, final IJoypleResultCallback<Void> callback) {
		JoypleLogger.d(TAG + "OneStore Service consume 시작");
		executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Bundle responseBundle = null;
                try {
                    // A mapped failure such as 1008 (raw code 8, item not owned) is forwarded
                    // unchanged, so callers see the specific code.
                    responseBundle = mService.consumePurchase(mApiVersion, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    e.printStackTrace();
					callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                    return;
                }

				JoypleResult<Void> responseResult = getResponseResult(responseBundle);

				if (!responseResult.isSuccess()){
					callback.onResult(responseResult);
					return;
				}

				JoypleLogger.d(TAG + "OneStore Service consume 성공");
				callback.onResult(JoypleResult.GetSuccessResult());
            }
        }, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> voidJoypleResult) {
				// Only failures arrive here, so forwarding as is cannot produce a second success.
				callback.onResult(voidJoypleResult);
            }
        });
	}

	/**
	 * True once onServiceConnected has stored the interface. onServiceDisconnected, stopIabService
	 * and the dialog flows set it back to null.
	 */
	@Override
	public boolean isIabServiceInitialized() {
		if(this.mService == null) return false;
		return true;
	}

	/**
	 * 결제 가능 여부를 확인하고, 업데이트나 로그인이 필요하면 안내 다이얼로그를 띄운다
     */
	private void checkBillingSupported(final IJoypleResultCallback<Void> callback) {
		JoypleLogger.d(TAG + "checkBillingSupported 시작");
		JoypleThreadManager.GetInstance().execute(new Runnable() {
			@Override
			public void run() {
				int response = 0;
				try {
					// Runs on a JoypleThreadManager worker. The int response goes through the same
					// code mapping as bundle responses.
					response = mService.b(mApiVersion, mContext.getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
					callback.onResult(JoypleResult.GetFailResult
							(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
					return;
				}

				JoypleResult<Void> responseResult = getResponseResult(response);

				if (!responseResult.isSuccess()) {
					// 1011 (raw 11) opens the install/update dialog and 1010 (raw 10) opens the
					// login dialog. Each dialog answers callback itself after the user acts, so
					// nothing is answered here.
					if (responseResult.getErrorCode() == 1011){
						updateOrInstallDialog(callback);
					}else if (responseResult.getErrorCode() == 1010) {
						oneStoreLoginDialog(callback);
					} else {
						callback.onResult(responseResult);
					}
					return;
				}

				callback.onResult(responseResult);
			}
		});
	}

	/**
	 * 아이템 정보 요청 함수
     */
	@Override
	public void requestItemDetails(final boolean queryForTestProducts,
								   final List<String> activeProductIds,
								   final IJoypleResultCallback<List<AItemInfo>> callback) {

		executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Copied into an ArrayList because Bundle.putStringArrayList accepts only
                // ArrayList.
                ArrayList<String> request = new ArrayList<>(activeProductIds);

                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("productDetailList", request);
                Bundle responseBundle = null;
                try {
                    responseBundle = mService.a(mApiVersion, mContext.getPackageName(), PRODUCT_TYPE, querySkus);
                } catch (RemoteException e) {
					callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                    return;
                }

                JoypleResult<Void> responseResult = getResponseResult(responseBundle);
                if (!responseResult.isSuccess()) {
					// The code and message are copied into a new failure result of the item-list
					// type.
					callback.onResult(JoypleResult.GetFailResult(responseResult.getErrorCode(), responseResult.getErrorMessage()));
                    return;
                }

                try {
                    // A missing productDetailList gives an empty list. One malformed entry fails
                    // the whole request with 2001.
                    List<AItemInfo> skuDetails = getProductInfoInventory(responseBundle.getStringArrayList("productDetailList"));
					callback.onResult(JoypleResult.GetSuccessResult(skuDetails));
                    return;
                } catch (JSONException e) {
					callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
                    return;
                }
            }
        }, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> voidJoypleResult) {
                // Only setup failures reach here. On success the Runnable answers callback.
                if (!voidJoypleResult.isSuccess())
					callback.onResult(JoypleResult.GetFailResult(voidJoypleResult.getErrorCode(), voidJoypleResult.getErrorMessage()));
            }
        });
	}

	/** consume 되지 않은 구매 내역 조회 */
	@Override
	public void requestPurchase(final IJoypleResultCallback<IabInventory> callback) {
		JoypleLogger.d(TAG + "OneStore Service consume 처리 안된 구매 내역 조회");
		executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The loop requests further pages while the returned continuationKey is non-empty;
                // TextUtils.isEmpty also ends it on null. Purchases from all pages collect in inv.
                String continuationToken = "";
                IabInventory inv = new IabInventory();

                do {
                    Bundle responseBundle = null;
                    try {
                        responseBundle = mService.getPurchases(mApiVersion, mContext.getPackageName(), PRODUCT_TYPE, continuationToken);
                    } catch (RemoteException e) {
                        e.printStackTrace();
						callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
                        return;
                    }

					JoypleResult<Void> responseResult = getResponseResult(responseBundle);

                    if (!responseResult.isSuccess()) {
						// A failure on any page discards the purchases gathered from earlier
						// pages.
						callback.onResult(JoypleResult.GetFailResult(responseResult));
                        return;
                    }

                    continuationToken = responseBundle.getString("continuationKey");

                    ArrayList<String> purchaseDataList = responseBundle.getStringArrayList("purchaseDetailList");
                    try {
                        if (purchaseDataList != null) {
                            for (String purchaseData : purchaseDataList) {
                                JoypleLogger.d(TAG + "purcahse info : " + purchaseData);
                                // No request item exists for a stored purchase, so null is passed.
                                // One bad entry aborts the whole listing with 2001.
                                APurchase purchase = new PurchaseOneStroe(null, purchaseData);
                                inv.addPurchase(purchase);
                            }
                        }
                    } catch (JSONException e) {
                        callback.onResult(JoypleResult.GetFailResult(2001, "응답 데이터 파싱 오류."));
                        return;
                    }
                } while (!TextUtils.isEmpty(continuationToken));

				callback.onResult(JoypleResult.GetSuccessResult(inv));
            }
        }, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> voidJoypleResult) {
                if (!voidJoypleResult.isSuccess()) callback.onResult(JoypleResult.GetFailResult(voidJoypleResult));
            }
        });
	}

	/**
	 * 조회할 구매 내역이 없으므로 아무것도 처리 하지 않음
	 */
	@Override
	public void requestPurchaseHistory(final IJoypleResultCallback<List<APurchase>> callback) {
		// Reports success with a null list, so callers must accept null.
		callback.onResult(JoypleResult.GetSuccessResult(null));
	}

	/** 원스토어 서비스를 시작 하고 결제가 가능한 상태인지를 확인해서 결제가 가능한 상태 일때만 true 값 전달 */
	@Override
	public void startIabService(final IJoypleResultCallback<Void> callback) {
		// Checked before binding, so a version mismatch never touches the service.
		if(!billingEnable){
			callback.onResult(JoypleResult.GetFailResult(3,"API Version data do not match."));
			return;
		}

		JoypleLogger.d(TAG + "OneStore Service Start ");
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				// Reached only after setup succeeds, so success here means the service is bound
				// and ready.
				callback.onResult(JoypleResult.GetSuccessResult());
			}
		}, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> voidJoypleResult) {
				callback.onResult(voidJoypleResult);
			}
		});
	}

	@Override
	public void stopIabService() {
		// unbindService throws IllegalArgumentException for a connection that was never bound,
		// hence the null check. Clearing both makes the next request bind again.
		if(mServiceConnection != null) {
			mContext.unbindService(mServiceConnection);
		}
		mService = null;
		mServiceConnection = null;
	}

	/** ================================================================================
	 * PRIVATE METHODS
	 * ================================================================================
	 */

	/** 원스토어 서비스 요청 전 서비스가 연결 상태 또는 결제 가능 상태 확인 후 요청을 진행 */
    private void executeServiceRequest(final Runnable runnable, final IJoypleResultCallback<Void> callback) {
        // callback hears only failures. On success the Runnable is handed to JoypleThreadManager
        // and must answer its own caller.
        startServiceConnection(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> voidJoypleResult) {
                // startServiceConnection fails only when the service cannot be resolved (1011), so
                // a failure leads to the install/update dialog. If that dialog ends in a new
                // connection, the request runs.
                if (!voidJoypleResult.isSuccess()) {
                    updateOrInstallDialog(new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> voidJoypleResult) {
                            if (!voidJoypleResult.isSuccess()){
                                callback.onResult(voidJoypleResult);
                                return;
                            }
                            if (runnable != null) JoypleThreadManager.GetInstance().execute(runnable);
                        }
                    });
                    return;
                }
                checkBillingSupported(new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> voidJoypleResult) {
                        if (!voidJoypleResult.isSuccess()){
                            callback.onResult(voidJoypleResult);
                            return;
                        }
                        if (runnable != null) JoypleThreadManager.GetInstance().execute(runnable);
                    }
                });
            }
        });
    }

	/** 원스토어 서비스와의 연결을 생성 한다. 서비스를 찾을 수 없으면 인스톨/업데이트 필요 오류를 전달한다. */
	private void startServiceConnection(final IJoypleResultCallback<Void> callback){
		JoypleLogger.d(TAG + "Starting in-app billing setup.");

		if (isIabServiceInitialized()) {
			callback.onResult(JoypleResult.GetSuccessResult());
			return;
		}
		// A binding is pending: wait for it instead of binding a second connection.
		if (mServiceConnection != null) {
			// Callers arriving while a bind is pending are queued here and answered in
			// onServiceConnected.
			mPendingConnectionCallbacks.add(callback);
			return;
		}

		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing both makes the next request bind again instead of queueing behind a
				// dead connection.
				mService = null;
				mServiceConnection = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = a_2.a_3.a(service);
				// The first caller is answered, then the queued ones. The queue is copied and
				// cleared first, so the loop works on a fixed snapshot and each waiting callback
				// is answered once.
				callback.onResult(JoypleResult.GetSuccessResult());
				List<IJoypleResultCallback<Void>> pending = new ArrayList<>(mPendingConnectionCallbacks);
				mPendingConnectionCallbacks.clear();
				for (IJoypleResultCallback<Void> waiting : pending) waiting.onResult(JoypleResult.GetSuccessResult());
			}
		};

		try {
			Intent serviceIntent = buildIapServiceIntent();
			mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (ClassNotFoundException e) {
			// Cleared so a later request retries the bind rather than queueing. Code 1011 matches
			// the service's update-needed code, which makes executeServiceRequest show the
			// install/update dialog.
			mServiceConnection = null;
			callback.onResult(JoypleResult.GetFailResult(1011, "원스토어 서비스앱의 인스톨/업데이트가 필요합니다"));
		}
	}

	private boolean isServiceInstalled() {
		try {
			// Only the package's presence is tested; NameNotFoundException means it is absent.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(ONESTORE_APP_PACKAGE, 0);
			if (info != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/** 원스토어 로그인이 필요할 때 로그인을 안내하는 다이얼로그를 띄운다. */
	private void oneStoreLoginDialog(final IJoypleResultCallback<Void> callback){
		JoypleLogger.d(TAG + "원스토어 로그인 시작");
		// Shown through runOnUiThread because checkBillingSupported calls this from a worker
		// thread.
		JoypleDialog.Builder alertDlgBuilder = new JoypleDialog.Builder(mActivity)
				.setTitle(0xFF222222, "원스토어")
				.setMainContent(0xFF666666, "원스토어 로그인 후 구매가 가능합니다\n 원스토어 로그인 하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After a successful login the old binding is dropped and a new one is
						// made. callback receives that bind's result.
						oneStoreLogin(new IJoypleResultCallback<Void>() {
							@Override
							public void onResult(JoypleResult<Void> voidJoypleResult) {
								if (!voidJoypleResult.isSuccess()) {
									callback.onResult(voidJoypleResult);
									return;
								}

								// Unbound and cleared so that startServiceConnection binds again
								// instead of returning at once with the old interface.
								if (mServiceConnection != null) mContext.unbindService(mServiceConnection);
								mService = null;
								mServiceConnection = null;
								startServiceConnection(new IJoypleResultCallback<Void>() {
									@Override
									public void onResult(JoypleResult<Void> voidJoypleResult) {
										callback.onResult(voidJoypleResult);
										return;
									}
								});
							}
						});
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel reports code 1, which is distinct from the service's own cancel
						// code 1001.
						callback.onResult(JoypleResult.GetFailResult(1, "결제가 취소되었습니다."));
					}
				});

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDlgBuilder.create().show();
			}
		});
	}

	private void oneStoreUpdateOrInstall(final IJoypleResultCallback<Void> callback){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Opens a web page with a VIEW intent instead of binding anything.
					Intent detailIntent = new Intent("android.intent.action.VIEW");
					detailIntent.setData(Uri.parse("http://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp"));

					ActivityResultHelper.startActivityForResult(
							mActivity, REQUEST_CODE_UPDATE_INSTALL, detailIntent, new ActivityResultHelper.ActivityResultListener() {
								@Override
								public void onActivityResult(int resultCode, Intent data) {
									JoypleResult<Void> voidJoypleResult = null;
									// resultCode is not used; the package check decides. If the
									// package is present on return the result is success, even
									// when it was present before, and if it is absent the result
									// is failure code 1.
									if (!isServiceInstalled())
										voidJoypleResult = JoypleResult.GetFailResult(1, "취소되었습니다.");
									else {
										callback.onResult(JoypleResult.GetSuccessResult());
										return;
									}

									callback.onResult(voidJoypleResult);
								}
							});
				}catch(Exception e){
					// Any exception thrown while launching the page becomes -3501.
					callback.onResult(JoypleResult.GetFailResult(-3501,
							"원스토어 서비스 설치/업데이트 페이지 이동 중 알 수 없는 오류가 발생하였습니다."));
				}
			}
		};

		JoypleThreadManager.GetInstance().execute(runnable);
	}

	/** 원스토어 인스톨/업데이트 화면으로 이동하는 다이얼로그를 생성 한다 */
	private void updateOrInstallDialog(final IJoypleResultCallback<Void> callback){
		JoypleLogger.d(TAG + "원스토어 업데이트/인스톨 시작");String message = null;
		String positiveButtonText = null;
		// The wording depends on whether the package is present: update text and button when
		// installed, install text when absent.
		if (isServiceInstalled()) {
			message = "원스토어 서비스 업데이트 후 구매가 가능합니다.\n원스토어 서비스를 업데이트하시겠습니까?";
			positiveButtonText = "업데이트";
		} else {
			message = "원스토어 서비스 설치 후 구매가 가능합니다.\n원스토어 서비스를 설치하시겠습니까?";
			positiveButtonText = "확인";
		}

		JoypleDialog.Builder alertDlgBuilder = new JoypleDialog.Builder(mActivity)
				.setTitle(0xFF222222, "원스토어")
				.setMainContent(0xFF666666, message)
				.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						oneStoreUpdateOrInstall(new IJoypleResultCallback<Void>() {

							@Override
							public void onResult(JoypleResult<Void> voidJoypleResult) {
								if (!voidJoypleResult.isSuccess())
									callback.onResult(voidJoypleResult);
								else {
									// After an install or update the binding is dropped and made
									// again, so startServiceConnection resolves the service
									// afresh. Its result goes straight to callback.
									if (mServiceConnection != null) mContext.unbindService(mServiceConnection);
									mService = null;
									mServiceConnection = null;
									startServiceConnection(new IJoypleResultCallback<Void>() {
										@Override
										public void onResult(JoypleResult<Void> voidJoypleResult) {
											callback.onResult(voidJoypleResult);
											return;
										}
									});
								}
							}
						});
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onResult(JoypleResult.GetFailResult(1, "취소되었습니다."));
					}
				});

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDlgBuilder.create().show();
			}
		});
	}

	private void oneStoreLogin(final IJoypleResultCallback<Void> callback){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Bundle responseBundle = null;
				try {
					// The returned bundle's loginIntent is launched below. A RemoteException gives
					// -3501.
					responseBundle = mService.a(mApiVersion, mContext.getPackageName());
				} catch (RemoteException e) {
					e.printStackTrace();
					callback.onResult(JoypleResult.GetFailResult(-3501, "원스토어 서비스와 연결을 할 수 없습니다."));
					return;
				}

				JoypleResult<Void> responseResult = getResponseResult(responseBundle);

				if (!responseResult.isSuccess()) {
					callback.onResult(responseResult);
					return;
				}

				Intent intent = responseBundle.getParcelable("loginIntent");
				ActivityResultHelper.startActivityForResult(mActivity, REQUEST_CODE_LOGIN, intent, new ActivityResultHelper.ActivityResultListener() {
					@Override
					public void onActivityResult(int resultCode, Intent data) {
						if(data == null){
							callback.onResult(JoypleResult.GetFailResult(2001,
									"응답 데이터 파싱 오류.(원스토어에서 데이터를 보내지 않음)"));
							return;
						}
						Bundle resultExtra = data.getExtras();
						// Login success is decided by the responseCode in the returned extras;
						// null data gives 2001.
						JoypleResult<Void> responseResultIn = getResponseResult(resultExtra);

						callback.onResult(responseResultIn);
					}
				});
			}
		};

		JoypleThreadManager.GetInstance().execute(runnable);

	}

	/** 구매 응답이 JoypleResult 오브젝트로 처리 하기 위한 함수 */
	private JoypleResult<Void> getResponseResult(int responseCode) {
		// Wraps an int code in a Bundle so int and Bundle responses share one mapping.
		Bundle resultBundle = new Bundle();
		resultBundle.putInt("responseCode", responseCode);
		return getResponseResult(resultBundle);
	}

	/** 구매 응답이 JoypleResult 오브젝트로 처리 하기 위한 함수 */
	private JoypleResult<Void> getResponseResult(Bundle responseBundle) {
		JoypleResult.Builder result = new JoypleResult.Builder();

		if (responseBundle == null) {
			// A null bundle is a failure with 2001, so callers dereference a response bundle only
			// after a success.
			return result.status(0).error(2001, "응답 데이터 파싱 오류.").build();
		}

		// 원스토어 응답 코드에 1000을 더한 값을 오류 코드로 사용한다
		int iStatusCode = responseBundle.getInt("responseCode") + 1000;

		// Examples: raw 0 becomes 1000 (success), raw 10 becomes 1010 (login needed), raw 1002
		// becomes 2002 (signature error). Any unlisted value falls to the default failure with its
		// shifted code.
		switch (iStatusCode) {
			case 1000:
				// status 1 marks success. Every other case sets status 0 with an error code and
				// message.
				result.status(1);
				break;
			case 1001:
				result.status(0).error(iStatusCode, "결제가 취소되었습니다.");
				break;
			case 1002:
				result.status(0).error(iStatusCode, "단말 또는 서버 네트워크 오류가 발생하였습니다.");
				break;
			case 1003:
				result.status(0).error(iStatusCode, "구매 처리 과정에서 오류가 발생하였습니다.");
				break;
			case 1004:
				result.status(0).error(iStatusCode, "상품이 판매중이 아니거나 구매할 수 없는 상태입니다.");
				break;
			case 1005:
				result.status(0).error(iStatusCode, "올바르지 않은 구매 요청입니다.");
				break;
			case 1006:
				result.status(0).error(iStatusCode, "정의되지 않은 기타 오류가 발생했습니다.");
				break;
			case 1007:
				result.status(0).error(iStatusCode, "이미 아이템을 소유하고 있습니다.");
				break;
			case 1008:
				result.status(0).error(iStatusCode, "아이템을 소유하고 있지 않아 comsume 할 수 없습니다.");
				break;
			case 1009:
				result.status(0).error(iStatusCode, "결제 가능 여부 및 결제 수단 확인 후 다시 결제해주세요.");
				break;
			case 1010:
				result.status(0).error(iStatusCode, "구매를 위해 원스토어 로그인이 필요합니다.");
				break;
			case 1011:
				result.status(0).error(iStatusCode, "원스토어 서비스앱의 업데이트가 필요합니다.");
				break;
			case 1012:
				result.status(0).error(iStatusCode, "비정상 앱에서 결제가 요청되었습니다.");
				break;
			case 2002:
				result.status(0).error(iStatusCode, "구매정보의 서명 검증 에러.");
				break;
			case 2003:
				result.status(0).error(iStatusCode, "정상적이지 않은 파라미터 입력.");
				break;
			case 2004:
				result.status(0).error(iStatusCode, "정의되지 않는 에러.");
				break;
            default:
                result.status(0).error(iStatusCode, "정의되지 않은 기타 오류가 발생했습니다.");
		}

		return result.build();
	}

	/** 원스토어 서비스와 연결을 위한 서비스 Intent를 생성 한다. */
	private Intent buildIapServiceIntent() throws ClassNotFoundException {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(ONESTORE_APP_PACKAGE, ONESTORE_APP_CLASS));

		intent.setAction("com.onestore.extern.iap.InAppBillingService.ACTION");

		// If resolveService returns null, no service on the device answers the intent. That is
		// reported as ClassNotFoundException, which startServiceConnection treats as
		// install/update needed.
		ResolveInfo resolveInfo = mContext.getPackageManager().resolveService(intent, 0);
		if (resolveInfo != null) {
			return intent;
		}
		throw new ClassNotFoundException();
	}

	/** 상품 ID에 해당하는 상품 정보를 수신받은 자료 형태를 Item이라는 자료형으로 생성 한다. */
	private List<AItemInfo> getProductInfoInventory(List<String> SkuDetails) throws JSONException {
		List<AItemInfo> inventoryList = new ArrayList<>();

		if(SkuDetails != null) {
			for(String skuDetail : SkuDetails){
				// Each string is parsed by ItemInfoOneStore. The first JSONException propagates
				// and discards the items built so far.
				AItemInfo itemInfo = new ItemInfoOneStore(skuDetail);
				inventoryList.add(itemInfo);
			}
		}
		return inventoryList;
	}
}
