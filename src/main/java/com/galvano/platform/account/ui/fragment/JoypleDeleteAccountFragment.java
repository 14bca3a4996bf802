/*
 * Shows the signed-in user's key with a copy button and offers account deletion. onCreateView
 * binds the views from the root view that the base class supplies and sets their localized labels,
 * then init fills in the key and the description and attaches the listeners. One click listener
 * serves both buttons. Copy puts the key on the clipboard and shows a toast. Delete shows a
 * progress indicator and calls withdraw; on success it sets a result code on the host activity and
 * finishes it, and on failure it shows an error dialog and keeps the screen open.
 */
package com.galvano.platform.account.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvano.platform.account.JoypleAuthImpl;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.MessageUtils;
import com.galvano.platform.common.utils.ObjectUtils;

public class JoypleDeleteAccountFragment extends BaseFragment {
	/**
	 * These views stay null until onCreateView looks them up, and init and the click listener
	 * dereference them, so neither may run before that.
	 */
	private LocalTextView mTxtUserKeyLab;
	private LocalTextView mTxtDelete;
	private LocalTextView mTxtUserKey;
	private LocalTextView mTxtDesc;
	private LocalTextView mTxtUserKeyCopy;
	private RelativeLayout mBtnUserKeyCopy;
	private RelativeLayout mBtnDelete;

	public JoypleDeleteAccountFragment() {
		// These inherited fields get their values at construction, so they are already set when
		// onCreateView calls the base class.
		this.fragmentType = FragmentType.JOYPLE_DELETE_ACCOUNT;
		this.layoutId = JR.layout("fragment_joyple_delete_account");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// With no root view the fragment closes itself and returns no view; every lookup below
		// would otherwise throw a NullPointerException.
		if (rootView == null) {
			finish();
			return null;
		}

		mBtnUserKeyCopy = (RelativeLayout)rootView.findViewById(JR.id("joyple_delete_account_userkey_btn"));
		mBtnDelete = (RelativeLayout)rootView.findViewById(JR.id("joyple_delete_account_delete_btn"));
		
		mTxtUserKey = (LocalTextView)rootView.findViewById(JR.id("joyple_delete_account_userkey_text"));
		mTxtDesc = (LocalTextView)rootView.findViewById(JR.id("joyple_delete_account_desc_text"));
		mTxtUserKeyCopy = (LocalTextView) rootView.findViewById(JR.id("joyple_delete_account_userkey_copy_text"));
		// The copy label must get its text here, before init, because init reads that text back to
		// underline it.
		mTxtUserKeyCopy.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
		mTxtUserKeyLab = (LocalTextView) rootView.findViewById(JR.id("joyple_delete_account_number_label"));
		mTxtUserKeyLab.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_userkey_label_title"));
		mTxtDelete = (LocalTextView) rootView.findViewById(JR.id("joyple_txt_delete"));
		mTxtDelete.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_delete"));
		init();
		return rootView;
	}

	private void init() {
		
		// The key view shows this empty default when there is no local user.
		String userKeyText = "";
		
		if(!ObjectUtils.isEmpty(Profile.getLocalUser()) ) {
			userKeyText =  Profile.getLocalUser().getUserKey();
		}
		mTxtUserKey.setLocalText(userKeyText);
		
		// The current label text is wrapped and underlined over its full length; for a
		// four-character label the span covers 0 to 4.
		SpannableString copyText = new SpannableString(mTxtUserKeyCopy.getText());
		copyText.setSpan(new UnderlineSpan(), 0, copyText.length(), 0);
		mTxtUserKeyCopy.setLocalText(copyText);
		
		String descText0 = LanguageDataAdapter.GetInstance().getLocalizeString("ui_possible_contact_custmer_support");
		String descText1 = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_if_you_unregister_need_wait_seven_days");
		// This builds two bulleted paragraphs with a blank line between them, for example "*
		// A\n\n* B".
		String desc = "* " + descText0 + "\n\n* " + descText1;
		mTxtDesc.setLocalText(desc);
		
		mBtnUserKeyCopy.setOnClickListener(onClickListener);
		mBtnDelete.setOnClickListener(onClickListener);

		// The copy label turns orange on press and back to white on release or cancel. Returning
		// false leaves the event unconsumed, so the click listener still fires.
		mBtnUserKeyCopy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTxtUserKeyCopy.setTextColor(JR.colorData("JoypleOrangeText"));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mTxtUserKeyCopy.setTextColor(JR.colorData("JoypleWhiteText"));
					break;
				}
				return false;
			}
		});

	}

	/**
	 * One listener serves both buttons and tells them apart by comparing view ids.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == mBtnUserKeyCopy.getId()) {
				// With no local user the copy click does nothing.
				if (Profile.getLocalUser() != null) {
					final String userKey = Profile.getLocalUser().getUserKey();
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					// The first argument is the clip's label, not the copied text; the clip holds
					// only the user key.
					ClipData clip = ClipData.newPlainText("Joyple UserKey Copy",userKey);
					clipboard.setPrimaryClip(clip);
					MessageUtils.toast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
				}
			}else if (id == mBtnDelete.getId()){
				// The progress shown here is hidden first thing in the callback, so success and
				// failure both clear it.
				JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
				JoypleAuthImpl.GetInstance().withdraw(getActivity(), new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(JoypleResult<Void> result) {
						JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
						// On failure the dialog is shown and the screen stays open, so the user
						// can try again.
						if (!result.isSuccess()) {
							new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status")).show();
							return;
						}
						
						// result code reported to the caller after the account was deleted, on the
						// activity the screen was attached to, which stays known once it is left
						activity.setResult(15004);
						// setResult must come before finish, or the caller would not receive the
						// code.
						activity.finish();
					}
				});
			}
		}
	};
	
}
