/*
 * Shows a consent screen with two toggle buttons, each paired with a detail button, and reports
 * success once both toggles are checked. createView inflates the layout, places the content block
 * by screen orientation, sets localized labels and loads two animations shared by both toggles. A
 * tap on a toggle flips its flag and plays the agree or cancel animation. The agree animation's
 * end handler widens the checked toggles and then calls doAgreement, which sends SUCCESS_AGREEMENT
 * to the listener. The detail buttons fetch policy URLs and open them in a webview, or show an
 * error dialog on failure.
 */
package com.galvano.platform.account.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.utils.AsyncErrorDialog;

import org.json.JSONObject;

public class GalvanoAgreementView extends RelativeLayout implements View.OnClickListener {
	private Activity mActivity;
	private RelativeLayout mPrivateTermsBtn;
	private RelativeLayout mPrivateTermsAddBtn;
	private RelativeLayout mMobileTermsBtn;
	private RelativeLayout mMobileTermsAddBtn;

	private GalvanoViewEventListener mGalvanoViewEventListener;
	/**
	 * Both flags start false and are the only record of consent; the animation end handlers read
	 * them instead of asking which view animated.
	 */
	private boolean mbPrivateChecked;
	private boolean mbMobileChecked;

	/**
	 * One instance of each animation serves both toggles, so their end handlers must treat both
	 * toggles rather than the one that was tapped.
	 */
	private Animation mAgreeAni;
	private Animation mCancelAni;

	public GalvanoAgreementView(Activity activity) {
		super(activity);

		mActivity = activity;

		createView();
	}

	private void createView() {
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(JR.layout("fragment_joyple_agreement"), this, true);

        RelativeLayout termsContentLayout = (RelativeLayout) findViewById(JR.id("agreement_content_ly"));
        // The width comes from a dimension resource and the height wraps the content; the bottom
        // margin is added below according to orientation.
        RelativeLayout.LayoutParams termsLayoutParam = new RelativeLayout.LayoutParams((int)getResources().getDimension(JR.dimen("terms_content_layout")), LayoutParams.WRAP_CONTENT);

        // If the orientation is neither portrait nor landscape, neither branch runs and
        // bottomMargin stays at its default of 0.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	termsLayoutParam.bottomMargin = (int)getResources().getDimension(JR.dimen("terms_content_margin_bottom"));
        } else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	termsLayoutParam.bottomMargin = (int)getResources().getDimension(JR.dimen("terms_content_margin_bottom_land"));
        }

        termsLayoutParam.addRule(CENTER_HORIZONTAL);
        termsLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        termsContentLayout.setLayoutParams(termsLayoutParam);

		mPrivateTermsBtn = (RelativeLayout) findViewById(JR.id("private_terms_ani"));
		mPrivateTermsBtn.setOnClickListener(this);
		mPrivateTermsAddBtn = (RelativeLayout) findViewById(JR.id("private_terms_add_ly"));
		mPrivateTermsAddBtn.setOnClickListener(this);
		LocalTextView privateTermsTxt = (LocalTextView) findViewById(JR.id("private_terms_tv"));
		privateTermsTxt.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_private_btn_title"));
		LocalTextView privateTermsAniTxt = (LocalTextView) findViewById(JR.id("private_terms_tv_ani"));
		privateTermsAniTxt.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_private_btn_title"));

		mMobileTermsBtn = (RelativeLayout) findViewById(JR.id("mobile_terms_ani"));
		mMobileTermsBtn.setOnClickListener(this);
		mMobileTermsAddBtn = (RelativeLayout) findViewById(JR.id("mobile_terms_add_ly"));
		mMobileTermsAddBtn.setOnClickListener(this);
        LocalTextView mobileTermsTxt = (LocalTextView) findViewById(JR.id("mobile_terms_tv"));
        LocalTextView mobileTermsAniTxt = (LocalTextView) findViewById(JR.id("mobile_terms_tv_ani"));

		String sSubTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_mobile_btn_subtitle");
        // Trimming makes a subtitle of only whitespace count as empty, so for "  " the label is
        // the title alone, with no trailing newline.
        sSubTitle = sSubTitle.trim();
        String sTitle = "";

        if(TextUtils.isEmpty(sSubTitle)) {
            sTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_mobile_btn_title");
        } else {
            // The subtitle is fetched again here untrimmed, so any outer whitespace it has stays
            // in the two-line label.
            sTitle = LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_mobile_btn_title") + "\n" + LanguageDataAdapter.GetInstance().getLocalizeString("ui_agreement_mobile_btn_subtitle");
        }
        mobileTermsTxt.setLocalText(sTitle);
		mobileTermsAniTxt.setLocalText(sTitle);

		mAgreeAni = AnimationUtils.loadAnimation(mActivity, JR.anim("terms_agreement"));
		mAgreeAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// MATCH_PARENT width stretches a checked toggle across its parent, which reverses
				// the WRAP_CONTENT width set when it is unchecked.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				// A toggle checked by an earlier tap also passes this test, so it simply gets the
				// same params, background and hidden detail button again.
				if (mbPrivateChecked) {
					mPrivateTermsBtn.setLayoutParams(params);
					mPrivateTermsBtn.setBackgroundResource(JR.drawable("galvano_base_btn"));
					mPrivateTermsAddBtn.setVisibility(View.INVISIBLE);
				}
				if (mbMobileChecked) {
					mMobileTermsBtn.setLayoutParams(params);
					mMobileTermsBtn.setBackgroundResource(JR.drawable("galvano_base_btn"));
					mMobileTermsAddBtn.setVisibility(View.INVISIBLE);
				}

				// Runs after the layout update, so the success event comes only once the second
				// toggle's animation has ended.
				doAgreement();
			}
		});

        mCancelAni = AnimationUtils.loadAnimation(mActivity, JR.anim("terms_cancel"));
		mCancelAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Any unchecked toggle is grayed here, including one that was never checked,
				// because the handler cannot tell which toggle started the animation.
				if (!mbPrivateChecked) {
					mPrivateTermsBtn.setBackgroundResource(JR.drawable("galvano_special_gray_btn"));
				}
				if (!mbMobileChecked) {
					mMobileTermsBtn.setBackgroundResource(JR.drawable("galvano_special_gray_btn"));
				}
			}
		});
	}

	/**
	 * The listener from setOnGalvanoViewEvent must be set before the second toggle is checked,
	 * because it is called directly here.
	 */
	private void doAgreement() {
		// doAgreement runs after every agree animation, so the event can fire again if a toggle is
		// unchecked and rechecked after both were set.
		if (mbPrivateChecked && mbMobileChecked) {
			mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.SUCCESS_AGREEMENT);
		}
	}

	@Override
	public void onClick(View view) {
		// The id is matched against the four stored views in turn; a click whose id matches none
		// of them does nothing.
		int viewId = view.getId();

		if (viewId == mPrivateTermsBtn.getId()) {

			// On uncheck the flag is cleared before the cancel animation starts, so its end
			// handler sees the toggle as unchecked and grays it. The detail button is shown again
			// at once, and the return skips the agree path.
			if (mbPrivateChecked) {
				mbPrivateChecked = false;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mPrivateTermsBtn.setLayoutParams(params);
				mPrivateTermsBtn.startAnimation(mCancelAni);
				mPrivateTermsAddBtn.setVisibility(View.VISIBLE);
				return;
			}

			// The flag is set before the animation starts because the end handler uses it to
			// decide which toggles to widen.
			mbPrivateChecked = true;

			mPrivateTermsBtn.startAnimation(mAgreeAni);
		} else if (viewId == mPrivateTermsAddBtn.getId()) {
			// This branch reads the language from JoypleGameInfoManager, while the mobile detail
			// branch uses Joyple.Common.GetJoypleLanguage.
			String selectedLanguage = JoypleGameInfoManager.GetInstance().getJoypleLanguage();

            Joyple.Common.RequestPolicyUrl(mActivity, selectedLanguage, new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    if(!result.isSuccess()){
                        // The dialog is posted to the UI thread because Android views may only be
                        // shown from that thread, whichever thread delivers the result.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_network_status");
                                new AsyncErrorDialog(mActivity, message).show(result.getErrorCode());
                            }
                        });

                        return;
                    }

                    // optString yields an empty string rather than null when "url" is absent, and
                    // that value is passed on to the webview unchanged.
                    String sPrivacyPolicy_Url = result.getContent().optString("url");

                    Joyple.Common.ShowWebview(mActivity, false, sPrivacyPolicy_Url, null);
                }
            });
        } else if (viewId == mMobileTermsBtn.getId()) {
			// Mirrors the private-terms uncheck path: clear the flag, restore WRAP_CONTENT width,
			// play the cancel animation and show the detail button again.
			if (mbMobileChecked) {
				mbMobileChecked = false;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mMobileTermsBtn.setLayoutParams(params);
				mMobileTermsBtn.startAnimation(mCancelAni);
				mMobileTermsAddBtn.setVisibility(View.VISIBLE);
				return;
			}

            mbMobileChecked = true;

			mMobileTermsBtn.startAnimation(mAgreeAni);
		} else if (viewId == mMobileTermsAddBtn.getId()) {
			String selectedLanguage = Joyple.Common.GetJoypleLanguage();

			Joyple.Common.RequestPolicyUrl(mActivity, selectedLanguage, new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    if(!result.isSuccess()){
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_network_status");
                                new AsyncErrorDialog(mActivity, message).show(result.getErrorCode());
                            }
                        });
                        return;
                    }

                    // The mobile terms use the "url2" field. If it is missing or empty, for
                    // example content holding only "url", the URL from JoyplePolicyManager is
                    // opened instead.
                    String sAgreementMobile_Url = result.getContent().optString("url2");

                    if(sAgreementMobile_Url.isEmpty()){
                        sAgreementMobile_Url = JoyplePolicyManager.GetInstance().getClickBarGalvanoPolicy();
                    }

                    Joyple.Common.ShowWebview(mActivity, false, sAgreementMobile_Url, null);
                }
            });
        }
	}

	/**
	 * A later call replaces the stored listener, and only the listener held when doAgreement
	 * succeeds receives the event.
	 */
	public void setOnGalvanoViewEvent(GalvanoViewEventListener listener) {
		mGalvanoViewEventListener = listener;
	}
}
