/*
 * Collects a real name and identity number, requires both to be non-empty, and submits them
 * through JoypleChinaManager while a progress indicator is shown. confirm decides whether a
 * duplicate check comes first; that check's callback, or confirm directly, calls addRealName,
 * whose callback alone finishes the activity on success. Each server-side failure hides the
 * progress and shows a localized message under the ID-number field, leaving the screen open for
 * another try.
 */
package com.galvano.platform.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvano.platform.account.core.china.JoypleChinaManager;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * The Chinese real-name screen that JoypleChinaManager opens. The user enters a real name and a
 * resident identity number; unless the game allows duplicates (SetUseChineseRealNameDuplicate),
 * the number is first checked against other users, then the name is added. A successful add
 * finishes with RESULT_OK; the close button or back finishes as a cancel.
 */
public class JoypleChineseRealNameActivity extends Activity {
    private static String TAG = JoypleUtil.GetClassTagName(JoypleChineseRealNameActivity.class);

    private BackPressEditText mEditName;
    private BackPressEditText mEditIdNumber;
    private LocalTextView mTxtNameError;
    private LocalTextView mTxtIdNumberError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When JoypleGameInfoManager has no main context the activity finishes at once, before any
        // layout or listener is set, so nothing below runs.
        if (JoypleGameInfoManager.GetInstance().getMainContext() == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            finish();
            return;
        }

        // Layout and view ids are looked up by resource name through JR, so a renamed resource
        // must be renamed here too.
        setContentView(JR.layout("joyple_chinese_real_name"));

        setLocalText("joyple_realname_title_text", "ui_realname_title");
        setLocalText("joyple_realname_name_text", "ui_realname_name");
        setLocalText("joyple_realname_id_number_text", "ui_realname_id_number");
        setLocalText("joyple_realname_confirm_text", "ui_realname_confirm");

        mEditName = (BackPressEditText) findViewById(JR.id("joyple_realname_name_edit"));
        mEditName.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_realname_enter_name"));
        mEditIdNumber = (BackPressEditText) findViewById(JR.id("joyple_realname_id_number_edit"));
        mEditIdNumber.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_realname_enter_id_number"));
        mTxtNameError = (LocalTextView) findViewById(JR.id("joyple_realname_name_error_text"));
        mTxtIdNumberError = (LocalTextView) findViewById(JR.id("joyple_realname_id_number_error_text"));
        // Both error texts start hidden but still take their space, since showError uses INVISIBLE
        // rather than GONE.
        showError(mTxtNameError, null);
        showError(mTxtIdNumberError, null);

        RelativeLayout btnConfirm = (RelativeLayout) findViewById(JR.id("joyple_realname_confirm_btn"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        RelativeLayout btnClose = (RelativeLayout) findViewById(JR.id("joyple_realname_close_btn"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result as RESULT_CANCELED, which the
                // caller sees as a cancel.
                finish();
            }
        });
    }

    private void setLocalText(String viewName, String key) {
        ((LocalTextView) findViewById(JR.id(viewName))).setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString(key));
    }

    /** A null message hides the error text. */
    private void showError(LocalTextView errorText, String message) {
        errorText.setLocalText(message == null ? "" : message);
        errorText.setVisibility(message == null ? View.INVISIBLE : View.VISIBLE);
    }

    private void confirm() {
        final String name = mEditName.getText().toString();
        final String idNumber = mEditIdNumber.getText().toString();

        // Both fields are checked before returning, so each empty field shows its own message at
        // once and a field now filled has its earlier error cleared.
        showError(mTxtNameError, TextUtils.isEmpty(name) ? LanguageDataAdapter.GetInstance().getLocalizeString("errorui_realname_empty_name") : null);
        showError(mTxtIdNumberError, TextUtils.isEmpty(idNumber) ? LanguageDataAdapter.GetInstance().getLocalizeString("errorui_realname_empty_id_number") : null);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            return;
        }

        // The empty-field return comes before this, so no indicator is left showing; from here on,
        // the callback that ends the flow hides it.
        JoypleLoadingManager.GetInstance().showProgress(this, true);
        // When duplicates are allowed the check is skipped and the name is added straight away.
        if (JoypleGameInfoManager.GetInstance().isEnableDuplicate()) {
            addRealName(name, idNumber);
            return;
        }

        JoypleChinaManager.GetInstance().CheckDuplicateExistChineseIDNumber(this, idNumber, new IJoypleResultCallback<JoypleChineseRealNameInfo>() {
            @Override
            public void onResult(JoypleResult<JoypleChineseRealNameInfo> result) {
                // A failed check shows the generic error with its code under the ID-number field
                // and stops; the name is not added.
                if (!result.isSuccess()) {
                    JoypleLoadingManager.GetInstance().hideProgress(JoypleChineseRealNameActivity.this, true);
                    showError(mTxtIdNumberError, getErrorMessage(result));
                } else if (result.getContent().getJsonRawData().optInt("duplicate") == 1) {
                    // A duplicate value of 1 in the server's raw answer means the number is
                    // already in use, so the add is refused.
                    JoypleLoadingManager.GetInstance().hideProgress(JoypleChineseRealNameActivity.this, true);
                    showError(mTxtIdNumberError, LanguageDataAdapter.GetInstance().getLocalizeString("errorui_realname_duplicate_id_number"));
                } else {
                    // Any other duplicate value, including a missing key read as 0, lets the add
                    // go ahead with the progress still shown.
                    addRealName(name, idNumber);
                }
            }
        });
    }

    private void addRealName(String name, String idNumber) {
        JoypleChinaManager.GetInstance().AddChineseRealName(this, name, idNumber, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                // Progress is hidden first on both outcomes, since this callback ends every path
                // that reaches addRealName.
                JoypleLoadingManager.GetInstance().hideProgress(JoypleChineseRealNameActivity.this, true);
                if (!result.isSuccess()) {
                    showError(mTxtIdNumberError, getErrorMessage(result));
                    return;
                }
                // RESULT_OK is set only here, after a successful add, telling the caller the name
                // was added.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private String getErrorMessage(JoypleResult<?> result) {
        // The generic localized message is followed by the result's code in parentheses, e.g. code
        // 1003 gives the message then " (1003)".
        return LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error") + " (" + result.getErrorCode() + ")";
    }
}
