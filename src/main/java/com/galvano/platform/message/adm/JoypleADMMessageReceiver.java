package com.galvano.platform.message.adm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvano.platform.message.JoypleMessageImpl;
import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.internal.RegistrationResultReceiver;
import com.galvano.platform.message.model.JoyplePushMessage;

/**
 * The receiver declared for ADM's intents (category = the app's package): a registration goes to
 * the SDK's registration receiver, a message's extras to the notification handler.
 */
public class JoypleADMMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.amazon.device.messaging.intent.REGISTRATION".equals(intent.getAction())) {
            RegistrationResultReceiver receiver = JoypleMessageImpl.GetInstance().GetReceiver();
            if (receiver != null) {
                receiver.sendRegistrationID(intent.getStringExtra(JoypleMessageImpl.PROPERTY_REG_ID));
            }
            return;
        }
        JoypleNotificationHandler.GetInstance().onReceive(context, new JoyplePushMessage(context, intent.getExtras()));
    }
}
