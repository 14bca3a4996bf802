/*
 * Runs a login screen that offers external identity provider, guest and email sign-in, and sends
 * every attempt into one shared result callback. onCreateView binds the views, registers a status
 * callback that onDestroyView removes, and then calls init. init wires the click listeners, builds
 * the email login view once, and shows only the provider rows the game info manager lists.
 * Provider clicks must first get fragmentAware.flagStartSync, which the shared callback releases
 * with flagEndSync. Email credentials reach the same callback through requestJoypleLoginAPI. The
 * callback either finishes the fragment with an activity result code or re-enables the screen.
 */
package com.galvano.platform.account.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.account.ui.view.JoypleEmailLoginView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.List;

public class JoypleLoginFragment extends BaseFragment {
	private static String TAG = JoypleUtil.GetClassTagName(JoypleLoginFragment.class);

	private LockableScrollView mMainScroll;
	private JoypleEmailLoginView mJoypleEmailLoginView = null;

	private RelativeLayout mLayoutGoogle;
	private RelativeLayout mLayoutFacebook;
	private RelativeLayout mLayoutApple;
	private RelativeLayout mLayoutVtc;
	private RelativeLayout mLayoutGuest;

	private RelativeLayout mBtnGoogle;
	private RelativeLayout mBtnFacebook;
	private RelativeLayout mBtnEmail;
	private RelativeLayout mBtnApple;
	private RelativeLayout mBtnVtc;
	private RelativeLayout mBtnGuest;

	/**
	 * Set to true just before this fragment opens the policy UI for registration. The status
	 * callback reads it once and resets it, so that one JOYPLE_POLICY_SHOW leaves the main content
	 * visible, while any other policy show hides it.
	 */
	private boolean mbIsClickJoypleRegister = false;

	public JoypleLoginFragment() {
		fragmentType = FragmentType.JOYPLE_LOGIN;
		layoutId = JR.layout("fragment_joyple_login");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// If the base class produced no root view, the fragment finishes and returns null before
		// any findViewById call can dereference it.
		if (rootView == null) {
			finish();
			return null;
		}

		mMainScroll = (LockableScrollView) rootView.findViewById(JR.id("joyple_login_scroll"));
		mLayoutGoogle = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_google_layout"));
		mLayoutFacebook = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_facebook_layout"));
		mLayoutApple = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_apple_layout"));
		mLayoutVtc = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_vtc_layout"));
		mLayoutGuest = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_guest_layout"));


		mBtnGoogle = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_google_btn"));
		mBtnFacebook = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_facebook_btn"));
		mBtnEmail = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_email_btn"));
		mBtnApple = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_apple_btn"));
		mBtnVtc = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_vtc_btn"));
		mBtnGuest = (RelativeLayout) rootView.findViewById(JR.id("joyple_login_guest_btn"));

		LocalTextView tv_google = (LocalTextView) rootView.findViewById(JR.id("joyple_sign_in_google"));
		tv_google.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_google"));

		LocalTextView tv_facebook = (LocalTextView) rootView.findViewById(JR.id("joyple_sign_in_facebook"));
		tv_facebook.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_facebook"));

		LocalTextView tv_email = (LocalTextView) rootView.findViewById(JR.id("joyple_sign_in_email"));
		tv_email.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_email"));

		LocalTextView tv_apple = (LocalTextView) rootView.findViewById(JR.id("joyple_sign_in_apple"));
		tv_apple.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_apple"));

		LocalTextView tv_guest = (LocalTextView) rootView.findViewById(JR.id("joyple_sign_in_guest"));
		tv_guest.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_guest"));

		// Registered on every view creation and removed in onDestroyView, so the status callback
		// is attached only while this view exists.
		JoypleStatusManager.GetInstance().addStatusCallback(mJoypleStatusCallback);

		init();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		JoypleStatusManager.GetInstance().removeStatusCallback(mJoypleStatusCallback);
	}

	private void init() {
		mMainScroll.setScrollingEnabled(true);

		mBtnGoogle.setOnClickListener(mOnClickListener);
		mBtnFacebook.setOnClickListener(mOnClickListener);
		mBtnEmail.setOnClickListener(mOnClickListener);
		mBtnApple.setOnClickListener(mOnClickListener);
		mBtnVtc.setOnClickListener(mOnClickListener);
		mBtnGuest.setOnClickListener(mOnClickListener);

		// The email view is built only once per fragment instance. When the view is recreated, the
		// existing object is kept, and init(rootView) below binds it to the new root.
		if (mJoypleEmailLoginView == null) {
			mJoypleEmailLoginView = new JoypleEmailLoginView(getActivity(), new JoypleEmailLoginView.JoypleEmailLisener() {
				@Override
				public void onClick(JoypleEmailLoginView.JoypleEmailClickEvent event) {
					if (event == JoypleEmailLoginView.JoypleEmailClickEvent.REGISTER_N_ENROLL) {
						// The stored agreement status is reset to false whenever registration
						// starts, whether or not the policy UI is then shown.
						JoypleSharedPreferenceManager.setAgreementStatus(activity, false);
						// When the EULA is ignored, the policy UI is skipped and the register
						// fragment opens at once.
						if (JoypleGameInfoManager.GetInstance().isIgnoreEula()) {
							BaseFragment fragment = new JoypleRegisterNEnrollFragment();
							fragment.setFragmentType(FragmentType.JOYPLE_REGISTER);
							fragmentAware.fragmentSwitch(fragment);
						} else {
							// The flag is set before the policy UI appears so that the
							// JOYPLE_POLICY_SHOW status it triggers does not hide this screen.
							mbIsClickJoypleRegister = true;
							JoypleLoadingManager.GetInstance().showProgress(getActivity());
							JoyplePolicyManager.GetInstance().showSelectPolicyUI(
									getActivity(),
									new IJoypleResultCallback<List<JoyplePolicyInfo>>() {

										@Override
										public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
											JoypleLoadingManager.GetInstance().hideProgress(getActivity());
											// On failure, the progress is already hidden, an error
											// dialog with code -521 is posted to the UI thread,
											// and the user stays on this screen.
											if (!result.isSuccess()) {
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														new AsyncErrorDialog(getActivity())
																.show(-521);
													}
												});
												return;
											}
											// On success, the main content is made visible again
											// before the switch to the register fragment.
											setMainVisibility(View.VISIBLE);
											BaseFragment fragment = new JoypleRegisterNEnrollFragment();
											fragment.setFragmentType(FragmentType.JOYPLE_REGISTER);
											fragmentAware.fragmentSwitch(fragment);
										}
									}
							);
						}
					} else {
						// Any event other than REGISTER_N_ENROLL opens the find-password fragment.
						BaseFragment fragment = new JoypleFindPasswordFragment();
						fragmentAware.fragmentSwitch(fragment);
					}
				}

				@Override
				public void result(final String id, final String pw) {
					requestJoypleLoginAPI(id, pw);
				}
			});
		}

		mJoypleEmailLoginView.init(rootView);

		// Hide GUEST Btn
		if (!JoypleGameInfoManager.GetInstance().isActiveGuestTypeInLoginUI()) {
			mLayoutGuest.setVisibility(View.GONE);
		}

		// Check Btn State
		mLayoutGoogle.setVisibility(View.GONE);
		mLayoutFacebook.setVisibility(View.GONE);
		mLayoutApple.setVisibility(View.GONE);
		mLayoutVtc.setVisibility(View.GONE);
		// Each row starts hidden and is shown only if a matching provider is listed, so null
		// entries and duplicate listings change nothing. The VTC row also needs getVTCEnabled to
		// be true. The email button's row is never hidden here.
		for (IIdpAuthInfo authProvider : JoypleGameInfoManager.GetInstance().getAuthProviders()) {
			if (authProvider == null) {
				continue;
			}

			AuthType authType = authProvider.getAuthType();
			if (authType == AuthType.GOOGLE) {
				mLayoutGoogle.setVisibility(View.VISIBLE);
			} else if (authType == AuthType.FACEBOOK) {
				mLayoutFacebook.setVisibility(View.VISIBLE);
			} else if (authType == AuthType.APPLE) {
				mLayoutApple.setVisibility(View.VISIBLE);
			} else if (authType == AuthType.VTC) {
				if(JoypleGameInfoManager.GetInstance().getVTCEnabled())
					mLayoutVtc.setVisibility(View.VISIBLE);
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nViewId = v.getId();
			// The email button only hands control to the email view. It takes no sync flag and
			// shows no progress; the login request comes later through result().
			if (nViewId == mBtnEmail.getId()) {
				mJoypleEmailLoginView.onClickEmail();
			} else {
				// A false return means another login is already in progress, so the click is
				// dropped. The flag is released only by flagEndSync in mAuthorizationCallback.
				if (!fragmentAware.flagStartSync()) {
					return;
				}

				setBtnEnable(false);
				JoypleLoadingManager.GetInstance().setRunJoypleUI(true);
				JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

				// GOOGLE is the fallback when the clicked view matches none of the buttons below.
				AuthType authType = AuthType.GOOGLE;
				if (nViewId == mBtnGoogle.getId()) {
					authType = AuthType.GOOGLE;
				} else if (nViewId == mBtnFacebook.getId()) {
					authType = AuthType.FACEBOOK;
				} else if (nViewId == mBtnApple.getId()) {
					authType = AuthType.APPLE;
				} else if (nViewId == mBtnVtc.getId()) {
					authType = AuthType.VTC;
				} else if (nViewId == mBtnGuest.getId()) {
					authType = AuthType.GUEST;
				}

				JoypleAuthImpl.GetInstance().loginWithType(
						getActivity(),
						authType,
						mAuthorizationCallback
				);
			}
		}
	};

	/**
	 * 넘어 온 값으로 request
	 *
	 * @param pID
	 * @param pPW
	 */
	private void requestJoypleLoginAPI(final String pID, final String pPW) {
		// This progress indicator is hidden by mAuthorizationCallback, which every result reaches
		// through the call below.
		JoypleLoadingManager.GetInstance().showProgress(this.getActivity(), true);

		JoypleAuthImpl.GetInstance().loginWithEmail(
				getActivity(),
				pID,
				pPW,
				new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(final JoypleResult<Void> result) {
						// On failure, the error code is first posted to the email view so it can
						// show it. The shared callback then runs in every case, success or
						// failure.
						if (!result.isSuccess()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mJoypleEmailLoginView.setResultInfo(result.getErrorCode());
								}
							});
						}
						mAuthorizationCallback.onResult(result);
					}
				}
		);
	}

	/**
	 * Shared end point for every login path. It always hides the progress, clears the run-UI flag
	 * and ends the sync before branching. For example, a -104 error sets result 15012 with
	 * error_code and error_msg extras and finishes, while -517 sets 15018 with no data.
	 */
	private IJoypleResultCallback<Void> mAuthorizationCallback = new IJoypleResultCallback<Void>() {
		@Override
		public void onResult(final JoypleResult<Void> result) {
			JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
			JoypleLoadingManager.GetInstance().setRunJoypleUI(false);
			fragmentAware.flagEndSync();
			if (!result.isSuccess()) {
				JoypleLogger.d(TAG + "authorizationCallback, callback()" + " , errorCode:%d, errorMsg : %s", result.getErrorCode(), result.getErrorMessage());
				if (result.getErrorCode() == -517) {
					getActivity().setResult(15018);
					finish();
				} else if (result.getErrorCode() == -104) {
					Intent data = new Intent();
					data.putExtra("error_code", result.getErrorCode());
					data.putExtra("error_msg", result.getErrorMessage());
					getActivity().setResult(15012, data);
					finish();
				} else {
					// Errors other than -517 and -104 keep the fragment open. Re-enabling the
					// buttons, the error handling and restoring visibility are posted to the UI
					// thread because they touch views.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setBtnEnable(true);
							finishLoginActivityByLoginError(result);
							setMainVisibility(View.VISIBLE);
						}
					});
				}
			} else {
				// On success, the activity gets result 15010 and the fragment finishes. Any
				// exception thrown there is printed and swallowed.
				try {
					getActivity().setResult(15010);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Toggles clickability only for the Google, Facebook, email and Apple buttons. The VTC and
	 * guest buttons are not changed.
	 */
	private void setBtnEnable(boolean pEnable) {
		mBtnGoogle.setClickable(pEnable);
		mBtnFacebook.setClickable(pEnable);
		mBtnEmail.setClickable(pEnable);
		mBtnApple.setClickable(pEnable);
	}

	/**
	 * Reacts only to JOYPLE_POLICY_SHOW and ignores all other statuses.
	 */
	private JoypleStatusManager.IStatusCallback mJoypleStatusCallback = new JoypleStatusManager.IStatusCallback() {
		@Override
		public void notifyStatus(final JoypleStatusManager.Status pStatus) {
			if (pStatus == JoypleStatusManager.Status.JOYPLE_POLICY_SHOW) {
				if (mbIsClickJoypleRegister == true) {
					mbIsClickJoypleRegister = false;
				} else {
					setMainVisibility(View.INVISIBLE);
				}
			}
		}
	};
}
