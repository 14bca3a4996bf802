/*
 * Lets a signed-in email user change their password in two steps, both handled by this fragment
 * depending on its arguments. Without REQUEST_CHANGE_PWD it shows the account email read-only,
 * checks the current password with Profile.requestCheckPassword, and on success replaces itself
 * with a new instance that has REQUEST_CHANGE_PWD set and the same email. In that second mode the
 * two fields hold the new password and its confirmation, which must pass
 * JoypleUtil.isValidatePassword and match before Profile.requestEditPassword runs. After a
 * successful change it logs out, logs back in with the email and new password, then closes itself.
 * The Next button, the keyboard Next and Done actions, and the error labels all run through the
 * same validation helpers.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * The same class serves both the check step and the change step; mbIsRequestChangePwd, read from
 * the arguments in init, selects which one.
 */
public class JoypleChangePasswordFragment extends BaseFragment {
	/**
	 * Argument keys shared between the check step, which writes them, and init, which reads them.
	 */
	public static String REQUEST_CHANGE_PWD = "request_change_pwd";
	public static String EMAIL_ACCOUNT = "email_account";

	private LocalTextView mTxtPassword;
	/**
	 * Label of the first field: the email address in the check step, the new password in the
	 * change step.
	 */
	private LocalTextView mTxtEmailNPwd;
	private LocalTextView mTxtEmailNPwdErr;
	private LocalTextView mTxtPasswordErr;

	private BackPressEditText mEditPassword;
	/**
	 * Holds the read-only email in the check step and the new password in the change step, so
	 * validation branches on mbIsRequestChangePwd to decide which error label and field it belongs
	 * to.
	 */
	private BackPressEditText mEditEmailNPwd;

	private RelativeLayout mBtnNext;
	private RelativeLayout mBtnDisableNext;
	private LocalTextView mTxtBtnNext;

	private LockableScrollView mScrollView;
	private View mLinePassword;
	private View mLineEmailNPwd;

	/**
	 * Account email, used both to build the next step's arguments and to log back in after a
	 * change.
	 */
	private String mEmail;
	private boolean mbIsRequestChangePwd = false;

	/**
	 * Sets the fragment type and layout resource, resolved by name through JR, when the fragment
	 * is constructed.
	 */
	public JoypleChangePasswordFragment() {
		super();
		fragmentType = FragmentType.JOYPLE_CHANGE_PASSWORD;
		layoutId = JR.layout("fragment_joyple_change_password");
	}

	/**
	 * Resets error labels and focus lines, applies the mode-specific labels and hints on top of
	 * the defaults from onCreateView, and wires listeners; it needs every view already looked up.
	 */
	private void init() {

		mTxtEmailNPwdErr.setLocalText("");
		mTxtPasswordErr.setLocalText("");
		mTxtEmailNPwdErr.setVisibility(View.INVISIBLE);
		mTxtPasswordErr.setVisibility(View.INVISIBLE);
		mLineEmailNPwd.setVisibility(View.GONE);
		mLinePassword.setVisibility(View.GONE);
		mEditEmailNPwd.setOnEditorActionListener(onEditorActionListener);
		mEditPassword.setOnEditorActionListener(onEditorActionListener);
		mEditEmailNPwd.setOnFocusChangeListener(onFocusChangeListener);
		mEditPassword.setOnFocusChangeListener(onFocusChangeListener);

		// Without arguments the fragment stays in the check step with an empty email.
		mEmail = "";
		mbIsRequestChangePwd = false;
		if (getArguments() != null) {
			mbIsRequestChangePwd = getArguments().getBoolean(REQUEST_CHANGE_PWD);
			mEmail = getArguments().getString(EMAIL_ACCOUNT);
		}

		if (mbIsRequestChangePwd) {
			mTxtEmailNPwd
					.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_new_password"));
			mTxtPassword.setLocalText(
					LanguageDataAdapter.GetInstance().getLocalizeString("ui_comfirm_password"));
			mEditEmailNPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditEmailNPwd.setHint(LanguageDataAdapter.GetInstance()
					.getLocalizeString("ui_email_enter_your_new_password"));
			mEditPassword.setHint(LanguageDataAdapter.GetInstance()
					.getLocalizeString("ui_email_confirm_your_new_password"));
		} else {
			// In the check step the email is shown greyed out and cannot take focus, so the user
			// only types the current password.
			mEditEmailNPwd.setFocusable(false);
			mEditEmailNPwd.setText(mEmail);
			mEditEmailNPwd.setTextColor(JR.colorData("JoypleGrayText"));
		}

		// The watchers are added after the email is prefilled, so that setText does not enable
		// Next. This one keeps Next enabled unless both fields are empty.
		mEditEmailNPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())
						&& mEditPassword.getText().toString().length() == 0) {
					mBtnNext.setEnabled(false);
					mBtnDisableNext.setVisibility(View.VISIBLE);
				} else {
					mBtnNext.setEnabled(true);
					mBtnDisableNext.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEditPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// In the check step the first field is not editable, so an empty password alone
				// disables Next. In the change step Next is disabled only when both fields are
				// empty.
				if (TextUtils.isEmpty(s.toString())
						&& (!mbIsRequestChangePwd
								|| mEditEmailNPwd.getText().toString().length() == 0)) {
					mBtnNext.setEnabled(false);
					mBtnDisableNext.setVisibility(View.VISIBLE);
				} else {
					mBtnNext.setEnabled(true);
					mBtnDisableNext.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Next starts disabled; typing in a field re-enables it through the watchers above.
		mBtnNext.setOnClickListener(onClickListener);
		mBtnNext.setEnabled(false);
	}

	/**
	 * Returning true consumes the keyboard action and keeps focus on the failing field. Returning
	 * false lets the default Next or Done behaviour proceed after a valid entry or request.
	 */
	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isConsume = false;
			int id = v.getId();
			String strEmail = "";
			String strPwd = "";
			if (id == mEditEmailNPwd.getId()) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					strEmail = mEditEmailNPwd.getText().toString();
					if (mbIsRequestChangePwd) {
						isConsume = !isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, strEmail);
					} else {
						isConsume = !isValidatePassword(mTxtPasswordErr, mEditPassword, strEmail);
					}
				}

			} else if (id == mEditPassword.getId()) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					strEmail = mEditEmailNPwd.getText().toString();
					strPwd = mEditPassword.getText().toString();
					if (mbIsRequestChangePwd) {
						// Short-circuit order means only the first failing check sets its error
						// and focus. For example, a valid new password with an empty confirmation
						// stops at the second call, before the match check.
						if (!isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, strEmail)
								|| !isValidatePassword(mTxtPasswordErr, mEditPassword, strPwd)
								|| !isValidatePwdConfirm(strEmail, strPwd)) {
							isConsume = true;
						} else {
							requestEditPassword(strPwd);
						}
					} else {
						if (!isValidatePassword(mTxtPasswordErr, mEditPassword, strPwd)) {
							isConsume = true;
						} else {
							requestCheckPassword(strPwd);
						}
					}
				}
			}
			return isConsume;
		}
	};

	/**
	 * Shows the underline of whichever field gains focus and hides it on blur. It also re-enables
	 * scrolling on every focus change.
	 */
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mScrollView.setScrollingEnabled(true);
			int id = v.getId();
			int visible = hasFocus ? View.VISIBLE : View.GONE;
			View view = null;

			if (id == mEditEmailNPwd.getId()) {
				view = mLineEmailNPwd;
			} else if (id == mEditPassword.getId()) {
				view = mLinePassword;
			} else {
				return;
			}

			view.setVisibility(visible);
		}
	};

	/**
	 * Same rules as the Done action on the password field, triggered from the Next button instead.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String strEmail = "";
			String strPwd = "";
			int id = v.getId();
			if (id == mBtnNext.getId()) {
				strEmail = mEditEmailNPwd.getText().toString();
				strPwd = mEditPassword.getText().toString();
				if (mbIsRequestChangePwd) {
					if (!isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, strEmail)
							|| !isValidatePassword(mTxtPasswordErr, mEditPassword, strPwd)
							|| !isValidatePwdConfirm(strEmail, strPwd)) {
						return;
					} else {
						requestEditPassword(strPwd);
					}
				} else {
					if (!isValidatePassword(mTxtPasswordErr, mEditPassword, strPwd))
						return;

					requestCheckPassword(strPwd);
				}
			}
		}
	};

	/**
	 * Returns true only for a non-empty password accepted by JoypleUtil.isValidatePassword, and
	 * then clears the error label. An empty value shows the empty-password message and leaves the
	 * field alone. A rejected value shows the invalid-password message and wipes the field.
	 */
	private boolean isValidatePassword(LocalTextView errorText, EditText edit, String password) {
		if (TextUtils.isEmpty(password)) {
			errorText.setLocalText(LanguageDataAdapter.GetInstance()
					.getLocalizeString("errorui_common_emptypw_label_title"));
			errorText.setVisibility(View.VISIBLE);
		} else if (JoypleUtil.isValidatePassword(password)) {
			errorText.setLocalText("");
			errorText.setVisibility(View.INVISIBLE);
			return true;
		} else {
			errorText.setLocalText(LanguageDataAdapter.GetInstance()
					.getLocalizeString("errorui_common_invalidpw_label_title"));
			errorText.setVisibility(View.VISIBLE);
			edit.setText("");
		}

		// Each failure path ends here, moving focus to the offending field and hiding the soft
		// keyboard.
		edit.requestFocus();
		hideSoftKeyboard(edit);
		return false;
	}

	/**
	 * The confirmation must equal the new password exactly, including case. For example, "Abc123!"
	 * against "abc123!" fails, clears only the confirmation field, and shows the mismatch message.
	 */
	private boolean isValidatePwdConfirm(String strEmail, String strPwd) {
		if (TextUtils.isEmpty(strPwd)) {
			mTxtPasswordErr.setVisibility(View.VISIBLE);
			mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance()
					.getLocalizeString("errorui_common_emptypw_label_title"));
		} else if (strEmail.equals(strPwd)) {
			mTxtPasswordErr.setLocalText("");
			mTxtPasswordErr.setVisibility(View.INVISIBLE);
			return true;
		} else {
			mTxtPasswordErr.setVisibility(View.VISIBLE);
			mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance()
					.getLocalizeString("errorui_login_differpw_label_title"));
			mEditPassword.setText("");
		}
		mEditPassword.requestFocus();
		hideSoftKeyboard(mEditPassword);
		return false;
	}

	private void requestEditPassword(final String strPwd) {

		// A progress indicator stays up until the server answers.
		JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
		Profile.requestEditPassword(getActivity(), strPwd, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
				// On failure both fields are cleared so the user re-enters the new password from
				// the start. Error code -124 is shown inline under the first field; any other code
				// opens a dialog.
				if (!result.isSuccess()) {
					mEditEmailNPwd.setText("");
					mEditPassword.setText("");
					mEditEmailNPwd.requestFocus();
					if (result.getErrorCode() == -124) {
						mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
						mTxtEmailNPwdErr
								.setLocalText(LanguageDataAdapter.GetInstance()
										.getLocalizeString("errorui_common_invalidpw_label_title"));
					} else {
						AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity(),
								LanguageDataAdapter.GetInstance()
										.getLocalizeString("ui_main_default_error"));
						dialog.show();
					}

				} else {

					// The session is refreshed by logging out and then logging in with the stored
					// email and the new password. The login runs whatever the logout result is,
					// and the fragment closes only if that login succeeds.
					JoypleAuthImpl.GetInstance().logout(getActivity(),
							new IJoypleResultCallback<Void>() {
								@Override
								public void onResult(JoypleResult<Void> result) {
									JoypleAuthImpl.GetInstance().loginWithEmail(getActivity(),
											mEmail, strPwd, new IJoypleResultCallback<Void>() {
												@Override
												public void onResult(
														JoypleResult<Void> result) {
													JoypleLoadingManager.GetInstance()
															.hideProgress(getActivity(), true);
													if (!result.isSuccess()) {
														AsyncErrorDialog dialog = new AsyncErrorDialog(
																getActivity(),
																LanguageDataAdapter
																		.GetInstance()
																		.getLocalizeString(
																				"ui_main_default_error"));
														dialog.show();
													} else {
														back(); // 현재팝업 닫기.
													}
												}
											});
								}
							});
				}
			}
		});
	}

	private void requestCheckPassword(final String strPwd) {

		JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
		// A failure clears only the password field. Code -114 shows the mismatch message and other
		// codes show the default error, both in the inline label rather than a dialog.
		Profile.requestCheckPassword(getActivity(), strPwd, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
				if (!result.isSuccess()) {
					mEditPassword.setText("");
					mEditPassword.requestFocus();
					if (result.getErrorCode() == -114) {
						mTxtPasswordErr.setVisibility(View.VISIBLE);
						mTxtPasswordErr
								.setLocalText(LanguageDataAdapter.GetInstance()
										.getLocalizeString("errorui_login_differpw_label_title"));
					} else {
						mTxtPasswordErr.setVisibility(View.VISIBLE);
						mTxtPasswordErr
								.setLocalText(LanguageDataAdapter.GetInstance()
										.getLocalizeString("ui_main_default_error"));
					}
				} else {
					// On success the change step is built as a fresh instance, carrying the email
					// forward and using the confirm fragment type, and is swapped in through
					// fragmentAware.
					JoypleChangePasswordFragment changePwFrg = new JoypleChangePasswordFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean(REQUEST_CHANGE_PWD, true);
					bundle.putString(EMAIL_ACCOUNT, mEmail);
					changePwFrg.setArguments(bundle);
					changePwFrg.setFragmentType(FragmentType.JOYPLE_CHANGE_PASSWORD_CONFIRM);
					fragmentAware.fragmentSwitch(changePwFrg);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// If the base class produced no root view, the fragment finishes immediately instead of
		// looking up views.
		if(rootView == null)
		{
			finish();
			return null;
		}

        mScrollView = rootView.findViewById(JR.id("joyple_change_email_scroll"));
		// These labels and hints are the check-step defaults; init overwrites them in the change
		// step.
		mTxtEmailNPwd = rootView.findViewById(JR.id("joyple_change_email_n_pwd_text"));
		mTxtEmailNPwd
				.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
		mTxtPassword = rootView.findViewById(JR.id("joyple_change_password_password_text"));
		mTxtPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));

        mTxtEmailNPwdErr = rootView.findViewById(JR.id("joyple_change_email_n_pwd_error_text"));
        mTxtPasswordErr = rootView.findViewById(JR.id("joyple_change_password_error_text"));

        mEditEmailNPwd = rootView.findViewById(JR.id("joyple_change_email_n_pwd_edit"));
		mEditEmailNPwd.setHint(LanguageDataAdapter.GetInstance().getLocalizeString(
				"ui_register_enter_your_email_address"));
        mEditPassword = rootView.findViewById(JR.id("joyple_change_password_edit"));
		mEditPassword.setHint(LanguageDataAdapter.GetInstance().getLocalizeString(
				"ui_register_enter_your_password"));

        mLineEmailNPwd = rootView.findViewById(JR.id("joyple_change_email_n_pwd_edit_focus_line"));
        mLinePassword = rootView.findViewById(JR.id("joyple_change_password_edit_focus_line"));

        mBtnNext = rootView.findViewById(JR.id("joyple_change_password_next_try_btn"));
        mBtnDisableNext = rootView.findViewById(JR.id("joyple_change_password_next_try_disable_btn"));
		mTxtBtnNext = rootView.findViewById(JR.id("joyple_change_password_try_btn_text"));
		mTxtBtnNext
				.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));
		// Must run last, because it reads and configures every view looked up above.
		init();
		return rootView;
	}
}
