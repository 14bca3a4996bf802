/*
 * Collects an email, a password and a confirmation of that password, checks them locally, and then
 * either creates and logs in a new account or adds the email account to the current user.
 * onCreateView binds every view and then calls init, which wires the text, focus, editor-action
 * and click listeners. The keyboard DONE action on the confirm field and the register button run
 * the same path: the three validators in order, then a policy-checkbox gate in the Korean region,
 * then requestJoin or requestAddEmailAccount, chosen by fragmentType. The validators and the
 * request callbacks share the error labels and input fields, so they report failures inline.
 * Successful requests leave the screen through an activity result or a back navigation.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * Screen for email sign-up or linking. fragmentType, inherited from BaseFragment, chooses which
 * server request a valid submit makes.
 */
public class JoypleRegisterNEnrollFragment extends BaseFragment {
	/*--------------------------------------------------------------------------------------------
	 * Define
	 --------------------------------------------------------------------------------------------*/
	private static String TAG = JoypleUtil.GetClassTagName(JoypleRegisterNEnrollFragment.class);
	
	/*--------------------------------------------------------------------------------------------
	 * View
	 --------------------------------------------------------------------------------------------*/
	private LockableScrollView mScrollView;
	
	/**
	 * mBtnRegister is the clickable submit button. mBtnDisableRegister is a separate view that the
	 * text watchers show only while all three input fields are empty.
	 */
	private RelativeLayout mBtnRegister;
	private RelativeLayout mBtnDisableRegister;
	
	/**
	 * Despite its name, this is the email input. Its text is what the validators and both requests
	 * use as the account id.
	 */
	private BackPressEditText mEditEmailNPwd;
	private BackPressEditText mEditPwd;
	private BackPressEditText mEditPwdConfirm;
	
	private LocalTextView mTxtEmailNPwd;
	private LocalTextView mTxtEmailPwd;
	private LocalTextView mTxtEmailConfirm;
	
	/**
	 * These error labels switch between VISIBLE and INVISIBLE, not GONE. Their space stays
	 * reserved, so the form does not jump when an error appears.
	 */
	private LocalTextView mTxtEmailNPwdErr;
	private LocalTextView mTxtEmailPwdErr;
	private LocalTextView mTxtEmailConfirmErr;
	
	/**
	 * Underlines that the focus listener shows only under the field that has focus.
	 */
	private View mLineEmailNPwd;
	private View mLinePassword;
	private View mLineConfirm;

	/**
	 * The policy row is shown only in the Korean region. Submits check mCheckPolicy only there.
	 */
	private RelativeLayout mLayoutPolicy;
	private CheckBox mCheckPolicy;
	private LocalTextView mTxtPolicy;
	private LocalTextView mTxtPolicyErr;
	
	// 등록 화면 분기
	private FragmentType mMainFragmentType = FragmentType.JOYPLE_ACCOUNT_SETTING;
	
	/*--------------------------------------------------------------------------------------------
	 * Constructor
	 --------------------------------------------------------------------------------------------*/
	public JoypleRegisterNEnrollFragment() { // 가입 + 연결
		// With JOYPLE_REGISTER, a valid submit calls requestJoin. Any other fragmentType makes it
		// call requestAddEmailAccount instead.
		fragmentType = FragmentType.JOYPLE_REGISTER;
		layoutId = JR.layout("fragment_joyple_register_n_enroll");
	}
	
	/*--------------------------------------------------------------------------------------------
	 * BaseFragment Override
	 --------------------------------------------------------------------------------------------*/
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The super call is expected to inflate layoutId into rootView. If rootView is still null,
		// the fragment finishes and returns no view.
		super.onCreateView(inflater, container, savedInstanceState);
		
		if(rootView == null) {
			finish();
			return null;
		}
		
		// Every view lookup must finish before init() runs, because init dereferences each of
		// these fields without null checks.
		mScrollView = (LockableScrollView)rootView.findViewById(JR.id("joyple_register_scroll"));
		
		mEditEmailNPwd = (BackPressEditText)rootView.findViewById(JR.id("joyple_register_email_edit"));
		mEditEmailNPwd.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
		mEditPwd = (BackPressEditText)rootView.findViewById(JR.id("joyple_register_password_edit"));
		mEditPwd.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password"));
		mEditPwdConfirm = (BackPressEditText)rootView.findViewById(JR.id("joyple_register_confirm_password_edit"));
		mEditPwdConfirm.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password_again"));
		
		mTxtEmailNPwd = (LocalTextView)rootView.findViewById(JR.id("joyple_register_account_text"));
		mTxtEmailNPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
		mTxtEmailPwd = (LocalTextView)rootView.findViewById(JR.id("joyple_register_password_text"));
		mTxtEmailPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));
		mTxtEmailConfirm = (LocalTextView)rootView.findViewById(JR.id("joyple_register_confirm_password_text"));
		mTxtEmailConfirm.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_comfirm_password"));
		
		mTxtEmailNPwdErr = (LocalTextView)rootView.findViewById(JR.id("joyple_register_email_error_text"));
		mTxtEmailPwdErr = (LocalTextView)rootView.findViewById(JR.id("joyple_register_password_error_text"));
		mTxtEmailConfirmErr = (LocalTextView)rootView.findViewById(JR.id("joyple_register_confirm_password_error_text"));
		
		mLineEmailNPwd = rootView.findViewById(JR.id("joyple_register_email_edit_focus_line"));
		mLinePassword = rootView.findViewById(JR.id("joyple_register_password_edit_focus_line"));
		mLineConfirm = rootView.findViewById(JR.id("joyple_register_confirm_password_edit_focus_line"));
		
		mLayoutPolicy = (RelativeLayout)rootView.findViewById(JR.id("joyple_register_policy_layout"));
		mCheckPolicy = (CheckBox)rootView.findViewById(JR.id("joyple_register_policy_checkBox"));
		mTxtPolicy = (LocalTextView)rootView.findViewById(JR.id("joyple_register_policy_text"));
		mTxtPolicyErr = (LocalTextView)rootView.findViewById(JR.id("joyple_register_policy_error_text"));

		LocalTextView tvBtnTry = (LocalTextView)rootView.findViewById(JR.id("joyple_register_try_btn_text"));
		tvBtnTry.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));

		mBtnRegister = (RelativeLayout) rootView.findViewById(JR.id("joyple_register_try_btn"));
		mBtnDisableRegister = (RelativeLayout) rootView.findViewById(JR.id("joyple_register_try_disable_btn"));
		
		// init() runs after all views are bound, and only when rootView exists.
		init();
		
		return rootView;
	}
	
	/*--------------------------------------------------------------------------------------------
	 * Init
	 --------------------------------------------------------------------------------------------*/
	private void init() {
		// The policy row and its error start hidden. The row appears only when isKorea() is true,
		// so other regions never see or need the checkbox.
		mLayoutPolicy.setVisibility(View.GONE);
		mTxtPolicyErr.setVisibility(View.GONE);
		mTxtPolicy.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_policy_14"));
		mTxtPolicyErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_register_policy_14"));
		
		if (JoypleGameInfoManager.GetInstance().isKorea()) {
			mLayoutPolicy.setVisibility(View.VISIBLE);
		}
		
		// The policy error reacts only to later changes. Unchecking the box shows it at once, and
		// checking the box hides it.
		mCheckPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mTxtPolicyErr.setVisibility(View.GONE);
				} else {
					mTxtPolicyErr.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// All focus underlines start hidden. The focus listener reveals them one field at a time.
		mLineEmailNPwd.setVisibility(View.GONE);
		mLinePassword.setVisibility(View.GONE);
		mLineConfirm.setVisibility(View.GONE);
		
		mTxtEmailNPwdErr.setLocalText("");
		mTxtEmailPwdErr.setLocalText("");
		mTxtEmailConfirmErr.setLocalText("");
		
		// Error labels start empty but keep their layout space.
		mTxtEmailNPwdErr.setVisibility(View.INVISIBLE);
		mTxtEmailPwdErr.setVisibility(View.INVISIBLE);
		mTxtEmailConfirmErr.setVisibility(View.INVISIBLE);
		
		mEditEmailNPwd.setOnEditorActionListener(onEditorActionListener);
		mEditPwd.setOnEditorActionListener(onEditorActionListener);
		mEditPwdConfirm.setOnEditorActionListener(onEditorActionListener);
		
		mEditEmailNPwd.setOnFocusChangeListener(onFocusChangeListener);
		mEditPwd.setOnFocusChangeListener(onFocusChangeListener);
		mEditPwdConfirm.setOnFocusChangeListener(onFocusChangeListener);
		
		// Each of the three watchers tests its own new text plus the other two fields. The
		// disabled overlay shows, and the real button is disabled, only when all three are empty.
		// For example, typing "a" into the email field while the others are empty hides the
		// overlay and enables the button. Deleting it again re-disables the button.
		mEditEmailNPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean isEmpty = TextUtils.isEmpty(s.toString());
				// onTextChanged runs after the edit, so s already holds the new content of this
				// field.
				int visible = (isEmpty && mEditPwd.getText().toString().length() == 0 && mEditPwdConfirm.getText().toString().length() == 0) ?
						View.VISIBLE:View.GONE;
					
				if(visible == View.VISIBLE) mBtnRegister.setEnabled(false);
				else mBtnRegister.setEnabled(true);
				
				mBtnDisableRegister.setVisibility(visible);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	    // Same rule as the email watcher, from the password field's side.
	    mEditPwd.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            boolean isEmpty = TextUtils.isEmpty(s.toString());
	            int visible = (isEmpty && mEditEmailNPwd.getText().toString().length() == 0 && mEditPwdConfirm.getText().toString().length() == 0) ?
	                    View.VISIBLE:View.GONE;

	            if(visible == View.VISIBLE) mBtnRegister.setEnabled(false);
	            else mBtnRegister.setEnabled(true);

	            mBtnDisableRegister.setVisibility(visible);
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	        @Override
	        public void afterTextChanged(Editable s) {}
	    });

	    // Same rule, from the confirm field's side.
	    mEditPwdConfirm.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            boolean isEmpty = TextUtils.isEmpty(s.toString());
	            int visible = (isEmpty && mEditEmailNPwd.getText().toString().length() == 0 && mEditPwd.getText().toString().length() == 0) ?
	                    View.VISIBLE:View.GONE;

	            if(visible == View.VISIBLE) mBtnRegister.setEnabled(false);
	            else mBtnRegister.setEnabled(true);

	            mBtnDisableRegister.setVisibility(visible);
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	        @Override
	        public void afterTextChanged(Editable s) {}
	    });

		mBtnRegister.setOnClickListener(onClickListener);
		// The button starts disabled, so it cannot be clicked until a watcher sees text in some
		// field.
		mBtnRegister.setEnabled(false);
	}

	/*--------------------------------------------------------------------------------------------
	 * Listeners
	 --------------------------------------------------------------------------------------------*/
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning true consumes the IME action, so focus stays on the current field.
			// Returning false leaves the action to the default handling, such as moving to the
			// next field.
			int id = v.getId();
			
			if (id == mEditEmailNPwd.getId()){
				// NEXT on the email field moves on only if the email validates. An invalid email
				// is cleared and keeps focus.
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					final String email = mEditEmailNPwd.getText().toString();
					return !isValidateEmail(email);
				}
			} else if (id == mEditPwd.getId()) {
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					final String pwd = mEditPwd.getText().toString();
					return !isValidatePwd(pwd);
				}
			} else if (id == mEditPwdConfirm.getId()) {
				// DONE on the confirm field runs the full submit, just like the register button.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					final String email = mEditEmailNPwd.getText().toString();
					final String pwd = mEditPwd.getText().toString();
					final String pwdConfirm = mEditPwdConfirm.getText().toString();
					
					// && short-circuits, so only the first failing field gets an error and focus.
					// Fields after it keep whatever error state they showed before.
					if (isValidateEmail(email) &&
						isValidatePwd(pwd) &&
						isValidatePwdConfirm(pwd, pwdConfirm)) {
						
						// If the policy box is unchecked in the Korean region, the keyboard is
						// hidden and the view scrolls to the bottom so the policy error shows. No
						// request is sent.
						if (JoypleGameInfoManager.GetInstance().isKorea() && !mCheckPolicy.isChecked()) {
							mTxtPolicyErr.setVisibility(View.VISIBLE);
							hideSoftKeyboard(mEditEmailNPwd);
							mScrollView.fullScroll(View.FOCUS_DOWN);
							
							return true;
						}
						
						if (fragmentType == FragmentType.JOYPLE_REGISTER) {
							// pwdConfirm is passed as the password. It equals pwd here because
							// isValidatePwdConfirm has just passed.
							requestJoin(email, pwdConfirm);
		    			} else {
		    				requestAddEmailAccount(email, pwdConfirm);
		    			}
					} else {
						return true;
					}
				}
			}

			// Also reached after a request starts, so the DONE action still gets its default
			// handling.
			return false;
		}
	};
	
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Any focus change turns scrolling back on, whatever may have locked the scroll view
			// earlier.
			mScrollView.setScrollingEnabled(true);
			
			int id = v.getId();
			int focusLineVisible = hasFocus ? View.VISIBLE : View.GONE;
			// The focused field's label turns orange. A field that loses focus turns gray again.
			int textColor = JR.colorData(hasFocus ? "JoypleOrangeText" : "JoypleGrayText");
			
			if (id == mEditEmailNPwd.getId()) {
				mLineEmailNPwd.setVisibility(focusLineVisible);
				mTxtEmailNPwd.setTextColor(textColor);
			} else if (id == mEditPwd.getId()) {
				mLinePassword.setVisibility(focusLineVisible);
				mTxtEmailPwd.setTextColor(textColor);
			} else if (id == mEditPwdConfirm.getId()) {
				mLineConfirm.setVisibility(focusLineVisible);
				mTxtEmailConfirm.setTextColor(textColor);
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			
			// Same checks as the DONE path. When the policy is unchecked, though, this path only
			// shows the error, without hiding the keyboard or scrolling.
			if (id == mBtnRegister.getId()) {
			    final String email = mEditEmailNPwd.getText().toString();
			    final String pwd = mEditPwd.getText().toString();
			    final String pwdConfirm = mEditPwdConfirm.getText().toString();
				if (isValidateEmail(email) &&
					isValidatePwd(pwd) &&
					isValidatePwdConfirm(pwd, pwdConfirm)) {
					
					if (JoypleGameInfoManager.GetInstance().isKorea() && !mCheckPolicy.isChecked()) {
						mTxtPolicyErr.setVisibility(View.VISIBLE);
						return;
					}
					
	    			if (fragmentType == FragmentType.JOYPLE_REGISTER) {
	    				requestJoin(email, pwdConfirm);
	    			} else {
	    				requestAddEmailAccount(email, pwdConfirm);
	    			}
				}
			}
		}
	};
	
	/*--------------------------------------------------------------------------------------------
	 * Validate
	 --------------------------------------------------------------------------------------------*/
	private boolean isValidateEmail(String email) {
		// Empty input only shows the "empty" message. Input that is non-empty but invalid also
		// clears the field, which fires its text watcher. In both failure cases the field takes
		// focus and the keyboard is hidden.
		boolean bIsValidateEmail = false;
		
		if (TextUtils.isEmpty(email)) {
			mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptyemail_label_title"));
			mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
		} else {
			if(JoypleUtil.isValidateEmailAddress(email)) {
				mTxtEmailNPwdErr.setLocalText("");
				mTxtEmailNPwdErr.setVisibility(View.INVISIBLE);
				bIsValidateEmail = true;
			} else {
				mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
				mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
				mEditEmailNPwd.setText("");
			}
		}
		
		if (bIsValidateEmail)
			return true;
		
		/*
		 * isValidateEmail 에서 유효성 검사를 통과 하지 못했을 때
		 */
		mEditEmailNPwd.requestFocus();
		// The keyboard is hidden through the error label's view, after focus has moved to the
		// email field.
		hideSoftKeyboard(mTxtEmailNPwdErr);
		
		return false;
	}
	
	/**
	 * Same pattern as isValidateEmail, using the password rule from JoypleUtil.isValidatePassword.
	 */
	private boolean isValidatePwd(String pwd) {
		boolean bIsValidatePwd = false;
		
		if (TextUtils.isEmpty(pwd)) {
			mTxtEmailPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
			mTxtEmailPwdErr.setVisibility(View.VISIBLE);
		} else  {
			if(JoypleUtil.isValidatePassword(pwd)) {
				mTxtEmailPwdErr.setLocalText("");
				mTxtEmailPwdErr.setVisibility(View.INVISIBLE);
				bIsValidatePwd = true;
			} else {
				mTxtEmailPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidpw_label_title"));
				mTxtEmailPwdErr.setVisibility(View.VISIBLE);
				mEditPwd.setText("");
			}
		}
			
		if (bIsValidatePwd)
			return true;
		
		/*
		 * isValidatePwd 에서 유효성 검사를 통과 하지 못했을 때
		 */
		mEditPwd.requestFocus();
		hideSoftKeyboard(mTxtEmailPwdErr);
		
		return false;
	}
	
	/**
	 * The confirm check is an exact, case-sensitive String.equals against pwd. Both come from
	 * toString(), so neither is null. A mismatch clears only the confirm field.
	 */
	private boolean isValidatePwdConfirm(String pwd, String pwdConfirm) {
		boolean bIsValidatePwdConfirm = false;
		
		if (TextUtils.isEmpty(pwdConfirm)) {
			mTxtEmailConfirmErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
			mTxtEmailConfirmErr.setVisibility(View.VISIBLE);
		} else {
			if (pwd.equals(pwdConfirm)) {
				mTxtEmailConfirmErr.setLocalText("");
				mTxtEmailConfirmErr.setVisibility(View.INVISIBLE);
				bIsValidatePwdConfirm = true;
			} else {
				mTxtEmailConfirmErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_login_differpw_label_title"));
				mTxtEmailConfirmErr.setVisibility(View.VISIBLE);
				mEditPwdConfirm.setText("");
			}
		}
		
		if (bIsValidatePwdConfirm)
			return true;
		
		/*
		 * isValidatePwdConfirm 에서 유효성 검사를 통과 하지 못했을 때
		 */
		mEditPwdConfirm.requestFocus();
		hideSoftKeyboard(mTxtEmailConfirmErr);
		
		return false;
	}
	
	/*--------------------------------------------------------------------------------------------
	 * API
	 --------------------------------------------------------------------------------------------*/
	/*
	 * Function : requestAddEmailAccount
	 * Parameter : id, password
	 * Result : joyple email 계정 설정
	 */
	private void requestAddEmailAccount(final String id, final String password) {
		// The progress indicator stays up until the enroll callback runs.
		JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
		
		Profile.requestEnrollAccount(getActivity(), id, password, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				// The progress is hidden again after the profile request. Hiding it twice is
				// harmless as long as hideProgress tolerates a call when nothing is shown.
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
				if(result.isSuccess()) {
					// After a successful enroll, the profile is fetched again before the screen
					// leaves. If that fetch fails, the screen stays open with an error dialog.
					Joyple.User.RequestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
						@Override
						public void onResult(JoypleResult<JoypleProfile> result) {
							JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
							if(result.isSuccess()) {
								// With the default mMainFragmentType, the screen pops back. With
								// any other type, the activity ends with result code 15010.
								if(mMainFragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
									fragmentAware.fragmentPushBack(); /* back */
								} else {
									activity.setResult(15010);
					                finish();
								}
							} else {
								new AsyncErrorDialog(getActivity()).show(result.getErrorCode());
							}
						}
					});
				} else {
					// Error -137 keeps the typed fields, marks the email as a duplicate, and
					// reopens the keyboard on it. Every other failure clears all fields before the
					// generic dialog.
					if (result.getErrorCode() == -137) {
						mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
						mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
						mEditEmailNPwd.requestFocus();
						showSoftkeyboard(mEditEmailNPwd);
					} else {
						initAccountsField();
						new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("alert_enroll_unknown_label_title")).show();
					}
				}
			}
		});
	}
	
	/*
	 * Function : requestJoin
	 * Parameter : id, password
	 * Result : joyple email 계정 설정
	 */
	private void requestJoin(final String id, final String password) {
		// Join uses loginWithJoin, so a successful result means the new account is created and
		// logged in, not only registered.
		JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
		
		JoypleAuthImpl.GetInstance().loginWithJoin(getActivity(), id, password, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
				if(result.isSuccess()) {
					// Success always ends the activity with result code 15011, whatever
					// mMainFragmentType is.
					getActivity().setResult(15011);
	                finish();
				} else {
					// Restores the main content's visibility before the fields are reset for
					// another try.
					setMainVisibility(View.VISIBLE);
					JoypleLogger.i(TAG + "callJoinAPI() - onException:%s", result.getErrorMessage());
					
					// The fields are cleared before the code check. So for -113 the
					// duplicate-email message shows under an already emptied email field.
					initAccountsField();

					// The join path treats -113 as a duplicate email, while the enroll path uses
					// -137. Any other code shows the generic enroll-failure dialog.
					if (result.getErrorCode() == -113) {
						mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
						mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
					} else {
						new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("alert_enroll_unknown_label_title")).show();
					}
				}
			}
		});
	}
	
	/**
	 * Clearing all three fields fires the watchers, which leaves the register button disabled and
	 * the overlay shown. Focus then returns to the email field.
	 */
	private void initAccountsField() {
		mEditEmailNPwd.setText("");
		mEditPwd.setText("");
		mEditPwdConfirm.setText("");
		mEditEmailNPwd.requestFocus();
		
		// 재 가입 시도 하는 것임으로 키보드 생성 이전에 처리한다.
		showSoftkeyboard(mEditEmailNPwd);
	}
	
	/*--------------------------------------------------------------------------------------------
	 * Set / Get
	 --------------------------------------------------------------------------------------------*/
	public void setMainFragmentType(FragmentType type) {
		mMainFragmentType = type;
	}
}
