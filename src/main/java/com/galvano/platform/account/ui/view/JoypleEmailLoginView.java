/*
 * Drives an email-and-password login form inside a JoypleActivity. init looks up the form's
 * widgets in a given layout, fills them with localized strings and attaches the listeners defined
 * here. Input reaches the caller only through JoypleEmailLisener: result gets the email and
 * password once both pass local checks, and onClick reports the register and find-password taps.
 * The caller passes an error code back into setResultInfo, which shows a message and clears
 * fields. init must run before the other public methods, because the widget fields are null until
 * it does.
 */
package com.galvano.platform.account.ui.view;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.account.ui.common.JoypleActivity;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleEmailLoginView {
	/**
	 * Register maps to REGISTER_N_ENROLL and find-password maps to FIND_EMAIL.
	 */
	public enum JoypleEmailClickEvent {
		REGISTER_N_ENROLL,
		FIND_EMAIL
	}
	
	public interface JoypleEmailLisener {
		public void result(String email, String password);
		public void onClick(JoypleEmailClickEvent event);
	}

	
	private JoypleActivity mMainActivity;
	private BackPressEditText mEditEmail;
	private BackPressEditText mEditPassword;
	private LocalTextView mTxtEmail;
	private LocalTextView mTxtPassword;
	private RelativeLayout mBtnLogin;
	private RelativeLayout mBtnDisableLogin;
	private RelativeLayout mBtnRegister;
	private RelativeLayout mBtnFindPassword;
	private LocalTextView mTxtRegister;
	private LocalTextView mTxtFindPassword;
	private LocalTextView mTxtEmailError;
	private LocalTextView mTxtEmailPasswordError;
	private JoypleEmailLisener mJoypleEmailLisener;
	private RelativeLayout mLayoutEmailContext;
	private View mLineEmail;
	private View mLinePassword;
	/**
	 * init applies this value, so after onClickEmail sets VISIBLE, a later init on a new layout
	 * shows the area at once.
	 */
	private int mEmailVisible = View.GONE;
	
	
	/**
	 * The activity must be a JoypleActivity, or the cast throws ClassCastException.
	 */
	public JoypleEmailLoginView(Activity activity,JoypleEmailLisener lisener) {
		mMainActivity = (JoypleActivity)activity;
		mJoypleEmailLisener = lisener;
	}
	
	/**
	 * Returns true only for a non-empty address that JoypleUtil accepts. On failure it shows the
	 * matching localized error, clears the field only in the invalid case, refocuses the email
	 * field and hides the keyboard.
	 */
	private boolean isValidateEmail(final String email){
		if (TextUtils.isEmpty(email)) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptyemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
		} else if (JoypleUtil.isValidateEmailAddress(email)) {
			mTxtEmailError.setLocalText("");
			mTxtEmailError.setVisibility(View.INVISIBLE);
			return true;
		} else {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
			mEditEmail.setText("");
		}
		mEditEmail.requestFocus();
		mMainActivity.hideSoftKeyboard(mEditEmail);
		
		return false;
	}
	
	/**
	 * Only checks that the password is non-empty; no other rule applies.
	 */
	private boolean isValidatePassword(final String password){
		
		if (TextUtils.isEmpty(password)) {
			mTxtEmailPasswordError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
			mTxtEmailPasswordError.setVisibility(View.VISIBLE);
			mEditPassword.requestFocus();
			mMainActivity.hideSoftKeyboard(mEditPassword);
		} else {
			mTxtEmailPasswordError.setLocalText("");
			mTxtEmailPasswordError.setVisibility(View.INVISIBLE);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returning true consumes the keyboard action, so the default move-to-next or finish step is
	 * skipped. Returning false lets that default step run.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			final int id = v.getId();
			
			if (id == mEditEmail.getId()) {
				// For example, pressing next with a rejected address gives false from
				// isValidateEmail, so this returns true and focus stays on the email field.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					
					String email = mEditEmail.getText().toString();
					return !isValidateEmail(email);
				}
			} else if (id == mEditPassword.getId()) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					String email = mEditEmail.getText().toString();
					String password = mEditPassword.getText().toString();
					
					// The && short-circuits, so the password is not checked when the email fails,
					// and its error label keeps its old state. On success, result is called and
					// control falls through to return false.
					if (isValidateEmail(email) == true && isValidatePassword(password) == true) {
						mJoypleEmailLisener.result(email, password);
					} else {
						return true;
					}
				}
			}
			
			return false;
		}
	};
	
	/**
	 * Shows the focus line and turns the title orange while the field has focus. When focus is
	 * lost, the line is removed with GONE and the title turns gray.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			int id = v.getId();
			int focusVisible = hasFocus == true ? View.VISIBLE:View.GONE;
			int colorId = JR.colorData(hasFocus == true ? "JoypleOrangeText" : "JoypleGrayText");
			if (id == mEditEmail.getId()) {
				mLineEmail.setVisibility(focusVisible);
				mTxtEmail.setTextColor(colorId);
			} else if (id == mEditPassword.getId()) {
				mLinePassword.setVisibility(focusVisible);
				mTxtPassword.setTextColor(colorId);
			}
		}
	};
	
	/**
	 * Tints the pressed link orange and turns it back to white on release or cancel. Every path
	 * returns false, so the touch is never consumed and the click listener still fires.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int id = v.getId();
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					
					int colorId = JR.colorData("JoypleOrangeText");
					
					if (id == mBtnRegister.getId()) {
						mTxtRegister.setTextColor(colorId);
					} else if (id == mBtnFindPassword.getId()) {
						mTxtFindPassword.setTextColor(colorId);
					} else{
						return false;
					}
				}
					break;
					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					
					int colorId = JR.colorData("JoypleWhiteText");
					
					if (id == mBtnRegister.getId()) {
						mTxtRegister.setTextColor(colorId);
					} else if (id == mBtnFindPassword.getId()) {
						mTxtFindPassword.setTextColor(colorId);
					} else{
						return false;
					}
				}
					break;
					
				default:
					break;
			}
			
			return false;
		}
	};
	
	/**
	 * Login re-runs both checks on the current text and calls result only when both pass. An
	 * invalid tap just shows the error labels.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			
			if (id == mBtnRegister.getId()) {
				mMainActivity.hideSoftKeyboard(mEditEmail);
				mJoypleEmailLisener.onClick(JoypleEmailClickEvent.REGISTER_N_ENROLL);
			} else if (id == mBtnFindPassword.getId()) {
				mMainActivity.hideSoftKeyboard(mEditEmail);
				mJoypleEmailLisener.onClick(JoypleEmailClickEvent.FIND_EMAIL);
			} else if (id == mBtnLogin.getId()) {
				String email = mEditEmail.getText().toString();
				String password = mEditPassword.getText().toString();

				if (isValidateEmail(email) == true && isValidatePassword(password) == true) {
					mMainActivity.hideSoftKeyboard(mEditEmail);
					mJoypleEmailLisener.result(email, password);
				}
			}
		}
	};
	private void settingEnableLoginBtn(){
		if ((mEditEmail.getText().toString().length() > 0) && (mEditPassword.getText().toString().length() > 0)) {
			mBtnLogin.setEnabled(true);
			mBtnDisableLogin.setVisibility(View.GONE);
		} else {

			mBtnLogin.setEnabled(false);
			mBtnDisableLogin.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resolves each widget by string name through JR.id. If the layout lacks one of these ids,
	 * findViewById returns null and the calls that use it throw.
	 */
	public void init(View view){
		
		mLayoutEmailContext = (RelativeLayout) view.findViewById(JR.id("joyple_email_contents_area"));
		// Signup Btn.
		mBtnRegister = (RelativeLayout) view.findViewById(JR.id("joyple_email_register_btn"));
		// Find password
		mBtnFindPassword = (RelativeLayout) view.findViewById(JR.id("joyple_email_forgot_password_btn"));
		// Login Btn.
		mBtnLogin = (RelativeLayout) view.findViewById(JR.id("joyple_email_login_try_btn"));
		// Disabled Login Btn.
		mBtnDisableLogin = (RelativeLayout) view.findViewById(JR.id("joyple_email_login_try_disable_btn"));
		// Txt Login.
		LocalTextView txtLogin = (LocalTextView) view.findViewById(JR.id("joyple_email_login_try_text"));
		txtLogin.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_login_login_top_title"));
		// Email Edit.
		mEditEmail = (BackPressEditText) view.findViewById(JR.id("joyple_email_account_edit"));
		mEditEmail.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
		// Password Edit
		mEditPassword = (BackPressEditText) view.findViewById(JR.id("joyple_email_password_edit"));
		mEditPassword.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password"));
		// Txt Signup.
		mTxtRegister = (LocalTextView) view.findViewById(JR.id("joyple_email_register_text"));
		mTxtRegister.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_with_email"));
		// Txt Find Password.
		mTxtFindPassword = (LocalTextView) view.findViewById(JR.id("joyple_email_forgot_password_text"));
		mTxtFindPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword"));
		// Error Txt.
		mTxtEmailError = (LocalTextView) view.findViewById(JR.id("joyple_email_account_error_text"));
		mTxtEmailPasswordError = (LocalTextView) view.findViewById(JR.id("joyple_email_password_error_text"));
		// Title Txt
		mTxtEmail = (LocalTextView) view.findViewById(JR.id("joyple_email_account_text"));
		mTxtEmail.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
		mTxtPassword = (LocalTextView) view.findViewById(JR.id("joyple_email_password_text"));
		mTxtPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));
		// Edit Line.
		mLineEmail = view.findViewById(JR.id("joyple_email_account_edit_focus_line"));
		mLinePassword = view.findViewById(JR.id("joyple_email_password_edit_focus_line"));
		mLineEmail.setVisibility(View.GONE);
		mLinePassword.setVisibility(View.GONE);
		// Email Txt Visibility(Default false.)
		mLayoutEmailContext.setVisibility(mEmailVisible);
		// Set Error message
		mTxtEmailError.setLocalText("");
		mTxtEmailPasswordError.setLocalText("");
		
		// Must come after the setLocalText calls above, because it wraps the text the label holds
		// at that moment. The underline spans from 0 to the full length.
		SpannableString content = new SpannableString(mTxtRegister.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		mTxtRegister.setLocalText(content);
		content = new SpannableString(mTxtFindPassword.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		mTxtFindPassword.setLocalText(content);
		
		mTxtEmailError.setVisibility(View.INVISIBLE);
		mTxtEmailPasswordError.setVisibility(View.INVISIBLE);
		
		// Prefills the saved login email before the text watchers are attached, so this setText
		// does not enable login. The button stays disabled until a field is edited.
		mEditEmail.setText(JoypleSharedPreferenceManager.getLoginEmail(mMainActivity));
		
		
		mBtnRegister.setOnClickListener(onClickListener);
		mBtnFindPassword.setOnClickListener(onClickListener);
		
		mBtnRegister.setOnTouchListener(onTouchListener);
		mBtnFindPassword.setOnTouchListener(onTouchListener);
		
		mBtnLogin.setOnClickListener(onClickListener);
		mBtnLogin.setEnabled(false);
		
		mEditEmail.setOnEditorActionListener(onEditorActionListener);
		mEditPassword.setOnEditorActionListener(onEditorActionListener);
		
		mEditEmail.setOnFocusChangeListener(onFocusChangeListener);
		mEditPassword.setOnFocusChangeListener(onFocusChangeListener);
		// 텍스트 변경 감지.
		mEditEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Disables login only while both fields are empty. For example, email "a" with an
				// empty password enables the button, and the click handler's checks then show the
				// errors.
				if (TextUtils.isEmpty(s.toString()) && mEditPassword.getText().toString().length() == 0) {
					mBtnLogin.setEnabled(false);
					mBtnDisableLogin.setVisibility(View.VISIBLE);
				} else {
					mBtnLogin.setEnabled(true);
					mBtnDisableLogin.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule from the password side: disabled only when the new password text and
				// the email are both empty.
				if (TextUtils.isEmpty(s.toString()) && mEditEmail.getText().toString().length() == 0) {
					mBtnLogin.setEnabled(false);
					mBtnDisableLogin.setVisibility(View.VISIBLE);
				} else {
					mBtnLogin.setEnabled(true);
					mBtnDisableLogin.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Needs init to have run. Records VISIBLE so a re-init keeps the area shown, then gives the
	 * email field focus and the soft keyboard.
	 */
	public void onClickEmail() {
		mEmailVisible = View.VISIBLE;
		mLayoutEmailContext.setVisibility(mEmailVisible);
		mEditEmail.setFocusable(true);
		mEditEmail.requestFocus();
		mMainActivity.showSoftkeyboard(mEditEmail);
	}
	
	/**
	 * -100 and -113 show their email message, clear both fields and focus the email field. -101
	 * shows the password message and clears only the password. -513 clears the password with no
	 * message. Any other code clears both fields with no message. Error labels not touched here
	 * keep their previous text.
	 */
	public void setResultInfo(int errorcode) {
		switch (errorcode) {
			case -100:
				mTxtEmailError.setVisibility(View.VISIBLE);
				mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title"));
				mEditEmail.setText("");
				mEditPassword.setText("");
				mEditEmail.requestFocus();
				break;
				
			case -101:
				mTxtEmailPasswordError.setVisibility(View.VISIBLE);
				mTxtEmailPasswordError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_invalid_account_password"));
				mEditPassword.setText("");
				mEditPassword.requestFocus();
				break;
				
			case -513:
				mEditPassword.setText("");
				mEditPassword.requestFocus();
				break;
				
			case -113:
				mTxtEmailError.setVisibility(View.VISIBLE);
				mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
				mEditEmail.setText("");
				mEditPassword.setText("");
				mEditEmail.requestFocus();
				break;
			default:
				mEditEmail.setText("");
				mEditPassword.setText("");
				mEditEmail.requestFocus();
				break;
		}
	}
}
