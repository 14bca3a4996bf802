package com.galvano.platform.common.utils;

import android.app.Activity;

import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;

/**
 * A one-button error dialog. Without a message it shows the localized "try again" text; with an
 * error code the code follows the message.
 */
public class AsyncErrorDialog {
    private final Activity mActivity;
    private final String mMessage;

    public AsyncErrorDialog(Activity activity) {
        this(activity, null);
    }

    public AsyncErrorDialog(Activity activity, String message) {
        mActivity = activity;
        mMessage = message != null ? message : LanguageDataAdapter.GetInstance().getLocalizeString("alert_common_errortry_label_title");
    }

    public void show() {
        showMessage(mMessage);
    }

    public void show(int errorCode) {
        showMessage(mMessage + " (" + errorCode + ")");
    }

    private void showMessage(String message) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        new JoypleDialog.Builder(mActivity).setMainContent(message).create().show();
    }
}
