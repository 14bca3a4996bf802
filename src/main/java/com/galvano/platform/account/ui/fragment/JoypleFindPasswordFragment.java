/*
 * Lets a user request a temporary password by email, in one of two modes chosen by fragmentType.
 * In input mode an email field drives the Next button: a text watcher enables it only for a
 * plausible address and shows a disabled overlay otherwise. Next, or the keyboard's Done action,
 * runs isValidateEmail and then callPasswordFindAPI, which hides the keyboard, shows progress and
 * calls Profile.requestFindPassword. On success a new instance of this class is created in
 * finished mode and switched in; on failure the error code picks either an inline message under
 * the field or a dialog. In finished mode only the sent message shows, and Next goes back.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleFindPasswordFragment extends BaseFragment {

	private RelativeLayout mBtnNext;
	private RelativeLayout mLayoutSendArea;
	private RelativeLayout mLayoutFinish;
	/**
	 * This overlay view stands in for a disabled Next button. Its visibility is always the
	 * opposite of mBtnNext's enabled state, both in init and in the text watcher.
	 */
	private RelativeLayout mBtnDisaleNext;

	private View mLineEmail;
	private LocalTextView mTxtEmail;
	private LocalTextView mTxtEmailError;
	private BackPressEditText mEditEmail;
	private LocalTextView mTxtCustomer;

	public JoypleFindPasswordFragment() {
		// Input mode is the default. Finished mode is applied through setFragmentType after
		// construction, and it must happen before onCreateView, because init reads fragmentType.
		this.fragmentType = FragmentType.JOYPLE_FIND_PASSWORD;
		this.layoutId = JR.layout("fragment_joyple_find_password");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Without a root view the fragment closes itself; the lookups below would otherwise fail.
		if (rootView == null) {
			finish();
			return null;
		}
		mLayoutSendArea = (RelativeLayout) rootView.findViewById(JR.id("joyple_find_password_contents_send_area"));
		mLayoutFinish = (RelativeLayout) rootView.findViewById(JR.id("joyple_find_send_finish"));
		mBtnNext = (RelativeLayout) rootView.findViewById(JR.id("joyple_find_password_next_btn"));
		mBtnDisaleNext = (RelativeLayout) rootView.findViewById(JR.id("joyple_find_password_next_disable_btn"));
		mEditEmail = (BackPressEditText) rootView.findViewById(JR.id("joyple_find_password_email_edit"));
		mEditEmail.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
		mLineEmail = rootView.findViewById(JR.id("joyple_find_password_email_edit_focus_line"));
		mTxtEmail = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_email_text"));
		mTxtEmail.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
		mTxtEmailError = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_email_error_text"));
		mTxtCustomer = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_customer_btn"));
		mTxtCustomer.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_game_customer_support"));

		// These labels are set once and are not needed again, so they are not kept as fields.
		LocalTextView txtGuide = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_guide_text"));
		txtGuide.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword_temporary_password_send"));

		LocalTextView txtNext = (LocalTextView) rootView.findViewById(JR.id("joyple_find_password_next_text"));
		txtNext.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));

		LocalTextView txtFinish = (LocalTextView) rootView.findViewById(JR.id("joyple_find_send_finish_text"));
		txtFinish.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword_temporary_password_sent"));

		// init depends on every view above being bound and on the customer label's text already
		// being set.
		init();
		return rootView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Next has two roles: it sends the request in input mode and leaves the screen in
			// finished mode.
			if (id == mBtnNext.getId()) {

				if (fragmentType == FragmentType.JOYPLE_FIND_PASSWROD_FINISHED) {
					back();
					return;
				}

				String email = mEditEmail.getText().toString();
				// isValidateEmail both checks the address and shows the error, so a false result
				// just stops here.
				if (isValidateEmail(email) == false)
					return;
				// 이메일 발송 처리
				callPasswordFindAPI(email);
			} else if (id == mTxtCustomer.getId()) {
				// The customer service screen opens with three empty strings, and its result is
				// ignored.
				JoypleAuthImpl.GetInstance().showCustomerServiceByUI(getActivity(), "", "", "", new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(JoypleResult<Void> result) {
					}
				});
			}
		}
	};

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// JOYPLE API
	// //////////////////////////////////////////////////////////////////////////////////////////////
	private void callPasswordFindAPI(String email) {
		// The keyboard is hidden first so it does not cover the progress indicator or a later
		// dialog.
		hideSoftKeyboard(mEditEmail);
		JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
		Profile.requestFindPassword(activity, email, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				// Progress is hidden before the branch, so both outcomes clear it.
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
				if (!result.isSuccess()) {
					faileRequestFindPassword(result.getErrorCode());
					return;
				}
				// Success does not change this view in place; it pushes a fresh instance of this
				// class in finished mode, whose init shows the sent layout.
				BaseFragment nextFragment = new JoypleFindPasswordFragment();
				nextFragment.setFragmentType(FragmentType.JOYPLE_FIND_PASSWROD_FINISHED);
				fragmentAware.fragmentSwitch(nextFragment);
			}
		});
	}

	private void faileRequestFindPassword(int errorCode) {
		// Every failure clears and refocuses the field before the message is chosen. Clearing the
		// text fires the text watcher with an empty string, which disables Next again.
		mEditEmail.setText("");
		mEditEmail.requestFocus();

		// Three codes show an inline message under the field. Code -141 gets its own dialog, and
		// any other code falls through to a generic error dialog.
		if (errorCode == -100) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
		} else if (errorCode == -115) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
		} else if (errorCode == -127) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_withdraw_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
		} else if (errorCode == -141) {
			new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notcert_label_title")).show();
		} else {
			new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("alert_common_errortry_label_title")).show();
		}
	}

	private void init() {
		// Any error text from the layout stays hidden until validation or a request fails.
		mTxtEmailError.setVisibility(View.GONE);

		// The customer label text was set in onCreateView and is underlined here over its full
		// length.
		SpannableString customerText = new SpannableString(mTxtCustomer.getText());
		customerText.setSpan(new UnderlineSpan(), 0, customerText.length(), 0);
		mTxtCustomer.setLocalText(customerText);

		mBtnNext.setOnClickListener(onClickListener);
		mTxtCustomer.setOnClickListener(onClickListener);

		// This branch is the only place the two modes diverge visually: finished mode hides the
		// input area and enables Next, and input mode starts with Next disabled until a valid
		// address is typed.
		if (fragmentType == FragmentType.JOYPLE_FIND_PASSWROD_FINISHED) {
			mLayoutSendArea.setVisibility(View.GONE);
			mLayoutFinish.setVisibility(View.VISIBLE);
			mBtnNext.setEnabled(true);
			mBtnDisaleNext.setVisibility(View.GONE);
		} else {
			mLayoutSendArea.setVisibility(View.VISIBLE);
			mLayoutFinish.setVisibility(View.GONE);
			mBtnNext.setEnabled(false);
			mBtnDisaleNext.setVisibility(View.VISIBLE);
		}

		// Orange on press and white on release or cancel; returning false lets the click listener
		// still handle the tap.
		mTxtCustomer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTxtCustomer.setTextColor(JR.colorData("JoypleOrangeText"));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mTxtCustomer.setTextColor(JR.colorData("JoypleWhiteText"));
					break;
				}
				return false;
			}
		});

		// Runs on every edit. An empty string, or one that JoypleUtil rejects, disables Next and
		// shows the overlay; anything else enables it.
		mEditEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String email = s.toString();
				if (TextUtils.isEmpty(email) == false && JoypleUtil.isValidateEmailAddress(email)) {
					mBtnNext.setEnabled(true);
					mBtnDisaleNext.setVisibility(View.GONE);
				} else {
					mBtnNext.setEnabled(false);
					mBtnDisaleNext.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		mEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done repeats the Next path. An invalid address returns true, so the action
				// counts as handled; after sending it returns false, so default handling still
				// runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String email = mEditEmail.getText().toString();
					if (isValidateEmail(email) == false)
						return true;
					// 이메일 발송 처리
					callPasswordFindAPI(email);
					return false;
				}
				return false;
			}

		});

		mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The focus line shows only while the field has focus.
				int lineVisibility = hasFocus ? View.VISIBLE : View.GONE;
				// The field's label turns orange while focused and gray otherwise, following the
				// focus line.
				int textColor = hasFocus ? JR.colorData("JoypleOrangeText") : JR.colorData("JoypleGrayText");

				mLineEmail.setVisibility(lineVisibility);
				mTxtEmail.setTextColor(textColor);
			}
		});
	}

	/**
	 * Returns true only for a non-empty address that passes JoypleUtil. An empty value shows the
	 * empty-email message. A malformed one shows the invalid message and clears the field, which
	 * also disables Next through the watcher.
	 */
	private boolean isValidateEmail(String email) {
		// 이메일 검증 처리
		if (TextUtils.isEmpty(email)) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptyemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
		} else if (JoypleUtil.isValidateEmailAddress(email) == false) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
			mEditEmail.setText("");
		} else {
			mTxtEmailError.setVisibility(View.GONE);
			return true;
		}
		// Both failure branches end here: the field is refocused and the keyboard hidden so the
		// error message stays visible.
		mEditEmail.requestFocus();
		hideSoftKeyboard(mEditEmail);
		return false;
	}
}
