/*
 * One row of the consent screen for a single JoyplePolicyInfo, inflated from the item layout, with
 * the comment text, a detail button and a checkbox. setPolicyInfo must be called before any click,
 * because both click handlers use the stored info and manager. A user tap writes the new state
 * into the shared info object and then asks the manager to re-check the required policies.
 * setCheckBoxState lets the manager change the box without that notification. Toggling a
 * NIGHT_PUSH entry also shows a toast naming the company, today's date and the agree or disagree
 * wording.
 */
package com.galvano.platform.common.policy.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.utils.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JoyplePolicyItemView extends RelativeLayout implements JoyplePolicyUIManager.ItemView {

    // Data Area ----------------------------------------------------------------------------------
    private JoyplePolicyInfo mJoyplePolicyInfo;
    private JoyplePolicyUIManager mJoyplePolicyUIManager;
    /**
     * The context passed in must be an Activity; the constructor's cast throws ClassCastException
     * otherwise. It is needed for runOnUiThread, the toast and the webview.
     */
    private Activity mActivity;

    // UI Area ------------------------------------------------------------------------------------
    private TextView mPolicyComment;
    private ImageView mPolicyDetail;
    private CheckBox mCheckBox;

    // Inner Function Area ------------------------------------------------------------------------
    private String getCurrentTimeData() {
        // Formats as year-month-day with dashes in UTC. Near midnight this can differ from the
        // device's local date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Builds "[ Company ] date message" for most languages and "[ Company ] message(date)" for
     * Russian. An empty company gives "[  ] " followed by the rest.
     */
    private String getNightPushToastMessage(boolean agree) {
        StringBuilder message = new StringBuilder();

        message.append("[ ").append(mJoyplePolicyInfo.getCompany()).append(" ] ");
        String agreeMessage = agree ?
                LanguageDataAdapter.GetInstance().getLocalizeString("ui_agree_night_push") :
                LanguageDataAdapter.GetInstance().getLocalizeString("ui_disagree_night_push");

        if (JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("ru")) {
            message.append(agreeMessage).append("(").append(getCurrentTimeData()).append(")");
        } else {
            message.append(getCurrentTimeData()).append(" ").append(agreeMessage);
        }

        return message.toString();
    }

    // Base Function Area -------------------------------------------------------------------------
    public JoyplePolicyItemView(Context context) {
        super(context);
        mActivity = (Activity) context;
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(JR.layout("joyple_policy_item"), this, true);

        mPolicyComment = (TextView) findViewById(JR.id("joyple_policy_text"));
        mPolicyDetail = (ImageView) findViewById(JR.id("joyple_policy_btn_detail"));
        mPolicyDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the entry's URL. Rows whose URL is empty have this button hidden by
                // setPolicyInfo.
                Joyple.Common.ShowWebview(mActivity, false, mJoyplePolicyInfo.getUrl(), null);
            }
        });

        mCheckBox = (CheckBox) findViewById(JR.id("joyple_policy_checkBox"));
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles before the click listener runs, so this is already the
                // new state.
                boolean state = ((CheckBox) v).isChecked();

                // The flag is updated before the manager is called, so the info it receives
                // already carries the new choice.
                mJoyplePolicyInfo.setIsAgreePolicy(state);
                mJoyplePolicyUIManager.checkRequiredPolicy(mJoyplePolicyInfo);

                if (mJoyplePolicyInfo.getType() == PolicyType.NIGHT_PUSH) {
                    MessageUtils.toast(mActivity, getNightPushToastMessage(state));
                }
            }
        });
    }


    // ItemView Override Function Area ------------------------------------------------------------
    @Override
    public void setCheckBoxState(boolean state) {
        // setChecked does not fire the OnClickListener, so a programmatic change neither notifies
        // the manager nor shows the night push toast; the info flag is set directly instead.
        mCheckBox.setChecked(state);
        mJoyplePolicyInfo.setIsAgreePolicy(state);
    }

    // Application Function Area ------------------------------------------------------------------
    public void setPolicyInfo(JoyplePolicyUIManager joyplePolicyUIManager, JoyplePolicyInfo joyplePolicyInfo) {
        mJoyplePolicyUIManager = joyplePolicyUIManager;
        mJoyplePolicyInfo = joyplePolicyInfo;
        // On the UI thread, as from the activity's onCreate, this runs at once; from another
        // thread it is posted.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPolicyComment.setText(mJoyplePolicyInfo.getHtmlComment());

                if (mJoyplePolicyInfo.getUrl().isEmpty()) {
                    // INVISIBLE rather than GONE keeps the button's space, so rows without a URL
                    // stay aligned.
                    mPolicyDetail.setVisibility(INVISIBLE);
                }
            }
        });
    }
}
