/*
 * Listens for the Play Store purchases-updated broadcast and tells a caller-supplied callback when
 * one arrives without error. The outer class holds the context and one inner receiver;
 * registerReceiver registers it for that single action and destroy unregisters it. A flag makes
 * repeated register calls no-ops and turns an unmatched unregister into a logged warning.
 */
package com.galvano.platform.billing.pg.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.galvano.platform.billing.pg.google.util.BillingHelper;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class GoogleIabBroadcastManager {
    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabBroadcastManager.class);

    private static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final Context mContext;
    private final BillingBroadcastReceiver mReceiver;

    public GoogleIabBroadcastManager(Context context, IabExterPurchaseCallback caller) {
        mContext = context;
        mReceiver = new BillingBroadcastReceiver(caller);
    }

    void destroy() {
        mReceiver.unRegister(mContext);
    }

    void registerReceiver() {
        mReceiver.register(mContext, new IntentFilter(ACTION));
    }

    private class BillingBroadcastReceiver extends BroadcastReceiver {
        private final IabExterPurchaseCallback mCallback;
        /**
         * Keeps register and unRegister balanced, since Android throws when unregistering a
         * receiver that is not registered.
         */
        private boolean mIsRegistered;

        private BillingBroadcastReceiver(@NonNull IabExterPurchaseCallback caller) {
            mCallback = caller;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int responseCode = BillingHelper.getResponseCodeFromIntent(intent,"GoogleIapBroadcast");
            // 0 is the billing OK response code
            if (responseCode != 0) {
                // A non-zero code, for example 1, is only logged and the broadcast is dropped, so
                // the callback never fires for it.
                JoypleLogger.w(TAG + "Google External Purchase Error!!!, ErrorCode : " + responseCode);
                return;
            }

            // The callback takes no arguments, so it learns only that a successful update happened
            // and gets no purchase details.
            mCallback.onExterPurchaseReceive();
        }

        public void register(Context context, IntentFilter intentFilter) {
            if ( mIsRegistered == false ) {
                context.registerReceiver(mReceiver, intentFilter);
                mIsRegistered = true;
            }
        }

        public void unRegister(Context context) {
            if ( mIsRegistered ) {
                context.unregisterReceiver(mReceiver);
                mIsRegistered = false;
            } else {
                JoypleLogger.w(TAG + "Receiver is not registered.");
            }
        }
    }

    public interface IabExterPurchaseCallback {
        void onExterPurchaseReceive();
    }
}
