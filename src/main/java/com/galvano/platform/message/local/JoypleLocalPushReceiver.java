package com.galvano.platform.message.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.message.internal.JoypleNotificationHandler;
import com.galvano.platform.message.model.JoyplePushMessage;

/**
 * Receives the alarm that SendLocalPush scheduled (action com.galvano.platform.push.LOCAL_PUSH_RECEIVE),
 * shows its message and forgets its event id, which has nothing left to cancel.
 */
public class JoypleLocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        JoypleNotificationHandler.GetInstance().onReceive(context, new JoyplePushMessage(context, intent.getExtras()));
        JoypleSharedPreferenceManager.removeLocalPushEventID(context, intent.getIntExtra("local_push_event_id", 0));
    }
}
