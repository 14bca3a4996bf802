/*
 * Full-screen consent screen for a list of JoyplePolicyInfo entries received under the
 * "arrJoyplePolicyInfo" extra. onCreate sorts the list by order and adds one JoyplePolicyItemView
 * per entry to the content layout. Each row is registered with a JoyplePolicyUIManager, which is
 * also told how many entries are required. The manager reports back through
 * notifyRequiredClickwrap, which enables the agree button only once all required entries are
 * accepted. The agree button and the all-agree button both end in finishJoyplePolicyUI. That
 * method returns the same list, with the rows' agreement choices written into it. The back key is
 * ignored.
 */
package com.galvano.platform.common.policy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayList;
import java.util.Collections;

public class JoyplePolicyActivity extends FragmentActivity implements JoyplePolicyUIManager.MainView {

    // Constant Area ------------------------------------------------------------------------------
    private static String TAG = JoypleUtil.GetClassTagName(JoyplePolicyActivity.class);

    // Data Area ----------------------------------------------------------------------------------
    private ArrayList<JoyplePolicyInfo> mJoyplePolicyInfos;
    /**
     * Created in onCreate after uiInit, so mAgreeBtn and mAgreeBg already exist when it calls
     * notifyRequiredClickwrap.
     */
    private JoyplePolicyUIManager mJoyplePolicyUIManager;
    /**
     * System UI visibility captured at creation and reapplied on every focus gain to keep the
     * navigation keys hidden.
     */
    private int mUiOption;
    private View mDecorView;

    // UI Area ------------------------------------------------------------------------------------
    private RelativeLayout mNoTouchLayout;
    private LinearLayout mContentLayout;
    private RelativeLayout mAgreeBg;
    private RelativeLayout mAgreeBtn;

    // Inner Function Area ------------------------------------------------------------------------
    private void finishJoyplePolicyUI() {
        // Both buttons finish here with RESULT_CANCELED, so the result code is the same either
        // way. The choices travel only as the agreement flags inside the returned list.
        final Intent returnIntent = new Intent();
        returnIntent.putExtra("arrJoyplePolicyInfo", mJoyplePolicyInfos);
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    private void uiInit() {
        mNoTouchLayout = this.findViewById(JR.id("joyple_policy_no_touch"));
        // Returning true consumes every touch while this layer is visible. It is shown during the
        // all-agree delay so no further taps reach the rows or buttons.
        mNoTouchLayout.setOnTouchListener(new RelativeLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ((TextView) findViewById(JR.id("joyple_policy_title"))).setText(
                LanguageDataAdapter.GetInstance().getLocalizeString("ui_policy_title"));
        ((TextView) findViewById(JR.id("joyple_policy_agree_text"))).setText(
                LanguageDataAdapter.GetInstance().getLocalizeString("ui_agree_button"));

        TextView allAgreeTextView = ((TextView) findViewById(JR.id("joyple_policy_all_agree_text")));
        allAgreeTextView.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_all_agree_button"));

        // German text is shrunk for the all-agree label only: to 10 sp when the view has no tag,
        // 15 sp when tagged "tablet". Any other tag keeps the layout size.
        if (JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("de")){
            if(allAgreeTextView.getTag()==null){
                allAgreeTextView.setTextSize(10);
            }else if(String.valueOf(allAgreeTextView.getTag()).equals("tablet")){
                allAgreeTextView.setTextSize(15);
            }
        }

        mContentLayout = this.findViewById(JR.id("joyple_policy_content"));
        mAgreeBg = this.findViewById(JR.id("joyple_policy_agree_bg"));
        mAgreeBtn = this.findViewById(JR.id("joyple_policy_agree_btn"));
        mAgreeBtn.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishJoyplePolicyUI();
            }
        });

        // The agree button starts disabled. Only notifyRequiredClickwrap(true) makes it usable.
        mAgreeBtn.setClickable(false);
        mAgreeBtn.setFocusable(false);

        this.findViewById(JR.id("joyple_policy_all_agree_btn")).setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the rows are checked, the overlay blocks input and the screen closes 500
                // ms later, so the checked state is visible briefly. The Handler is bound to the
                // main thread's looper because the click runs there.
                mJoyplePolicyUIManager.allCheckedClickwrap();
                mNoTouchLayout.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishJoyplePolicyUI();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void notifyRequiredClickwrap(boolean allAgree) {
        // Called by the manager with true when every required entry is agreed: the button becomes
        // clickable and gets the confirm background. With false it is disabled and shows the
        // cancel background.
        mAgreeBtn.setClickable(allAgree);
        mAgreeBtn.setFocusable(allAgree);
        mAgreeBg.setBackgroundResource(allAgree ? JR.drawable("joyple_dialog_confirm_btn") : JR.drawable("joyple_dialog_cancel_btn"));
    }

    // FragmentActivity Override Function Area ----------------------------------------------------
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the main context the screen closes before any layout is set, so none of the
        // fields are created.
        if (JoypleGameInfoManager.GetInstance().getMainContext() == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            finish();
            return;
        }

        mDecorView = getWindow().getDecorView();
        mUiOption = getWindow().getDecorView().getSystemUiVisibility();
        JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
        setContentView(JR.layout("joyple_policy_main"));

        uiInit();

        mJoyplePolicyUIManager = new JoyplePolicyUIManager(this);
        // Unchecked cast of the extra. Sorting it in place means the list returned in the result
        // is the sorted one, e.g. orders 3, 1, 2 come back as 1, 2, 3.
        mJoyplePolicyInfos = (ArrayList<JoyplePolicyInfo>) this.getIntent().getSerializableExtra("arrJoyplePolicyInfo");
        Collections.sort(mJoyplePolicyInfos);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row receives its info and manager before being registered and added, since the
        // row's click handlers dereference both. The manager's required count rises once per
        // required entry, e.g. PRIVACY plus SERVICE gives 2.
        for (JoyplePolicyInfo info : mJoyplePolicyInfos) {
            JoyplePolicyItemView itemView = new JoyplePolicyItemView(this);
            itemView.setPolicyInfo(mJoyplePolicyUIManager, info);
            mJoyplePolicyUIManager.addItemView(itemView);
            mContentLayout.addView(itemView, layoutParams);

            if (info.isRequired()) {
                mJoyplePolicyUIManager.addTotalRequired();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus, for example after a webview or dialog closes, can bring the system bars
        // back, so they are hidden again.
        if (hasFocus) {
            JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
        }
    }
}
