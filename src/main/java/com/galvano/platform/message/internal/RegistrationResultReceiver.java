package com.galvano.platform.message.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.galvano.platform.message.JoypleMessageImpl;

/**
 * Carries a registration result (a push token from the FCM or ADM handler) to the receiver set
 * here, on the handler's thread.
 */
public class RegistrationResultReceiver extends ResultReceiver {

    public interface IRegistrationReceiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private IRegistrationReceiver mReceiver;

    public RegistrationResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(IRegistrationReceiver receiver) {
        mReceiver = receiver;
    }

    /** Hands a token from the FCM or ADM handler: RESULT_OK with it, or 1 when it is empty. */
    public void sendRegistrationID(String registrationID) {
        Bundle data = new Bundle();
        data.putString(JoypleMessageImpl.PROPERTY_REG_ID, registrationID);
        send(TextUtils.isEmpty(registrationID) ? 1 : Activity.RESULT_OK, data);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
