/*
 * OneStore item that accepts any item and sends no extra JSON. Its pg developer payload joins the
 * payment, user and product keys, plus Kakao login details when the saved login type is Kakao.
 */
package com.galvano.platform.billing;

import android.content.Context;
import android.text.TextUtils;

import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

class OneStoreInAppItem extends JoypleInAppItem {
	
	OneStoreInAppItem(String userKey, String itemType, String productId, String name, int price,
			String gameDeveloperPayload) {
		super(userKey, itemType, productId, name, price, gameDeveloperPayload);
	}
	
	OneStoreInAppItem(IabPurchase purchase) {
		super(purchase);
	}
	
	OneStoreInAppItem(JSONObject inAppItemInfo) {
		super(inAppItemInfo);
	}

	@Override
	MoneyType getMoneyType() {
		return MoneyType.NONE;
	}
	
	@Override
	InAppItemResult getCreateResult() {
		return new InAppItemResult(0, "");
	}
	
	@Override
	JSONObject toExtraJSON() {
		return null;
	}
	
	@Override
	public String getPGDeveloperPayload() {
		String OneStoreDeveloperPayload = "";
		
		// A payload restored from JSON takes priority, so a rebuilt item keeps exactly the string
		// it had when it was saved.
		if (!TextUtils.isEmpty(mPgDeveloperPayload)) {
			OneStoreDeveloperPayload = mPgDeveloperPayload;
		} else {
			// The keys are joined with '#': for example, payment "P1", user "U1" and product "gem"
			// give "P1#U1#gem". The payment key comes from setPaymentKey or from the restored
			// JSON.
			StringBuilder buffer = new StringBuilder(getPaymentKey());
			buffer.append("#").append(getUserKey());
			buffer.append("#").append(getProductId());
			
			Context gameContext = GameInfoManager.GetInstance().GetMainContext();
			String loginType = JoypleSharedPreferenceManager.getLoginType(gameContext);
			if (!TextUtils.isEmpty(loginType)) {
				AuthType authType = AuthType.valueOf(loginType);
				
				JoypleLogger.d("user_purchase_data authType : " + authType);
				
				// Only Kakao logins add two more parts, the login type and the Kakao player id,
				// giving for example "P1#U1#gem#<login type>#<player id>".
				if (authType == AuthType.KAKAO) {
					buffer.append("#").append(authType.getLoginType()).append("#").append(GameInfoManager.GetInstance().GetKakaoPlayerId());
				}
			}
			
			OneStoreDeveloperPayload = buffer.toString();
		}
		
		return OneStoreDeveloperPayload;
	}
}
